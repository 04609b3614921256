package atg.service.lockmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the information about one lock.
 *
 */
public abstract class LockEntry {
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/LockEntry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // message codes for client sent requests and server replies.
  //-------------------------------------

  public final static int WRITE_RELEASED          = 0x1001;  // locks do not need to be declared as requested
  public final static int READ_RELEASED           = 0x1002;
  public final static int SET_IDENTITY            = 0x1003;
  public final static int CONVERT_READ_TO_WRITE   = 0x1004;
  public final static int CANCEL_WRITE_REQUESTED  = 0x1005;
  public final static int CANCEL_READ_REQUESTED   = 0x1006;

  // these messages are sent from server to client, downstream
  public final static int WRITE_GRANTED           = 0x2001; // locks do not need to be declared as requested
  public final static int READ_GRANTED            = 0x2002;
  public final static int DEADLOCK_DETECTED       = 0x2003;
  public final static int CONVERT_READ_TO_WRITE_FAILED = 0x2004;
  public final static int SERVER_IS_BACKUP        = 0x2005;
  public final static int CHECK_FOR_DEADLOCKS     = 0x2006;

  /**
   * Codes in the 0x3000 range are the only ones that must be declared as requested. The 0x1000
   * range goes upstream and the 0x2000 range downstream.
   */
  public final static int WRITE_REQUESTED         = 0x3001; // must declare as requested
  public final static int READ_REQUESTED          = 0x3002;

  public final static int SERVER_BACKUP_STATUS    = 0x4001;

  //-------------------------------------

  public static String getMessage(int pCode) {
    // Gives a readable name for logging. Any code without a case yields "unknown code" and the
    // result is never null.
    String ret = null;
    switch (pCode) {
      case WRITE_RELEASED:    ret = "writeReleased"; break;
      case READ_RELEASED:     ret = "readReleased"; break;
      case SET_IDENTITY:      ret = "setIdentity"; break;
      case CONVERT_READ_TO_WRITE:  ret = "convertReadToWrite"; break;
      case CANCEL_WRITE_REQUESTED: ret = "cancelWriteRequested"; break;
      case CANCEL_READ_REQUESTED:  ret = "cancelReadRequested"; break;
      case WRITE_GRANTED:     ret = "writeGranted"; break;
      case READ_GRANTED:      ret = "readGranted"; break;
      case DEADLOCK_DETECTED: ret = "deadlockDetected"; break;
      case CONVERT_READ_TO_WRITE_FAILED: ret = "convertReadToWriteFailed"; break;
      case SERVER_IS_BACKUP:  ret = "serverIsBackup"; break;
      case CHECK_FOR_DEADLOCKS: ret = "checkForDeadlocks"; break;
      case WRITE_REQUESTED:   ret = "writeRequested"; break;
      case READ_REQUESTED:    ret = "readRequested"; break;
      default:                ret = "unknown code"; break;
    }
    return ret;
  }

  //-------------------------------------

  Object mKey;

  //-------------------------------------
  /**
   * Constructor.
   */
  public LockEntry(Object pKey) {
    mKey = pKey;
  }

  //-------------------------------------
  /**
   * Accessor.
   * @return
   */
  public Object getKey() {
    return mKey;
  }

  //-------------------------------------
  /**
   * List of threads waiting to write the lock.
   */
  List mWaitingToWrite = new ArrayList();
  public List getWaitingToWrite() {
    return mWaitingToWrite;
  }

  //-------------------------------------
  /**
   * List of threads waiting to read the lock.
   */
  List mWaitingToRead = new ArrayList();
  public List getWaitingToRead() {
    return mWaitingToRead;
  }

  //-------------------------------------
  /**
   * List of current read owners of the lock.
   */
  List mCurrentReadOwners = new ArrayList();
  public List getCurrentReadOwners() {
    return mCurrentReadOwners;
  }

  //-------------------------------------
  /**
   * The current owner of this lock.
   */
  public Object mCurrentWriteOwner;

  //-------------------------------------

  /**
   * Override in subclass to have entry check for duplicate locks.
   * @return
   */
  public List getDuplicateOwners() {
    return null;
  }

  //-------------------------------------

  public Object getCurrentWriteOwner() {
    return mCurrentWriteOwner;
  }

  //-------------------------------------

  long mAcquireTime = 0;
  public void setAcquireTime(long pAcquireTime) {
    mAcquireTime = pAcquireTime;
  }

  public long getAcquireTime() {
    return mAcquireTime;
  }

  /**
   * isInUse
   * @return true if there is a write owner or any list is not empty
   */
  public boolean isInUse() {
    // An entry is free only when all four are empty. For example, no owners but one waiting reader
    // still counts as in use.
    return  (getCurrentWriteOwner() != null ||
             getCurrentReadOwners().size() > 0 ||
             getWaitingToRead().size() > 0 ||
             getWaitingToWrite().size() > 0);
  }

  /**
   * Used to cooridinate removing a lockEntry from a collection when other threads
   * are concurrently trying to add an entry.
   */
  boolean mRemoved = false;
  public void setRemoved(boolean pRemoved) {mRemoved = pRemoved;}
  public boolean isRemoved() {
    return mRemoved;
  }

  //-------------------------------------

  public List checkForDeadlocks(LockOwnerTable pTable, List pLocksHeld, List pVisited) {
    // if we've been here before, no deadlock
    if (pVisited.contains(this)) {
      // This is a depth-first walk of the wait-for graph. Each entry is searched at most once per
      // search, which also ends loops that never reach a held lock.
      return null;
    }

    // there should be one or more things being held. Okay since this deadlock
    // detection won't be called unless the client is waiting on something, and
    // if they are holding at least one lock, they might be deadlocked.
    pVisited.add(this);
    // An empty held list cannot close a cycle, so it means no deadlock. The entry is still marked
    // visited first.
    if (pLocksHeld.size() == 0) {
      return null;
    }

    Object ownerObj = null;
    List deadlockOwners = null;
    // The write owner is tested before the readers. The first owner whose chain reaches a held key
    // ends the whole search.
    if ((ownerObj = getCurrentWriteOwner()) != null) {
      if ((deadlockOwners = testOwnerForDeadlock(pTable, ownerObj, pLocksHeld, pVisited)) != null) {
        return deadlockOwners;
      }
    }

    List readOwners = getCurrentReadOwners();
    // Copy the list under its monitor and walk the copy, so readers added or removed meanwhile
    // can't shift the indices. The cast requires an ArrayList.
    synchronized(readOwners) {
      readOwners = (List)((ArrayList)readOwners).clone();
    }
    int size = readOwners.size();
    for (int i=0; i < size; i++) {
      ownerObj = readOwners.get(i);
      if ((deadlockOwners = testOwnerForDeadlock(pTable, ownerObj, pLocksHeld, pVisited)) != null) {
        return deadlockOwners;
      }
    }

    // The base class returns null here, so this step runs only for subclasses that track duplicate
    // owners.
    List dupOwners = getDuplicateOwners();
    if (dupOwners != null) {
      synchronized (dupOwners) {
        dupOwners = (List) ((ArrayList) dupOwners).clone();
      }
      size = dupOwners.size();
      for (int i = 0; i < size; i++) {
        ownerObj = dupOwners.get(i);
        if ((deadlockOwners = testOwnerForDeadlock(pTable, ownerObj, pLocksHeld, pVisited)) != null) {
          System.out.println("**** duplicate owner deadlock: " + ownerObj
                             + " for entry: " + this);
          return deadlockOwners;
        }
      }
    }

    // else no deadlock found
    return null;
  }

  /**
   * Follows the lock pOwner is waiting for; returns the chain of owners
   * leading back to a held lock, or null if there is no deadlock.
   */
  public List testOwnerForDeadlock(LockOwnerTable pTable, Object pOwner, List pLocksHeld, List pVisited) {
    // An owner with no table record, or one not waiting on any entry, cannot extend a cycle.
    LockOwner lockOwner = pTable.getLockOwner(pOwner);
    if (lockOwner != null) {
      LockEntry entry = lockOwner.getLockWaitingFor();
      if (entry != null) {
        // if they are waiting for something in the held list, we've got a deadlock
        if (pLocksHeld.contains(entry.getKey())) {
          List l = new ArrayList();
          l.add(pOwner);
          return l;
        }
        // The recursion shares pVisited, so entries already searched on other branches are
        // skipped.
        List l = entry.checkForDeadlocks(pTable, pLocksHeld, pVisited);
        if (l != null) {
          l.add(pOwner);
        }
        return l;
      }
    }
    return null;
  }
  //-------------------------------------

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("key="); sb.append(getKey());
    if (getCurrentWriteOwner() != null) {
      sb.append(" writeOwner="); sb.append(getCurrentWriteOwner());
    }
    List readOwners = getCurrentReadOwners();
    if (readOwners.size() > 0) {
      sb.append(" readOwners=" + readOwners);
    }
    List dupOwners = getDuplicateOwners();
    if (dupOwners != null && dupOwners.size() > 0) {
      sb.append(" dupOwners=" + dupOwners);
    }
    return sb.toString();
  }

  //-------------------------------------
  //-------------------------------------

} // end of LockEntry class
