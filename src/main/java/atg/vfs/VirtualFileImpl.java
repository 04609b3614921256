package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generic implementation of VirtualFile interface
 * 
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileImpl.java#4 $$Change: 1179550 $
 */
public abstract class VirtualFileImpl<S extends VirtualFileSystem> 
  implements VirtualFile, Serializable
{
  //----------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileImpl.java#4 $$Change: 1179550 $";

  //----------------------------------------
  /** Virtual path of this file */
  protected VirtualPath mVirtualPath;

  /** File system that contains this file */
  protected S mFileSystem;
  
  /** Optional, cached value of the VFS name */
  protected String mVFSName = null;
  
  /** VirtualFileDescriptor for this file. */
  protected VirtualFileDescriptor mDescriptor = null;
  
  /** Empty String Array*/
  protected static final String EMPTY_STRING_ARRAY[] = new String[0];

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Default constructor (for dynamic instantiation) 
   */
  protected VirtualFileImpl()
  {
  }

  /**
   * Constructor for file
   * @param pFileSystem file system that contains this file
   * @param pVirtualPath virtual path
   */
  protected VirtualFileImpl(S pFileSystem, VirtualPath pVirtualPath)
  {
    // Either argument may be null here; the null-safe check in getVFSName suggests a file can
    // exist without a file system.
    mFileSystem = pFileSystem;
    mVirtualPath = pVirtualPath;
  }

  //-------------------------------------
  // Standard VirtualFile accessors

  /**
   * Return text identifier for the file system and file;
   * @return text identifier string
   */
  public String toString()
  {
    // A VirtualFileSystemImpl is labelled by its default name, and any other file system by its
    // VFS name, each followed by the absolute path.
    if (mFileSystem instanceof VirtualFileSystemImpl)
      return ((VirtualFileSystemImpl)mFileSystem).getDefaultName()
        + getAbsolutePath();
    return mFileSystem.getVFSName() + getAbsolutePath();
  }

  /**
   * Return the child virtual file in a given parent file
   * @param pElementName name of child element; 
   * the element may be a nested VirtualFile such as "misc/myfile.jpg"
   * @return Virtual file with given parent and name; the returned
   * file may not exist in the file system
   */
  public VirtualFile getChild(String pElementName)
  {
    // The file system resolves the combined path, so the returned file may not exist.
    return mFileSystem.getFile(mVirtualPath.append(pElementName));
  }

  /**
   * Return the child virtual file in a given parent file
   * @param pElementName name of child element; 
   * @return Virtual file with given parent and name; the returned
   * file may not exist in the file system
   */
  public VirtualFile getChild(VirtualPath pElementName)
  {
    // Resolves one element at a time through getChild(String), so a subclass override of that
    // method applies at every level. An empty path returns this file itself.
    VirtualFile vfCur = this;
    for (int i = 0; i < pElementName.size(); i++)
      vfCur = vfCur.getChild(pElementName.elementAt(i));
    return vfCur;
  }

  /**
   * Name of this virtual file
   * @return name string
   */
  public String getName()
  {
    return mVirtualPath.getName();
  }

  /**
   * Virtual path of this virtual file
   * @return virtual path (not including the VFS name)
   */
  public VirtualPath getVirtualPath()
  {
    return mVirtualPath;
  }

  /**
   * Path of this virtual file
   * @return path 
   */
  public String getPath()
  { 
    return mVirtualPath.getPath(mFileSystem.separator());
  }

  /**
   * Absolute path of this virtual file
   * @return absolute path
   */
  public String getAbsolutePath()
  {
    // For example, separator "/" and path "a/b" give "/a/b".
    return mFileSystem.separator() + getPath();
  }

  /**
   * Canonical path of this virtual file
   * @return canonical path
   * @see java.io.File#getCanonicalPath()
   */
  public String getCanonicalPath() 
    throws IOException
  {
    // No links or "." and ".." elements are resolved; the canonical path is the absolute path.
    return getAbsolutePath();
  }
  
  /**
   * Path of the parent of this virtual file
   * @return parent path, or null if this directory has no parent directory (if
   * the file is the root of the file system)
   */
  public String getParent()
  {
    VirtualPath vpParent = mVirtualPath.getParent();
    if (vpParent == null)
      return null;
    return vpParent.getPath(mFileSystem.separator());
  }

  /**
   * Is the file readable ?
   * @see #getFileSystem
   * @return true if the current user is allowed to read the file and it exists
   */
  public boolean canRead()
  {
    // Readability is the same as existence; no permission check is made.
    return exists();
  }

  /**
   * Does this file exist ?
   * @see #getFileSystem
   * @return true if the file exists
   */
  public boolean getExists()
  {
    return exists();
  }

  /**
   * Is this virtual file a "plain" file ?
   * A plain file has a specific content.  A virtual file that doesn't
   * refer to a plain file may be a directory, non-existent, etc
   * @return true if the file is a plain file
   */
  public boolean isFile()
  {
    return exists() && !isDirectory();
  }

  /**
   * Return children of this virtual file, filtered with a virtual file name filter
   * @return an array of virtual file names referred to by file children 
   * of this file that satisfy the specified filter (these arrays may be
   * zero-length but are never null); each string is just a file name
   * @param pFileTypeFilter virtual file name filter
   */
  public String[] list(VirtualFilenameFilter pFileTypeFilter)
  {
    // Keeps the order that list() returns. The result is never null, even when nothing passes the
    // filter.
    String astrAll[] = list();
    List<String> vSubset = new ArrayList<String>(astrAll.length);
    for (int i = 0; i < astrAll.length; i++)
      if (pFileTypeFilter.accept(this, astrAll[i])) 
	vSubset.add(astrAll[i]);

    String astrSubset[] = new String[vSubset.size()];
    vSubset.toArray(astrSubset);
    return astrSubset;
  }

  /**
   * Return children of this virtual file, filtered by extension
   * @param                 pExtension extension with period
   * @return an array of virtual file names referred to by children 
   * of this file that satisfy the specified filter (these arrays may be
   * zero-length but are never null); each string is just a file name
   * @see #list
   */
  public String[] list(String pExtension)
  {
    if (pExtension == null || pExtension.length() == 0)
      return list();
    return EMPTY_STRING_ARRAY;
  }

  /**
   * Accessor for last-modified property.
   * @return the date and time of the last file modification (for a file), 
   * or 0 if unknown
   */
  public long getLastModified()
  {
    return lastModified();
  }

  /**
   * Length of this virtual file, in bytes
   * @return file length
   */
  public long getLength()
  {
    return length();
  }

  /**
   * Accessor for list property, returning child nodes of this file
   * @return an array of virtual file names referred to by children of
   * this file (these arrays may be
   * zero-length but are never null); each string is just a file name
   * @see #list
   */
  public String[] getList()
  {
    return list();
  }

  /**
   * Rename this file
   * @param pDestinationFile new name of file
   * @return true if the rename succeeded
   */
  public boolean renameTo(VirtualFile pDestinationFile)
  {
    return false;
  }

  /**
   * Is this pathname absolute ?
   * @return true if absolute
   */
  public boolean isAbsolute()
  {
    return true;
  }

  /**
   * Create the directory named by the virtual file if it doesn't already exist
   * @return true if the directory was created
   */
  public boolean mkdir()
  {
    return false;
  }

  /**
   * Create the directory named by the virtual file, including any necessary but
   * nonexistent parent directories, if it doesn't already exist
   * @return true if the directory was created
   */
  public boolean mkdirs()
  {
    return mkdirs(this);
  }

  /**
   * Delete this file
   * @return true if the file was deleted
   */
  public boolean delete()
  {
    return false;
  }

  /**
   * Accessor for file system property
   * @return file system containing this file
   */
  public S getFileSystem()
  {
    return mFileSystem;
  }

  /**
   * Equality comparison
   * @return true if the two VirtualFiles refer to the same file
   */
  public boolean equals(Object pOther)
  {
    // instanceof already rejects null. Two files are equal when their file systems are equal and
    // their path strings match.
    if (pOther == null || !(pOther instanceof VirtualFileImpl))
      return false;

    VirtualFileImpl<?> vf = (VirtualFileImpl<?>)pOther;
    return getFileSystem().equals(vf.getFileSystem()) && getPath().equals(vf.getPath());
  }

  /**
   * Comupte hash code for this virtual file
   * @return a hash code based on name and file system
   */
  public int hashCode()
  {
    // Uses the same two values as equals, so equal files always hash alike.
    return getFileSystem().hashCode() ^ getPath().hashCode();
  }

  /**
   * @return the parent of this file as a VirtualFile
   */
  public VirtualFile getParentFile()
  {
    String strParent = getParent();
    if (strParent == null)
      return null;
    // Turns the parent path string back into a file through the same file system.
    return getFileSystem().getFile(strParent);
  }

  public boolean hasDifferentCase()
  {
    return false;
  }

  /**
   * @return the name of the VFS repository.
     */
  public String getVFSName()
  {
    // The cached name stays null while there is no file system, so the lookup is retried on the
    // next call.
    if (mVFSName == null && mFileSystem != null)
      mVFSName = mFileSystem.getVFSName();
    return mVFSName;
  }

  public boolean createNewFile() throws IOException {
    throw new IOException(VFSConstants.IMMUTABLE_CANT_CREATE_NEW_FILE);
  }

  /**
   * @return The VirtualFileDescriptor for this VirtualFile.
   */
  public VirtualFileDescriptor getFileDescriptor() {

    if (mDescriptor == null)
      mDescriptor = new VirtualFileDescriptor();
      
    return mDescriptor;
  }

  /**
   * Gets the checksum of this file. 
   */
  public long getChecksum()
    throws IOException
  {
    // Cache entries are keyed by absolute path. A stored checksum is reused only when both the
    // length and the last-modified time still match.
    final ChecksumCache cCache = getChecksumCache(getFileSystem());
    if (cCache != null) {
      // Size and time are read before the stream is read. If the file changes during the read, the
      // stored values differ from the new ones, and the next call recomputes.
      final long lastMod = getLastModified();
      final long fileSize = getLength();
      final ChecksumCacheData data = cCache.get(getAbsolutePath());
      if ((data != null) && (data.getFileSize() == fileSize) && (data.getLastModified() == lastMod)) {
        return data.getChecksum();
      }
      final long checksum = FileChecksum.calculateChecksum(getInputStream(), new byte[10000]);
      cCache.put(getAbsolutePath(), new ChecksumCacheData(lastMod, fileSize, checksum));
      
      return checksum;
    }

    // Without a cache, the whole file is read on every call.
    return FileChecksum.calculateChecksum(getInputStream(), new byte[10000]);
  }

  /**
   *  Invalidate the cached checksum value for this file.
   */
  protected void invalidateChecksum() {

    invalidateChecksum(getAbsolutePath());

  }

  /**
   *  Invalidate the cached checksum value for this file.
   */
  protected void invalidateChecksum(String pPath) {

    final ChecksumCache cCache = getChecksumCache();
    if (cCache != null) {
      cCache.invalidate(pPath);
    }
  }

  /**
   *  Update the last modified value in the checksum cache data. From the perspective
   * of the file in the cache, it has changed, but not its data (i.e., checksum)
   */
  protected void updateLastModInChecksumCache(long pTime) {

    final ChecksumCache cCache = getChecksumCache();
    if (cCache != null) {

      // Only an existing entry is rewritten, keeping its size and checksum, so a later getChecksum
      // hits only if the length is unchanged.
      final ChecksumCacheData data = cCache.get(getAbsolutePath());
      if (data != null) {
        cCache.put(getAbsolutePath(), new ChecksumCacheData(pTime, data.getFileSize(), data.getChecksum()));
      }

    }

  }

  /**
   * @return the cache for checksum information.
   */
  protected ChecksumCache getChecksumCache() {

    return getChecksumCache(getFileSystem());
  }

  /**
   * @return the cache for checksum information of the given file system,
   * or null if it has none.
   */
  ChecksumCache getChecksumCache(VirtualFileSystem pVFS) {

    // pVFS must not be null. A wrapper is unwrapped recursively until a VirtualFileSystemImpl is
    // reached; any other type has no cache and gives null.
    if (VirtualFileSystemImpl.class.isAssignableFrom(pVFS.getClass())){
      return ((VirtualFileSystemImpl)pVFS).getChecksumCache();
    } else if (VirtualFileSystemWrapper.class.isAssignableFrom(pVFS.getClass())) {
      // Drill down to the base VFS, which is where/how the cache is stored
      return getChecksumCache(((VirtualFileSystemWrapper)pVFS).getVirtualFileSystem());
    }

    return null;
  }
  
  public int getVersion() throws IOException {
    return 0;
  }

  public Object getMetadataValue(String pKey) throws IOException {
    return null;
  }
  
  public void setMetadataValue(String pKey, Object pValue) throws IOException {
    throw new IOException("set metadata not supported on this VirtualFileSystem implementation");
  }

  public void setAllMetadata(Map<String, Object> pMetadata) throws IOException {
    throw new IOException("set metadata not supported on this VirtualFileSystem implementation");
  }

  /**
   * Returns false if the file already exists. Parents are created from the top down, and the first
   * failed parent stops the walk before this file's mkdir is attempted.
   */
  protected boolean mkdirs(VirtualFile pFile) {

    // Nothing to create if the file already exists
    if (pFile.exists()) 
      return false;

    // Recursively create parent directories
    VirtualFile vfParent = pFile.getParentFile(); 
    if ((vfParent != null) && !vfParent.exists()) {
      if (!mkdirs(vfParent)) {
	return false;
      }
    }
    
    // Create the directory
    return pFile.mkdir();
  }

  /**
   * Optimized method for copying files. Does nothing if the input file
   * is null or doesn't exist.
   */
  public void copyFrom(VirtualFile pFile) throws IOException {
    // A null or nonexistent source makes this a no-op rather than an error.
    if (pFile != null && pFile.exists()) {
      if (isDirectory() || pFile.isDirectory())
        throw new IOException("folder to folder copy not supported in VirtualFileImpl");

      if (!pFile.canRead())
        throw new IOException("unable to read " + pFile.getAbsolutePath() + " file: insufficent permissions");
      if (pFile.isDirectory() || isDirectory())
        throw new IOException("unable to use optimized copy method from a folder or to a folder, from: "
                + pFile.getAbsolutePath() + ", to: " + getAbsolutePath());

      // The parent directories of the target are created first. The result is not checked; a
      // failure shows up when the output stream is opened.
      VirtualFile parent = getParentFile();
      if (parent != null && !parent.exists())
        parent.mkdirs();

      // Pick the copy buffer size, capped at 1000000 bytes.
      int bufferSize = 10000;
      final long size = pFile.getLength();
      if (size > bufferSize * 10 && size < - 10) {
        bufferSize = (int)(size / 10);
      }
      // The buffer never exceeds 1000000 bytes.
      if (bufferSize > 1000000)
        bufferSize = 1000000;
      final byte[] buffer = new byte[bufferSize];

      final InputStream in = pFile.getInputStream();
      OutputStream out = null;

      try {
        out = this.getOutputStream();

        // Copies until read reports no more bytes.
        for (int c; (c = in.read(buffer)) > 0;)
          out.write(buffer, 0, c);
        out.flush();
        out.close();
        out = null;
      } finally {
        // A flush or close failure after copying reaches the caller. After an earlier failure the
        // output's flush and close failures are swallowed so the input is still closed. A close
        // failure on the input is ignored too.
        try {
          if (out != null) {
            try {
              out.flush();
            } catch (IOException exc) {
              /* FallThru */ }
            try {
              out.close();
            } catch (IOException exc) {
              /* FallThru */ }
          }
          if (in != null)
            in.close();
        } catch (IOException exc) {
        }
      }
    }
  }

}
