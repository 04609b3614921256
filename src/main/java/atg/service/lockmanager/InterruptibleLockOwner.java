package atg.service.lockmanager;

/**
 *
 * This interface is used to allow lockmanager to interrupt the owner of a lock
 * if the owning thread is in synchronous code, i.e. not waiting on a lock.
 *
 */
public interface InterruptibleLockOwner {
  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/InterruptibleLockOwner.java#3 $$Change: 1174377 $";

  //-------------------------------------

  public void interrupt(Object pKey);

} // end of InterruptibleLockOwner interface
