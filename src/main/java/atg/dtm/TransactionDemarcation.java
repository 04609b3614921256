package atg.dtm;

import java.text.MessageFormat;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------

/**
 * This class implements simple transaction attributes modeled on and that
 * have equivalent functionality to those defined in Java EE.
 * 
 * <p>
 * This class can be used to conveniently add transaction demarcation to code.
 * It requires the use of try/finally blocks.
 * 
 * <p>
 * Using this class we can change:
 * 
 * <blockquote>
 * 
 * <pre>
 * void method();
 *   {
 *   UserTransaction trans = getTransactionManager().begin();
 *   success = false;
 *   try
 *     {
 *     doOurWork();
 *     success = true;
 *     }
 *   finally
 *     {
 *     if(success)
 *       trans.commit();
 *     else
 *       trans.rollback();
 *     }
 *   }
 * </pre>
 * 
 * </blockquote>
 * 
 * to:
 * 
 * <blockquote>
 * 
 * <pre>
 * void method();
 *   {
 *   int status;
 *   TransactionDemarcation td = new TransactionDemarcation();
 *   boolean success = false;
 *   try
 *     {
 *     td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
 *     doOurWork();
 *     success = true;
 *     }
 *   finally
 *     {
 *     status = td.end(!success);
 *     }
 *   if((status & TransactionDemarcation.STATUS_CREATED_TRANSACTION_COMMITTED) != 0)
 *     doCommitTasks();
 *   }
 * </pre>
 * 
 * </blockquote>
 * 
 * <p>
 * The status flag can be tested after ending a transaction to determine
 * whether or not things have been committed and any post-commit tasks
 * performed.
 * 
 */
public class TransactionDemarcation {
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dtm/TransactionDemarcation.java#4 $$Change: 1179550 $";

    // ----- Constants -----

    /**
     * "NotSupported" transaction attribute: Suspend any transaction find while
     * executing body of transaction
     */
    public static final int NOT_SUPPORTED = 1;

    /**
     * "Supports" transaction attribute: Join any transaction present, but no
     * transaction if no transaction present
     */
    public static final int SUPPORTS = 2;

    /**
     * "Required" transaction attribute: Join transaction if one present, else
     * create one
     */
    public static final int REQUIRED = 3;

    /**
     * "RequiresNew" transaction attribute: Suspend transaction if one present
     * and create a new transaction to execute this transaction under.
     */
    public static final int REQUIRES_NEW = 4;

    /**
     * "Mandatory" transaction attribute: Join any transaction found, but throw
     * exception if no transaction found.
     */
    public static final int MANDATORY = 5;

    /**
     * "Never" transaction attribute: Throw exception if any transaction found.
     */
    public static final int NEVER = 6;

    /**
     * A transaction was created by this demarcation.
     */
    public static final int STATUS_TRANSACTION_CREATED = 1;

    /**
     * A transaction created by this demarcation has been committed.
     */
    public static final int STATUS_CREATED_TRANSACTION_COMMITTED = 2;

    /**
     * A transaction suspended by this demarcation has been resumed.
     */
    public static final int STATUS_SUSPENDED_TRANSACTION_RESUMED = 4;

    /**
     * Code inside the transaction demarcation ended the transaction
     * established by it on behalf of the user. In this case it isn't
     * possible to know no whether the transaction commited or not, but
     * this can be used instead of STATUS_TRANSACTION_CREATED to decide
     * whether to do commit tasks such as notifying scheduler, because
     * it can be assumed that code inside the demarcation will still
     * trigger any required commit tasks so don't queue them again outside
     * the demarcation.
     */
    public static final int STATUS_TRANSACTION_ENDED_IN_CODE = 8;

    /**
     * Returns the transaction (if any) that should be on the thread while
     * executing the body of this transaction demarcation.
     * 
     * @return The transaction (if any) that should be on the thread while
     *         executing the body of this transaction demarcation.
     */
    public Transaction getTransaction() {
        // Null while the body runs without a transaction. That happens for SUPPORTS or NEVER with
        // none present, and after NOT_SUPPORTED suspends one. It is also reset to null by end
        // unless clearTransactionOnEnd is false.
        return mTransaction;
    }

    // ---- Protected opaque fields ----
    boolean mBeginCalled;
    /**
     * Set by begin and used by end and undoBegin. mSuspendedTransaction is non-null only when
     * begin suspended something, and it is resumed later. mCreatedTransaction is non-null only
     * when begin started a transaction, and only that one is ever committed here.
     */
    TransactionManager mTransactionManager;
    Transaction mSuspendedTransaction;
    Transaction mCreatedTransaction;
    Transaction mTransaction;
    /**
     * When false, clear() keeps only mTransaction, so it can still be queried after end.
     */
    boolean mClearTransactionOnEnd = true;

    // ---- Transient fields -----
    TransactionDemarcationLogging mLogging = TransactionDemarcationLogging.getInstance();

    // ---- Methods ---

    /**
     * This method determines whether the demarcation's transaction reference
     * should be cleared after end is called. By default it is true, but it may
     * be useful for debugging purposes to keep it around so it can be queried
     * in debugging.
     * 
     * @param pClearTransactionOnEnd
     *            A boolean that determines whether the demarcation's
     *            transaction reference should be cleared after end is called.
     *            By default it is true, but it may be useful for debugging
     *            purposes to keep it around so it can be queried in debugging.
     */
    public void setClearTransactionOnEnd(boolean pClearTransactionOnEnd) {
        mClearTransactionOnEnd = pClearTransactionOnEnd;
    }

    /**
     * Clear internal fields.
     */
    void clear() {
        // Only the transaction reference is kept when the flag is false.
        mBeginCalled = false;
        mTransactionManager = null;
        mSuspendedTransaction = null;
        mCreatedTransaction = null;
        if (mClearTransactionOnEnd) {
            mTransaction = null;
        }
    }

    /**
     * Begin transaction demarcation. This method should be followed in to the
     * try block of a try finally statement, where finally will call end.
     * 
     * @param pTransactionManager
     *            The transaction manager used in the demarcation.
     * @param pTransAttribute
     *            The transaction attribute, one of the attribute constants.
     * @throws TransactionDemarcationException
     *             if beginTransaction fails.
     */
    public synchronized void begin(TransactionManager pTransactionManager,
            int pTransAttribute) throws TransactionDemarcationException {
        if (isLoggingDebug()) {
            logDebug("begin(" + pTransactionManager + ", " + pTransAttribute
                    + ") invoked on " + this + " in thread "
                    + Thread.currentThread());
        }
        // Checked outside the try, so this failure is thrown as is: it is not wrapped, and
        // undoBegin does not run.
        if (pTransactionManager == null) {
            if (isLoggingDebug()) {
                logDebug("missing transaction manager for demarcation " + this
                        + " in thread " + Thread.currentThread()
                        + ", throwing exception");
            }
            throw new TransactionDemarcationException(
                    Constants.MISSING_TRANSACTION_MANAGER_IN_BEGIN);
        }

        // Stored before anything can fail so that undoBegin has a manager to roll back and resume
        // with.
        mTransactionManager = pTransactionManager;
        boolean success = false;
        try {
            if (mBeginCalled) {
                throw new TransactionDemarcationException(
                        MessageFormat
                                .format(
                                        Constants.TRANSACTION_DEMARCATION_ALREADY_BEGUN,
                                        new Object[] {}));
            } // end if

            // Starts as the joined transaction. This stays the answer for SUPPORTS, MANDATORY and
            // REQUIRED when one exists.
            Transaction currentTrans = mTransactionManager.getTransaction();
            mTransaction = currentTrans;
            // Mandatory transaction attribute and no transaction, throw
            // exception
            if (pTransAttribute == MANDATORY && currentTrans == null) {
                // The MANDATORY and NEVER checks run before any suspend or begin, so undoBegin
                // finds nothing to undo.
                throw new TransactionDemarcationException(
                        MessageFormat
                                .format(
                                        Constants.TRANSACTION_DEMARCATION_MANDATORY_VIOLATION,
                                        new Object[] {}));
            } // end if

            // Never transaction attribute and transaction exists, throw
            // exception
            if (pTransAttribute == NEVER && currentTrans != null) {
                throw new TransactionDemarcationException(
                        MessageFormat.format(
                                Constants.TRANSACTION_DEMARCATION_NEVER_VIOLATION,
                                "" + currentTrans));
            } // end if

            // NotSupported or RequiresNew transaction attribute and
            // transaction exists, suspend it
            if (currentTrans != null
                    && (pTransAttribute == NOT_SUPPORTED
                            || pTransAttribute == REQUIRES_NEW)) {
                if (isLoggingDebug()) {
                    logDebug("suspending transaction for demarcation " + this
                            + " in thread " + Thread.currentThread());
                }
                // Kept so end can resume it. mTransaction becomes null because the body either
                // runs without a transaction or gets the new one created below.
                mSuspendedTransaction = mTransactionManager.suspend();

                mTransaction = null;
            } // end if

            // (RequiresNew transaction attribute) or
            // ((Required transaction attribute) && (no transaction))
            // create transaction
            if (pTransAttribute == REQUIRES_NEW
                    || (pTransAttribute == REQUIRED && currentTrans == null)) {
                // For REQUIRES_NEW this runs after the suspend above, so the new transaction is
                // independent of the caller's. The handle is read back from the manager because
                // end compares against that object.
                mTransactionManager.begin();
                mCreatedTransaction = mTransactionManager.getTransaction();
                mTransaction = mCreatedTransaction;
                if (isLoggingDebug()) {
                    logDebug("Created transaction " + mTransaction
                            + " for demarcation " + this + " in thread "
                            + Thread.currentThread());
                }
            } // end if

            // Set only after every step has succeeded. On any failure, undoBegin rolls back a
            // created transaction and resumes a suspended one.
            mBeginCalled = true;
            success = true;
        } // end try
        catch (ThreadDeath exc) {
            throw exc;
        } // end catch
        catch (Throwable exc) {
            if (exc instanceof ThreadDeath) {
                throw (ThreadDeath) exc;
            }
            // This also catches the demarcation's own exceptions thrown above, so callers see them
            // as the cause of this generic begin failure.
            throw new TransactionDemarcationException(
                    MessageFormat
                            .format(
                                    Constants.EXCEPTION_IN_TRANSACTION_DEMARCATION_BEGIN,
                                    new Object[] {}), exc);
        } // end catch
        finally {
            if (!success) {
                // If undoBegin itself throws, its exception replaces the one thrown from the
                // catch.
                undoBegin();
            } // end if
        } // end finally
    } // end begin

    /**
     * Begin transaction demarcation. This method should be followed in to the
     * try block of a try finally statement, where finally will call end.
     * 
     * @param pTransactionManager
     *            The transaction manager used in the demarcation.
     * @throws TransactionDemarcationException
     *             If the transaction manager is null.
     */
    public void begin(TransactionManager pTransactionManager)
            throws TransactionDemarcationException {
        // Uses the overridable default, which is REQUIRED unless a subclass changes it.
        begin(pTransactionManager, getDefaultTransactionAttribute());
    } // end begin

    /**
     * Terminate transaction demarcation by calling rollback only or commit
     * based on the passed flag and resuming suspended transaction (if any).
     * This method should be called from the finally block of a try finally
     * statement.
     * 
     * @param pRollback
     *            True to mark the transaction rollback only, otherwise commit
     *            it.
     * @return A bitwise or'ed integer flag indicating status of this
     *         transaction demarcation. Use the STATUS_ constants to
     *         interpret this flag.
     * @throws TransactionDemarcationException
     *             if end fails.
     */
    public synchronized int end(boolean pRollback)
            throws TransactionDemarcationException {
        // Without a matching begin nothing is touched, and the result is 0.
        int ret = 0;
        try {
            if (mBeginCalled) {
                // Check that a transaction still exists
                try {
                    // Confirms that the thread still carries the transaction begin left there
                    // before anything is finished.
                    Transaction current = mTransactionManager.getTransaction();
                    if (!equalTransactions(current, mTransaction)) {
                        // The body committed, rolled back or suspended it. This only sets a flag,
                        // and the created-transaction handling below still runs.
                        if (current == null) {
                            // The transaction was ended by code inside the
                            // demarcation
                            ret |= STATUS_TRANSACTION_ENDED_IN_CODE;
                        } // end if
                        else {
                            // A different transaction replaced the expected one. The thread's
                            // current transaction is rolled back and end fails, but the finally
                            // below still resumes any suspended transaction.
                            if (mTransaction != null) {
                                if (isLoggingDebug()) {
                                    logDebug("Transaction has been replaced ( "
                                            + current + " != " + mTransaction
                                            + "), rolling back and throwing an error for demarcation "
                                            + this + " in thread "
                                            + Thread.currentThread());
                                } // end if
                                if (getDebugTracesForRollbacks()) {
                                    logDebug(
                                            "Tracetrace for transaction has been replaced ( "
                                                    + current + " != "
                                                    + mTransaction
                                                    + "), rolling back and throwing an error for demarcation "
                                                    + this + " in thread "
                                                    + Thread.currentThread(),
                                            new Throwable());
                                } // end if
                                mTransactionManager.rollback();
                                throw new TransactionDemarcationException(
                                        MessageFormat
                                                .format(
                                                        Constants.TRANSACTION_DEMARCATION_TRANSACTION_REPLACED,
                                                        "" + mTransaction,
                                                        "" + current));
                            } // end if
                            // The body was meant to run without a transaction but began one. It is
                            // rolled back only while still active or marked rollback-only; one
                            // already completing is left alone.
                            int status = current.getStatus();
                            if (status == Status.STATUS_ACTIVE
                                    || status == Status.STATUS_MARKED_ROLLBACK) {
                                if (isLoggingDebug()) {
                                    logDebug(
                                            "rolling back transaction because missing transaction for demarcation "
                                                    + this
                                                    + " in thread "
                                                    + Thread.currentThread());
                                } // end if
                                if (getDebugTracesForRollbacks()) {
                                    logDebug(
                                            "Stacktrace for rolling back transaction because missing transaction for demarcation "
                                                    + this + " in thread "
                                                    + Thread.currentThread(),
                                            new Throwable());
                                } // end if
                                mTransactionManager.rollback();
                                throw new TransactionDemarcationException(
                                        MessageFormat
                                                .format(
                                                        Constants.TRANSACTION_DEMARCATION_TRANSACTION_BEGUN,
                                                        "" + current));
                            } // end if
                        } // end else
                    } // end if
                } // end try
                finally {
                    // Runs even if the checks above threw, so a created transaction is always
                    // finished and a suspended one always resumed.
                    try {
                        if (mCreatedTransaction != null) {
                            ret |= STATUS_TRANSACTION_CREATED;
                            Transaction current = mTransactionManager
                                    .getTransaction();
                            int status = mCreatedTransaction.getStatus();
                            // The created transaction is no longer current, so it is finished
                            // through its own handle. The manager would act on whatever is on the
                            // thread.
                            if (!equalTransactions(current, mCreatedTransaction)) {
                                if (status == Status.STATUS_MARKED_ROLLBACK
                                        || pRollback) {
                                    if (isLoggingDebug()) {
                                        logDebug(
                                                "Rolling back our non-current created transaction ( "
                                                        + mCreatedTransaction
                                                        + ") for demarcation "
                                                        + this
                                                        + " in thread "
                                                        + Thread
                                                                .currentThread());
                                    } // end if
                                    if (getDebugTracesForRollbacks()) {
                                        logDebug(
                                                "Stacktrace for rolling back our non-current created transaction ( "
                                                        + mCreatedTransaction
                                                        + ") for demarcation "
                                                        + this
                                                        + " in thread "
                                                        + Thread
                                                                .currentThread(),
                                                new Throwable());
                                    } // end if
                                    mCreatedTransaction.rollback();
                                } // end if
                                else if (status == Status.STATUS_ACTIVE) {
                                    if (isLoggingDebug()) {
                                        logDebug(
                                                "Commiting our already commited transaction ( "
                                                        + mCreatedTransaction
                                                        + ") for demarcation "
                                                        + this
                                                        + " in thread "
                                                        + Thread
                                                                .currentThread());
                                    } // end if
                                    mCreatedTransaction.commit();
                                    ret |= STATUS_CREATED_TRANSACTION_COMMITTED;
                                } // end if
                            } // end if
                            else {
                                // Here the manager is used because the created transaction is the
                                // thread's current one.
                                if (TransactionUtil.isRollbackStatus(status)
                                        || pRollback) {
                                    if (isLoggingDebug()) {
                                        logDebug(
                                                "Rolling back current created transaction ( "
                                                        + current
                                                        + ") in finally for demarcation "
                                                        + this
                                                        + " in thread "
                                                        + Thread
                                                                .currentThread());
                                    } // end if
                                    if (getDebugTracesForRollbacks()) {
                                        logDebug(
                                                "Stacktrace for rolling back current created transaction ( "
                                                        + current
                                                        + ") in finally for demarcation "
                                                        + this
                                                        + " in thread "
                                                        + Thread
                                                                .currentThread(),
                                                new Throwable());
                                    } // end if
                                    mTransactionManager.rollback();
                                } // end if
                                else if (mCreatedTransaction.getStatus() == Status.STATUS_ACTIVE) {
                                    if (isLoggingDebug()) {
                                        logDebug("Committing current transaction ( "
                                                + current
                                                + ") in finally for demarcation "
                                                + this
                                                + " in thread "
                                                + Thread.currentThread());
                                    } // end if
                                    mTransactionManager.commit();
                                    ret |= STATUS_CREATED_TRANSACTION_COMMITTED;
                                } // end else if
                            } // end else
                        } // end if
                        else {
                            // A joined transaction is never committed here. pRollback only marks
                            // it rollback-only and leaves the outcome to its owner. After a
                            // NOT_SUPPORTED suspend, current is null and nothing is marked.
                            Transaction current = mTransactionManager
                                    .getTransaction();
                            if (current != null && pRollback) {
                                if (isLoggingDebug()) {
                                    logDebug(
                                            "Setting already existing current transaction ( "
                                                    + current
                                                    + ") to rollback only as requested in finally for demarcation "
                                                    + this + " in thread "
                                                    + Thread.currentThread());
                                } // end if
                                if (getDebugTracesForRollbacks()) {
                                    logDebug(
                                            "Stacktrace for setting already existing current transaction ( "
                                                    + current
                                                    + ") to rollback only as requested in finally for demarcation "
                                                    + this + " in thread "
                                                    + Thread.currentThread(),
                                            new Throwable());
                                } // end if
                                current.setRollbackOnly();
                            } // end if
                        } // end else
                    } // end try
                    catch (RollbackException exc) {
                        // ignore it, if we rolled back it is ok, if it was
                        // already rolled
                        // back we dont care, we were rolling back anyhow.
                    }
                    finally {
                        // Resume comes last, after the created transaction is finished, so the
                        // caller's transaction goes back onto a thread with no leftover
                        // transaction.
                        if (mSuspendedTransaction != null) {
                            if (isLoggingDebug()) {
                                logDebug("Resuming suspended transaction ( "
                                        + mSuspendedTransaction
                                        + ") demarcation " + this
                                        + " in thread " + Thread.currentThread());
                            } // end if
                            mTransactionManager.resume(mSuspendedTransaction);
                            ret |= STATUS_SUSPENDED_TRANSACTION_RESUMED;
                        } // end if
                    } // end finally
                } // end finally
            } // end
        } // end try
        catch (Throwable exc) {
            if (exc instanceof ThreadDeath) {
                throw (ThreadDeath) exc;
            }

            // Wraps every failure, including the replaced and begun exceptions thrown above. The
            // clear below still runs.
            throw new TransactionDemarcationException(
                    MessageFormat
                            .format(
                                    Constants.EXCEPTION_IN_TRANSACTION_DEMARCATION_END,
                                    new Object[] {}), exc);
        } // end catch
        finally {
            // Runs after success or failure so the same object can begin again.
            clear();
        } // end finally
        // The bits combine. For example, REQUIRES_NEW over an existing transaction that commits
        // returns 1|2|4 = 7. Joining under REQUIRED returns 0.
        return ret;
    } // end end

    /**
     * Terminate transaction with a commit and resume suspended transaction (if
     * any). This method should be called from the finally block of a try
     * finally statement.
     * 
     * @return A bitwise or'ed integer flag indicating status of this
     *         transaction demarcation. Use the STATUS_ constants to
     *         interpret this flag.
     * @throws TransactionDemarcationException
     *             If end fails.
     */
    public int end() throws TransactionDemarcationException {
        return end(false);
    } // end end

    /**
     * undo any thing done in begin if begin fails.
     * 
     * @throws TransactionDemarcationException
     */
    void undoBegin() throws TransactionDemarcationException {
        try {
            try {
                // Rollback must precede resume: manager.rollback acts on the thread's current
                // transaction, which must still be the created one.
                if (mCreatedTransaction != null) {
                    if (isLoggingDebug()) {
                        logDebug("rolling back transaction in undoBegin for demarcation "
                                + this
                                + " in thread "
                                + Thread.currentThread());
                    } // end if
                    if (getDebugTracesForRollbacks()) {
                        logDebug(
                                "Stacktrace for rolling back transaction in undoBegin for demarcation "
                                        + this
                                        + " in thread "
                                        + Thread.currentThread(),
                                new Throwable());
                    } // end if
                    mTransactionManager.rollback();
                } // end if
            } // end try
            finally {
                if (mSuspendedTransaction != null) {
                    if (isLoggingDebug()) {
                        logDebug("Resuming suspended transaction ( "
                                + mSuspendedTransaction + ") demarcation "
                                + this + " in thread " + Thread.currentThread());
                    } // end if
                    mTransactionManager.resume(mSuspendedTransaction);
                } // end if
            } // end finally
        } // end try
        catch (Throwable exc) {
            if (exc instanceof ThreadDeath) {
                throw (ThreadDeath) exc;
            }
            throw new TransactionDemarcationException(
                    MessageFormat
                            .format(
                                    Constants.EXCEPTION_IN_TRANSACTION_DEMARCATION_BEGIN,
                                    new Object[] {}), exc);
        } // end catch
        finally {
            // Leaves no half-begun state behind, apart from the transaction reference when
            // clearTransactionOnEnd is false.
            clear();
        } // end finally
    } // end undoBegin

    /**
     * Return true of the 2 transaction parameters are equal. This works even if
     * only one of the transactions supports equals or if they are different
     * types of objects.
     * 
     * @param pTransaction1
     *            The first transaction.
     * @param pTransaction2
     *            The second transaction.
     * @return pTransaction1 == null ? pTransaction2 == null : pTransaction2 !=
     *         null && (pTransaction1.equals(pTransaction2) ||
     *         pTransaction2.equals(pTransaction1));
     */
    public final static boolean equalTransactions(Transaction pTransaction1,
            Transaction pTransaction2) {
        // Two nulls are equal. Otherwise equals is tried in both directions, so a match holds if
        // either object's equals accepts the other.
        if (pTransaction1 == null)
            return pTransaction2 == null;
        if (pTransaction2 == null)
            return false;
        if (pTransaction1.equals(pTransaction2))
            return true;
        return pTransaction2.equals(pTransaction1);
    } // end equalTransactions

    /**
     * Returns whether this demarcation created a transaction.
     */
    public boolean isTransactionCreated() {
        // Becomes false after end.
        return mCreatedTransaction != null;
    }

    // --------------------------------------------------
    //  Helper Methods
    // --------------------------------------------------

    /**
     * Returns whether method logging is turned on.
     * 
     * @return true if logging is turned on, else returns false
     */
    boolean isLoggingDebug() {
        // mLogging is null when getInstance found no component, and then all these helpers log
        // nothing.
        if (null == mLogging)
            return false;
        return mLogging.isLoggingDebug();
    }

    // --------------------------------------------------

    /**
     * Logs a debug message.
     * 
     * @param pMessage
     *            message to be logged
     */
    void logDebug(String pMessage) {
        if (null != mLogging)
            mLogging.logDebug(pMessage);
    } // end logDebug

    // --------------------------------------------------

    /**
     * Logs a debug message along with the given throwable.
     * 
     * @param pMessage
     *            message to be logged
     * @param pThrowable
     *            throwable to be logged
     */
    void logDebug(String pMessage, Throwable pThrowable) {
        if (null != mLogging)
            mLogging.logDebug(pMessage, pThrowable);
    } // end logDebug

    /**
     * Get the DebugTracesForRollbacks property from the demarcation logging
     * component.
     * 
     * @return The DebugTracesForRollbacks property, or false if there is no
     *         logging component.
     */
    boolean getDebugTracesForRollbacks() {
        if (null == mLogging)
            return false;
        return mLogging.getDebugTracesForRollbacks();
    } // end getDebugTracesForRollbacks()

    /**
     * Override this method to select the default transaction attribute to be
     * used for this demarcation. The default is Required.
     * 
     * @return The default transaction attribute to be used for this
     *         demarcation.
     * 
     */
    public int getDefaultTransactionAttribute() {
        // begin(TransactionManager) takes its attribute from here.
        return REQUIRED;
    } // end getDefaultTransactionAttribute
} // end TransactionDemarcation
