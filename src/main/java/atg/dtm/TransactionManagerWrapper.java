package atg.dtm;

import atg.nucleus.GenericService;
import java.util.concurrent.atomic.AtomicLong;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * A transaction manager component that hands every call on to the transaction manager it
 * wraps, counts what it does, and tells its TransactionManagerListeners.
 */
public class TransactionManagerWrapper extends GenericService implements TransactionManager
{
  //-------------------------------------
  // property: transactionManager
  TransactionManager mTransactionManager;

  /**
   * Sets the transaction manager that does the work.
   * @param pTransactionManager the manager
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Returns the transaction manager that does the work.
   * @return the manager
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-------------------------------------
  // property: transactionManagerListeners
  TransactionManagerListener[] mTransactionManagerListeners;

  /**
   * Sets the listeners told of each begin, commit, rollback, suspend and resume.
   * @param pListeners the listeners
   */
  public void setTransactionManagerListeners(TransactionManagerListener[] pListeners) {
    mTransactionManagerListeners = pListeners;
  }

  /**
   * @return the listeners
   */
  public TransactionManagerListener[] getTransactionManagerListeners() {
    return mTransactionManagerListeners;
  }

  //-------------------------------------
  // statistics
  final AtomicLong mBeginCount = new AtomicLong();
  final AtomicLong mCommitCount = new AtomicLong();
  final AtomicLong mRollbackCount = new AtomicLong();
  final AtomicLong mTransactionSuspendCount = new AtomicLong();

  /** @return the number of transactions begun */
  public long getTransactionBeginCount() {
    return mBeginCount.get();
  }

  /** @return the number of commits */
  public long getTransactionCommitCount() {
    return mCommitCount.get();
  }

  /** @return the number of rollbacks */
  public long getTransactionRollbackCount() {
    return mRollbackCount.get();
  }

  /** @return the number of suspends */
  public long getTransactionSuspendCount() {
    return mTransactionSuspendCount.get();
  }

  /** Counts one suspend. */
  protected void incrementTransactionSuspendCount() {
    mTransactionSuspendCount.incrementAndGet();
  }

  //-------------------------------------
  // per-thread switch for rollback stack traces
  final ThreadLocal<Boolean> mDisableDebugTracesForRollbacks = new ThreadLocal<>();

  /**
   * Sets whether rollback stack traces are suppressed for the calling thread.
   * @param pDisable true to suppress them
   */
  public void setDisableDebugTracesForRollbacksForThread(boolean pDisable) {
    if (pDisable) mDisableDebugTracesForRollbacks.set(Boolean.TRUE);
    else mDisableDebugTracesForRollbacks.remove();
  }

  /**
   * Returns whether rollback stack traces are suppressed for the calling thread.
   * @return true if suppressed
   */
  public boolean isDisableDebugTracesForRollbacksForThread() {
    return mDisableDebugTracesForRollbacks.get() != null;
  }

  void send(TransactionManagerEvent.EventType pType) {
    if (mTransactionManagerListeners != null && mTransactionManagerListeners.length > 0)
      TransactionManagerEvent.sendTransactionManagerEvent(
        new TransactionManagerEvent(this, pType), mTransactionManagerListeners, this);
  }

  /** Returns the wrapped transaction of a transaction this wrapper handed out. */
  static Transaction unwrap(Transaction pTransaction) {
    return pTransaction instanceof StaticTransactionWrapper
      ? ((StaticTransactionWrapper) pTransaction).getWrappedTransaction() : pTransaction;
  }

  //-------------------------------------
  // TransactionManager
  //-------------------------------------

  public void begin() throws NotSupportedException, SystemException {
    getTransactionManager().begin();
    mBeginCount.incrementAndGet();
    send(TransactionManagerEvent.EventType.BEGIN);
  }

  public void commit() throws RollbackException, HeuristicMixedException,
    HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
  {
    boolean committed = false;
    boolean rolledBack = true;
    try {
      getTransactionManager().commit();
      committed = true;
    }
    catch (IllegalStateException | SecurityException e) {
      // nothing was committed or rolled back
      rolledBack = false;
      throw e;
    }
    finally {
      if (committed) {
        mCommitCount.incrementAndGet();
        send(TransactionManagerEvent.EventType.COMMIT);
      }
      else if (rolledBack) {
        mRollbackCount.incrementAndGet();
        send(TransactionManagerEvent.EventType.ROLLBACK);
      }
    }
  }

  public void rollback() throws IllegalStateException, SecurityException, SystemException {
    if (isLoggingDebug() && !isDisableDebugTracesForRollbacksForThread())
      logDebug("Rolling back transaction in thread " + Thread.currentThread(), new Throwable());
    getTransactionManager().rollback();
    mRollbackCount.incrementAndGet();
    send(TransactionManagerEvent.EventType.ROLLBACK);
  }

  public void setRollbackOnly() throws IllegalStateException, SystemException {
    if (isLoggingDebug() && !isDisableDebugTracesForRollbacksForThread())
      logDebug("Marking transaction rollback-only in thread " + Thread.currentThread(),
               new Throwable());
    getTransactionManager().setRollbackOnly();
  }

  public int getStatus() throws SystemException {
    return getTransactionManager().getStatus();
  }

  public Transaction getTransaction() throws SystemException {
    return getTransactionManager().getTransaction();
  }

  public void setTransactionTimeout(int pSeconds) throws SystemException {
    getTransactionManager().setTransactionTimeout(pSeconds);
  }

  public Transaction suspend() throws SystemException {
    Transaction t = getTransactionManager().suspend();
    if (t != null) {
      incrementTransactionSuspendCount();
      send(TransactionManagerEvent.EventType.SUSPEND);
    }
    return t;
  }

  public void resume(Transaction pTransaction)
    throws InvalidTransactionException, IllegalStateException, SystemException
  {
    getTransactionManager().resume(unwrap(pTransaction));
    send(TransactionManagerEvent.EventType.RESUME);
  }
}
