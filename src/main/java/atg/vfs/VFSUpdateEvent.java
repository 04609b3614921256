package atg.vfs;

/**
 * Represents a change to a VirtualFileSystem that has provided VFSUpdateListener
 * interface services.  The provider will have a means of transmitting instances
 * of this object to listeners that it can track.
 *
 */
public class VFSUpdateEvent {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VFSUpdateEvent.java#3 $$Change: 1174377 $";

  /**
   * The file system that changed.
   */
  private VirtualFileSystem mVFS;
  private long mTimestamp;

  //-------------------------------------
  /**
   * Create a new event
   *
   * @param pVFS
   */
    public VFSUpdateEvent (VirtualFileSystem pVFS)
  {
    // Stamped when the event object is built, so it can be later than the change itself.
    mTimestamp = System.currentTimeMillis ();
    mVFS = pVFS;
  }

  //-------------------------------------
  /**
   * Get the VirtualFileSystem that additions have been made to
   *
   * @return
   */
    public VirtualFileSystem getVFS () {
    return mVFS;
  }

  //-------------------------------------
  /**
   * Return the time at which this update was registered with the system,
   * which may be later than the time at which it actually occured.
   *
   * @return
   */
    public long getTimestamp () {
    return mTimestamp;
  }
}
