package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface defines all the methods of VirtualFileSystem which
 * need to be exposed in order to make the VFS accessible through
 * RMI.
 *
 */
public interface RemoteVirtualFileSystem extends Remote
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteVirtualFileSystem.java#4 $$Change: 1179550 $";

  /**
   * Gets a descriptor for this filesystem
   */
  public VirtualFileSystemDescriptor getDescriptor () throws RemoteException;
  
  /**
   * Gets the VirtualFile for the path <code>pPath</code>
   *
   * @param pPath      the path to a file or directory
   * @return the VirtualFile found at this path
   */
  public VirtualFile getFile (String pPath) throws RemoteException;
  
  /**
   * Gets the VirtualFile for the path <code>pPath</code>
   *
   * @param pPath      the path to a file or directory
   * @return the VirtualFile found at this path
   */
  public VirtualFile getFile (VirtualPath pPath) throws RemoteException;
  
  /**
   * Gets the path separator for this VirtualFileSystem
   *
   * @return the separator
   */
  public String separator () throws RemoteException;

  /**
   * Get the underlying VirtualFileSystem
   *
   * @return the proxied VirtualFileSystem
   */
  public VirtualFileSystem getProxiedVFS() throws RemoteException;
}
