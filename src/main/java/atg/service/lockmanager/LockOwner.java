package atg.service.lockmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * LockOwners hold the references for all locks held by a lock session.
 * When the client disconnects, all of the locks are released.
 *
 */
public class LockOwner {
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/LockOwner.java#3 $$Change: 1174377 $";

  //-------------------------------------

  LockEntry mLockWaitingFor = null;
  /**
   * Set while the owner blocks on an entry. Deadlock search follows it, and while it is non-null
   * the owner counts as in use.
   */
  public void setLockWaitingFor(LockEntry pLockWaitingFor) {
    mLockWaitingFor = pLockWaitingFor;
  }

  public LockEntry getLockWaitingFor() {
    return mLockWaitingFor;
  }

  //-------------------------------------

  /**
   * List of locks held by this lock owner.
   */
  List mLocksHeld = null;

  synchronized public List getLocksHeld() {
    return mLocksHeld;
  }

  synchronized public void setLocksHeld(List pLocksHeld) {
    mLocksHeld = pLocksHeld;
  }

  /**
   * Add a new lock to the held list.
   * @param pKey the lock object.
   */
  synchronized public void addLockHeld(Object pKey) {
    // The list is created on the first add. Until then getLocksHeld returns null.
    if (mLocksHeld == null) {
      mLocksHeld = Collections.synchronizedList(new ArrayList());
    }
    mLocksHeld.add(pKey);
  }

  /**
   * Removes lock from the held list.  Also, removes lockOwner from table if
   * the lockOwner is not waiting or holding anything.
   * @param pKey the lockEntry key.
   * @param pOwner the lock owner.
   * @param pTable the table the lock owner is registered in.
   */
  synchronized public void removeLockHeld(Object pKey, Object pOwner, LockOwnerTable pTable) {
    // This requires a prior addLockHeld, because mLocksHeld is null until then. A key that isn't
    // found is only reported on stderr.
    if (!mLocksHeld.remove(pKey)) {
      System.err.println("-- internal error.  Can't find lock held to remove: "
                         + pKey + " owner=" + this);
    }
    // Once the owner holds nothing and waits on nothing, its record leaves the table. A later
    // getOrCreateLockOwner then makes a fresh one.
    if (!isInUse()) {
      pTable.removeLockOwner(pOwner);
    }
  }

  /**
   * isInUse
   * @return true if any lock is held or a lock is being waited for
   */
  public boolean isInUse() {
    return (mLocksHeld != null && mLocksHeld.size() != 0) ||
           (mLockWaitingFor != null);
  }

  //-------------------------------------

  @Override
  public String toString() {
    return "waiting for(" + getLockWaitingFor() + ")" +
           " holding(" + getLocksHeld() + ")";
  }

  //-------------------------------------

} // end of LockOwner class
