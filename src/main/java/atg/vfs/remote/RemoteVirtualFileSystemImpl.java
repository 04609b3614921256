package atg.vfs.remote;

import atg.nucleus.GenericRMIService;
import atg.nucleus.ServiceException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;

import java.io.File;
import java.rmi.RemoteException;

/**
 * <p> This class provides a virtual file system which can be in any
 * location. VirtualFiles returned through this means can be shared
 * across machines and VMs.
 *
 */
public class RemoteVirtualFileSystemImpl extends GenericRMIService
implements RemoteVirtualFileSystem
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteVirtualFileSystemImpl.java#4 $$Change: 1179550 $";
  
  private File mLocalDirectory;

  public void setLocalDirectory(File pLocalDirectory) {
    mLocalDirectory = pLocalDirectory;
  }

  public File getLocalDirectory() {
    return mLocalDirectory;
  }

  private VirtualFileSystem mVfs;
  
  public RemoteVirtualFileSystemImpl(VirtualFileSystem pVfs)
    throws RemoteException
  {
    mVfs = pVfs;
  }

  public RemoteVirtualFileSystemImpl()
    throws RemoteException
  {
  }

  /**
   * Creates the local VFS; the local directory must be set.
   * @throws ServiceException
   */
  @Override
  public void doStartService() throws ServiceException {
    if (mLocalDirectory == null) {
      throw new ServiceException("Local directory must not be null");
    }
    mVfs = createVFS();
  }

  /**
   * Creates the VFS
   **/
  protected LocalFileSystem createVFS () {
    return new LocalFileSystem( mLocalDirectory );
  }

  /**
   * Gets a descriptor for this filesystem
   */
  @Override
  public VirtualFileSystemDescriptor getDescriptor ()
      throws RemoteException
  {
    return mVfs.getDescriptor();
  }
  
  /**
   * Gets the VirtualFile for the path <code>pPath</code>
   *
   * @param pPath      the path to the file 
   * @return the VirtualFile found at this path
   */
  @Override
  public VirtualFile getFile (String pPath)
      throws RemoteException
  {
    System.out.println("RemoteVirtualFileSystemImpl - getFile(String pPath):" + pPath);
    if( isLoggingDebug() )
      logDebug("RemoteVirtualFileSystemImpl - getFile(String pPath):" + pPath);
    // An exported proxy, so that every call on the file runs on this server's file system
    VirtualFile vFile = new RemoteFile( mVfs.getFile( pPath ) );
    return vFile;
  }
  
  /**
   * Gets the VirtualFile for the path <code>pPath</code>
   *
   * @param pPath      the path to the file 
   * @return the VirtualFile found at this path
   */
  @Override
  public VirtualFile getFile (VirtualPath pPath)
      throws RemoteException
  {
    System.out.println("RemoteVirtualFileSystemImpl - getFile(pVirtualPath):" + pPath.toString() );
    if( isLoggingDebug() )
      logDebug("RemoteVirtualFileSystemImpl - getFile(pVirtualPath):" + pPath.toString() );
    VirtualFile vFile = new RemoteFile( mVfs.getFile( pPath ) );
    return vFile;
  }
  
  /**
   * Gets the path separator for this VirtualFileSystem
   *
   * @return the separator
   */
  @Override
  public String separator ()
      throws RemoteException
  {
    if( isLoggingDebug() )
      logDebug("RemoteVirtualFileSystemImpl - separator()" );
      
    return mVfs.separator();
  }
  
  @Override
  public VirtualFileSystem getProxiedVFS()
      throws RemoteException
  {
    if( isLoggingDebug() )
      logDebug("RemoteVirtualFileSystemImpl - getProxiedVFS()" );

    return mVfs;
  }
}  // End of RemoteVirtualFileSystemImpl class
