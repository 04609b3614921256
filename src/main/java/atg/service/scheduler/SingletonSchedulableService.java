package atg.service.scheduler;

import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;

/**
 * A SchedulableService whose job runs on one server at a time: each run
 * takes the write lock of the lock name from the lock manager, and is
 * skipped if another holder has it.  Without a lock manager the job runs
 * every time.
 */
public abstract class SingletonSchedulableService extends SchedulableService {

  ClientLockManager mLockManager;
  String mLockName;
  long mLockTimeOut = 2000;

  /** @param pLockManager the lock manager */
  public void setLockManager(ClientLockManager pLockManager) { mLockManager = pLockManager; }
  /** @return the lock manager */
  public ClientLockManager getLockManager() { return mLockManager; }
  /** @param pLockName the name of the lock */
  public void setLockName(String pLockName) { mLockName = pLockName; }
  /** @return the name of the lock */
  public String getLockName() { return mLockName; }
  /** @param pLockTimeOut how long to wait for the lock, in milliseconds */
  public void setLockTimeOut(long pLockTimeOut) { mLockTimeOut = pLockTimeOut; }
  /** @return how long to wait for the lock, in milliseconds */
  public long getLockTimeOut() { return mLockTimeOut; }

  /**
   * Runs the job, once the lock is held.
   * @param pScheduler the Scheduler
   * @param pJob the job
   */
  public abstract void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob);

  /**
   * Takes the lock, runs doScheduledTask and releases the lock.
   */
  @Override
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    ClientLockManager lm = mLockManager;
    String lockName = mLockName != null ? mLockName : getAbsoluteName();
    if (lm == null) {
      doScheduledTask(pScheduler, pJob);
      return;
    }
    boolean locked = false;
    try {
      lm.acquireWriteLock(lockName, Thread.currentThread(), mLockTimeOut);
      locked = true;
      doScheduledTask(pScheduler, pJob);
    }
    catch (TimeExceededException exc) {
      if (isLoggingDebug()) logDebug("Lock " + lockName + " is held elsewhere; skipping this run");
    }
    catch (DeadlockException exc) {
      if (isLoggingError()) logError(exc);
    }
    finally {
      if (locked) {
        try {
          lm.releaseWriteLock(lockName, Thread.currentThread(), true);
        }
        catch (LockManagerException exc) {
          if (isLoggingError()) logError(exc);
        }
      }
    }
  }
}
