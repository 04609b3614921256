/*
 * The calling thread's transaction is kept in a thread local, and begin, commit, rollback, suspend
 * and resume act on it, while each TransactionImpl guards its status, enlisted resources and
 * synchronizations with its own monitor. Each enlistment records a resource, the Xid of its branch
 * and whether it is active, suspended or ended, and commit or rollback drives every enlistment to
 * ended before the branches complete. A transaction may also be completed through its own handle,
 * which calls completed on the manager; begin, getTransaction and requireCurrent discard a
 * completed transaction still left in a thread. Resources' heuristic outcomes are forgotten at the
 * resource and, except a heuristic commit, surface as the matching JTA exception.
 */
package atg.dtm;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The program's own JTA transaction manager. Each thread has at most one transaction. A
 * transaction enlists XAResources, each on its own branch (or joining the branch of a resource
 * of the same resource manager), and commits them in one phase if there is one branch, else in
 * two phases: every branch is prepared, and only if all vote yes is every branch committed.
 * Synchronizations hear beforeCompletion before a commit and afterCompletion after every end.
 * A transaction that outlives its timeout is marked rollback-only, so it can only roll back.
 */
public class TransactionManagerImpl extends GenericService implements TransactionManager
{
  /** The format id of the Xids this manager makes. */
  public static final int FORMAT_ID = 0x41544731;

  /**
   * This counter is shared by every manager in the JVM. It gives each transaction its number,
   * which appears in its global id and in toString.
   */
  static final AtomicLong sTransactionCount = new AtomicLong();
  /**
   * The start time is mixed into every global id, together with the transaction number and the
   * manager's identity hash.
   */
  static final long sStartTime = System.currentTimeMillis();

  /**
   * This may still hold a transaction that was completed through its handle on another thread,
   * because completed clears only the calling thread's entry. Readers therefore check isCompleted
   * before trusting it.
   */
  final ThreadLocal<TransactionImpl> mCurrent = new ThreadLocal<>();
  /**
   * This is the per-thread override set by setTransactionTimeout, in seconds. When it is absent,
   * begin uses mTimeout.
   */
  final ThreadLocal<Integer> mThreadTimeout = new ThreadLocal<>();

  //-------------------------------------
  // property: timeout
  long mTimeout = 0;

  /**
   * Sets the default timeout of new transactions, in seconds; 0 for none.
   * @param pTimeout the timeout
   */
  public void setTimeout(long pTimeout) {
    // Each transaction fixes its deadline when it is constructed, so this change affects only
    // transactions begun afterwards.
    mTimeout = pTimeout;
  }

  /**
   * Returns the default timeout of new transactions, in seconds; 0 for none.
   * @return the timeout
   */
  public long getTimeout() {
    return mTimeout;
  }

  /**
   * Makes this manager the static one of StaticTransactionManagerWrapper, unless one is set.
   */
  public void doStartService() throws atg.nucleus.ServiceException {
    // The check and the set happen under one lock on the wrapper class. Of several managers
    // started together, only the first one to take the lock becomes the static manager, provided
    // every caller locks the same way.
    synchronized (StaticTransactionManagerWrapper.class) {
      if (StaticTransactionManagerWrapper.getStaticTransactionManager() == null)
        StaticTransactionManagerWrapper.setStaticTransactionManager(this);
    }
  }

  //-------------------------------------
  // TransactionManager
  //-------------------------------------

  /**
   * Begins a transaction and associates it with the calling thread.
   * @throws NotSupportedException if the thread already has a transaction
   */
  public void begin() throws NotSupportedException, SystemException {
    TransactionImpl t = mCurrent.get();
    // A completed transaction left over in the thread does not block begin; it is simply replaced.
    if (t != null && !t.isCompleted())
      throw new NotSupportedException("Thread " + Thread.currentThread().getName() +
                                      " already has transaction " + t);
    Integer threadTimeout = mThreadTimeout.get();
    // For example, after setTransactionTimeout(30) this thread's transactions get 30 seconds.
    // Otherwise mTimeout applies, where 0 means no deadline.
    long timeout = threadTimeout != null ? threadTimeout.longValue() : mTimeout;
    t = new TransactionImpl(this, timeout);
    mCurrent.set(t);
    if (isLoggingDebug()) logDebug("Began " + t + " in thread " + Thread.currentThread());
  }

  /**
   * Commits the calling thread's transaction and dissociates it from the thread.
   * @throws IllegalStateException if the thread has no transaction
   */
  public void commit() throws RollbackException, HeuristicMixedException,
    HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
  {
    TransactionImpl t = requireCurrent();
    try {
      t.commit();
    }
    finally {
      // The thread is dissociated even when commit throws, so after a failed commit the thread can
      // begin again.
      mCurrent.remove();
    }
  }

  /**
   * Rolls back the calling thread's transaction and dissociates it from the thread.
   * @throws IllegalStateException if the thread has no transaction
   */
  public void rollback() throws IllegalStateException, SecurityException, SystemException {
    TransactionImpl t = requireCurrent();
    try {
      t.rollback();
    }
    finally {
      // As with commit, the association is dropped even when the rollback fails.
      mCurrent.remove();
    }
  }

  /**
   * Marks the calling thread's transaction rollback-only.
   * @throws IllegalStateException if the thread has no transaction
   */
  public void setRollbackOnly() throws IllegalStateException, SystemException {
    requireCurrent().setRollbackOnly();
  }

  /**
   * Returns the status of the calling thread's transaction, STATUS_NO_TRANSACTION if none.
   */
  public int getStatus() throws SystemException {
    TransactionImpl t = mCurrent.get();
    // Unlike getTransaction, this does not discard a completed transaction, so a stale one reports
    // COMMITTED or ROLLEDBACK. Reading the status also runs the timeout check, which can turn
    // ACTIVE into MARKED_ROLLBACK.
    return t == null ? Status.STATUS_NO_TRANSACTION : t.getStatus();
  }

  /**
   * Returns the calling thread's transaction, or null. A transaction that was completed
   * through its own handle no longer counts.
   */
  public Transaction getTransaction() throws SystemException {
    TransactionImpl t = mCurrent.get();
    // Clearing the stale entry here lets suspend and resume rely on a null result meaning "no live
    // transaction".
    if (t != null && t.isCompleted()) {
      mCurrent.remove();
      return null;
    }
    return t;
  }

  /**
   * Sets the timeout of the transactions the calling thread begins from now on, in seconds;
   * 0 restores the manager's default.
   */
  public void setTransactionTimeout(int pSeconds) throws SystemException {
    // Zero removes the override, so the thread falls back to mTimeout rather than getting no
    // timeout.
    if (pSeconds < 0) throw new SystemException("Negative timeout " + pSeconds);
    if (pSeconds == 0) mThreadTimeout.remove();
    else mThreadTimeout.set(pSeconds);
  }

  /**
   * Dissociates the calling thread's transaction from the thread and returns it, or null if
   * the thread has none. Its resources that are still active are suspended.
   */
  public Transaction suspend() throws SystemException {
    TransactionImpl t = (TransactionImpl) getTransaction();
    if (t == null) return null;
    // The thread is dissociated before the resources are ended. A resource that fails to suspend
    // marks the transaction rollback-only instead of making suspend throw.
    mCurrent.remove();
    t.suspendResources();
    if (isLoggingDebug()) logDebug("Suspended " + t + " from thread " + Thread.currentThread());
    return t;
  }

  /**
   * Associates a suspended transaction with the calling thread and resumes its suspended
   * resources.
   * @throws InvalidTransactionException if it is not a live transaction of this manager
   * @throws IllegalStateException if the thread already has a transaction
   */
  public void resume(Transaction pTransaction)
    throws InvalidTransactionException, IllegalStateException, SystemException
  {
    // Only a live transaction created by this same manager is accepted; anything else, including a
    // completed one, is refused before the thread is touched.
    if (!(pTransaction instanceof TransactionImpl) ||
        ((TransactionImpl) pTransaction).mManager != this ||
        ((TransactionImpl) pTransaction).isCompleted())
      throw new InvalidTransactionException("Cannot resume " + pTransaction);
    // getTransaction also discards a completed transaction left in the thread, so only a live one
    // makes resume fail.
    if (getTransaction() != null)
      throw new IllegalStateException("Thread " + Thread.currentThread().getName() +
                                      " already has transaction " + mCurrent.get());
    TransactionImpl t = (TransactionImpl) pTransaction;
    // The association is set before the resources resume. If resumeResources throws, the thread
    // keeps the transaction, now rollback-only.
    mCurrent.set(t);
    t.resumeResources();
    if (isLoggingDebug()) logDebug("Resumed " + t + " in thread " + Thread.currentThread());
  }

  /**
   * commit, rollback and setRollbackOnly share this check. A stale completed transaction is
   * dropped and treated as no transaction.
   */
  TransactionImpl requireCurrent() {
    TransactionImpl t = mCurrent.get();
    if (t == null || t.isCompleted()) {
      mCurrent.remove();
      throw new IllegalStateException("No transaction in thread " +
                                      Thread.currentThread().getName());
    }
    return t;
  }

  /** Called when a transaction completes through its own handle. */
  void completed(TransactionImpl pTransaction) {
    // This clears the entry only when called on the thread that holds the transaction; other
    // threads' entries are discarded later, when next read.
    if (mCurrent.get() == pTransaction) mCurrent.remove();
  }

  //-------------------------------------
  /**
   * A transaction branch identifier.
   */
  static class XidImpl implements Xid
  {
    final byte[] mGlobalId;
    final byte[] mBranch;

    XidImpl(byte[] pGlobalId, int pBranch) {
      mGlobalId = pGlobalId;
      // The branch number is stored big-endian in four bytes. For example, branch 1 becomes 00 00
      // 00 01 and branch 258 becomes 00 00 01 02.
      mBranch = new byte[] { (byte) (pBranch >> 24), (byte) (pBranch >> 16),
                             (byte) (pBranch >> 8), (byte) pBranch };
    }

    public int getFormatId() {
      return FORMAT_ID;
    }

    public byte[] getGlobalTransactionId() {
      // A copy is returned, so callers cannot alter the id shared by all branches of the
      // transaction.
      return mGlobalId.clone();
    }

    public byte[] getBranchQualifier() {
      return mBranch.clone();
    }

    public boolean equals(Object pOther) {
      if (!(pOther instanceof Xid)) return false;
      Xid x = (Xid) pOther;
      // Any Xid implementation compares equal if its format id and both byte arrays match.
      return x.getFormatId() == FORMAT_ID &&
        Arrays.equals(mGlobalId, x.getGlobalTransactionId()) &&
        Arrays.equals(mBranch, x.getBranchQualifier());
    }

    public int hashCode() {
      return Arrays.hashCode(mGlobalId) * 31 + Arrays.hashCode(mBranch);
    }

    public String toString() {
      StringBuilder b = new StringBuilder();
      // The text is each global id byte as two hex digits, a colon, then the four branch bytes,
      // ending for example in ":00000001".
      for (byte x : mGlobalId) b.append(String.format("%02x", x));
      b.append(':');
      for (byte x : mBranch) b.append(String.format("%02x", x));
      return b.toString();
    }
  }

  //-------------------------------------
  /** An enlisted resource, with its branch and state. */
  static class Enlistment
  {
    /**
     * ACTIVE follows start, SUSPENDED follows end with TMSUSPEND, and ENDED follows end with
     * TMSUCCESS or TMFAIL. ENDED is final within one enlistment.
     */
    static final int ACTIVE = 0, SUSPENDED = 1, ENDED = 2;
    final XAResource mResource;
    final XidImpl mXid;
    /** False if it joined the branch of another resource of the same resource manager. */
    final boolean mOwnsBranch;
    int mState = ACTIVE;
    /**
     * Set during prepare when the branch votes XA_RDONLY. Such branches are skipped by commitAll
     * and by the rollback after a failed prepare.
     */
    boolean mReadOnly;

    Enlistment(XAResource pResource, XidImpl pXid, boolean pOwnsBranch) {
      mResource = pResource;
      mXid = pXid;
      mOwnsBranch = pOwnsBranch;
    }
  }

  //-------------------------------------
  /**
   * A transaction of this manager.
   */
  static class TransactionImpl implements Transaction
  {
    final TransactionManagerImpl mManager;
    final long mNumber;
    final byte[] mGlobalId;
    /**
     * The deadline is in epoch milliseconds, or 0 when the transaction has no deadline.
     */
    final long mDeadline;
    int mStatus = Status.STATUS_ACTIVE;
    final List<Enlistment> mEnlistments = new ArrayList<>();
    final List<Synchronization> mSynchronizations = new ArrayList<>();
    /**
     * Incremented once per new branch, so qualifiers run 1, 2, 3 and so on. A start that fails
     * still uses up its number.
     */
    int mBranchCount;

    TransactionImpl(TransactionManagerImpl pManager, long pTimeoutSeconds) {
      mManager = pManager;
      mNumber = sTransactionCount.incrementAndGet();
      long now = System.currentTimeMillis();
      // For example, a timeout of 30 seconds begun at time T gives a deadline of T + 30000 ms.
      mDeadline = pTimeoutSeconds > 0 ? now + pTimeoutSeconds * 1000 : 0;
      // The global id is the bytes of "<start time in hex>-<number>-<identity hash>". It is shared
      // by every branch of this transaction.
      mGlobalId = (Long.toHexString(sStartTime) + "-" + mNumber + "-" +
                   System.identityHashCode(pManager)).getBytes();
    }

    boolean isCompleted() {
      // Only COMMITTED and ROLLEDBACK count as completed. A transaction that is PREPARING,
      // COMMITTING or ROLLING_BACK still counts as live.
      return mStatus == Status.STATUS_COMMITTED || mStatus == Status.STATUS_ROLLEDBACK;
    }

    /** Marks the transaction rollback-only once its timeout has passed. */
    synchronized void checkTimeout() {
      // No timer runs. The deadline is only checked when getStatus, registerSynchronization,
      // enlistResource or commit calls this, and only an ACTIVE transaction is changed.
      if (mDeadline > 0 && mStatus == Status.STATUS_ACTIVE &&
          System.currentTimeMillis() > mDeadline) {
        mStatus = Status.STATUS_MARKED_ROLLBACK;
        if (mManager.isLoggingWarning())
          mManager.logWarning("Transaction " + this + " timed out; marked rollback-only");
      }
    }

    public synchronized int getStatus() {
      checkTimeout();
      return mStatus;
    }

    public synchronized void setRollbackOnly() throws IllegalStateException {
      // Marking an already marked transaction is allowed and changes nothing. Any other state,
      // such as COMMITTED, throws.
      if (mStatus == Status.STATUS_ACTIVE || mStatus == Status.STATUS_MARKED_ROLLBACK ||
          mStatus == Status.STATUS_PREPARING)
        mStatus = Status.STATUS_MARKED_ROLLBACK;
      else
        throw new IllegalStateException("Transaction " + this + " is " + statusName(mStatus));
    }

    public synchronized void registerSynchronization(Synchronization pSync)
      throws RollbackException, IllegalStateException
    {
      checkTimeout();
      // A timed-out or marked transaction refuses new synchronizations with RollbackException,
      // while a completed or completing one throws IllegalStateException.
      if (mStatus == Status.STATUS_MARKED_ROLLBACK)
        throw new RollbackException("Transaction " + this + " is marked rollback-only");
      if (mStatus != Status.STATUS_ACTIVE && mStatus != Status.STATUS_PREPARING)
        throw new IllegalStateException("Transaction " + this + " is " + statusName(mStatus));
      mSynchronizations.add(pSync);
    }

    /**
     * Resources are matched by identity, not equals, in enlistment order.
     */
    Enlistment find(XAResource pResource) {
      for (Enlistment e : mEnlistments) {
        if (e.mResource == pResource) return e;
      }
      return null;
    }

    public synchronized boolean enlistResource(XAResource pResource)
      throws RollbackException, IllegalStateException, SystemException
    {
      checkTimeout();
      if (mStatus == Status.STATUS_MARKED_ROLLBACK)
        throw new RollbackException("Transaction " + this + " is marked rollback-only");
      if (mStatus != Status.STATUS_ACTIVE)
        throw new IllegalStateException("Transaction " + this + " is " + statusName(mStatus));
      try {
        Enlistment e = find(pResource);
        // Re-enlisting a known resource picks up its existing branch: a suspended one resumes, an
        // ended one joins again, and an active one needs no call, yet the method still returns
        // true.
        if (e != null) {
          if (e.mState == Enlistment.SUSPENDED) pResource.start(e.mXid, XAResource.TMRESUME);
          else if (e.mState == Enlistment.ENDED) pResource.start(e.mXid, XAResource.TMJOIN);
          e.mState = Enlistment.ACTIVE;
          return true;
        }
        for (Enlistment other : mEnlistments) {
          // The resource is compared only with resources that own their branch. A resource of the
          // same resource manager shares that Xid and is never prepared or committed itself.
          if (other.mOwnsBranch && other.mResource.isSameRM(pResource)) {
            pResource.start(other.mXid, XAResource.TMJOIN);
            mEnlistments.add(new Enlistment(pResource, other.mXid, false));
            return true;
          }
        }
        XidImpl xid = new XidImpl(mGlobalId, ++mBranchCount);
        if (mDeadline > 0) {
          // This is the remaining time in whole seconds, never less than 1. For example, 2500 ms
          // left gives 2, and 400 ms or an already passed deadline gives 1.
          int seconds = (int) Math.max(1, (mDeadline - System.currentTimeMillis()) / 1000);
          try {
            pResource.setTransactionTimeout(seconds);
          }
          catch (XAException exc) {
            // a resource need not support timeouts
          }
        }
        // The enlistment is recorded only after start succeeds, so a failed start leaves no trace
        // but the used branch number.
        pResource.start(xid, XAResource.TMNOFLAGS);
        mEnlistments.add(new Enlistment(pResource, xid, true));
        if (mManager.isLoggingDebug())
          mManager.logDebug("Enlisted " + pResource + " in " + this + " as branch " + xid);
        return true;
      }
      catch (XAException exc) {
        // An XA failure here leaves the status unchanged and surfaces as SystemException.
        throw systemException("Cannot enlist " + pResource + " in " + this, exc);
      }
    }

    public synchronized boolean delistResource(XAResource pResource, int pFlag)
      throws IllegalStateException, SystemException
    {
      Enlistment e = find(pResource);
      // An unknown resource throws, while an already ended one returns false without calling the
      // resource.
      if (e == null)
        throw new IllegalStateException(pResource + " is not enlisted in " + this);
      if (e.mState == Enlistment.ENDED) return false;
      try {
        if (pFlag == XAResource.TMSUSPEND) {
          // Suspending twice returns false instead of calling end again.
          if (e.mState == Enlistment.SUSPENDED) return false;
          pResource.end(e.mXid, XAResource.TMSUSPEND);
          e.mState = Enlistment.SUSPENDED;
        }
        else {
          // A suspended branch is resumed first, so the final end acts on an associated branch.
          // Any flag other than TMFAIL and TMSUSPEND ends with TMSUCCESS.
          if (e.mState == Enlistment.SUSPENDED) pResource.start(e.mXid, XAResource.TMRESUME);
          pResource.end(e.mXid, pFlag == XAResource.TMFAIL ? XAResource.TMFAIL
                                                           : XAResource.TMSUCCESS);
          e.mState = Enlistment.ENDED;
          if (pFlag == XAResource.TMFAIL && mStatus == Status.STATUS_ACTIVE)
            mStatus = Status.STATUS_MARKED_ROLLBACK;
        }
        return true;
      }
      catch (XAException exc) {
        // A failing end or start makes the work unsafe to commit, so an active transaction becomes
        // rollback-only before the exception is raised.
        if (mStatus == Status.STATUS_ACTIVE) mStatus = Status.STATUS_MARKED_ROLLBACK;
        throw systemException("Cannot delist " + pResource + " from " + this, exc);
      }
    }

    synchronized void suspendResources() {
      for (Enlistment e : mEnlistments) {
        if (e.mState == Enlistment.ACTIVE) {
          try {
            e.mResource.end(e.mXid, XAResource.TMSUSPEND);
            e.mState = Enlistment.SUSPENDED;
          }
          catch (XAException exc) {
            // The failure marks rollback-only and the loop goes on with the remaining resources.
            // The failed enlistment stays ACTIVE.
            mStatus = Status.STATUS_MARKED_ROLLBACK;
          }
        }
      }
    }

    synchronized void resumeResources() throws SystemException {
      for (Enlistment e : mEnlistments) {
        // The loop stops at the first failure. Earlier resources stay active and later ones stay
        // suspended.
        if (e.mState == Enlistment.SUSPENDED) {
          try {
            e.mResource.start(e.mXid, XAResource.TMRESUME);
            e.mState = Enlistment.ACTIVE;
          }
          catch (XAException exc) {
            mStatus = Status.STATUS_MARKED_ROLLBACK;
            throw systemException("Cannot resume " + e.mResource + " in " + this, exc);
          }
        }
      }
    }

    /** Ends every enlistment that is not ended yet. */
    void endAll(int pFlag) {
      // Callers hold the transaction's monitor. Every enlistment ends up ENDED, even when its end
      // failed, so a failed end is not retried.
      for (Enlistment e : mEnlistments) {
        if (e.mState == Enlistment.ENDED) continue;
        try {
          if (e.mState == Enlistment.SUSPENDED) e.mResource.start(e.mXid, XAResource.TMRESUME);
          e.mResource.end(e.mXid, pFlag);
        }
        catch (XAException exc) {
          if (mStatus == Status.STATUS_ACTIVE) mStatus = Status.STATUS_MARKED_ROLLBACK;
          if (mManager.isLoggingDebug())
            mManager.logDebug("Ending " + e.mResource + " of " + this + " failed: " + exc);
        }
        e.mState = Enlistment.ENDED;
      }
    }

    /**
     * Only resources that own a branch are returned, in enlistment order; joined resources
     * complete with their owner.
     */
    List<Enlistment> branches() {
      List<Enlistment> l = new ArrayList<>();
      for (Enlistment e : mEnlistments) {
        if (e.mOwnsBranch) l.add(e);
      }
      return l;
    }

    public void commit() throws RollbackException, HeuristicMixedException,
      HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
    {
      synchronized (this) {
        checkTimeout();
        // Commit is refused unless the transaction is ACTIVE or MARKED_ROLLBACK. A marked one gets
        // past this point only to be rolled back below.
        if (mStatus != Status.STATUS_ACTIVE && mStatus != Status.STATUS_MARKED_ROLLBACK)
          throw new IllegalStateException("Cannot commit " + this + ": it is " +
                                          statusName(mStatus));
      }
      // beforeCompletion runs without the monitor and only for an active transaction.
      // Synchronizations may therefore use the transaction, and any one of them may mark it for
      // rollback.
      if (getStatus() == Status.STATUS_ACTIVE) beforeCompletion();
      List<Enlistment> branches;
      synchronized (this) {
        // The timeout is checked again because beforeCompletion may have taken long. Resources end
        // with TMFAIL if the transaction is no longer active.
        checkTimeout();
        endAll(mStatus == Status.STATUS_ACTIVE ? XAResource.TMSUCCESS : XAResource.TMFAIL);
        // rollbackBranches already calls finish, so the synchronizations hear ROLLEDBACK before
        // RollbackException is thrown.
        if (mStatus == Status.STATUS_MARKED_ROLLBACK) {
          rollbackBranches();
          throw new RollbackException("Transaction " + this +
                                      " was marked rollback-only; it was rolled back");
        }
        branches = branches();
        try {
          // One branch commits in one phase and several branches go through two phases. With no
          // resources at all, the transaction goes straight to COMMITTED.
          if (branches.size() == 1) {
            mStatus = Status.STATUS_COMMITTING;
            commitOnePhase(branches.get(0));
          }
          else if (branches.size() > 1) {
            prepareAll(branches);
            mStatus = Status.STATUS_COMMITTING;
            commitAll(branches);
          }
          mStatus = Status.STATUS_COMMITTED;
        }
        finally {
          // Any exception thrown before COMMITTED was set leaves the status ROLLEDBACK.
          // Heuristic-mixed paths set COMMITTED first, so they keep it.
          if (mStatus != Status.STATUS_COMMITTED) mStatus = Status.STATUS_ROLLEDBACK;
        }
      }
      // On the normal path, afterCompletion runs here, outside the monitor.
      finish();
    }

    void commitOnePhase(Enlistment pBranch) throws RollbackException, HeuristicMixedException,
      HeuristicRollbackException, SystemException
    {
      try {
        pBranch.mResource.commit(pBranch.mXid, true);
      }
      catch (XAException exc) {
        // An error code in the XA_RB range means the resource rolled back its branch itself, so
        // the whole transaction is reported rolled back.
        if (exc.errorCode >= XAException.XA_RBBASE && exc.errorCode <= XAException.XA_RBEND) {
          mStatus = Status.STATUS_ROLLEDBACK;
          finishQuietly();
          throw (RollbackException) new RollbackException("Transaction " + this +
                                                          " rolled back: " + exc).initCause(exc);
        }
        if (exc.errorCode == XAException.XA_HEURRB) {
          forget(pBranch);
          mStatus = Status.STATUS_ROLLEDBACK;
          finishQuietly();
          throw new HeuristicRollbackException("Transaction " + this + " rolled back heuristically");
        }
        if (exc.errorCode == XAException.XA_HEURMIX || exc.errorCode == XAException.XA_HEURHAZ) {
          forget(pBranch);
          // Mixed or hazard outcomes are still recorded as COMMITTED, and the caller learns the
          // truth through HeuristicMixedException.
          mStatus = Status.STATUS_COMMITTED;
          finishQuietly();
          throw new HeuristicMixedException("Transaction " + this +
                                            " completed heuristically: " + exc);
        }
        // A heuristic commit matches the outcome that was asked for. After forgetting it, commit
        // carries on as a normal success.
        if (exc.errorCode == XAException.XA_HEURCOM) {
          forget(pBranch);
          return;
        }
        // Any other error code counts as a rollback and is reported as SystemException.
        mStatus = Status.STATUS_ROLLEDBACK;
        finishQuietly();
        throw systemException("Commit of " + this + " failed", exc);
      }
    }

    /** Phase one: every branch votes; a no vote or a failure rolls everything back. */
    void prepareAll(List<Enlistment> pBranches) throws RollbackException {
      mStatus = Status.STATUS_PREPARING;
      for (Enlistment e : pBranches) {
        try {
          int vote = e.mResource.prepare(e.mXid);
          // A read-only branch has nothing to commit. XA_OK leaves this flag false.
          e.mReadOnly = vote == XAResource.XA_RDONLY;
        }
        catch (XAException exc) {
          if (mManager.isLoggingDebug())
            mManager.logDebug("Branch " + e.mXid + " of " + this + " voted no: " + exc);
          boolean rolledBack = exc.errorCode >= XAException.XA_RBBASE &&
            exc.errorCode <= XAException.XA_RBEND;
          // Branches prepared before it (unless read-only), it (unless it rolled back
          // already) and those never prepared after it all roll back.
          for (Enlistment o : pBranches) {
            if (o.mReadOnly || (o == e && rolledBack)) continue;
            try {
              o.mResource.rollback(o.mXid);
            }
            catch (XAException rexc) {
              if (mManager.isLoggingWarning())
                mManager.logWarning("Rollback of branch " + o.mXid + " failed: " + rexc);
            }
          }
          // finish runs before the exception, so the synchronizations see ROLLEDBACK.
          mStatus = Status.STATUS_ROLLEDBACK;
          finishQuietly();
          throw (RollbackException) new RollbackException(
            "Branch " + e.mXid + " of transaction " + this + " could not prepare; rolled back")
            .initCause(exc);
        }
      }
      // PREPARED is reached only when every branch voted XA_OK or XA_RDONLY.
      mStatus = Status.STATUS_PREPARED;
    }

    /** Phase two: every branch that did not vote read-only commits. */
    void commitAll(List<Enlistment> pBranches)
      throws HeuristicMixedException, HeuristicRollbackException, SystemException
    {
      boolean anyCommitted = false;
      XAException failure = null;
      // Every remaining branch is tried even after a failure, and only the last failure is kept
      // for the report.
      for (Enlistment e : pBranches) {
        if (e.mReadOnly) continue;
        try {
          e.mResource.commit(e.mXid, false);
          anyCommitted = true;
        }
        catch (XAException exc) {
          if (exc.errorCode == XAException.XA_HEURCOM) {
            forget(e);
            anyCommitted = true;
          }
          else {
            // This range, from XA_HEURMIX to XA_HEURHAZ, also includes XA_HEURRB. Those outcomes
            // are forgotten, while other failures are not.
            if (exc.errorCode >= XAException.XA_HEURMIX && exc.errorCode <= XAException.XA_HEURHAZ)
              forget(e);
            failure = exc;
          }
        }
      }
      if (failure != null) {
        // For example, with three branches where the first commits and the second fails with
        // XAER_RMERR, the result is COMMITTED plus HeuristicMixedException. If all branches vote
        // read-only, nothing commits and no failure occurs, so commit succeeds.
        mStatus = anyCommitted ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK;
        finishQuietly();
        if (anyCommitted)
          throw (HeuristicMixedException) new HeuristicMixedException(
            "Some branches of " + this + " did not commit: " + failure).initCause(failure);
        if (failure.errorCode == XAException.XA_HEURRB)
          throw (HeuristicRollbackException) new HeuristicRollbackException(
            "Transaction " + this + " rolled back heuristically").initCause(failure);
        throw systemException("Commit of " + this + " failed", failure);
      }
    }

    void forget(Enlistment pBranch) {
      try {
        // A failure to forget is ignored, and the original outcome is still reported.
        pBranch.mResource.forget(pBranch.mXid);
      }
      catch (XAException exc) {
        // nothing more to do
      }
    }

    public void rollback() throws IllegalStateException, SystemException {
      synchronized (this) {
        if (mStatus != Status.STATUS_ACTIVE && mStatus != Status.STATUS_MARKED_ROLLBACK)
          throw new IllegalStateException("Cannot roll back " + this + ": it is " +
                                          statusName(mStatus));
        // Here, unlike in commit, finish runs inside the monitor, because rollbackBranches calls
        // it.
        endAll(XAResource.TMFAIL);
        rollbackBranches();
      }
    }

    /** Rolls back every branch and tells the synchronizations. */
    void rollbackBranches() {
      mStatus = Status.STATUS_ROLLING_BACK;
      for (Enlistment e : branches()) {
        try {
          e.mResource.rollback(e.mXid);
        }
        catch (XAException exc) {
          // XAER_NOTA means the resource no longer knows the branch, so it is not logged as a
          // failure.
          if (exc.errorCode != XAException.XAER_NOTA && mManager.isLoggingWarning())
            mManager.logWarning("Rollback of branch " + e.mXid + " of " + this + " failed: " + exc);
        }
      }
      mStatus = Status.STATUS_ROLLEDBACK;
      finishQuietly();
    }

    /** Calls beforeCompletion on each synchronization; a failure marks the rollback. */
    void beforeCompletion() {
      // The index loop also calls synchronizations registered during earlier callbacks. Only a
      // RuntimeException is caught, and the first one stops the rest.
      for (int i = 0; i < mSynchronizations.size(); i++) {
        Synchronization s = mSynchronizations.get(i);
        try {
          s.beforeCompletion();
        }
        catch (RuntimeException exc) {
          if (mManager.isLoggingError())
            mManager.logError("beforeCompletion of " + s + " failed; rolling back " + this, exc);
          synchronized (this) {
            // The monitor is taken here because this method runs outside it, during commit.
            mStatus = Status.STATUS_MARKED_ROLLBACK;
          }
          return;
        }
      }
    }

    /**
     * This flag makes sure afterCompletion goes out only once, however many completion paths reach
     * finish.
     */
    boolean mFinished;

    /** Calls afterCompletion on each synchronization and drops the thread association. */
    void finish() {
      synchronized (this) {
        if (mFinished) return;
        mFinished = true;
      }
      for (int i = 0; i < mSynchronizations.size(); i++) {
        Synchronization s = mSynchronizations.get(i);
        try {
          // Each synchronization receives the final status, COMMITTED or ROLLEDBACK, and a failure
          // in one does not stop the others.
          s.afterCompletion(mStatus);
        }
        catch (RuntimeException exc) {
          if (mManager.isLoggingError())
            mManager.logError("afterCompletion of " + s + " failed for " + this, exc);
        }
      }
      // completed clears the association only on the thread that holds this transaction.
      mManager.completed(this);
      if (mManager.isLoggingDebug())
        mManager.logDebug("Completed " + this + ": " + statusName(mStatus));
    }

    void finishQuietly() {
      finish();
    }

    SystemException systemException(String pMessage, XAException pCause) {
      // The message includes the XA error code, and the XAException is chained as the cause.
      SystemException se = new SystemException(pMessage + ": " + pCause +
                                                " (XA error code " + pCause.errorCode + ")");
      se.initCause(pCause);
      return se;
    }

    public String toString() {
      return "Transaction#" + mNumber + "[" + statusName(mStatus) + "]";
    }
  }

  /**
   * Returns the name of a javax.transaction.Status value.
   * @param pStatus the status
   * @return its name
   */
  public static String statusName(int pStatus) {
    switch (pStatus) {
      case Status.STATUS_ACTIVE: return "ACTIVE";
      case Status.STATUS_MARKED_ROLLBACK: return "MARKED_ROLLBACK";
      case Status.STATUS_PREPARED: return "PREPARED";
      case Status.STATUS_COMMITTED: return "COMMITTED";
      case Status.STATUS_ROLLEDBACK: return "ROLLEDBACK";
      case Status.STATUS_UNKNOWN: return "UNKNOWN";
      case Status.STATUS_NO_TRANSACTION: return "NO_TRANSACTION";
      case Status.STATUS_PREPARING: return "PREPARING";
      case Status.STATUS_COMMITTING: return "COMMITTING";
      case Status.STATUS_ROLLING_BACK: return "ROLLING_BACK";
      // Values with no name, such as 42, are shown as "STATUS_42".
      default: return "STATUS_" + pStatus;
    }
  }
}
