package atg.vfs;

import java.util.EventListener;

/**
 * An interface which listens for updates to a VirtualFileSystem, above
 * and beyond what it is possible to listen to via the VFSUpdateListener.
 * This means when a VirtualFile is changed, deleted, created, etc., or
 * if a VirtualFileSystem is altered. Basically if something happens
 * in any VFS configured with this class as a listener, notification 
 * will happen. If you don't need to know when interface objects are
 * updated, you can use VFSUpdateListener instead.
 *
 */
public interface VFSUpdateEventListener extends EventListener 
{

    /**
     * handleUpdate receives a VFSUpdateEvent whose timestamp records when the event object was
     * created, not when the change happened.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/vfs/VFSUpdateEventListener.java#3 $$Change: 1174377 $";

  /**
   * Handle a VFSUpdateEvent
   *
   * @param pEvent
   */
  public void handleUpdate (VFSUpdateEvent pEvent);
}
