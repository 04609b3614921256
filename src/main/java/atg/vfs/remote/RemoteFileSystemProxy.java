package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *  This class is a remote proxy supporting remote access to an atg.vfs.VirtualFileSystem object.
 *
 *
 */
public interface RemoteFileSystemProxy
  extends Remote {
  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   *  Class version string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteFileSystemProxy.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // Methods implementing VirtualFileSystem
  //-------------------------------------
  
  /**
   * @see atg.vfs.VirtualFileSystem#getDescriptor()
   */
  public VirtualFileSystemDescriptor getDescriptor () throws RemoteException;
  
  /**
    * @see atg.vfs.VirtualFileSystem#getFile(String)
   */
  public VirtualFile getFile (String pPath) throws RemoteException;
  
  /**
    * @see atg.vfs.VirtualFileSystem#getFile(VirtualPath)
   */
  public VirtualFile getFile (VirtualPath pPath) throws RemoteException;
  
  /**
   * @see atg.vfs.VirtualFileSystem#separator()
   */
  public String separator () throws RemoteException;
  
  /**
   * Get the VFS proxied by this object
   */
  public VirtualFileSystem getProxiedVFS () throws RemoteException;

}
