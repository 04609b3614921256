package atg.dms.forward;

import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * Message Sinks and sources are building blocks.  This service
 * is a base class that does most of the dirty work for you in
 * order to make the development of new services easier.
 *
 * This is a default implementation of a
 * message source and message sink
 *
 */
public abstract class SourceSinkTemplate extends GenericService
    implements MessageSource, MessageSink {


    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dms/forward/SourceSinkTemplate.java#2 $$Change: 1180345 $";

    /////////////////////////////////////////////////////////////////////////////////////
    //                          Member Variables                                       //
    /////////////////////////////////////////////////////////////////////////////////////


    /** The message source context used to create and send messages */
    MessageSourceContext mMessageSourceContext;
    @Override
    public void setMessageSourceContext (MessageSourceContext pMessageSourceContext) {
        mMessageSourceContext = pMessageSourceContext;
    }
    public MessageSourceContext getMessageSourceContext () {
        return mMessageSourceContext;
    }

    /**
     * This initializer runs during construction, before any subclass fields are set. An override
     * of getDefaultMessageSourceName therefore must not depend on subclass instance state;
     * MessageForwardFilter returns a constant.
     */
    private String mMessageSourceName = getDefaultMessageSourceName();
    public void setMessageSourceName(String pMessageSourceName) {
          mMessageSourceName = pMessageSourceName;
    }
    public String getMessageSourceName() {
          return mMessageSourceName;
    }


    /** A boolean flag may be set to true (typically by the port driver) to indicate to the service, once initialized, that it is fine to allow
     *  messages to be sent over the port.
     */
    boolean mAllowMessageSending;
    public void setAllowMessageSending(boolean pAllowMessageSending){
          mAllowMessageSending = pAllowMessageSending;
    }
    public boolean isAllowMessageSending(){
          return mAllowMessageSending;
    }


    /** The number of milliseconds to wait before sending a message if
     *  message sending has not yet been allowed.
     */
    private int mDelayOnSendRetry = 30000;
    /**
     * Default 30000 ms, i.e. 30 seconds. When sending is not yet allowed, sendObjectMessage sleeps
     * this long on the calling thread, at most once per call.
     */
    public void setDelayOnSendRetry(int pDelayOnSendRetry){
        mDelayOnSendRetry = pDelayOnSendRetry;
    }
    public int getDelayOnSendRetry(){
          return mDelayOnSendRetry;
    }


    /**
     * This is set in milliseconds.  If positive, outgoing messages get a
     * delivery date of the current time plus this delay.
     */
    private long mLimboDeliveryDelay;
    /**
     * Zero or negative means no delivery date is set on outgoing messages.
     */
    public void setLimboDeliveryDelay (long pLimboDeliveryDelay) { mLimboDeliveryDelay = pLimboDeliveryDelay; }
    public long getLimboDeliveryDelay () { return mLimboDeliveryDelay; }


    /**
     * The TM to use
     */
    TransactionManager mTransactionManager;

    /////////////////////////////////////////////////////////////////////////////////////
    //                       MesageSource Implementation                               //
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Method to call from the port to message source that indicates
     * it is ok to start sending messages.
     */
    @Override
    public void startMessageSource() {
        if (isLoggingDebug())
            logDebug("You can now start sending messages");

        // Called by the port when it is ready. Until then, sendObjectMessage waits once and then
        // rolls back without sending.
        mAllowMessageSending = true;
    }

    /**
     * This method is called by a driver as needed to indicate that its a good thing to
     * stop sending out messages.
     */
    @Override
    public void stopMessageSource() {
        mAllowMessageSending = false;
    }


    /**
     * Set the transaction manager to use - all transactions are done off of this.
     */
    public void setTransactionManager(TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }
    public TransactionManager getTransactionManager () {
        return mTransactionManager;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //                       MesageSink Implementation                                 //
    /////////////////////////////////////////////////////////////////////////////////////


    /**
     * This method receives a JMS message from a JMS Port and processes it.
     *
     * @param pPortName The port upon which the JMS message was delivered
     * @param pMessage The JMS message to process
     * @exception javax.jms.JMSException should there be any problems
     * encountered in reading or processing the JMS message
     */
    @Override
    public abstract void receiveMessage(String pPortName, Message pMessage) throws JMSException;

    /**
     * This method sends out a message on a port.  Before the method
     * actually has the ability to send the message it will be sure
     * to start a transaction.
     *
     * @param pObjectMessage -- object to send
     * @param pType -- a string that indicates the type of the message
     * @param pPortName -- the name of the port on which the message
     * will be sent.
     *
     * @exception javax.jms.JMSException
     */
    public void sendObjectMessage(Serializable pObjectMessage, String pType, String pPortName) throws JMSException {
        // The wait happens before the transaction begins, so no transaction is held open while
        // sleeping. An interrupted sleep goes straight on to the recheck below.
        TransactionDemarcation td = new TransactionDemarcation ();

        // should we sleep
        if (!isAllowMessageSending()) {
            // Message sending has not been allowed yet, so wait once before trying.
            // We should only actually get inside of this if during the startup.

            if (isLoggingDebug())
                logDebug("Wait for " + getDelayOnSendRetry() + " milliseconds to send the message.");

            try {
                Thread.sleep(getDelayOnSendRetry());
            } catch (InterruptedException ie) {
                if (isLoggingDebug()) {
                    logDebug(ie);
                }
            }
        }

        // *** start the transaction
        try {
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            // Checked again after the wait. If sending is still not allowed, the message is not
            // sent and the transaction is marked rollback-only.
            if (isAllowMessageSending()) {
                if (isLoggingDebug())
                    logDebug("About to send an " + pType + " message");

                ObjectMessage om;
                // create an object message to send the data
                om = getMessageSourceContext().createObjectMessage(pPortName);
                om.setObject (pObjectMessage);

                om.setJMSType (pType);

                long limboDelay = getLimboDeliveryDelay();

                if (limboDelay > 0) {
                    // An absolute time in epoch milliseconds: a delay of 60000 at time T gives T +
                    // 60000, one minute later.
                    long deliveryDate = limboDelay + System.currentTimeMillis();

                    om.setObjectProperty("ATG_JMS_DELIVERY_DATE", new Long(deliveryDate));
                }
                
                // Called after the payload, JMS type and delivery date are set, so an override can
                // inspect or change them. A JMSException it throws skips the send and reaches the
                // caller.
                beforeSendMessage (pPortName, pType, om);
                
                // send the object message
                getMessageSourceContext().sendMessage(pPortName, om);
           }
            else {
                if (isLoggingError()) {
                    if (pObjectMessage != null)
                        logError  ("Couldn't send " + pType + " message because I wasn't told I could send messages yet");
                    else
                        logError  ("Couldn't send a message because I wasn't told I could send messages yet");
                    logError  ("Rollback the transaction.");
                }

                getTransactionManager().getTransaction().setRollbackOnly();
            }
        } catch (SystemException s) {
            // SystemException and TransactionDemarcationException are only logged. A JMSException
            // from creating or sending the message propagates to the caller after td.end() runs.
            if (isLoggingError())
                logError(s);

        } catch (TransactionDemarcationException e) {
            if (isLoggingError())
                logError(e);
        } finally {
            try {
                // Runs on every path, so td.end() is called whether the message was sent or
                // rollback-only was set.
                td.end();
            } catch (TransactionDemarcationException e) {
                if (isLoggingError())
                    logError(e);
            }
        }
        // **** end transaction
    }
    
    protected void beforeSendMessage (String pPortName, String pMessageType, ObjectMessage pObjectMessage) throws JMSException {
        // by default do nothing
    }

    /**
     * Some message sources need a name that is derivable from the service itself.
     * @return -- either null for sources that always need a value set externally,
     * or an empty string, or a String which reflects the absolute name
     * of the service
     */
    protected String getDefaultMessageSourceName() { return null; }

 }
