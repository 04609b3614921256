package atg.vfs;

import java.io.IOException;

/**
 * Defines methods for mountable VFSs.  Mountables allow themselves
 * to be made available from another VFS at a specified location.
 */
public interface Mountable 
{
    /**
     * The String and VirtualPath forms carry the same contract. Paths must be absolute. Mounting
     * over an occupied path replaces the earlier file system. umount acts only when this VFS is
     * the one mounted at that path.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/vfs/Mountable.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Mount a VirtualFileSystem at the given virtual path.  The
   * passed path must be absolute.  If there is already a file
   * system mounted at that location, it will be replaced.
   *
   * @param pParent a reference to the parent vfs to which we will be mounting
   * @param pPath
   *
   * @exception java.io.IOException
   */
    public void mount (VirtualFileSystem pParent, String pPath)
       throws java.io.IOException;
 

  //-------------------------------------
  /**
   * Mount a VirtualFileSystem at the given virtual path.  The
   * passed path must be absolute.  If there is already a file
   * system mounted at that location, it will be replaced.
   *
   * @param pParent a reference to the parent vfs to which we will be mounting
   * @param pPath
   *
   * @exception java.io.IOException
   */
    public void mount (VirtualFileSystem pParent, VirtualPath pPath)
       throws java.io.IOException;
 
  //-------------------------------------
  /**
   * Unmount the VirtualFileSystem that is currently mounted at the
   * specified path, though only if this VFS is currently mounted at
   * that location.
   *
   * @param pPath
   *
   * @exception java.io.IOException
   */
    public void umount (String pPath)
       throws java.io.IOException;

  //-------------------------------------
  /**
   * Unmount the VirtualFileSystem that is currently mounted at the
   * specified path, though only if this VFS is currently mounted at
   * that location.
   *
   * @param pPath
   *
   * @exception java.io.IOException
   */
    public void umount (VirtualPath pPath)
       throws java.io.IOException;

}
