package atg.transaction;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.transaction.RollbackException;
import javax.transaction.Status;

/**
 * A synchronous, two phase commit protocol implementation of 
 * the JTA Transaction.  This is a bare-bones-just-enough-functionality 
 * implementation with limited, to none, error recovery brut force
 * implementation.
 *
 *
 */
public class Transaction {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/transaction/Transaction.java#3 $$Change: 1174377 $";

  /**
   * Registered callbacks, run in registration order. A second registration that is equal to an
   * existing one is ignored.
   */
  Vector mSynchronizations;

  /**
   * Registered resources. Prepare, commit and abort all run in registration order.
   */
  Vector mResources;

  /**
   * Holds a javax.transaction.Status code, ACTIVE from reset until commit or rollback starts.
   */
  int mStatus;
  boolean mRollbackOnly;

  /**
   * Maps each Thread to its bound Transaction, so a thread has at most one at a time.
   */
  static Dictionary sTransactions = new Hashtable ();

  /**
   * reset ends with leave(), so constructing a Transaction also unbinds whatever transaction the
   * constructing thread had.
   */
  public Transaction () {reset ();}

  /**
   * Join the current transaction, associating it with the current Thread.
   *
   */
  public void join () {sTransactions.put (Thread.currentThread (), this);}

  /**
   * Leave the current transaction, disassociating it from the current Thread.
   *
   */
  public void leave () {sTransactions.remove (Thread.currentThread ());}

  public static Transaction current () {
    return (Transaction) sTransactions.get (Thread.currentThread ());
  }

  /**
   * Binds a new transaction only when the thread has none.
   */
  public static Transaction currentOrCreate () {
    Transaction ret;
    ret = current ();
    if (ret == null) {
      ret = new Transaction ();
      ret.join ();
    }
    return ret;
  }

  /**
   * Registering the same resource twice is ignored, so it is prepared and committed once.
   */
  public synchronized void registerResource (TransactionResource pResource) {
    if (! mResources.contains (pResource))
      mResources.addElement (pResource);
  }

  public synchronized void registerSynchronization (Synchronization pSynchronization) {
    if (! mSynchronizations.contains (pSynchronization))
      mSynchronizations.addElement (pSynchronization);
  }

  public int getStatus () {return mStatus;}

  public void setRollbackOnly () {mRollbackOnly = true;}

  public boolean getRollbackOnly () {return mRollbackOnly;}

  /**
   * Two-phase commit: beforeCompletion, prepare every resource, commit the ones that voted to
   * commit, then afterCompletion(true). Any RollbackException aborts every resource and calls
   * afterCompletion(false) before rethrowing.
   */
  public void commit ()
       throws RollbackException, IllegalStateException {
    // Snapshots are taken up front. Anything registered later is not prepared, committed or
    // notified.
    Synchronization[] synchronizations = getSynchronizations ();
    TransactionResource[] resources = getResources ();
    // Checking and moving the status under the lock lets only one commit or rollback leave
    // ACTIVE. A second caller gets IllegalStateException before the try, so its finally cannot
    // reset the transaction that the first caller is completing.
    synchronized (this) {
      if (mStatus != Status.STATUS_ACTIVE) throw new IllegalStateException ();
      mStatus = Status.STATUS_PREPARING;
    }
    try {
      // Runs before the rollback-only check, so a synchronization can still call setRollbackOnly
      // to force a rollback.
      synchronizationsBeforeCompletion (synchronizations);
      if (mRollbackOnly) throw new RollbackException ();

      // Sized for every resource, and read-only voters leave slots unused. With votes READONLY,
      // COMMIT, COMMIT, numResourcesToCommit ends at 2.
      TransactionResource[] resourcesToCommit = new TransactionResource[resources.length];
      int numResourcesToCommit = 0;
      TransactionResource resource;
      int i, vote = 0;
      for (i = 0; i < resources.length; i++) {
        resource = resources[i];
        try {
          // Any throwable from prepare counts as an abort vote.
          vote = resource.prepare ();
        } catch (Throwable t) {
          t.printStackTrace ();
          throw new RollbackException ();
        }
        switch (vote) {
          case TransactionResource.VOTE_READONLY:
            break;
          case TransactionResource.VOTE_COMMIT:
            resourcesToCommit[numResourcesToCommit++] = resource;
            break;
          case TransactionResource.VOTE_ABORT:
            throw new RollbackException ();
          // A vote outside the three constants is treated like VOTE_ABORT.
          default:
            throw new RollbackException ();
        }
      }

      // Only the resources that voted to commit are committed
      TransactionResource[] committing = new TransactionResource[numResourcesToCommit];
      // Trimmed copy, so resourcesCommit sees only the commit voters and no empty slots.
      System.arraycopy (resourcesToCommit, 0, committing, 0, numResourcesToCommit);

      mStatus = Status.STATUS_PREPARED;
      mStatus = Status.STATUS_COMMITTING;
      // A failure here throws RollbackException, which the catch below handles by calling abort on
      // every registered resource.
      resourcesCommit (committing);
      synchronizationsAfterCompletion (synchronizations, true);
      mStatus = Status.STATUS_COMMITTED;
    } catch (RollbackException exc) {
      mStatus = Status.STATUS_ROLLING_BACK;
      // Aborts every resource in the snapshot, including read-only voters and any that prepare
      // never reached.
      resourcesAbort (resources);
      synchronizationsAfterCompletion (synchronizations, false);
      mStatus = Status.STATUS_ROLLEDBACK;
      throw exc;
    } finally {
      // Runs on every exit after the status check. It clears registrations, sets status back to
      // ACTIVE and unbinds the calling thread, so getStatus no longer shows COMMITTED or
      // ROLLEDBACK afterwards.
      reset ();
    }
  }

  public void rollback ()
       throws IllegalStateException {
    Synchronization[] synchronizations = getSynchronizations ();
    TransactionResource[] resources = getResources ();
    synchronized (this) {
      if (mStatus != Status.STATUS_ACTIVE) throw new IllegalStateException ();
      mStatus = Status.STATUS_ROLLING_BACK;
    }
    try {
      // beforeCompletion runs on rollback as well, so callbacks see it on both paths.
      synchronizationsBeforeCompletion (synchronizations);
      resourcesAbort (resources);
      synchronizationsAfterCompletion (synchronizations, false);
      mStatus = Status.STATUS_ROLLEDBACK;
    } finally {
      reset ();
    }
  }

  /**
   * Detaches the current transaction from this thread, associates a fresh
   * one and returns the detached transaction (or null).
   */
  public static Transaction suspend () {
    Transaction t = current ();
    if (t != null) t.leave ();
    // The thread always ends up bound to a fresh transaction, even when none was bound before. In
    // that case null is returned.
    currentOrCreate ();
    return t;
  }

  public static void resume (Transaction pTransaction) {
    // join replaces any transaction bound to the thread. A null argument leaves the binding
    // unchanged.
    if (pTransaction != null)
      pTransaction.join ();
  }

//-------------------------------------
// Methods-
//-------------------------------------
  
  void resourcesCommit (TransactionResource[] pResources)
       throws RollbackException {
    int i;
    for (i = 0; i < pResources.length; i++) {
      try {
        pResources[i].commit ();
      } catch (RollbackException exc) {
        // Passed through unchanged, while other failures are wrapped. The first failure stops the
        // loop, so later resources are not committed here.
        throw exc;
      } catch (Throwable t) {
        t.printStackTrace ();
        throw new RollbackException ();
      }
    }
  }

  /**
   * Every resource gets abort even if earlier ones fail. Failures are only printed.
   */
  void resourcesAbort (TransactionResource[] pResources) {
    int i;
    for (i = 0; i < pResources.length; i++) {
      try {
        pResources[i].abort ();
      } catch (Throwable t) {
        t.printStackTrace ();
      }
    }
  }

  /**
   * Callback failures are printed and never stop the loop or change the outcome.
   */
  void synchronizationsBeforeCompletion (Synchronization[] pSynchronizations) {
    int i;
    for (i = 0; i < pSynchronizations.length; i++) {
      try {
        pSynchronizations[i].beforeCompletion ();
      } catch (Throwable t) {
        t.printStackTrace ();
      }
    }
  }

  void synchronizationsAfterCompletion (Synchronization[] pSynchronizations, boolean pCommitted) {
    int i;
    for (i = 0; i < pSynchronizations.length; i++) {
      try {
        pSynchronizations[i].afterCompletion (pCommitted);
      } catch (Throwable t) {
        t.printStackTrace ();
      }
    }
  }

  /**
   * Copied under the lock, so callers can iterate without holding it while other threads register.
   */
  synchronized Synchronization[] getSynchronizations () {
    Synchronization[] ret = new Synchronization[mSynchronizations.size ()];
    mSynchronizations.copyInto (ret);
    return ret;
  }

  synchronized TransactionResource[] getResources () {
    TransactionResource[] ret = new TransactionResource[mResources.size ()];
    mResources.copyInto (ret);
    return ret;
  }

  synchronized void reset () {
    // Null only on the first call, made from the constructor. Later calls empty the existing
    // Vectors.
    if (mSynchronizations == null)
      mSynchronizations = new Vector ();
    else
      mSynchronizations.removeAllElements ();
    if (mResources == null)
      mResources = new Vector ();
    else
      mResources.removeAllElements ();
    mStatus = Status.STATUS_ACTIVE;
    mRollbackOnly = false;    
    leave ();
  }
}
