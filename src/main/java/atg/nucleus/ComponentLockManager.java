package atg.nucleus;

import atg.core.exception.TimeoutException;

import java.io.Serializable;

/**
 * A ComponentLockManager acquires and releases write locks on components on behalf of
 * parties that wish to obtain exclusive access to a component, reporting lock
 * acquisitions that would cause a deadlock.
 */
public interface ComponentLockManager
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentLockManager.java#3 $$Change: 1174377 $";


  //-------------------------------------
  /**
   * Try to acquire a write lock on the given name and owner.  If successful, returns true; otherwise
   * returns false.
   *
   * @exception ComponentDeadlockException if the lock acquisition fails.  A
   * failed lock acquisition is considered to be one which causes a transaction
   * deadlock, or which is likely to cause a transaction deadlock.
   */
  public boolean acquireComponentWriteLock (Serializable pName, Object pOwner) throws ComponentDeadlockException;


  //-------------------------------------
  /**
   * Try to acquire a write lock on the given name and owner, waiting up to timeout milliseconds
   * for the write lock to be acquired.  If successful, returns true, otherwise returns false.
   * If the timeout expires, throws a TimeoutException.
   * 
   */
  public boolean acquireComponentWriteLock (Serializable pName, Object pOwner, long pTimeOut) 
    throws ComponentDeadlockException, TimeoutException;

  
  //-------------------------------------
  /**
   * Release the write lock on the given comp. from the given owner.
   */
  public void releaseComponentWriteLock (Serializable pName, Object pOwner) throws ServiceException;


  //-------------------------------------
  /**
   * @return true if the given name has a write lock from the given owner
   */
  boolean hasWriteLock (String pName, Object pOwner);
}
