package atg.vfs;

/**
 *
 * Generic interface to a virtual file system. A virtual file system is a group of files that are
 * treated as if they are a local file system, regardless of where the files are actually located.
 * Files in a virtual file system are root by a common directory name, and may be accessed like local
 * files. For backward compatibility with java.io.File, we name the root element of the VFS "/" and 
 * the separator character in pathnames "/".
 * A virtual file system does not make nor allow any guarantees about the atomicity of any operations, beyond that
 * provided by the underlying implementation. For example, if there is a VirtualFile object that
 * represents a file on disk, there is no guarantee that VirtualFile.exists() will return the
 * same value in two consecutive calls.
 *
 *
 * @see VirtualFile
 */
public interface VirtualFileSystem 
{
  /**
   * As an interface constant, this is inherited by every implementation, so it identifies the
   * interface rather than the implementing class.
   */
  public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystem.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

  /**
   * Returns the descriptor associated with this VFS.
   *
   */
  public VirtualFileSystemDescriptor getDescriptor();

  /**
   * Gets a VirtualFile object for the specified path name. This object may
   * or may not represent a real VirtualFile, as the file specified does not
   * have to exist. A VFS may have a default mapping for a specified path;
   * this object then represents a file "on top of" this default path.
   *
   * @param pPath the path of the file
   * @throws IllegalArgumentException if path is null
   *
   * @return a VirtualFile object representing the file or directory, even if it does not exist or
   * is inaccessible
   */
  public VirtualFile getFile(String pPath);

  /**
   * Gets a VirtualFile object for the specified path name. 
   * This method assumes that pPath is an absolute path, and that it does not contain
   * anything other than the normal path components documented in VirtualPath
   *
   * @param pPath the path of the file
   * @throws IllegalArgumentException if path is null
   *
   * @return a VirtualFile object representing the file or directory, even if it does not exist or
   * is inaccessible
   */
  public VirtualFile getFile(VirtualPath pPath);

  /**
   * All environments must use the slash ("/") character to separate path components in a VFS pathname
   *
   * @return the string used to separate path components in a VFS operation
   */
  public String separator();

    /**
     * Gets the VFS instance name 
     */
    public String getVFSName();
    
    /**
     * Updates the VFS.
     *
     * @exception atg.vfs.VFSUpdateException if the VFS is not able to update.
     */
    public void handleUpdate() throws VFSUpdateException;


}
