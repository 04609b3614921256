/*
 * Lets a VirtualFileSystem be used through RMI by holding a RemoteFileSystemProxy that is created
 * in the constructor around the given file system. Each lookup forwards to that proxy. A
 * RemoteException from the proxy becomes a null result rather than an exception. The separator is
 * fetched once and then reused, and getVFSName reads its value from the proxied file system
 * returned by getUnderlyingVFS.
 */
package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

import java.io.Serializable;
import java.rmi.RemoteException;

public class RemoteFileSystem
  
  implements VirtualFileSystem, Serializable {
  //-------------------------------------
  // constants
  //-------------------------------------
  
  /**
   *  Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteFileSystem.java#3 $$Change: 1174377 $";
  
  /**
   * Serial version UID
   */
  static final long serialVersionUID = -2970948989848585844l;
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  private RemoteFileSystemProxy mRemoteProxy;
  /**
   * Cached separator; null means it has not been fetched yet, so a failed fetch or a null answer
   * is retried on the next call.
   */
  private String mSeparator = null;
  
  //-------------------------------------
  /**
   * Creates a remote proxy for pVfs.
   */
  public RemoteFileSystem (VirtualFileSystem pVfs) {
    try {
      mRemoteProxy = new RemoteFileSystemProxyImpl (pVfs);
    }
    catch (RemoteException re){
      // The constructor declares no checked exception, so a failure to build the proxy is rethrown
      // unchecked with the RemoteException as cause.
      throw new IllegalStateException("Unable to create remote file system proxy", re);
    }
  }
  //-------------------------------------
  // Methods implementing VirtualFileSystem
  //-------------------------------------
  
  public void handleUpdate ()
  {
  }
  
  /**
   * @see atg.vfs.VirtualFileSystem#getDescriptor()
   */
  public VirtualFileSystemDescriptor getDescriptor ()
  {
    try {
      return mRemoteProxy.getDescriptor();
    }
    catch (RemoteException re){
      // A failed remote call and a genuine null descriptor both reach the caller as null.
      return null;
    }
  }
  
  public VirtualFile getFile (String pPath)
  {
    try {
      return mRemoteProxy.getFile(pPath);
    }
    catch(RemoteException re){
      return null;
    }
  }
  public VirtualFile getFile (VirtualPath pPath)
  {
    try {
      return mRemoteProxy.getFile(pPath);
    }
    catch(RemoteException re){
      return null;
    }
  }
  public String separator ()
  {
    if (mSeparator == null) {
      try {
        mSeparator = mRemoteProxy.separator();
      }
      catch(RemoteException re){
        // Returns without caching anything, so a later call asks the proxy again.
        return  null;
      }
    }
    return mSeparator;
  }
  //-------------------------------------
  // Utility methods
  //-------------------------------------
  public VirtualFileSystem getUnderlyingVFS ()
  {
    try {
      return mRemoteProxy.getProxiedVFS();
    }
    catch(RemoteException re) {
      return null;
    }
  }
  
  public String getVFSName()
  {
    VirtualFileSystem vfs = getUnderlyingVFS();
    // Null when the remote call fails or no underlying file system is returned.
    return vfs == null ? null : vfs.getVFSName();
  }
}
