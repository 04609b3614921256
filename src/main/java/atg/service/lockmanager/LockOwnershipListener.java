package atg.service.lockmanager;

import java.util.EventListener;

/**
 * LockOwnershipListener is implemented
 * for receiving events about ownership of a lock object.
 */
public interface LockOwnershipListener extends EventListener {
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/LockOwnershipListener.java#3 $$Change: 1174377 $";

  /**
   * Specify to receive notice whenever ownership of a write-lock is released.
   **/
  public void writeOwnershipReleased(Object pOwner);

  /**
   * Specify to receive notice whenever ownership of a read-lock is released.
   **/
  public void readOwnershipReleased(Object pOwner);
}
