package atg.service.lockmanager;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Maps lock owner objects to their LockOwner records.
 *
 */
public class LockOwnerTable {
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/LockOwnerTable.java#3 $$Change: 1174377 $";

  //-------------------------------------

  /**
   * The lock owners are stored in this table.
   * The keys are the owner objects, the values LockOwner objects.
   */
  Map mLockOwnerTable = new HashMap();

  public synchronized LockOwner getLockOwner(Object pOwner) {
    // Returns null when pOwner has no record and never creates one.
    LockOwner owner = (LockOwner)mLockOwnerTable.get(pOwner);
    return owner;
  }

  /** Returns the lockOwner associated with pOwner.  If one doesn't already exist, one is created. */
  public synchronized LockOwner getOrCreateLockOwner(Object pOwner) {
    // The lookup and insert happen under the table's monitor, so two threads can't create two
    // records for one owner.
    LockOwner owner = (LockOwner)mLockOwnerTable.get(pOwner);
    if (owner == null) {
      owner = new LockOwner();
      mLockOwnerTable.put(pOwner, owner);
    }
    return owner;
  }

  /**
   * Package-private; LockOwner.removeLockHeld calls this when the owner is no longer in use.
   */
  synchronized void removeLockOwner(Object pOwner) {
    mLockOwnerTable.remove(pOwner);
  }

  public int getSize() {
    return mLockOwnerTable.size();
  }
} // end of LockOwnerTable class
