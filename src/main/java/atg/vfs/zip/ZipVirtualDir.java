package atg.vfs.zip;

import atg.vfs.VirtualPath;

/**
 * This class represents a directory in a ZipFile.  There is probably no
 * need to manipulate this class; the ZipFileSystem fabricates it.
 * 
 */
public class ZipVirtualDir extends ZipVirtualFile
{
  ////////////////////////////////////////////////////////////////////////
  //
  // Class Constants
  //
  ////////////////////////////////////////////////////////////////////////
  /** This is the Id String and Version number of this class */
  public static String CLASS_VERSION =
   "$Id: //product/DAS/version/11.2/Java/atg/vfs/zip/ZipVirtualDir.java#4 $$Change: 1179550 $";
    
  ////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  ////////////////////////////////////////////////////////////////////////

  /** Create a ZipVirtualDir. */
  protected ZipVirtualDir
    (ZipFileSystem fileSystem,
     VirtualPath path)
  { 
    // There is no entry behind a fabricated directory, so the methods below answer without one.
    super(fileSystem, null, path);
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // VirtualFile interface
  //
  ////////////////////////////////////////////////////////////////////////

  /** Does the file exist? */  
  public boolean exists ()	   
  {	  
    return true;	  
  }	  
  
  /** 
   * Is virtual file a directory?
   */
  public boolean isDirectory ()	   
  {	   
    return true;	   
  }	
  
  /** When was file last modified? */	 
  public long lastModified ()	  
  {	
    // With no entry of its own, the directory takes the archive file's time.
    return mZipFileSystem.lastModified();	
  }	
  
  /** How long is file? */
  public long length ()	  
  {	  
    return 0;	  
  }	  

  /** 
   * List files in directory. 
   * @return list of filenames (not full paths) 
   */
  public String[] list ()
  {  
    // Directory names in a zip end in '/', so "a/b" is listed under "a/b/".
    return mZipFileSystem.listEntries(getPath() + "/");
  }

  /** 
   * Return the full URL to the file based on protocol, host, port etc.
   */
  public String toExternalForm ()
  {
    return mZipFileSystem.toString() + getVirtualPath();
  }

}
