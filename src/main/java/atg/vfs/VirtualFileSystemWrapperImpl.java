/*
 * Exposes a Nucleus service as a VirtualFileSystem by forwarding each VirtualFileSystem call to
 * whichever file system mVFS currently holds. mVFS starts as an in-memory MemFileSystem named
 * "mem" and can be replaced through setVFS; because every delegating method reads it through
 * getVFS at call time, a replacement takes effect on the next call.
 */
package atg.vfs;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.vfs.mem.MemFileSystem;

import java.io.IOException;

/**
 * A Nucleus based VFS wrapper.
 */

public class VirtualFileSystemWrapperImpl extends GenericService 
  implements  VirtualFileSystem, VirtualFileSystemWrapper {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemWrapperImpl.java#2 $$Change: 1174377 $";

  /**
   * Volatile so a file system set by one thread is seen by other threads calling the delegating
   * methods.
   */
  private volatile VirtualFileSystem mVFS;
  
  /**
   * The Nucleus path of the component that provides the VFS.
   */
  private String mVfsProvidingComponentPath;
  
  public void setVfsProvidingComponentPath(String pVfsProvidingComponentPath) {
    mVfsProvidingComponentPath = pVfsProvidingComponentPath;
  }
  
  public String getVfsProvidingComponentPath () {
    return mVfsProvidingComponentPath;
  }
 

  public void setVFS (VirtualFileSystem pVFS) {
    mVFS = pVFS;
  }
  
  public VirtualFileSystem getVFS () {
    return mVFS;
  }
  
  public VirtualFileSystemWrapperImpl () {
    // init the VFS with the MemFileSystem.
    try {
      mVFS = new MemFileSystem ("mem");
    } catch (IOException e) {
      // An IOException from building the default file system aborts construction as an unchecked
      // exception, since the constructor declares none.
      throw new RuntimeException(e);
    }
  }
  
  
  //**********************************
  public VirtualFileSystemDescriptor getDescriptor() {
    return getVFS().getDescriptor();
  }
  
  //**********************************  
  public VirtualFile getFile( String pPathname ) {
    return getVFS().getFile(pPathname);
  }
  
  //**********************************
  public VirtualFile getFile( VirtualPath pPath ) {
    return getVFS().getFile(pPath);
  }
    
  //**********************************
  public String separator() {
    return getVFS().separator();
  }
    
  //**********************************
  public String getVFSName(){
    return getVFS().getVFSName();
  }
  
  //**********************************
  public void handleUpdate() throws VFSUpdateException {
    getVFS().handleUpdate();
  }
  
  //**********************************
  public VirtualFileSystem getVirtualFileSystem() {
    return getVFS();
  }
   
  //**********************************
  public void doStartService() throws ServiceException {
    String strCmpnPath = this.getVfsProvidingComponentPath();
    // The path is resolved only when configured; with no path set, the wrapper keeps its current
    // file system.
    if (strCmpnPath != null) {
      resolveName(strCmpnPath);
    }
  }
  
}
