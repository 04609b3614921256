package atg.vfs.zip;

import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.VariableArgumentApplicationLogging;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 *	Read-only virtual file system backed by a zip (or jar) file.
 */		
public class ZipFileSystem
  extends VirtualFileSystemImpl
  implements AutoCloseable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/zip/ZipFileSystem.java#4 $$Change: 1179550 $";

  //-------------------------------------
  File			mFile;
  
  File			mCanonicalFile;

  protected ZipFile mZipFile;

  protected HashMap mDirectoryHash;

  long mLastModified;

  /**
   *	Whether this zip file was opened as a JAR.  Opening it as a JAR 
   *	enables the manifist to be accessed and the archive to be
   *	signed, but may take longer to open.
   */
  boolean mOpenAsJar = false;

  //-------------------------------------
  protected static final VariableArgumentApplicationLogging LOGGER =
    (VariableArgumentApplicationLogging)ClassLoggingFactory.getFactory().
      getLoggerForClass(ZipFileSystem.class);

  //-------------------------------------
  /**
   * The path within the zip file which is the VFS root.  This can be set
   * to a value like "META-INF/resources" when this VFS is used to serve
   * resource files.
   **/
  private String mBaseWithinZipFile;

  //-------------------------------------
	/**
	 *	Sets the base.
	 *
	 * @param pBaseWithinZipFile the "current" directory
	 **/
	public void setBaseWithinZipFile(String pBaseWithinZipFile)
	{
    // The index is built with the base already stripped from every entry name, so changing the
    // base afterwards would leave the index keyed on the old base.
    if (mDirectoryHash != null)
      throw new IllegalStateException
        ("Cannot change base after zip file indexed.");

    // null, "" and "/" all mean the zip root and are stored as null. Any other value gets a
    // trailing "/", so "META-INF/resources" becomes "META-INF/resources/", which the prefix
    // helpers can join or strip directly.
    if (pBaseWithinZipFile == null ||
        pBaseWithinZipFile.equals("/") ||
        pBaseWithinZipFile.length() == 0)
      mBaseWithinZipFile = null;
    else if (!pBaseWithinZipFile.endsWith("/"))
      mBaseWithinZipFile = pBaseWithinZipFile + "/";
    else
      mBaseWithinZipFile = pBaseWithinZipFile;  

    // A missing base entry only logs a warning and the base is kept. The check is skipped while no
    // zip is open.
    if (mBaseWithinZipFile != null &&
        getZipFile() != null &&
        getZipFile().getEntry(mBaseWithinZipFile) == null)
      LOGGER.vlogWarning
        ("Cannot find base entry {0}, in zip file {1}",
         mBaseWithinZipFile, getZipFile().getName());
	}

	//-------------------------------------
	/**
	 *	Returns the current value of the base.
	 **/
	public String getBaseWithinZipFile()
	{
		return mBaseWithinZipFile;
	}

  //-------------------------------------
  /**
   *	Constructs a new zip filesystem for the specified zip file.
   *	@param	pFile	The zipfile to serve up.
   *	@param	pOpenAsJar	Whether to open the file as a jar file.
   */
  public ZipFileSystem(File pFile, boolean pOpenAsJar)
    throws IOException
  {
    this(pFile, pOpenAsJar, null);
  }

  //-------------------------------------
  /**
   *	Constructs a new zip filesystem, optionally using an already
   *	opened zip file.
   *
   *	@param	pFile	The zipfile to serve up.
   *	@param	pOpenAsJar	Whether to open the file as a jar file.
   *	@param	pZipFile	If not null, use this as the already opened
   *			zip file.
   *  @throws ZipException if the zip file cannot be opened
   */
  protected ZipFileSystem(File pFile, boolean pOpenAsJar, ZipFile pZipFile)
    throws IOException
  {
    mFile = pFile;
    mOpenAsJar = pOpenAsJar;
    // Captured once so that isOutOfDate can compare it with the file's current time.
    mLastModified = pFile.lastModified();

    // A ZipFile passed in is used as is; pOpenAsJar then only records the flag and does not change
    // how that file was opened.
    if (pZipFile != null)
      mZipFile = pZipFile;
    else
      try
        {
          if (pOpenAsJar)
            mZipFile = new JarFile(pFile);
          else
            mZipFile = new ZipFile(pFile);
        }
      catch (ZipException ze)
        {
          // The new exception names the file being opened. The original exception is not attached
          // as its cause.
          throw new ZipException("Problem opening zip file " + pFile
                                 + ": " + ze.getMessage());
        }
  }

  //-------------------------------------
  /**
   *	Constructs a new zip filesystem for the specified zip file,
   *	not opened as a jar.
   *	@param	pFile	The zipfile to serve up.
   */
  public ZipFileSystem(File pFile)
    throws IOException
  {
    this(pFile, false);
  }

  //-------------------------------------
  /**
   *	Whether this zip file was opened as a JAR.  Opening it as a JAR 
   *	enables the manifist to be accessed and the archive to be
   *	signed, but may take longer to open.
   */
  public boolean isOpenedAsJar()
  {
    return mOpenAsJar;
  }

  //-------------------------------------
  /**
   *	Returns the descriptor for this zip filesystem.
   */
  public VirtualFileSystemDescriptor getDescriptor()
  {
    VirtualFileSystemDescriptor vfsd = super.getDescriptor();
    // Always read-only, whatever the inherited descriptor says.
    vfsd.setReadOnly(true); 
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
    // Virtual paths are relative to the base, so the base is prepended to get the real entry name.
    // An empty path means the root of this file system.
    String name = addBasePrefix(path.getPath("/"));

    if (path.getPath("/").length()>0)
    {
      ZipEntry ze = getZipFile().getEntry(name);
      if (ze!=null && ze.getSize()==0)
      {
        // If it's 0 length, it *might* be a directory.  We look for a zip entry 
        // with the same name plus a trailing "/".  Some zip files have those,
        // some don't.
        ZipEntry ze2 = getZipFile().getEntry(name+"/");
        if (ze2!=null) ze=ze2;
      }
      if (ze==null)
      {
        // As discussed just above, we might be looking for a directory and
        // the entry in the zip file might have a trailing slash.  Check
        // that possibility.
        String dirName = name+"/";
        ze = getZipFile().getEntry(dirName);
        // Neither a file entry nor an explicit directory entry exists. The name may still be an
        // implied directory that appears only as the parent of other entries, and only the index
        // knows about those.
        if (ze==null)
        {
          indexEntries();
          if (mDirectoryHash.containsKey(stripBasePrefix(dirName)))
            return new ZipVirtualDir(this, path);
        }
      }
      // ze may still be null here, which gives a file object that does not exist.
      return createZipVirtualFile(ze, path); 
    }
    else
    {
      return new ZipVirtualDir(this, path);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Constructs a new ZipVirtualFile or subclass of it.
   * @param pZipEntry - the entry to refer to
   * @param pPath - the virtual path representing the zip entry
   */
  protected ZipVirtualFile createZipVirtualFile(ZipEntry pZipEntry,
                                                VirtualPath pPath)
  {
    return new ZipVirtualFile(this, pZipEntry, pPath);
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the separator character that this filesystem uses.
   * Implements VirtualFileSystem.getSeparator()
   */
  public String separator() { return "/"; }

  //---------------------------------------------------------------------------
  /**
   * Returns the zip file, or probably the jar file for this file system.
   */
  public ZipFile getZipFile() { return mZipFile; }

  //---------------------------------------------------------------------------
  /**
   * Returns the file for this zip file system.
   */
  public File getFile() { return mFile; }

  //---------------------------------------------------------------------------
  /**
   * Returns the time the local portion of the filesystem was
   * last modified.
   * Implements VirtualFileSystem.lastModified()
   */
  public long lastModified()
  {
    return mFile.lastModified();
  }

  //---------------------------------------------------------------------------
  /**
   *	Indexes the entries in the zip file the first time
   *	it is called.
   */
  protected synchronized HashMap indexEntries()
  {
    // Built once and cached; synchronized so that concurrent first callers do not both build it.
    // close() drops it.
    if (mDirectoryHash!=null) return mDirectoryHash;

    mDirectoryHash = new HashMap();

    ZipFile zipFile = getZipFile();

    //
    // Iterate through entries and build the directory hash
    //
    Enumeration e = zipFile.entries();
    while (e.hasMoreElements())
    {
      ZipEntry ze = (ZipEntry)e.nextElement();
      // Entries outside the base are skipped, and the rest are keyed relative to the base.
      String path = stripBasePrefix(ze.getName());

      if (path == null)
        continue;

      // add it to our hash
      while (true)
      {
        // Walks up from the entry, adding each name to its parent's list. Keys are directory paths
        // ending in "/", with "/" for the top level. For "a/b/c.txt": "a/b/" gets "c.txt", "a/"
        // gets "b" and "/" gets "a".
        if (path.endsWith("/"))
          path = path.substring(0, path.length()-1);
        
        String parent, name;
        int idx = path.lastIndexOf('/');
        if (idx>=0)
        {
          parent = path.substring(0, idx+1);
          name = path.substring(idx+1);
        }
        else
        {
          parent = "/";
          name = path;
        }
        
        ArrayList entries = (ArrayList)mDirectoryHash.get(parent);
        if (entries==null)
        {
          entries = new ArrayList();
          mDirectoryHash.put(parent, entries);
          entries.add(name);
          path = parent;
          // The top-level list has no parent, so the walk ends here.
          if (parent.equals("/")) break;
        }
        else
        {
          if (!entries.contains(name))
            entries.add(name);
          // An existing list means its ancestors were registered when it was created, so the walk
          // can stop. A name seen twice, such as from a directory entry and a file under it, is
          // listed once.
          break;
        }
      }
    }

    return mDirectoryHash;
  }

  protected static final String[] NO_ENTRIES = new String[0];
  
  //---------------------------------------------------------------------------
  /**
   *	List the entries in a directory.
   *	@param name	The directory to list the entries of.
   *	@return		An array of <code>String</code>
   *			representing relative paths under a directory.
   */
  protected String[] listEntries(String name)
  {
    indexEntries();
    // Expects the index key form: a trailing "/", or "/" for the top level. An unknown directory
    // gives an empty array, never null.
    ArrayList entries = (ArrayList)mDirectoryHash.get(name);
    if (entries==null) return NO_ENTRIES;
    
    String[] list = new String[entries.size()];
    for (int i=0; i<entries.size(); ++i)
      list[i] = (String)entries.get(i);

    return list;
  }

  //---------------------------------------------------------------------------
  /**
   *	Takes a virtual path and converts it to a local path that
   *	could be used with the java.io.File package.
   */
  protected String toLocalPath(VirtualPath path)
  {
    return path.getPath(separator());
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the default name to use, if none is set explicitly in
   * the VirtualFileSystemDescriptor.
   */
  protected String getDefaultName()
  {
    ZipFile zipFile = getZipFile();

    if (zipFile == null)
      return "<unknown>";

    // For example "x.jar!" with no base, or "x.jar!/META-INF/resources/" with one.
    return zipFile.getName() + "!" +
      (mBaseWithinZipFile == null ? "" : ("/" + addBasePrefix("")));
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the optimistic last-modified time at the time the
   * file was opened.  This is used to see if this zip file
   * is out of date after opening it.
   */
  public long getLastModifiedAtOpen()
  {
    return mLastModified;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns true if the local zip file itself is out of date.
   */
  public boolean isOutOfDate()
  {
    // Any change from the time taken at construction counts, including a move to an older time.
    if (mLastModified != mFile.lastModified())
      return true;

    return false;
  }

  //-------------------------------------
  /**
   *	Closes the zip file and drops the directory index.
   *
   *	@exception IOException	I/O exceptions whilst closing/releasing.
   */
  public void close()
    throws IOException
  {
    // A second call does nothing. Dropping the index also lets setBaseWithinZipFile be called
    // again.
    if (mZipFile!=null)
    {
      mZipFile.close();
      mZipFile = null;
      mDirectoryHash = null;
    }
  }

  //-------------------------------------
  /**
   *	Returns false if this zip file has been closed.
   */
  public boolean isOpen()
  {
    return (mZipFile!=null);
  }

  //-------------------------------------
  /**
   * Returns that hash code of the file this object represents.
   **/
  public int hashCode()
  {
    // Hashes on the canonical file so the result agrees with equals. The base within the zip plays
    // no part in either method.
    if (getCanonicalFile() != null)
      return getCanonicalFile().hashCode();
    return super.hashCode();
  }

  //-------------------------------------
  /**
   *	Returns a cached canonical File.  If an I/O exception
   *	occurs trying to canonicalize the path, the substituting
   *	the current file.
   */
  File getCanonicalFile()
  {
    if (mFile == null)
      return null;

    // Canonicalised only once. If that fails, the file as given is cached, so later calls do not
    // retry.
    if (mCanonicalFile == null)
      try
        {
          mCanonicalFile = new File(mFile.getCanonicalPath());
        }
      catch (IOException e)
      {
        mCanonicalFile = mFile;
      }

    return mCanonicalFile;
  }

  //-------------------------------------
  /**
   * Returns true if this object represents the same file as pObject.
   **/
  public boolean equals(Object pObject)
  {
    if (this == pObject)
      return true;

    if (pObject instanceof ZipFileSystem)
      {
        ZipFileSystem lfsOther = (ZipFileSystem)pObject;

        File fileOther = lfsOther.mFile;
        if (mFile == fileOther)
          return true;

        if (fileOther == null)
          return false;

        if (mFile.equals(fileOther))
          return true;

        // Different File objects that name the same file, for example through a relative path,
        // still compare equal through their canonical forms.
        if (getCanonicalFile().equals(lfsOther.getCanonicalFile()))
          return true;
      }

    return super.equals(pObject);
  }

  //-------------------------------------
  public String toString()
  {
    if (mFile == null)
      return super.toString();
    try
    {
      // For example "jar:file:/tmp/x.jar!/META-INF/resources/" when a base is set.
      return "jar:" + mFile.toURI().toURL().toString() + "!/" +
        addBasePrefix("");
    } catch (MalformedURLException e)
      {
        System.out.print("ZipFileSystem: malformed URL exception: " +
                         e + ", " + mFile);
        return "jar:file:/" + mFile.getAbsolutePath() + "!/" + addBasePrefix("");
      }
  }

  //-------------------------------------
  /**
   * This method strips the mBaseWithinZipFile string from the given path, if
   * there is any.  It returns null if pPath does not start with the
   * mBaseWithinZipFile string; otherwise it returns the rest of the path.
   **/
  protected String stripBasePrefix(String pPath)
	{
    String strPrefix = mBaseWithinZipFile;
    if (strPrefix == null)
      return pPath;
    // Plain string prefix match. With base "META-INF/resources/", "META-INF/resources/css/a.css"
    // gives "css/a.css" and "META-INF/other" gives null.
    if (!pPath.startsWith(strPrefix))
      return null;
		return pPath.substring(strPrefix.length());
	}

  //-------------------------------------
  /**
   * Prepends the current prefix (if any) to the passed-in path.  This pairs
   * with stripBasePrefix()
   **/
  protected String addBasePrefix(String pPath)
	{
    String strPrefix = mBaseWithinZipFile;
    if (strPrefix == null)
      return pPath;
    return strPrefix + pPath;
	}
}
