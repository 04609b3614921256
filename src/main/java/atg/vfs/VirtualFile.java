package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * This interface is to be used to represent virtual files in directories. It
 * is a standard way to get, manipulate and change a file in a directory. Leaf
 * nodes of the tree are always instances of VirtualFile. To get something
 * from a directory, use the getChild method.
 *
 */
public interface VirtualFile {

    /**
     * Several members come in pairs, such as length and getLength, or lastModified and
     * getLastModified, and each pair should agree. toExternalForm must start with a protocol and a
     * colon, because ExternalFormResolverManager splits at the first colon to pick a resolver;
     * "zip", "jar" and "file" are registered by default. list returns bare names, not paths, and
     * getChild turns a name into a file. VirtualDirectoryMultiThreader queues getAbsolutePath
     * strings and resolves them again with its VirtualFileSystem's getFile, so an absolute path
     * must lead back to the same file there. RegexVirtualFilenameFilter calls isDirectory on the
     * result of getChild.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFile.java#4 $$Change: 1179550 $";

  //-------------------------------------
  /**
   * Get an InputStream for the file
   *
   *
   * @return
   * @exception IOException
   */
    public InputStream getInputStream ()
       throws IOException;

  //-------------------------------------
  /**
   * Get an OutputStream for the file
   *
   *
   * @return
   * @exception IOException
   */
    public OutputStream getOutputStream ()
       throws IOException;

  //-------------------------------------
  /**
   * Get a child of this node using the name; this is synonymous with
   * pParentPath + File.separator + pFilename.
   *
   * @param pFilename the name of the file we want to get from
   * this VirtualFile
   *
   * @return the child, or null if one by that name doesn't exist
   */
    public VirtualFile getChild (String pFilename);

    //-------------------------------------
    /**
     * Get a child of this node using the name.
     * @param pFilename the path of the file we want to get from the
     * this VirtualFile
     * @return the child, or null if one by that name doesn't exist
     */
    public VirtualFile getChild (VirtualPath pFilename);

    //-------------------------------------------------------------------
    /**
   * Return a String Representation of this VirtualFile... usually the File's name
   * unless it is a VirtualChildFile in which case the return string will be of the
   * form:<br>VirtualChildFile path:"VFS name"[realfilename]
   * <br>...dont think it should ever be used in programmatic means though.
   *
   * @return a toString representation of this
   */
  @Override
  public String toString ();

  //-------------------------------------------------------------------
  /**
   * Get the name of the file, e.g. "baz.txt" for "/foo/bar/baz.txt",
   * "bar" for "/foo/bar", "foo" for "/foo" and "" for "/".
   *
   * @return the name of this file or the empty String if this file's path is
   *         the empty path <code>""</code>
   *
   * @see #getPath()
   * @see java.io.File#getName()
   */
    public String getName ();

    //-------------------------------------
    /**
     * Get the full path from the root, as a VirtualPath object
     *
     * @return
     */
    public VirtualPath getVirtualPath ();

  //-------------------------------------------------------------------
  /**
   * Return the FileSystem this file is part of
   * @return the FileSystem this file is part of
   */
    public VirtualFileSystem getFileSystem ();

    //-------------------------------------------------------------------
    /**
     * Return the path of this file.
     *
     * @return the path of this file
     */
    public String getPath ();

  //-------------------------------------------------------------------
  /**
   * Get the absolute path of the file.
   * @see #getPath
   * @see java.io.File#getAbsolutePath()
   */
    public String getAbsolutePath ();

  //-------------------------------------------------------------------
  /**
   * Get the canonical path of the file.
   * @see #getPath
   * @see java.io.File#getCanonicalPath()
   */
    public String getCanonicalPath ()
       throws IOException;


  //-------------------------------------------------------------------
  /**
   * Return the String path of the parent file.  If there is none (this is an
   * absolute path) then return null
   *
   * @return a String representation of the parent, or null if this is a VirtualFileSystem root
   * @see #getParentFile
   * @see java.io.File#getParent()
   */
    public String getParent ();

  //-------------------------------------------------------------------
  /**
   * Return the VirtualFile representing the parent folder.  If there is none (this is an
   * absolute path) then return null
   *
   * @return a VirtualFile reresenting the containing file/directory, or null if this is a VFS root
   * @see #getParent
   * @see java.io.File#getParentFile()
   */
    public VirtualFile getParentFile ();

  //-------------------------------------------------------------------
  /**
   * Return true if this VirtualFile represents a real resource in the VirtualFileSystem.
   * @return true if exists, false if not
   */
    public boolean exists ();

  //-------------------------------------------------------------------
  /**
   * Return true if this VirtualFile can be written to, if it exists.
   *
   * @return true if the file can be written to
   * @see java.io.File#canWrite()
   */
  public boolean canWrite();

  //-------------------------------------------------------------------
  /**
   * Return true if this VFS is capable of read operations.
   *
   * @return true/false if this is/is not a VFS capable of read operations.
   */
  public boolean canRead();

  //-------------------------------------------------------------------
  /**
   * Return true if the VirtualFile is a leaf in a VFS.
   *
   * @return true if this VirtualFile really represents a file
   * @see java.io.File#isFile()
   */
    public boolean isFile ();

  //-------------------------------------
  /**
   * Return true if this represents a directory.
   * @return true if it is a directory, false if not
   */
    public boolean isDirectory ();

  //-------------------------------------------------------------------
  /**
   * Return whether this is an absolute path.
   *
   * @return true if this is an absolute path, else false if it is a relative path
   * @see java.io.File#isAbsolute()
   */
    public boolean isAbsolute ();

  //-------------------------------------------------------------------
  /**
   * Return the lastModified time of this file in milliseconds
   * @return the number of milliseconds since midnight Jan 1, 1970, GMT - Zulu time
   * @see #getLastModified
   * @see java.io.File#lastModified()
   */
    public long lastModified ();


  //-------------------------------------------------------------------
  /**
   * Return the lastModified time of this file in milliseconds since
   * midnight Jan 1, 1970 GMT.
   *
   * @return the number of milliseconds since midnight Jan 1, 1970, GMT - Zulu time
   */
    public long getLastModified ();

  //-------------------------------------------------------------------
  /**
   * Set the lastModified time in milliseconds since midnight Jan 1, 1970 GMT
   *
   * @param pTimeMillis the number of milliseconds since midnight Jan 1, 1970 GMT
   * @exception java.io.IOException
   *
   */

    public void setLastModified (long pTimeMillis)
       throws IOException;

  //-------------------------------------------------------------------
  /**
   * Return the length of this file in bytes
   * @return the length of this file in bytes
   */
    public long length ();

  //-------------------------------------------------------------------
  /**
   * Return the length of this file in bytes
   * @return the length of this file in bytes
   */
    public long getLength ();


  //-------------------------------------------------------------------
  /**
   * Create the leaf directory named by the path of this file if it doesn't already exist.
   *
   * @return true if the directory was created, else false
   */
    public boolean mkdir ();

  //-------------------------------------------------------------------
  /**
   * Rename the file to the name specified by the abstract path of
   * the given VirtualFile pNewName.
   *
   * @param pNewName the new name of the file
   * @return true if it succeeded, else false
   */
    public boolean renameTo (VirtualFile pNewName);

  //-------------------------------------
  /**
   * Create the directories named by the path of this file if they don't already exist.
   * @return true if the directories were created, else false
   */
    public boolean mkdirs();

  //-------------------------------------
  /**
   * Return the names of the children of this directory.
   *
   * @return the names of the children of this directory
   */
    public String[] list ();

    public String[] getList ();

  //-------------------------------------
  /**
   * Same as list() except that only names accepted by the
   * given filter are returned.
   * @param pFilter -- the VirtualFilenameFilter to use
   * @see #list()
   */
    public String[] list (VirtualFilenameFilter pFilter);

  //-------------------------------------
  /**
   * Same as list() except that only names accepted by the named filter are returned.
   * @param pFilterClassname -- the name of the filter to use
   * @see #list()
   */
    public String[] list (String pFilterClassname);

  //-------------------------------------------------------------------
  /**
   * Delete the file.
   *
   * @return true if the file was deleted, else false
   * @see java.io.File#delete
   */
    public boolean delete ();

    
  //-------------------------------------
  /**
   * Return the external form of this file.
   * @return an external form which can be resolved back to this file
   */
  public String toExternalForm();

  //-------------------------------------
  /**
   * Return true if the case of the last element of the VirtualFile path
   * has been modified from the actual name returned by the underlying VirtualFileSystem.
   * For example, if the VirtualFile is "FOO.txt" and the list() function reports "foo.TXT",
   * hasDifferentCase() would return true.
   * @return true if the case of the last element of the VirtualFile path has been changed.
   */
  public boolean hasDifferentCase();

  //-------------------------------------
  /**
   * Return the name of the VFS this instance belongs to
   * @return the name of the VFS
   */
  public String getVFSName();


  //-------------------------------------
  /**
   * Sort of like the File.createNewFile method: create the file if it
   * doesn't already exist.
   *
   * @return true if the file was created, false if it already existed
   *
   * @exception IOException if it fails to create the file
   * @see java.io.File#createNewFile
   */
    public boolean createNewFile () throws IOException;

  //-------------------------------------
  /**
   * Get the file descriptor of the object being represented.
   * @return a VirtualFileDescriptor identifying the type of the file
   */
    public VirtualFileDescriptor getFileDescriptor ();


  //-------------------------------------
  /**
   * Get a checksum for this file's data
   * @return a checksum for this file's data
   * @exception IOException
   */
    public long getChecksum ()
       throws IOException;

  //-------------------------------------
  /**
   * Get the version of the underlying file
   * object being represented by this VirtualFile.
   * @exception IOException
   */
    public int getVersion ()
       throws IOException;

  //-------------------------------------
  /**
   * Get the metadata value associated with the given name.
   * @param pName -- the name of the metadata to return
   * @exception IOException
   */
  public Object getMetadataValue(String pName) throws IOException;

  //-------------------------------------
  /**
   * Set as metadata a value associated with the given name.
   * @param pName -- the name of the metadata to set
   * @param pValue -- the value of the metadata to assign
   * @exception IOException
   */
    public void setMetadataValue(String pName,
                                 Object pValue)
       throws IOException;

  //-------------------------------------
  /**
   * Set all metadata for this file
   * @param pMap
   * @exception IOException
   */
    public void setAllMetadata(Map<String,Object> pMap)
       throws IOException;

  //-------------------------------------
  /**
   * Copy from the given src VirtualFile to this VirtualFile.
   * @param pSrcFile
   * @exception IOException
   */
    public void copyFrom(VirtualFile pSrcFile)
       throws IOException;
}
