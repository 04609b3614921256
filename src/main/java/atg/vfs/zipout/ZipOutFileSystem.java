package atg.vfs.zipout;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.zip.MoreVirtualFileUtils;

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
 * This class represents an OutZipFile. Calling classes can
 * append files to the zip file, but no read operations are allowed.
 * 
 */
public class ZipOutFileSystem extends VirtualFileSystemImpl
{
  ////////////////////////////////////////////////////////////////////////
  //
  // Class Constants
  //
  ////////////////////////////////////////////////////////////////////////
  
  /** This is the Id String and Version number of this class */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/zipout/ZipOutFileSystem.java#3 $$Change: 1174377 $";

  ////////////////////////////////////////////////////////////////////////
  //
  // Member Variables
  //
  ////////////////////////////////////////////////////////////////////////
  
  /** The file this filesystem represents */
  File mFile;

  /** The internal name for the output zip stream */
  ZipOutputStream mZipOutputStream;
  
  /** A mapping between path names and ZipEntry objects */
  Hashtable mEntriesHash = new Hashtable();
  
  /** A mapping from directory paths to the names of the entries they contain */
  Hashtable mDirectoryHash = new Hashtable();
  
  /** The current open zipEntry */
  ZipEntry mOpenZipEntry;
  
  /** A flag stating whether to create the file as a Jar file instead of a Zip file */
  boolean mCreateJar;

  ////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  ////////////////////////////////////////////////////////////////////////

  /** Creates a new ZipOutFileSystem with the given Zip file. 
   * @throws IOException - if the pFile already exists or can not be created.
   */
  public ZipOutFileSystem (File pFile)
    throws IOException
  {  
    this (pFile, false);
  }

  /** Creates a new ZipOutFileSystem with the given Jar file. 
   * @throws IOException - if the pFile already exists or can not be created.
   */
  public ZipOutFileSystem (File pFile, boolean bCreateJar)
    throws IOException
  {  
    this (pFile, bCreateJar, null);
  }

  /** Creates a new ZipOutFileSystem with the given Jar file and optional manifest (only relevant if bCreateJar == true). 
   * @throws IOException - if the pFile already exists or can not be created.
   */
  public ZipOutFileSystem (File pFile, boolean bCreateJar, java.util.jar.Manifest pManifest)
    throws IOException
  {  
    mFile = pFile;
    mCreateJar = bCreateJar;
    // An existing empty file is accepted and overwritten; only a non-empty one is refused.
    if (pFile.exists() && (pFile.length() > 0))
    {
      throw new IOException("file already exists: " + pFile);
    }
    if (mCreateJar) 
    {
      if (pManifest == null)
      {
        // JarOutputStream writes the manifest as the first entry, so a new empty Manifest is used
        // when none is given.
        pManifest = new Manifest();
      }
      mZipOutputStream = 
        new JarOutputStream
          (new BufferedOutputStream(new FileOutputStream(pFile), 4096), pManifest);
    } 
    else 
    {
      mZipOutputStream =
        new ZipOutputStream
          (new BufferedOutputStream(new FileOutputStream(pFile), 4096));
    }
    // It applies to entries written after this call.
    setCompressionLevel(Deflater.BEST_COMPRESSION);
  }
  

  ////////////////////////////////////////////////////////////////////////
  //
  // VirtualFileSystem Interface
  //
  ////////////////////////////////////////////////////////////////////////
  /**
   * Return the descriptor describing this file system.
   * <P/>
   * This file system is writable, so the descriptor is marked as not read-only.
   */
  public VirtualFileSystemDescriptor getDescriptor() {
    VirtualFileSystemDescriptor vfsd = super.getDescriptor();
    // Marked writable, since this file system is only ever written to.
    vfsd.setReadOnly(false);
    return vfsd;
  }
  
  public VirtualFile getFile(VirtualPath path) {
    
    String name = path.getPath("/");
    
    // An empty name means the root, which has no entry and is always a directory.
    if (name.length() > 0)
    {
      // Check for the file itself
      ZipEntry ze = getEntry(name);

      // Check for the file with an appended directory separator
      if (ze == null) {
        String dirName = name + "/";
        ze = getEntry(dirName);
        // No entry for "a/" but a key for it means a directory that exists only because something
        // was written beneath it, such as "a/b.txt".
        if ((ze == null) && mDirectoryHash.containsKey(dirName))
        {
          return new ZipOutVirtualDir(this, path);
        }
      }

      // ze may be null; the file then looks itself up again or starts a pending entry.
      return new ZipOutVirtualFile(this, ze, path);
    }
    
    return new ZipOutVirtualDir(this, path);
  }

  /** Return the string used to separate components of path names. */
  public String separator  ()
  { return "/";
  }
  
  ////////////////////////////////////////////////////////////////////////
  //
  // Public methods
  //
  ////////////////////////////////////////////////////////////////////////
  
  /**
   * Get ZipOutputStream
   */
  public ZipOutputStream getZipOutputStream ()
  {
    return mZipOutputStream;
  }
  
  /**
   * Returns the last modified time of the zip file.
   * @return the last modified time.
   */
  public long lastModified ()
  {    
    return mFile.lastModified();
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Protected methods
  //
  ////////////////////////////////////////////////////////////////////////

  /**
   * Retrieve the Zip entry with the given name, or null if not found. 
   */
  protected ZipEntry getEntry (String pName)
  {
    return (ZipEntry) (mEntriesHash.get(pName));
  }
  
  /**
   * Add a Zip Entry to the internal cache
   */
  protected void addEntry (ZipEntry pZipEntry)
  {
    String path = pZipEntry.getName();  
    mEntriesHash.put (path, pZipEntry);
    
    // Make sure we add all the directories to the directoryHash list
    
    if (path.endsWith("/"))
      path = path.substring (0, path.length()-1);
      
    String parent;
    // Registers the name with each ancestor until one is already known. For "a/b/c.txt": "a/b/"
    // gets "c.txt", "a/" gets "b", and "/" gets "a". Directory keys end in '/', and top-level
    // names go under "/".
    do
    {
      if (path.endsWith("/"))
        path = path.substring (0, path.length()-1);
      
      int idx = path.lastIndexOf('/');
      
      String name;
      
      if (idx >= 0)
      {
        parent = path.substring(0, idx+1);
        name = path.substring(idx+1);
      }
      else
      {        
        parent = "/";
        name = path;        
      }
        
      Vector entries = (Vector) mDirectoryHash.get (parent);
                      
      if (entries != null)
      {
        if (!entries.contains(name))
          entries.addElement (name);
        // A known parent already has all its ancestors registered, so the walk stops here.
        break;
      }
      
      entries = new Vector ();
      mDirectoryHash.put (parent, entries);
      entries.addElement (name);
      
      path = parent;
    } while (!(parent.equals("/")));
  }

  /**
   * A shared empty result, so callers get the same array each time.
   */
  protected static final String[] NO_ENTRIES = new String[0];

  /**
   * Return the list of entry names in the named directory.
   */
  protected String[] listEntries (String name)
    {
      Vector entries = (Vector) mDirectoryHash.get (name);
      if (entries == null)
        return NO_ENTRIES;

      // A copy, so callers cannot change the stored Vector.
      String[] list = new String[entries.size()];
      entries.copyInto(list);
      return list;
    }
    
    /** Return the String that contains the path of the file in the
     *  filesystem provider's native form.
     */
    protected String 
    toLocalPath (VirtualPath  path)
    {
      return path.getPath (separator());
    }

    /** The name of the file that this file system represents.
     */
    protected String getDefaultName  ()
    {
      return mFile.getName();
    }

  /**
   * Only one file entry may be open at a time, since ZipOutputStream writes entries one after
   * another. The caller must close the returned stream before opening the next entry.
   */
  synchronized OutputStream openZipEntry(ZipEntry pEntry)
    throws IOException
  {
    if (mOpenZipEntry != null)
    {
      throw new IOException("Other zip entry " + mOpenZipEntry.getName() +
                            " already open, so can't open " + pEntry.getName());
    }
    OutputStream ostrm = null;
    // Directories get no stream: they are closed right away and null is returned.
    if (!(pEntry.isDirectory()))
    {
      ostrm = new ZipOutVirtualFileOutputStream(pEntry, this);
    }
    getZipOutputStream().putNextEntry(pEntry);
    if (pEntry.isDirectory())
    {
    	getZipOutputStream().closeEntry();
    }
    else
    {
      mOpenZipEntry = pEntry;
    }
    // Registered only after putNextEntry succeeds, so a rejected entry is never listed.
    addEntry(pEntry);
    return ostrm;
  }
  
  synchronized void closeZipEntry(ZipEntry pZipEntry)
    throws IOException
  {
    // Closing the archive already ended any open entry, so there is nothing left to end.
    if (mZipOutputStream == null)
    {
      return;
    }
    // Only the entry that is open can be closed; closing it ends that entry's data in the archive.
    if (pZipEntry != mOpenZipEntry)
    {
      throw new IOException("Trying to close zip entry " + pZipEntry.getName() +
                            " which is not the open zip entry " +
                            mOpenZipEntry.getName());
    }
    mZipOutputStream.closeEntry();
    mOpenZipEntry = null;
  }
 
  public void close()
    throws IOException
  {
	// Ends an entry that is still open so its data is finished before the archive is closed.
	if (mOpenZipEntry != null)
	{
		mZipOutputStream.closeEntry();
		mOpenZipEntry = null;
	}
    if (mZipOutputStream != null)
    {
      mZipOutputStream.close();
      // Nulling the stream keeps a second close from closing it again.
      mZipOutputStream = null;
    }
  }

  /**
   * Stream handed to callers for one file entry; closing it ends that entry but leaves the archive
   * open.
   */
  static class ZipOutVirtualFileOutputStream
  extends FilterOutputStream
  {
    ZipEntry mZipEntry;
    ZipOutFileSystem mZipOutFileSystem;
  
    public ZipOutVirtualFileOutputStream(ZipEntry pZipEntry,
                                         ZipOutFileSystem pZipOutFileSystem)
    {
      super(pZipOutFileSystem.getZipOutputStream());
      mZipOutFileSystem = pZipOutFileSystem;
      mZipEntry = pZipEntry;
    }
    /**
     * Passes the whole array through, where FilterOutputStream's default would write it one byte
     * at a time.
     */
    public void write(byte[] b, int off, int len)
      throws IOException
    {
      out.write(b, off, len);
    }
    
    public void close()
      throws IOException
    {
      // Ends the entry instead of closing out, which is the archive stream. Clearing the fields
      // makes later closes do nothing.
      if ((mZipEntry != null) && (mZipOutFileSystem != null))
      {
        mZipOutFileSystem.closeZipEntry(mZipEntry);
      }
      mZipOutFileSystem = null;
      mZipEntry = null;
      out = null;
    }
  
  }
  
  public static void main (String[] pArgs)
    throws IOException
  {
    // Arguments are the inputs followed by the output archive, so at least one input is needed.
    if (pArgs.length < 2)
    {
      System.out.println("zip file [file2 [file 3 [etc]]] output");
      System.exit(1);
    }
    String strOutput = pArgs[pArgs.length-1];
    File fileOutput = new File(strOutput);
    if (fileOutput.exists())
    {
      // This is only a warning; the constructor throws if the file is non-empty.
      System.out.println("Output file " + strOutput + " already exists.");
    }
    VirtualFileSystem vfsLocal;
    File fileInput;
    boolean bFinished = false;
    ZipOutFileSystem vfsZip = new ZipOutFileSystem(fileOutput);
    try
    {
      for (int i = 0; i < (pArgs.length - 1); i++)
      {
        fileInput = new File(pArgs[i]);
        if (!fileInput.exists())
        {
          throw new FileNotFoundException(pArgs[i]);
        }
        if (fileInput.isDirectory())
        {
          // A directory's contents are copied into the archive root.
          vfsLocal = new LocalFileSystem(fileInput);
          System.out.println("Calling copyDirectory");
          MoreVirtualFileUtils.copyDirectory
              (vfsLocal.getFile("/"), vfsZip.getFile("/"), true);
        }
        else
        {
          System.out.println("Calling copyFile");
          // A single file lands at the top level under its own name.
          vfsLocal = new LocalFileSystem(fileInput.getAbsoluteFile().getParentFile());
	  VirtualFile vfInput = vfsLocal.getFile(fileInput.getName());
          MoreVirtualFileUtils.copyFilePreservingDate(vfInput, vfsZip.getFile(fileInput.getName()));
        }
      }
      // Checked in the finally block to decide whether a close failure is thrown.
      bFinished = true;
    }
    finally
    {
      try
      {
        vfsZip.close();
      }
      catch (IOException ioexc)
      {
        // A close failure only matters if the copy itself succeeded
        if (bFinished)
        {
          throw ioexc;
        }
      }
    }
  }
  
  public boolean getCreateJar()
  {
    return mCreateJar;
  }
  
  public int getEntriesCount()
  {
    // Counts every added entry, directory entries included.
    return mEntriesHash.size();
  }
  
  public void setCompressionLevel(int pCompressionLevel)
  {
    mZipOutputStream.setLevel(pCompressionLevel);
  }
}
