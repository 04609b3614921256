package atg.dtm;

import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------

/**
 *
 * A transaction manager wrapper for static transaction managers.
**/

public class StaticTransactionManagerWrapper extends TransactionManagerWrapper {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dtm/StaticTransactionManagerWrapper.java#3 $$Change: 1174377 $";

    //-------------------------------------
    /**
     * Returns the underlying transaction manager.
     *
     * @return The transaction manager that backs this
     * transaction manager wrapper.
     *
     */
    @Override
    public TransactionManager getTransactionManager() {
        // Every instance returns the one class-wide manager, so a call to
        // setStaticTransactionManager changes it for all wrappers at once. It is null until that
        // setter has been called.
        return sTransactionManager;
    }

    /*
     *  Get the static transaction manager to use.
     */
    public static TransactionManager getStaticTransactionManager() {
        return sTransactionManager;
    }

    /*
     *  Set the static transaction manager to use.
     */
    public static void setStaticTransactionManager(TransactionManager pTransactionManager) {
        // Replaces the manager for every instance, including wrappers already handed out, from
        // their next call on.
        sTransactionManager = pTransactionManager;
    }

    // The static transaction manager
    static TransactionManager sTransactionManager = null;

    //-------------------------------------
    // property: UseManagerMethods

    boolean mUseManagerMethods = false;

    /**
     * Sets the UseManagerMethods flag.
     * @param pUseManagerMethods the new flag value
     **/
    public void setUseManagerMethods(boolean pUseManagerMethods) {
        mUseManagerMethods = pUseManagerMethods;
    }

    /**
     * Returns the UseManagerMethods flag.
     **/
    public boolean getUseManagerMethods() {
        return mUseManagerMethods;
    }

     //-------------------------------------
    /**
     * @return the transaction accosiated with this thread
     */
    @Override
    public Transaction getTransaction() throws SystemException
    {
       // Wrap the transaction in StaticTransactionWrapper
       Transaction trans = getTransactionManager().getTransaction();
       // No transaction on the thread gives null rather than an empty wrapper, so callers can keep
       // testing for null.
       if(trans == null)
           return null;
       // Each call builds a new wrapper around the same underlying transaction.
       return new StaticTransactionWrapper(this, trans);
    };

    /**
     * This method suspends the transaction for the calling thread.
     * An opaque transaction is returned for use with the resume method.
     * {@inheritDoc}
     */
    @Override
    public Transaction suspend() throws SystemException
    {
       // wrap the resulting transaction with StaticTransactionWrapper
        Transaction trans = getTransactionManager().suspend();
        // Only a real suspension is wrapped and counted in the suspend count. A null result is
        // passed through unchanged.
        if(trans != null) {
            trans = new StaticTransactionWrapper(this, trans);
            incrementTransactionSuspendCount();
            if(isLoggingDebug()) {
                logDebug("Suspended " + trans + " from thread " + Thread.currentThread());
            }
        }
        return trans;
    }
}
