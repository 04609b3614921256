package atg.vfs;

/**
 * A wrapper for a virtual file system.
 */
public interface VirtualFileSystemWrapper {

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemWrapper.java#3 $$Change: 1174377 $";

  /**
   * Returns the wrapped file system.
   */
  public VirtualFileSystem getVirtualFileSystem();
}
