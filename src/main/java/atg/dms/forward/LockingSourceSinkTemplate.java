package atg.dms.forward;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.LockReleaser;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.SystemException;

/**
 * Provides an abstract service level class whose message sink portion locks
 * around a lock key.
 * <p>
 * The lock key is obtained from the message through getKeyForMessage, a write
 * lock is taken on it, and then handleMessage(String pPortName, ObjectMessage pMessage)
 * is called in order to deal with the message in an isolated fashion.
 */

public abstract class LockingSourceSinkTemplate extends SourceSinkTemplate {

    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dms/forward/LockingSourceSinkTemplate.java#2 $$Change: 1180345 $";


    /////////////////////////////////////////////////////////////////////////////////////
    //                          Member Variables                                       //
    /////////////////////////////////////////////////////////////////////////////////////

    /** Locks */
    ClientLockManager mClientLockManager;
    public void setClientLockManager (ClientLockManager pClientLockManager) {
        mClientLockManager = pClientLockManager;
    }
    public ClientLockManager getClientLockManager () {
        return mClientLockManager;
    }


    /**
     * Require that we ensure a lock on a key
     * before  we can do anything.
     */
    private boolean mRequireLockKey = true;
    /**
     * When false, a message whose key is null is handled without any lock instead of being
     * dropped.
     */
    public void setRequireLockKey(boolean pRequireLockKey) {
             mRequireLockKey = pRequireLockKey;
    }
    public boolean isRequireLockKey(){
             return mRequireLockKey;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //                       MesageSink Implementation                                 //
    /////////////////////////////////////////////////////////////////////////////////////


    /**
     * This method receives a JMS message from a JMS Port and processes it.
     * We always expect an object message.  The main goal of this method
     * is to start the transaction, get the object message contained within
     * the JMS message, get the lock key out of the message and lock on it.
     *
     * @param pPortName The port upon which the JMS message was delivered
     * @param pMessage The JMS message to process
     * @exception javax.jms.JMSException should there be any problems
     * encountered in reading or processing the JMS message
     */
    @Override
    public void receiveMessage (String pPortName, Message pMessage) throws JMSException {

        // Order matters: the transaction is begun before the lock is taken so the lock can be tied
        // to it. Every path, including the early returns, ends the transaction and then the
        // performance operation in the finally blocks.
        if (isLoggingDebug())
            logDebug("Fulfillment message received on: " + pPortName  + ": begin handling of message");

        Serializable threadKey = null;

        String strNucleusName = getAbsoluteName();
        try  {
            PerformanceMonitor.startOperation(strNucleusName, pMessage.getJMSType());

            TransactionDemarcation td = new TransactionDemarcation ();

            try {
                td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

                ObjectMessage oMessage = null;

                try {
                    // A non-ObjectMessage fails this cast, and a payload that is not a
                    // ForwardMessage fails the next one. Both end in the ClassCastException
                    // handler, which logs and drops the message.
                    oMessage = (ObjectMessage) pMessage;

                    if (oMessage == null)  {
                        if (isLoggingError()) {
                            logError ("Message is null.");
                        }
                        return;
                    }
                    ForwardMessage cMessage = (ForwardMessage) oMessage.getObject ();

                    if (cMessage == null) {
                        if (isLoggingError()) {
                            logError ("Forwafd message is null");
                        }
                        return;
                    }

                    // What is the lock key for the message
                    threadKey = getKeyForMessage(oMessage);

                    // With a key required, a null key drops the message after logging, and nothing
                    // is handled.
                    if ( (threadKey == null) && ( isRequireLockKey() ) ) {
                        if (isLoggingError()) {
                            logError ("No locking key returned for message " + oMessage);
                        }
                        return;
                    }

                    if (isLoggingDebug())
                        logDebug("Fulfillment message id " + oMessage.getJMSMessageID() + " applies to order id " + threadKey);

                    if (threadKey != null) {
                        getClientLockManager().acquireWriteLock(threadKey);

                        // now add the lock to the auto locks (so that when the transaction ends we clean up
                        LockReleaser lr = new LockReleaser (getClientLockManager(), getTransactionManager().getTransaction());
                        // Registered against the current transaction so the write lock is released
                        // when td.end() completes it below. No explicit release is needed on the
                        // normal path.
                        lr.addWriteLock(threadKey, Thread.currentThread());
                    }

                    // Runs inside the transaction and, when a key was found, while the write lock
                    // is held. A false result goes to handleNewMessageType, which by default only
                    // logs.
                    boolean handled = handleMessage(pPortName, oMessage);

                    if (!handled)
                        handleNewMessageType(pPortName, oMessage);

                    if (isLoggingDebug())
                        logDebug("Finished handling message of type: " + pMessage.getJMSType());
                }
                catch (DeadlockException de) {
                    if (isLoggingError())
                        logError(de);

                    // Rollback-only makes td.end() in the finally roll back whatever handling did
                    // before the deadlock, instead of committing it.
                    try {
                        // For Deadlocks we mark the transaction rollback only
                        getTransactionManager().getTransaction().setRollbackOnly();
                    } catch (SystemException se) {
                        if (isLoggingError())
                            logError(se);

                    }

                    return;
                }
                catch (LockManagerException lme) {
                    // This path releases the lock explicitly and does not mark the transaction
                    // rollback-only, so td.end() still completes it normally. A failed release is
                    // only logged.
                    if (threadKey != null) {
                        try {
                            getClientLockManager().releaseWriteLock(threadKey);
                        } catch (LockManagerException le) {
                            if (isLoggingError())
                                logError(le);
                        }
                    }
                    if (isLoggingError())
                        logError(lme);

                    return;
                }

                catch (ClassCastException e) {
                    if (isLoggingError())
                        logError ("Wrong message type", e);

                    return;
                }
                catch (SystemException se) {
                    if (isLoggingError())
                        logError(se);
                }
            }
            catch (TransactionDemarcationException t) {
                if (isLoggingError())
                    logError(t);
            }
            catch (RuntimeException r) {
                // Runtime failures from handling are logged and not rethrown. The caller sees the
                // message as received, and the transaction is ended without being marked
                // rollback-only.
                if (isLoggingError())
                    logError(r);
            }
            finally {
                // be sure in any case..  to release the transaction
                try {
                    td.end();
                } catch (TransactionDemarcationException tde) {
                    if (isLoggingError())
                        logError(tde);
                }

            }
        }
        finally {
            // be sure in any case.. to end the operation in the the performance monitor
            try {
                // Runs after the transaction has ended, on every path. It passes the same name and
                // type given to startOperation so the monitor's operation stack stays matched.
                PerformanceMonitor.endOperation(strNucleusName, pMessage.getJMSType());
            } catch (PerfStackMismatchException pme) {
                if (isLoggingError())
                    logError(pme);
            }
         }
    }

    /**
     * Returns the serializable instance object for use as the key through
     * the lockmanager
     *
     * @param pMessage -- message to extract the key out of
     * 
     * @return Unique identifier for the given message
     */
    public abstract Serializable getKeyForMessage(ObjectMessage pMessage) throws JMSException;


    /**
     * This method is the core-processing method, called after the lock
     * has been acquired.
     *
     * @param pPortName -- name of the port that the message was received from
     * @param pMessage  -- a JMS Message of Type ObjectMessage
     *
     * @exception javax.jms.JMSException
     * @return -- a boolean that indicates whether the message has been
     *            handled or not
     */
    protected abstract boolean handleMessage(String pPortName, ObjectMessage pMessage)  throws JMSException;

    /**
     * This method handles a message that was not handled by handleMessage.
     * By default it logs a warning.
     *
     * @param pPortName -- name of the port that the message was received from
     * @param pMessage  -- a JMS Message of Type ObjectMessage
     *
     * @exception javax.jms.JMSException -- if anything bad happens to the
     *             message
     */
    public void handleNewMessageType(String pPortName, ObjectMessage pMessage)  throws JMSException {
        if (isLoggingWarning())
            logWarning("Unhandled message type: " + pMessage.getJMSType ());
    }
}
