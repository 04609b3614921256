package atg.vfs.zipout;

import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;
import atg.vfs.zip.PreSetMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

/**
 * This is a ZipOutVirtualFile.  It keeps track of whether the file has been
 * put into the Zip File yet or not.  The ZipOutVirtualFile Object is used to
 * resolve the path to a VirtualFile and returned to the calling client.
 * 
 */
public class ZipOutVirtualFile extends VirtualFileImpl implements PreSetMetaData
{
  ////////////////////////////////////////////////////////////////////////
  //
  // Class Constants
  //
  ////////////////////////////////////////////////////////////////////////
  /** This is the Id String and Version number of this class */
  public static String CLASS_VERSION =
   "$Id: //product/DAS/version/11.2/Java/atg/vfs/zipout/ZipOutVirtualFile.java#3 $$Change: 1174377 $";

  ////////////////////////////////////////////////////////////////////////
  //
  // Member Variables
  //
  ////////////////////////////////////////////////////////////////////////
  ZipEntry mZipEntry;
  ZipOutFileSystem mZipOutFileSystem;
  
  // Set once the entry has been written to the archive; after that it
  // can no longer be opened for output or have its date changed.
  boolean mAddedToArchive = false;
  
  ////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  ////////////////////////////////////////////////////////////////////////

  /** Create a ZipOutVirtualFile. */
  protected ZipOutVirtualFile
    (ZipOutFileSystem fileSystem,
     ZipEntry file,
     VirtualPath path)
  {
    super(fileSystem, path);
    mZipOutFileSystem = fileSystem;
    // An entry supplied by getFile is already in the archive.
    if (file != null)
    {
      mZipEntry = file;
      mAddedToArchive = true;
    }
    else
    {
      mZipEntry = mZipOutFileSystem.getEntry(getPath());
      // When nothing is found, a pending entry is made, a JarEntry when building a jar. It is
      // written only by getOutputStream or mkdir.
      if (mZipEntry == null)
      {
        if (mZipOutFileSystem.getCreateJar())
        {
          mZipEntry = new JarEntry(getPath());
        }
        else
        {
          mZipEntry = new ZipEntry(getPath());
        }
        mAddedToArchive = false;
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Properties
  //
  ////////////////////////////////////////////////////////////////////////
  /**
   * This method returns the mZipEntry object
   * 
   * @return the ZipEntry of this object
   */
  public ZipEntry getZipEntry()
  {
    return mZipEntry;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // VirtualFile interface
  //
  ////////////////////////////////////////////////////////////////////////
  /**
   * Reading is not supported on an output zip file.
   * @throws IOException always.
   */
  public InputStream getInputStream ()
    throws IOException
  {
      throw new IOException("Output to Zip files not supported");
  }

  /**
   * Open the entry in the archive and return a stream to write it.
   * @throws IOException if the entry was already added to the archive.
   */
  public OutputStream getOutputStream ()
    throws IOException
  {
    if (mAddedToArchive)
    {
      throw new IOException("File " + this.getVirtualPath() + " already exists in archive");
    }
    // This fails while another file entry is still open. The flag is set only after the open
    // succeeds, so a failed open can be retried.
    OutputStream ostrmResult = mZipOutFileSystem.openZipEntry(mZipEntry);
    mAddedToArchive = true;
    return ostrmResult;
  }
  
  /** Does the file exist? */  
  public boolean exists ()  
  {  
    // A pending entry reports as missing until it is written.
    return ((mZipEntry != null) && mAddedToArchive);
  }  
  
  /** 
   * Can the file be written?
   * <p>This method will always return true.
   */  
  public boolean canWrite ()  
  {
    return true;
  }

  /** Can the file be read?
   * <p>This method will always return false.
   */  
  public boolean canRead()  
  {  
    return false;
  }  
  
  /** 
   * Is virtual file a directory?
   */
  public boolean isDirectory ()  
  {  
    return ((null != mZipEntry) && (mZipEntry.isDirectory()));
  }
  
  /** When was file last modified? */  
  public long lastModified ()  
  {  
    // ZipEntry gives -1 when no time was set.
    return mZipEntry.getTime();
  }
  
  /** Set file's lastModified date/time */
  public void setLastModified(long pTime) throws IOException
  {
    // The time goes into the entry header written when the entry is opened, so it must be set
    // before getOutputStream.
    if (mAddedToArchive)
    {
      throw new IOException("Can't set lastModified date... already in intersection");
    }
    mZipEntry.setTime(pTime);
  }
  
  /** How long is file? */
  public long length ()  
  {  
    // ZipEntry gives -1 while the size is unknown.
    return mZipEntry.getSize();
  }  

  /**
   * Create a directory specified by the name associated with this 
   * file object.
   */
  public boolean mkdir()
  {
    String strName = getPath();

    // A trailing '/' makes the entry a directory; "a/b" becomes "a/b/".
    if (!strName.endsWith("/"))
    {
      strName = strName + "/";
    }
    ZipEntry zeExisting = mZipOutFileSystem.getEntry(strName);
    if (null != zeExisting)
    {
      // Already exists
      return false;
    }
    ZipEntry zeNew;
    if (mZipOutFileSystem.getCreateJar())
    {
      zeNew = new JarEntry(strName);
    }
    else
    {
      zeNew = new ZipEntry(strName);
    }
    try
    {
      // Directory entries are closed at once, so nothing stays open. This object becomes the
      // directory only on success.
      mZipOutFileSystem.openZipEntry(zeNew);
      mZipEntry = zeNew;
      mAddedToArchive = true;
      return true;
    }
    catch (IOException e)
    {
      // Also false when a file entry is still open.
      return false;
    }
  }

  /** 
   * List files in directory. 
   * <p>If not directory returns empty list of strings
   * <BR>Will not add "." and ".." since not real directory
   * @return list of filenames (not full paths) 
   */
  public String[] list()
  {  
    if (isDirectory())
    {
      // The directory entry name already ends in '/', the form that directory keys use.
      return mZipOutFileSystem.listEntries(mZipEntry.getName());
    }  
    return new String[0];
  }

  /** 
   * Return the full URL to the file based on protocol, host, port etc.
   * <P>e.g.<BR>jar:file:some.jar!/my/dir/myfile.txt
   */
  public String toExternalForm()
  {
    try
    {
      return "jar:" + mZipOutFileSystem.mFile.toURL().toExternalForm() + "!" + getVirtualPath();
    }
    catch (MalformedURLException e)
    {
      // Gives null when the archive's file cannot be made into a URL.
      return null;
    }
  }
  
}
