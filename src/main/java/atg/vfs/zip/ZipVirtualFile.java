package atg.vfs.zip;

import atg.core.net.URLEscaperUTF8;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

/**
 * This class represents a file in a ZipFile.  There is probably no
 * need to manipulate this class; the ZipFileSystem fabricates it.
 * 
 */
public class ZipVirtualFile extends VirtualFileImpl
{
  ////////////////////////////////////////////////////////////////////////
  //
  // contants
  //
  ////////////////////////////////////////////////////////////////////////
  /**
   * String that defines the version of this class
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/zip/ZipVirtualFile.java#4 $$Change: 1179550 $";

  ////////////////////////////////////////////////////////////////////////
  //
  // Member Variables
  //
  ////////////////////////////////////////////////////////////////////////
  protected ZipEntry mZipEntry;

  ZipFileSystem mZipFileSystem;

  /** <code>URLEscaper</code> used to escape special characters. */  
  static final URLEscaperUTF8 sUrlEscaper = new URLEscaperUTF8();

  ////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  ////////////////////////////////////////////////////////////////////////

  /** Create a ZipVirtualFile. */
  protected ZipVirtualFile
    (ZipFileSystem fileSystem,
     ZipEntry file,
     VirtualPath path)
  {
    super(fileSystem, path);
    mZipFileSystem = fileSystem;
    // file may be null when the path is not in the archive; exists() is then false and
    // getInputStream throws.
    mZipEntry = file;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Properties
  //
  ////////////////////////////////////////////////////////////////////////
  public ZipEntry getZipEntry()
  {
    return mZipEntry;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // VirtualFile interface (fulfills VirtualFileImpl requirements)
  //
  ////////////////////////////////////////////////////////////////////////
  /**
   * Open the file and return a stream to it
   *
   * @exception FileNotFoundException if the file cannot be found.
   */
  public InputStream getInputStream ()
    throws IOException
  {
    if (getZipEntry() != null) {
      return mZipFileSystem.getZipFile().getInputStream(getZipEntry());
    }
    else {
      // FileNotFoundException is an IOException, so callers may catch either one.
      throw new FileNotFoundException(toString());
    }
  }
  
  /**
   * The archive is read-only here: this method, setLastModified and canWrite all refuse writing.
   */
  public OutputStream getOutputStream ()
    throws IOException
  {
    throw new IOException("Output to Zip files not supported");
  }
  
  /** Does the file exist? */  
  public boolean exists ()  
  {  
    return (getZipEntry() != null);
  }  
  
  /** Can the file be written? */  
  public boolean canWrite()  
  {  
    return false;
  }  
  
  /** 
   * Is virtual file a directory?
   */
  public boolean isDirectory ()  
  {  
    return ((getZipEntry() != null) &&
            getZipEntry().isDirectory());
  }  
  
  /** When was file last modified? */  
  public long lastModified ()  
  {  
    // Precondition: exists() is true, since a null entry throws NullPointerException here. getTime
    // gives -1 when the entry has no time.
    return getZipEntry().getTime();
  }  
  
  /** Set file's lastModified date/time */  
  public void setLastModified (long pTime)
    throws IOException
  {  
    throw new IOException("Modifying zip files not supported");
  }
  
  /** How long is file? */  
  public long length ()  
  {  
    // Same precondition as lastModified; getSize gives -1 when the size is unknown.
    return getZipEntry().getSize();
  }  
  
  /** 
   * List files in directory. 
   * @return list of filenames (not full paths) 
   */
  public String[] list ()  
  {  
    if (isDirectory())
    {
      // The directory entry name is passed with its trailing '/'.
      return mZipFileSystem.listEntries(getZipEntry().getName());
    }  
    return new String[0];
  }

  /** 
   * Return the full URL to the file based on protocol, host, port etc.
   */
  public String toExternalForm()
  {
    StringBuffer strbuf = new StringBuffer (mZipFileSystem.toString());
    // The path is appended through the escaper, not raw, after the archive's own string form.
    sUrlEscaper.escapeAndAppendUrl(strbuf, this.getPath().toCharArray());
    return strbuf.toString();
  }

  public File getContainingJarFile() {
    return mZipFileSystem.getFile();
  }
  
}
