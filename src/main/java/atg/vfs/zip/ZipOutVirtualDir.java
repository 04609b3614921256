package atg.vfs.zip;

import atg.vfs.VirtualPath;

import java.net.MalformedURLException;

/**
 *	A directory within a ZipOutFileSystem.
 */		
public class ZipOutVirtualDir
  extends ZipOutVirtualFile
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/zip/ZipOutVirtualDir.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  /**
   *	Constructor is protected, and used by ZipOutFileSystem.getFile().
   */
  protected ZipOutVirtualDir(ZipOutFileSystem fileSystem, VirtualPath path)
  {
    // Holds no zip entry. The directory may exist only because entries beneath it imply it.
    super(fileSystem, null, path);
  }

  //---------------------------------------------------------------------------
  /**
   * Always returns true.
   */
  public boolean exists()
  {
    // getFile creates these only for the root or for paths in its directory index.
    return true;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns true if this object represents a directory.
   */
  public boolean isDirectory()
  {
    return true;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the last-modified time.
   */
  public long lastModified()
  {
   // There is no entry time of its own, so the zip file's time is used.
   return mZipOutFileSystem.lastModified();
  }

  //---------------------------------------------------------------------------
  /**
   * Returns 0;
   */
  public long length()
  {
    return 0;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns an array of Strings giving the resource names of
   * children of the directory this object represents.
   */
  public String[] list()
  {
    // Index keys end in "/", so "a/b" is looked up as "a/b/".
    return mZipOutFileSystem.listEntries(getPath() + "/");
  }
   
  //-------------------------------------
  /*
    Return A jar file URL pointing at this file.
  */
  public String toExternalForm()
  {
    try
      {
        // Returns null if the file's URL cannot be formed.
        return "jar:" + mZipOutFileSystem.mFile.toURL().toExternalForm() +
               "!" + getVirtualPath();
      }
    catch (MalformedURLException e) { return null; }
  }
}
