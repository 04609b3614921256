package atg.service.lockmanager;

import atg.core.exception.TimeoutException;
import atg.nucleus.ComponentLockManager;
import atg.nucleus.ServiceException;

import java.io.Serializable;

/**
 *
 * ComponentClientLockManager implementation of ComponentLockManager.  ClientLockManager is
 * used by default.
 *
 */
public class ComponentClientLockManager extends ClientLockManager
  implements ComponentLockManager {
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/ComponentClientLockManager.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // implementation of ComponentLockManager interface
  //-------------------------------------

  /**
   * Blocks until write lock is obtained. Lock must be released
   * by calling releaseWriteLock().
   * @return If the lock was acquired without waiting, returns true,
   * false otherwise.
   * @throws atg.nucleus.ComponentDeadlockException if a deadlock is detected.
   */
  @Override
  public boolean acquireComponentWriteLock(Serializable pKey, Object pOwner)
      throws atg.nucleus.ComponentDeadlockException {
    // Translates the lockmanager DeadlockException into the nucleus type this interface declares,
    // so component callers never see lockmanager exception classes.
    try {
      return acquireWriteLock(pKey, pOwner);
    } catch (DeadlockException e) {
      throw new atg.nucleus.ComponentDeadlockException(e);
    }
  }

  /**
   * Attempts to acquire a write lock, waiting pTimeout milliseconds if the
   * lock is not immediately available.
   * Any successfully acquired lock must be released by calling releaseWriteLock().
   * @param pKey the key for the lock.
   * @param pOwner the owner thread.
   * @param pTimeout the time out value in milliseconds.
   * @return true if successfully acquired.
   * @throws atg.nucleus.ComponentDeadlockException if a deadlock is detected.
   * @throws TimeoutException if pTimeout exceeded waiting for the lock.
   */
  @Override
  public boolean acquireComponentWriteLock(Serializable pKey, Object pOwner, long pTimeout)
      throws atg.nucleus.ComponentDeadlockException, atg.core.exception.TimeoutException {
    // This is the timed form of the same call. Deadlock and timeout failures are each rewrapped
    // into the exception type declared by ComponentLockManager.
    try {
      return acquireWriteLock(pKey, pOwner, pTimeout);

    } catch (DeadlockException e) {
      throw new atg.nucleus.ComponentDeadlockException(e);

    } catch (TimeExceededException e) {
      // TimeExceededException becomes atg.core TimeoutException, keeping the original as its
      // cause.
      throw new atg.core.exception.TimeoutException(e);
    }
  }

  /**
   * Releases a write lock that was acquired by acquireWriteLock().
   * @param pKey the key for the lock.
   * @param pOwner the owner thread.
   * @throws ServiceException if an exception occurs releasing the lock.
   */
  @Override
  public void releaseComponentWriteLock(Serializable pKey, Object pOwner)
      throws ServiceException {
    // Any LockManagerException raised while releasing reaches component callers as a
    // ServiceException.
    try {
      releaseWriteLock(pKey, pOwner);
    } catch (LockManagerException e) {
      throw new ServiceException(e);
    }
  }

  /**
   * This component always runs in local mode.
   * @param pUseLockServer
   */
  @Override
  public void setUseLockServer(boolean pUseLockServer) {
    // Only false is accepted. True throws before the superclass setter runs, so the superclass
    // never receives true from this class.
    if (pUseLockServer) {
      throw new RuntimeException("ComponentClientLockManager must be used "
        + "in local mode.");
    }
    super.setUseLockServer(pUseLockServer);
  }

  //-------------------------------------

  /**
   * Create a new ComponentClientLockManager.
   */
  public ComponentClientLockManager() {
    // always use deadlock detection on client side.
    setCheckForDeadlocks(true);
    setLogWarningWhenUnavailable(false);
  }

} // end of ComponentClientLockManager class
