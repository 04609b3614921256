package atg.vfs.zip;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *	Writable virtual file system that creates a new zip (or jar) file.
 */		
public class ZipOutFileSystem
  extends VirtualFileSystemImpl
  implements AutoCloseable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/zip/ZipOutFileSystem.java#4 $$Change: 1179550 $";

  //-------------------------------------
  File			mFile;
  
  ZipOutputStream	mZipOutputStream;

  //-------------------------------------
  /**
   * The set of zip entries which have been added via <code>openZipEntry()</code>
   */
  Hashtable mEntriesHash = new Hashtable();
  
  /**
   * Maps each directory path (ending in "/", or "/" for the top level) to the names written
   * directly under it. addEntry fills it as entries are opened.
   */
  Hashtable mDirectoryHash = new Hashtable();

  //-------------------------------------
  /**
   *	Currently open zip entry.  If there is not currently a zip entry open,
   *	then this will be set to null.
   */
  ZipEntry mOpenZipEntry;

  //-------------------------------------
  /**
   * Whether we're create a JAR file or not.
   * @see #getCreateJar
   **/
  boolean mCreateJar;

  //-------------------------------------
  /**
   *	Constructs a new zip output filesystem writing to the
   *	specified file.
   *	@param	pFile	The zip file to create.  It must not already
   *			exist with content.
   */
  public ZipOutFileSystem(File pFile)
    throws IOException
  {
    this(pFile, false, null);
  }
    
  //-------------------------------------
  /**
   *	Constructs a new zip output filesystem writing to the
   *	specified file.
   *	@param	pFile	The zip file to create.  It must not already
   *			exist with content.
   *	@param	bCreateJar	Whether to create a JAR file or not.
   */
  public ZipOutFileSystem(File pFile, boolean bCreateJar)
    throws IOException
  {
    this(pFile, bCreateJar, null);
  }
  
  //-------------------------------------
  /**
   *	Constructs a new zip output filesystem writing to the
   *	specified file.
   *	@param	pFile	The zip file to create.  It must not already
   *			exist with content.
   *	@param	bCreateJar	Whether to create a JAR file or not.
   *	@param pManifest is the jar manifest, or null for default
   */
  public ZipOutFileSystem(File pFile, boolean bCreateJar, 
                          Manifest pManifest)
    throws IOException
  {
    mFile = pFile;
    mCreateJar = bCreateJar;

    // Refuses to overwrite a file that has content. An existing empty file is allowed, and
    // FileOutputStream truncates it.
    if (pFile.exists() && pFile.length()>0)
      throw new IOException("file already exists: "+pFile);

    if (mCreateJar)
    {
      // A jar needs a manifest, so an empty one is used when none is given.
      if (pManifest==null) pManifest = new Manifest();
      mZipOutputStream = new JarOutputStream
        (new BufferedOutputStream(new FileOutputStream(pFile), 4096), pManifest);
    }
    else
    {
      mZipOutputStream = 
        new ZipOutputStream(new BufferedOutputStream(
          new FileOutputStream(pFile), 4096));
    }
    
    // Compress the data as much as possible.
    setCompressionLevel(Deflater.BEST_COMPRESSION);
  }
  
  //-------------------------------------
  /**
   * Returns the descriptor for this zip filesystem.
   */
  public VirtualFileSystemDescriptor getDescriptor()
  {
    VirtualFileSystemDescriptor vfsd = super.getDescriptor();
    // Writable, unlike ZipFileSystem.
    vfsd.setReadOnly(false);
    return vfsd;
  }
  
  //-------------------------------------
  /**
   *  Find the VirtualFile with the given VirtualPath relative to this file system.
   *  Returns a VirtualFile whose exists() method may return false.
   *  @throws NullPointerException if the VirtualPath is null
   */
  public VirtualFile getFile(VirtualPath path)
  {
    String name = path.getPath("/");
    if (name.length()>0)
    {
      ZipEntry ze = getEntry(name);
      if (ze==null)
      {
        String dirName = name+"/";
        ze = getEntry(dirName);
        // Only entries written so far are visible. A directory implied by a file already written
        // counts even without an entry of its own.
        if (ze==null && mDirectoryHash.containsKey(dirName))
          return new ZipOutVirtualDir(this, path);
      }

      return new ZipOutVirtualFile(this, ze, path);
    }
    else
    {
      return new ZipOutVirtualDir(this, path);
    }
  }

  //-------------------------------------
  /**
   * Returns the separator character that this filesystem uses.
   * Implements VirtualFileSystem.getSeparator()
   */
  public String separator() { return "/"; }

  //-------------------------------------
  /**
   * Returns the zip output stream, or probably the jar output stream,
   * for this file system.
   */
  public ZipOutputStream getZipOutputStream() { return mZipOutputStream; }

  //-------------------------------------
  /**
   * Returns the last modified time of the zip file.
   * Implements VirtualFileSystem.lastModified()
   */
  public long lastModified()
  {
    return mFile.lastModified();
  }

  //-------------------------------------
  /**
   *	Returns the zip entry for a particular name.
   *	<p>
   *	There may also be an entry for a directory under
   *	a particular name.
   */
  protected ZipEntry getEntry(String pName)
  {
    return (ZipEntry)mEntriesHash.get(pName);
  }

  //-------------------------------------
  /**
   *	Adds a zip entry. 
   */
  protected void addEntry(ZipEntry pZipEntry)
  {
    String path = pZipEntry.getName();
    // Keyed by exact name, so "a" and "a/" are separate entries.
    mEntriesHash.put(path, pZipEntry);

    // add it to our hash
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);

    String parent, name;
    // Same walk as ZipFileSystem.indexEntries: each name is added to its parent's list, moving up
    // until a list already exists or "/" is reached. For "a/b.txt", "a/" gets "b.txt" and then "/"
    // gets "a".
    do
      {
        if (path.endsWith("/"))
          path = path.substring(0, path.length() - 1);
    
        int idx = path.lastIndexOf('/');
        if (idx >= 0)
          {
            parent = path.substring(0, idx + 1);
            name = path.substring(idx + 1);
          }
        else
          {
            parent = "/";
            name = path;
          }

        Vector entries = (Vector)mDirectoryHash.get(parent);
        if (entries == null)
          {
            entries = new Vector();
            mDirectoryHash.put(parent, entries);
            entries.addElement(name);
            path = parent;
          }
        else
          {
            if (!entries.contains(name))
              entries.addElement(name);
            // The ancestors of an existing list are already registered.
            return;
          }
      } while (!parent.equals("/"));
  }

  protected static final String[] NO_ENTRIES = new String[0];
  
  //-------------------------------------
  /**
   *	List the entries in a directory.
   *	@param name	The directory to list the entries of.
   *	@return		An array of <code>String</code>
   *			representing relative paths under a directory.
   */
  protected String[] listEntries(String name)
  {
    Vector entries = (Vector)mDirectoryHash.get(name);
    if (entries==null) return NO_ENTRIES;
    
    String[] list = new String[entries.size()];
    entries.copyInto(list);
    return list;
  }

  //-------------------------------------
  /**
   *	Takes a virtual path and converts it to a local path that
   *	could be used with the java.io.File package.
   */
  protected String toLocalPath(VirtualPath path)
  {
    return path.getPath(separator());
  }

  //-------------------------------------
  /**
   * Returns the default name to use, if none is set explicitly in
   * the VirtualFileSystemDescriptor.
   */
  protected String getDefaultName()
  {
    return mFile.getName();
  }

  //-------------------------------------
  /**
   *	Opens a zip entry.  If there's an output stream needed, based on
   *	whether it's a directory or not, then one is returned, otherwise null
   *	is returned.
   */
  synchronized OutputStream openZipEntry(ZipEntry pEntry)
    throws IOException
  {
    // ZipOutputStream writes entries one after another, so only one file entry may be open at a
    // time. Its stream must be closed before the next entry is opened.
    if (mOpenZipEntry!=null)
    {
      throw new IOException
        ("Other zip entry " + mOpenZipEntry.getName() + 
         " already open, so can't open " + pEntry.getName());
    }
    
    OutputStream ostrm = null;
    if (!pEntry.isDirectory())
      ostrm = new ZipOutVirtualFileOutputStream(pEntry, this);

    getZipOutputStream().putNextEntry(pEntry);

    // Directory entries carry no data and are closed at once, leaving nothing open.
    if (pEntry.isDirectory())
      getZipOutputStream().closeEntry();
    else
      mOpenZipEntry = pEntry;
    
    // Recorded only after putNextEntry succeeds, so a failed open does not show up in getFile or
    // listEntries.
    addEntry(pEntry);
      
    return ostrm;
  }

  //-------------------------------------
  /**
   *	Closes a zip entry.
   */
  synchronized void closeZipEntry(ZipEntry pZipEntry)
    throws IOException
  {
    // Closing the archive already ended any open entry, so there is nothing left to end.
    if (mZipOutputStream == null)
      return;
    // Identity check: only the exact ZipEntry object that was opened can close it.
    if (pZipEntry != mOpenZipEntry)
    {
      throw new IOException("Trying to close zip entry " + 
                            pZipEntry.getName() + " which is not the open zip entry " +
                            mOpenZipEntry.getName()); 
    }
      
    mZipOutputStream.closeEntry();
    mOpenZipEntry = null;
  }

  //-------------------------------------
  /**
   *	Closes any open zip entry and then the zip output stream.
   *
   *	@exception IOException	I/O exceptions whilst closing/releasing.
   */
  public void close()
    throws IOException
  {
    // A second close finds the archive already closed and does nothing.
    if (mZipOutputStream == null)
      return;
    // Finishes a file entry whose stream was never closed.
    if (mOpenZipEntry!=null)
      mZipOutputStream.closeEntry();
    mOpenZipEntry = null;
    
    mZipOutputStream.close();
    mZipOutputStream = null;
  }
  
  //-------------------------------------
  /**
   *	Output stream for a local zip entry.
   */
  static class ZipOutVirtualFileOutputStream
    extends FilterOutputStream
  {
    ZipEntry mZipEntry;
    ZipOutFileSystem mZipOutFileSystem;

    //-------------------------------------
    public ZipOutVirtualFileOutputStream
      (ZipEntry pZipEntry,
       ZipOutFileSystem pZipOutFileSystem)
    {
      super(pZipOutFileSystem.getZipOutputStream());
      mZipOutFileSystem = pZipOutFileSystem;
      mZipEntry = pZipEntry;
    }

    //-------------------------------------
    public void write(byte[] b, int off, int len)
      throws IOException
    {
      // Forwards the whole range in one call, where FilterOutputStream's inherited method would
      // write one byte at a time.
      out.write(b, off, len);
    }

    //-------------------------------------
    // flush() is inherited from FilterOutputStream and flushes the
    // underlying ZipOutputStream

    //-------------------------------------
    public void close()
      throws IOException
    {
      // Closes only this entry, not the shared zip stream. Clearing the fields makes a second
      // close do nothing.
      if (mZipEntry!=null && mZipOutFileSystem!=null)
        mZipOutFileSystem.closeZipEntry(mZipEntry);
      mZipOutFileSystem = null;
      mZipEntry = null;
      // Later writes through this stream fail instead of going into the next entry.
      out = null;
    }
  }

  //-------------------------------------
  /**
   * Testing.
   */
  public static void main(String[] pArgs)
    throws IOException
  {
  	if(pArgs.length<2)
    {
      System.out.println("zip file [file2 [file 3 [etc]]] output");
      System.exit(1);
    }

    // The last argument is the output; every earlier one is an input file or directory.
    String strOutput = pArgs[pArgs.length-1];
    File fileOutput = new File(strOutput);
    // Only reported here; the constructor then throws if the file has content.
    if (fileOutput.exists())
    {
      System.out.println("Output file " + strOutput + " already exists.");
    }

    boolean bFinished = false;
    ZipOutFileSystem vfsZip = new ZipOutFileSystem(fileOutput);

    try
    {
      for (int i = 0; i < pArgs.length - 1; i++)
      {
        File fileInput = new File(pArgs[i]);
        if (! fileInput.exists())
          throw new FileNotFoundException(pArgs[i]);

        if (fileInput.isDirectory())
        {
          VirtualFileSystem vfsLocal = new LocalFileSystem(fileInput);
          System.out.println("Calling copyDirectory");
          // A directory's contents go to the top of the zip, not under the directory's own name.
          MoreVirtualFileUtils.copyDirectory
            (vfsLocal.getFile("/"), vfsZip.getFile("/"), true);
        }
        else
        {
          System.out.println("Calling copyFile");
          // A single file goes to the top level under its own name.
          VirtualFileSystem vfsLocal = new LocalFileSystem(fileInput.getAbsoluteFile().getParentFile());
          VirtualFile vfInput = vfsLocal.getFile(fileInput.getName());
          MoreVirtualFileUtils.copyFilePreservingDate(vfInput, 
                                                      vfsZip.getFile(fileInput.getName()));
        }
      }
    }
    catch (Throwable e)
    {
      // Close quietly so the original failure is the one reported.
      try
      {
        vfsZip.close();
      }
      catch (IOException e1)
      {
        if (bFinished)
          throw e1;
      }
      throw e;
    }

    try
    {
      bFinished = true;
      vfsZip.close();
    }
    catch (IOException e)
    {
      if (bFinished)
        throw e;
    }
  }

  /**
   * Return whether we are creating a JAR (as opposed to simple ZIP file).
   **/
  public boolean getCreateJar()
  {
    return mCreateJar;
  }

  //-------------------------------------
  /**
   * Return number of entries in zip file.
   **/
  public int getEntriesCount()
  {
    return mEntriesHash.size();
  }

  /**
   * Sets the compression level of the underlying ZipOutStream.
   * @see java.util.zip.ZipOutputStream#setLevel
   * @param pCompressionLevel is the compression level.
   */
  public void setCompressionLevel(int pCompressionLevel)
  {
    // ZipOutputStream accepts 0 to 9, or -1 for its default, and throws IllegalArgumentException
    // otherwise.
    mZipOutputStream.setLevel(pCompressionLevel);
  }
}
