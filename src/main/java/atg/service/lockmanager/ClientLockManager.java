package atg.service.lockmanager;

import atg.nucleus.GenericService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grants read and write locks on keys to owners (by default the calling thread). Many owners may
 * read at once; a writer has the key to itself. Locks are reentrant: each acquire is matched by a
 * release. An owner that holds the only read lock may convert it to a write lock. Before an
 * owner waits, the wait-for graph is searched, and a wait that would close a cycle fails with a
 * DeadlockException when checkForDeadlocks is on. Timed acquires fail with a
 * TimeExceededException. This manager works in local mode: the locks are those of this process.
 */
public class ClientLockManager extends GenericService {

  //-------------------------------------
  // property: useLockServer
  boolean mUseLockServer;
  /**
   * Sets whether locks are taken through a lock server. No lock server is part of this program,
   * so locks are always local.
   */
  public void setUseLockServer(boolean pUseLockServer) { mUseLockServer = pUseLockServer; }
  /** @return true if locks were configured to be taken through a lock server */
  public boolean isUseLockServer() { return mUseLockServer; }

  //-------------------------------------
  // property: checkForDeadlocks
  boolean mCheckForDeadlocks = true;
  /** Sets whether a wait that would deadlock fails with a DeadlockException. */
  public void setCheckForDeadlocks(boolean pCheck) { mCheckForDeadlocks = pCheck; }
  /** @return true if a wait that would deadlock fails with a DeadlockException */
  public boolean isCheckForDeadlocks() { return mCheckForDeadlocks; }

  //-------------------------------------
  // property: logWarningWhenUnavailable
  boolean mLogWarningWhenUnavailable = true;
  /** Sets whether a warning is logged when a timed lock request runs out of time. */
  public void setLogWarningWhenUnavailable(boolean pLog) { mLogWarningWhenUnavailable = pLog; }
  /** @return true if a warning is logged when a timed lock request runs out of time */
  public boolean isLogWarningWhenUnavailable() { return mLogWarningWhenUnavailable; }

  /** Lock state per key */
  Map<Object, Entry> mEntries = new HashMap<>();
  /** What each owner holds and waits for */
  LockOwnerTable mOwnerTable = new LockOwnerTable();
  List<LockOwnershipListener> mListeners = new ArrayList<>();

  /**
   * The lock state of one key. mCurrentReadOwners holds an owner once per read lock it holds;
   * mWriteCount counts the write owner's reentrant write locks.
   */
  static class Entry extends LockEntry {
    int mWriteCount;

    Entry(Object pKey) {
      super(pKey);
    }

    boolean canRead(Object pOwner) {
      return mCurrentWriteOwner == null || mCurrentWriteOwner.equals(pOwner);
    }

    boolean canWrite(Object pOwner) {
      if (mCurrentWriteOwner != null)
        return mCurrentWriteOwner.equals(pOwner);
      for (Object o : mCurrentReadOwners)
        if (!o.equals(pOwner))
          return false;
      return true;
    }
  }

  //-------------------------------------
  /** Adds a listener told when this manager gives up ownership of a key. */
  public synchronized void addLockOwnershipListener(LockOwnershipListener pListener) {
    if (!mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  /** Removes a listener. */
  public synchronized void removeLockOwnershipListener(LockOwnershipListener pListener) {
    mListeners.remove(pListener);
  }

  /**
   * Gives up any ownership this process keeps of the key once its locks are released, and tells
   * the ownership listeners. Locks still held stay held.
   * @param pKey the key
   */
  public void giveUpOwnership(Serializable pKey) {
    List<LockOwnershipListener> listeners;
    synchronized (this) {
      Entry e = mEntries.get(pKey);
      if (e != null && e.isInUse())
        return;
      listeners = new ArrayList<>(mListeners);
    }
    for (LockOwnershipListener l : listeners)
      l.writeOwnershipReleased(pKey);
  }

  //-------------------------------------
  // acquiring

  /** Takes a read lock for the current thread, waiting as long as needed. */
  public boolean acquireReadLock(Serializable pKey) throws DeadlockException {
    return acquireReadLock(pKey, Thread.currentThread());
  }

  /**
   * Takes a read lock for an owner, waiting as long as needed.
   * @return true if the lock was granted without waiting
   * @exception DeadlockException if waiting would deadlock
   */
  public boolean acquireReadLock(Serializable pKey, Object pOwner) throws DeadlockException {
    try {
      return acquire(pKey, pOwner, false, -1);
    }
    catch (TimeExceededException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Takes a read lock for an owner, waiting at most pTimeout ms.
   * @return true if the lock was granted without waiting
   * @exception DeadlockException if waiting would deadlock
   * @exception TimeExceededException if the lock was not granted in time
   */
  public boolean acquireReadLock(Serializable pKey, Object pOwner, long pTimeout)
    throws DeadlockException, TimeExceededException {
    return acquire(pKey, pOwner, false, pTimeout);
  }

  /** Takes a write lock for the current thread, waiting as long as needed. */
  public boolean acquireWriteLock(Serializable pKey) throws DeadlockException {
    return acquireWriteLock(pKey, Thread.currentThread());
  }

  /**
   * Takes a write lock for an owner, waiting as long as needed.
   * @return true if the lock was granted without waiting
   * @exception DeadlockException if waiting would deadlock
   */
  public boolean acquireWriteLock(Serializable pKey, Object pOwner) throws DeadlockException {
    try {
      return acquire(pKey, pOwner, true, -1);
    }
    catch (TimeExceededException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Takes a write lock for an owner, waiting at most pTimeout ms.
   * @return true if the lock was granted without waiting
   * @exception DeadlockException if waiting would deadlock
   * @exception TimeExceededException if the lock was not granted in time
   */
  public boolean acquireWriteLock(Serializable pKey, Object pOwner, long pTimeout)
    throws DeadlockException, TimeExceededException {
    return acquire(pKey, pOwner, true, pTimeout);
  }

  /**
   * Turns the owner's read lock into a write lock, waiting for the other readers to leave.
   * @return true if the owner now holds the write lock
   * @exception DeadlockException if waiting would deadlock (the read lock is kept)
   * @exception LockManagerException if the owner holds no read lock on the key
   */
  public synchronized boolean convertReadToWrite(Serializable pKey, Object pOwner) throws DeadlockException, LockManagerException {
    Entry e = mEntries.get(pKey);
    if (e == null || !e.mCurrentReadOwners.contains(pOwner))
      throw new LockManagerException("No read lock on " + pKey + " held by " + pOwner);
    e.mCurrentReadOwners.remove(pOwner);
    mOwnerTable.getOrCreateLockOwner(pOwner).removeLockHeld(pKey, pOwner, mOwnerTable);
    try {
      acquire(pKey, pOwner, true, -1);
      return true;
    }
    catch (DeadlockException | RuntimeException | TimeExceededException de) {
      // take the read lock back, which never waits on the readers
      e = entry(pKey);
      e.mCurrentReadOwners.add(pOwner);
      mOwnerTable.getOrCreateLockOwner(pOwner).addLockHeld(pKey);
      if (de instanceof DeadlockException)
        throw (DeadlockException) de;
      return false;
    }
  }

  Entry entry(Object pKey) {
    Entry e = mEntries.get(pKey);
    if (e == null) {
      e = new Entry(pKey);
      mEntries.put(pKey, e);
    }
    return e;
  }

  /**
   * Grants a lock, waiting while another owner holds a conflicting one.
   * @param pTimeout ms to wait at most, or -1 for no limit
   */
  synchronized boolean acquire(Serializable pKey, Object pOwner, boolean pWrite, long pTimeout)
    throws DeadlockException, TimeExceededException {
    if (pKey == null || pOwner == null)
      throw new IllegalArgumentException("lock key and owner must not be null");
    Entry e = entry(pKey);
    LockOwner owner = mOwnerTable.getOrCreateLockOwner(pOwner);
    boolean waited = false;
    long deadline = pTimeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + pTimeout;
    List<Object> queue = pWrite ? e.mWaitingToWrite : e.mWaitingToRead;
    while (!(pWrite ? e.canWrite(pOwner) : e.canRead(pOwner))) {
      if (isCheckForDeadlocks()) {
        owner.setLockWaitingFor(e);
        List<Object> held = owner.getLocksHeld() == null ? new ArrayList<>() : new ArrayList<Object>(owner.getLocksHeld());
        // a lock the owner already holds on this key is not a wait on itself
        while (held.remove(pKey)) { }
        List cycle = e.checkForDeadlocks(mOwnerTable, held, new ArrayList());
        if (cycle != null) {
          owner.setLockWaitingFor(null);
          cleanUp(e, pOwner, owner);
          throw new DeadlockException("Deadlock on " + pKey + " among owners " + cycle + " and " + pOwner);
        }
      }
      long wait = deadline - System.currentTimeMillis();
      if (wait <= 0) {
        owner.setLockWaitingFor(null);
        cleanUp(e, pOwner, owner);
        if (isLogWarningWhenUnavailable() && isLoggingWarning())
          logWarning("lock on " + pKey + " unavailable to " + pOwner + " after " + pTimeout + " ms");
        throw new TimeExceededException("Lock on " + pKey + " not granted to " + pOwner + " within " + pTimeout + " ms");
      }
      owner.setLockWaitingFor(e);
      queue.add(pOwner);
      waited = true;
      try {
        wait(pTimeout < 0 ? 0 : wait);
      }
      catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
        queue.remove(pOwner);
        owner.setLockWaitingFor(null);
        cleanUp(e, pOwner, owner);
        throw new DeadlockException("Interrupted while waiting for lock on " + pKey);
      }
      queue.remove(pOwner);
    }
    owner.setLockWaitingFor(null);
    if (pWrite) {
      e.mCurrentWriteOwner = pOwner;
      e.mWriteCount++;
    }
    else
      e.mCurrentReadOwners.add(pOwner);
    e.setAcquireTime(System.currentTimeMillis());
    owner.addLockHeld(pKey);
    if (isLoggingDebug())
      logDebug((pWrite ? "write" : "read") + " lock on " + pKey + " granted to " + pOwner);
    return !waited;
  }

  void cleanUp(Entry pEntry, Object pOwnerKey, LockOwner pOwner) {
    if (!pEntry.isInUse())
      mEntries.remove(pEntry.getKey());
    if (!pOwner.isInUse())
      mOwnerTable.removeLockOwner(pOwnerKey);
  }

  //-------------------------------------
  // releasing

  /** Releases a read lock of the current thread. */
  public void releaseReadLock(Serializable pKey) throws LockManagerException {
    releaseReadLock(pKey, Thread.currentThread());
  }

  /** Releases a read lock of an owner. */
  public void releaseReadLock(Serializable pKey, Object pOwner) throws LockManagerException {
    releaseReadLock(pKey, pOwner, false);
  }

  /**
   * Releases a read lock of an owner.
   * @param pOnlyIfOwned if true, a lock the owner does not hold is ignored instead of failing
   * @exception LockManagerException if the owner holds no read lock on the key
   */
  public synchronized void releaseReadLock(Serializable pKey, Object pOwner, boolean pOnlyIfOwned)
    throws LockManagerException {
    Entry e = mEntries.get(pKey);
    if (e == null || !e.mCurrentReadOwners.contains(pOwner)) {
      if (pOnlyIfOwned)
        return;
      throw new LockManagerException("No read lock on " + pKey + " held by " + pOwner);
    }
    e.mCurrentReadOwners.remove(pOwner);
    released(e, pKey, pOwner, false);
  }

  /** Releases a write lock of the current thread. */
  public void releaseWriteLock(Serializable pKey) throws LockManagerException {
    releaseWriteLock(pKey, Thread.currentThread());
  }

  /** Releases a write lock of an owner. */
  public void releaseWriteLock(Serializable pKey, Object pOwner) throws LockManagerException {
    releaseWriteLock(pKey, pOwner, false);
  }

  /**
   * Releases a write lock of an owner.
   * @param pOnlyIfOwned if true, a lock the owner does not hold is ignored instead of failing
   * @exception LockManagerException if the owner holds no write lock on the key
   */
  public synchronized void releaseWriteLock(Serializable pKey, Object pOwner, boolean pOnlyIfOwned)
    throws LockManagerException {
    Entry e = mEntries.get(pKey);
    if (e == null || e.mCurrentWriteOwner == null || !e.mCurrentWriteOwner.equals(pOwner)) {
      if (pOnlyIfOwned)
        return;
      throw new LockManagerException("No write lock on " + pKey + " held by " + pOwner);
    }
    if (--e.mWriteCount == 0)
      e.mCurrentWriteOwner = null;
    released(e, pKey, pOwner, true);
  }

  void released(Entry pEntry, Object pKey, Object pOwner, boolean pWrite) {
    LockOwner owner = mOwnerTable.getLockOwner(pOwner);
    if (owner != null && owner.getLocksHeld() != null)
      owner.removeLockHeld(pKey, pOwner, mOwnerTable);
    if (!pEntry.isInUse())
      mEntries.remove(pKey);
    if (isLoggingDebug())
      logDebug((pWrite ? "write" : "read") + " lock on " + pKey + " released by " + pOwner);
    notifyAll();
  }

  //-------------------------------------
  // queries

  /** @return true if the owner holds a read lock on the key */
  public synchronized boolean hasReadLock(Serializable pKey, Object pOwner) {
    Entry e = mEntries.get(pKey);
    return e != null && e.mCurrentReadOwners.contains(pOwner);
  }

  /** @return true if the owner holds the write lock on the key */
  public synchronized boolean hasWriteLock(Serializable pKey, Object pOwner) {
    Entry e = mEntries.get(pKey);
    return e != null && pOwner.equals(e.mCurrentWriteOwner);
  }

  /** @return true if the owner holds the write lock on the named key */
  public boolean hasWriteLock(String pKey, Object pOwner) {
    return hasWriteLock((Serializable) pKey, pOwner);
  }

  /** @return the number of keys locked or waited for */
  public synchronized int getLockCount() {
    return mEntries.size();
  }
}
