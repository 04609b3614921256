package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

import java.rmi.RemoteException;

/**
 *  This class is a remote proxy supporting remote access to an atg.vfs.VirtualFileSystem object.
 *
 *
 */
public class RemoteFileSystemProxyImpl
  extends atg.core.net.RegisteringUnicastRemoteObject implements atg.vfs.remote.RemoteFileSystemProxy {
  
  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
                                 "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteFileSystemProxyImpl.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  private VirtualFileSystem mVfs;
  
  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
     * Creates a proxy for pVfs.
     */
  public RemoteFileSystemProxyImpl(VirtualFileSystem pVfs) throws RemoteException {
    mVfs = pVfs;
  }
  
  //-------------------------------------
  // Methods implementing VirtualFileSystem
  //-------------------------------------
  public VirtualFileSystemDescriptor getDescriptor() throws RemoteException {
    return mVfs.getDescriptor();
  }
  
  public VirtualFile getFile(String pPath) throws RemoteException {
    // Each file is wrapped in a RemoteFile, so clients get a proxy instead of the server's file
    // object. A null lookup result is still wrapped.
    return new RemoteFile(mVfs.getFile(pPath));
  }
  public VirtualFile getFile(VirtualPath pPath) throws RemoteException {
    return new RemoteFile(mVfs.getFile(pPath));
  }
  public String separator() throws RemoteException {
    // The string is returned by value; RemoteFileSystem caches it after the first successful call.
    return mVfs.separator();
  }
  //-------------------------------------
  // Utility methods
  //-------------------------------------
  /**
     * Get the VFS proxied by this object
     */
  public VirtualFileSystem getProxiedVFS() throws RemoteException {
    // Returns the wrapped file system itself, not a RemoteFileSystem, unlike getFile, which always
    // wraps its result.
    return mVfs;
  }
}
