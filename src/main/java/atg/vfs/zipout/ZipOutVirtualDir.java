package atg.vfs.zipout;

import atg.vfs.VirtualPath;

import java.net.MalformedURLException;

/**
 * This class represents a directory in a Zip output file.  There is probably no
 * need to manipulate this class; the ZipOutFileSystem fabricates it.
 * 
 */
public class ZipOutVirtualDir extends ZipOutVirtualFile
{
  ////////////////////////////////////////////////////////////////////////
  //
  // Class Constants
  //
  ////////////////////////////////////////////////////////////////////////
  /** This is the Id String and Version number of this class */
  public static String CLASS_VERSION =
   "$Id: //product/DAS/version/11.2/Java/atg/vfs/zipout/ZipOutVirtualDir.java#3 $$Change: 1174377 $";
    
  ////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  ////////////////////////////////////////////////////////////////////////

  /** Create a zipOutVirtualDir. */
  protected ZipOutVirtualDir
    (ZipOutFileSystem fileSystem,
     VirtualPath path)
  { 
    // Stands for the root or for a directory with no entry of its own; the overrides below answer
    // without the entry.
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
    // getFile makes one only for the root or for a path with something written beneath it.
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
    // With no entry time, the archive file's time is used.
    return mZipOutFileSystem.lastModified();	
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
    // Directory keys end in '/', so "a/b" is looked up as "a/b/".
    return mZipOutFileSystem.listEntries(getPath() + "/");
  }

  /** 
   * Return the full URL to the file based on protocol, host, port etc.
   */
  public String toExternalForm ()
  {
    try
    {
      return "jar:" + mZipOutFileSystem.mFile.toURL().toExternalForm() +
        "!" + getVirtualPath();
    }
    catch (MalformedURLException e)
    {
      // Gives null when the archive's file cannot be made into a URL.
      return null;
    }
  }
  
}
