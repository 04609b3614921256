package atg.service.webhook;

import atg.dms.forward.ForwardMessage;
import atg.dms.forward.SourceSinkTemplate;
import atg.nucleus.ServiceMap;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * This component implements a filter step that is used as part of the dispatching step of a forward subsystem, taking
 * messages and sending them through the WebHookMessageSender configured for their message type. <br/>
 * <br/>
 * When sending a message fails, the sender's error handling option decides whether to (a) attempt a resend after a
 * configurable amount of delay time, (b) save the failed message by means of the configured FailedMessagePersister, or
 * (c) roll back the current transaction.
 */
public class WebHookSendingFilter<M extends ForwardMessage> extends SourceSinkTemplate {
    /**
     * Class version string
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookSendingFilter.java#1 $";

    // -----------------------------------------
    // Constants
    // -----------------------------------------

    /**
     * Attribute that corresponds to the number of times a message has been processed.
     */
    static final String ATTR_RETRY_COUNTER = "atg.service.webhook.WebHookSendingFilter.retryCounter";

    /**
     * Attribute that corresponds to whether a message should be processed without any resend delay.
     */
    static final String ATTR_RETRY_NO_DELAY = "atg.service.webhook.WebHookSendingFilter.noDelay";

    // -----------------------------------------

    // Property: messageTypeToMessageSender
    // ----------------------------------------
    private ServiceMap<WebHookMessageSender> mMessageTypeToMessageSender;

    // ----------------------------------------
    // Property: webHookManager
    // ----------------------------------------
    private WebHookManager mWebHookManager;

    // ----------------------------------------
    // Property: resendPort
    // ----------------------------------------
    private String mResendPort;

    // ----------------------------------------
    // Property: failedMessagePersister
    // ----------------------------------------
    private FailedMessagePersister mFailedMessagePersister;

    // ----------------------------------------
    // Property: messageIdGenerator
    // ----------------------------------------
    private IdGenerator mMessageIdGenerator;

    // ----------------------------------------
    // Property: messageIdSpaceName
    // ----------------------------------------
    private String mMessageIdSpaceName;

    /**
     * Sets the messageTypeToMessageSender property.
     * 
     * @param pMessageTypeToMessageSender
     *            the value to assign.
     */
    public void setMessageTypeToMessageSender(ServiceMap<WebHookMessageSender> pMessageTypeToMessageSender) {
        // Keys are JMS message types, matched exactly against getJMSType() of incoming messages.
        mMessageTypeToMessageSender = pMessageTypeToMessageSender;
    }

    /**
     * Returns the value of the messageTypeToMessageSender property.
     * 
     * @return The value of messageTypeToMessageSender.
     */
    public ServiceMap<WebHookMessageSender> getMessageTypeToMessageSender() {
        return mMessageTypeToMessageSender;
    }

    /**
     * Sets the webHookManager property.
     * 
     * @param pWebHookManager
     *            the value to assign.
     */
    public void setWebHookManager(WebHookManager pWebHookManager) {
        mWebHookManager = pWebHookManager;
    }

    /**
     * Returns the value of the webHookManager property.
     * 
     * @return The value of webHookManager.
     */
    public WebHookManager getWebHookManager() {
        return mWebHookManager;
    }

    /**
     * Sets the resendPort property.
     * 
     * @param pResendPort
     *            the value to assign.
     */
    public void setResendPort(String pResendPort) {
        // Must be set whenever a sender is configured. beforeSendMessage calls equals on this
        // value for every message that has a sender.
        mResendPort = pResendPort;
    }

    /**
     * Returns the value of the resendPort property.
     * 
     * @return The value of resendPort.
     */
    public String getResendPort() {
        return mResendPort;
    }

    /**
     * Sets the failedMessagePersister property.
     * 
     * @param pFailedMessagePersister
     *            the value to assign.
     */
    public void setFailedMessagePersister(FailedMessagePersister pFailedMessagePersister) {
        mFailedMessagePersister = pFailedMessagePersister;
    }

    /**
     * Returns the value of the failedMessagePersister property.
     * 
     * @return The value of failedMessagePersister.
     */
    public FailedMessagePersister getFailedMessagePersister() {
        return mFailedMessagePersister;
    }

    /**
     * Sets the messageIdGenerator property.
     * 
     * @param pMessageIdGenerator
     *            the value to assign.
     */
    public void setMessageIdGenerator(IdGenerator pMessageIdGenerator) {
        mMessageIdGenerator = pMessageIdGenerator;
    }

    /**
     * Returns the value of the messageIdGenerator property.
     * 
     * @return The value of messageIdGenerator.
     */
    public IdGenerator getMessageIdGenerator() {
        return mMessageIdGenerator;
    }

    /**
     * Sets the messageIdSpaceName property.
     * 
     * @param pMessageIdSpaceName
     *            the value to assign.
     */
    public void setMessageIdSpaceName(String pMessageIdSpaceName) {
        mMessageIdSpaceName = pMessageIdSpaceName;
    }

    /**
     * Returns the value of the messageIdSpaceName property.
     * 
     * @return The value of messageIdSpaceName.
     */
    public String getMessageIdSpaceName() {
        return mMessageIdSpaceName;
    }

    /**
     * Returns the WebHookMessageSender that will be used for sending messages in the specified message type.
     * 
     * @param pMessageType
     *            Name of the message type to which the message belongs. If this message type is not configured, null will
     *            be returned by this method and the results will be ignored.
     * @return The interface with which to send the values contained in the message.
     */
    public WebHookMessageSender getSenderForMessageType(String pMessageType) {
        // A missing map and an unknown type both yield null. receiveMessage then logs a warning
        // and drops the message.
        Map<String, WebHookMessageSender> msgTypeToSender = getMessageTypeToMessageSender();
        WebHookMessageSender sender = (msgTypeToSender != null) ? msgTypeToSender.get(pMessageType) : null;
        return sender;
    }

    /**
     * Returns the message types that have been configured in the sending filter, to determine which destination that
     * messages are sent to.
     * 
     * @return message types that have been configured.
     */
    public Set<String> getMessageTypes() {
        // With no map, a new empty set is returned on each call. Otherwise the map's own key view
        // is returned.
        Map<String, WebHookMessageSender> msgTypeToSender = getMessageTypeToMessageSender();

        if (msgTypeToSender == null) {
            return new HashSet<String>();
        }
        return msgTypeToSender.keySet();
    }

    // -----------------------------------------
    // Override APIs
    // -----------------------------------------

    /**
     * Overridden so we can accept previously failed messages that may have been directed back to this component for
     * resend.
     * 
     * @param pPortName
     *            Port from which the message was received.
     * @param pMessage
     *            ATG Messaging JMS message.
     * 
     */
    @Override
    public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
        try {
            vlogDebug("Received message in WebHookSendingFilter on: {0}", pPortName);
            // Every message on this port must be an ObjectMessage. Any other kind throws
            // ClassCastException, which the outer catch logs and rethrows.
            ObjectMessage oMessage = (ObjectMessage) pMessage;
            String messageType = oMessage.getJMSType();
            WebHookMessageSender sender;
            // A message without a JMS type is dropped after the warning. It is neither retried nor
            // saved, because error handling is never reached.
            if (messageType == null) {
                sender = null;
                vlogWarning("Null message type for message {0}", oMessage);
            } else {
                sender = getSenderForMessageType(messageType);
            }
            // Messages whose type has no sender are dropped the same way, with no failure
            // recorded.
            if (sender == null) {
                vlogWarning("No sender found for message type {0}, ignoring.", messageType);
            } else {
                Exception exception = null;
                M fMessage = null;
                try {
                    vlogDebug("Invoking sendMessage on {0} to send message of type {1}.", sender, messageType);
                    // M erases to ForwardMessage. A payload of another class throws
                    // ClassCastException here, which the RuntimeException branch routes into error
                    // handling.
                    fMessage = (M) oMessage.getObject();
                    // A false result means the sender chose to skip the message. That is not an
                    // error, so no error handling runs.
                    boolean bResult = sender.sendMessage(getWebHookManager(), fMessage);
                    if (bResult) {
                        vlogDebug("Successfully sent message of type {0} via {1}",
                                messageType, sender);
                    } else {
                        vlogDebug("Did not send message of type {0} via {1}, discarding.",
                                messageType, sender);
                    }
                } catch (JMSException e) {
                    // Every exception is captured for the same handling. JMSException and
                    // RuntimeException keep their type so that ROLLBACK can rethrow them
                    // unchanged.
                    exception = e;
                } catch (RuntimeException e) {
                    exception = e;
                } catch (Exception e) {
                    exception = e;
                }

                // Under FAIL and RESEND, a handled exception is not rethrown, so receiveMessage
                // returns normally. Only failures of the handling itself, or ROLLBACK with a JMS
                // or runtime exception, propagate.
                if (exception != null) {
                    try {
                        handleMessageSendingException(exception, pPortName, messageType,
                                oMessage, sender);
                    } catch (WebHookException e) {
                        // receiveMessage may only throw JMSException. The WebHookException is
                        // attached as both the linked exception and the cause so either lookup
                        // finds it.
                        JMSException je = new JMSException(e.getMessage());
                        je.setLinkedException(e);
                        je.initCause(e);
                        throw je;
                    }
                }
            }
        } catch (JMSException e) {
            // The outer catches only log and rethrow. Errors from casts, lookups and error
            // handling reach the caller with their type unchanged.
            if (isLoggingError()) {
                logError(e);
            }
            throw e;
        } catch (RuntimeException e) {
            if (isLoggingError()) {
                logError(e);
            }
            throw e;
        }
    }

    // -----------------------------------------
    // Local Methods
    // -----------------------------------------

    /**
     * This implementation defers to the result of getFailedMessagePersister to do the work.
     * 
     * @param pPortName
     *            the name of the port the message originally came in on
     * @param pMessageType
     *            Name of the message type to which the message belongs
     * @param pLastErrorMessage
     *            The error message, if any, that describes why the message wasn't sent. May be null.
     * @param pObjectMessage
     *            The current message to save.
     * @return true if the message was saved, false if no operation was performed.
     * @throws JMSException
     * @throws WebHookException
     */
    protected boolean saveFailedMessage(String pPortName, String pMessageType,
            String pLastErrorMessage, ObjectMessage pObjectMessage) 
            throws JMSException,  WebHookException {
        vlogDebug("saveFailedMessage({0}, {1}, {2}", pPortName, pMessageType, pObjectMessage);
        FailedMessagePersister persister = getFailedMessagePersister();
        // Without a persister the message is lost after this warning. The callers in this class
        // ignore the false result.
        if (persister == null) {
            vlogWarning("No failedMessagePersister configured, message of type {0} from port {1} will be discarded.",
                    pMessageType, pPortName);
            return false;
        }
        persister.saveFailedMessage(pPortName, pMessageType, pLastErrorMessage, pObjectMessage);
        return true;
    }

    /**
     * Sends the message to the resend port if it may still be retried, otherwise saves it as a failed message.
     * 
     * @param pPortName
     *            the name of the port the message originally came in on
     * @param pMessageType
     *            Name of the message type to which the message belongs
     * @param pLastException
     *            The exception that was thrown when the message failed to process.
     * @param pObjectMessage
     *            The current message to resend.
     * @param pSender
     *            - The sender that is to send the message.
     * @throws JMSException
     * @throws WebHookException
     */
    protected void resendFailedMessage(String pPortName, String pMessageType,
            Exception pLastException, ObjectMessage pObjectMessage, WebHookMessageSender pSender) 
            throws JMSException,  WebHookException {
        vlogDebug("resendFailedMessage({0}, {1}, {2}", pPortName, pMessageType, pObjectMessage);
        M msgInner = (M) pObjectMessage.getObject();
        // The retry counter travels as an attribute of the forward message. Once it is exhausted,
        // the message is persisted with a truncated error text. Otherwise it goes to the resend
        // port, where beforeSendMessage adds the delay.
        if (!checkAndIncrementRetryCounter(pObjectMessage, pSender)) {
            saveFailedMessage(pPortName, pMessageType,
                    getLastErrorFromException(pLastException), pObjectMessage);
        } else {
            sendObjectMessage(msgInner, pMessageType, getResendPort());
        }
    }

    /**
     * If the destination is the port that is used for resending failed messages, or the sender applies the resend delay
     * to the first attempt, this API sets a delayed delivery date on the message, unless the message is marked to be sent
     * without delay.
     * 
     * @param pPortName
     *            - The name of the port the message will be sent to.
     * @param pMessageType
     *            - The type of object message being sent.
     * @param pObjectMessage
     *            - The object message being send.
     * @throws JMSException
     */
    @Override
    protected void beforeSendMessage(String pPortName, String pMessageType,
            ObjectMessage pObjectMessage) throws JMSException {
        String messageType = pObjectMessage.getJMSType();

        WebHookMessageSender sender;
        if (messageType == null) {
            sender = null;
            vlogWarning("Null message type for message {0}", pObjectMessage);
        } else {
            sender = getSenderForMessageType(messageType);
        }

        // The delay applies on the resend port, or on any port when the sender asks for it on the
        // first attempt. Messages with no sender are sent without a delivery date.
        if (sender != null
                && (getResendPort().equals(pPortName) || sender.isApplyResendDelayToFirstAttempt())) {
            long limboDelay = 0L;

            M msgInner = (M) pObjectMessage.getObject();
            // If we sent this to "limbo" then we add the delay so that it won't get processed
            // until a certain
            // period of time has elapsed.
            if (Boolean.TRUE.equals(msgInner.getAttribute(ATTR_RETRY_NO_DELAY))) {
                // The no-delay flag is one-shot. Clearing it here means a later resend of the same
                // message is delayed as usual. queueFailedMessageAsNew sets it.
                msgInner.setAttribute(ATTR_RETRY_NO_DELAY, null);
            } else {
                limboDelay = sender.getResendDelaySecondsForMessage(msgInner);
                if (limboDelay > 0) {
                    // The arithmetic is done in long, so large second values do not overflow. With
                    // a 30-second delay, the delivery date is the current time plus 30000 ms, in
                    // epoch milliseconds.
                    long deliveryDate = (limboDelay * 1000) + System.currentTimeMillis();
                    pObjectMessage.setObjectProperty("ATG_JMS_DELIVERY_DATE", new Long(deliveryDate));
                }
            }
            vlogDebug("Resending message of type {0} with delivery delay of {1} seconds.",
                    pMessageType, limboDelay);
        }
    }

    /**
     * This API is used to (re)queue a message to the outbound forwarding port as a new instance of a message.
     * Specifically, it marks the message to be sent without delay so it will be immediately available to be processed
     * and also clears the retry counter to allow for the maximum number of retry attempts.
     * 
     * @param pMessageType
     *            the type of the message to send.
     * @param pForwardMessage
     *            the message to send.
     * @throws JMSException
     *             if it occurs.
     */
    public void queueFailedMessageAsNew(String pMessageType, ForwardMessage pForwardMessage) 
            throws JMSException {
        // Clearing the counter restores the full retry budget. The resend port would normally add
        // a delay, so the no-delay flag makes the message available at once.
        pForwardMessage.setAttribute(ATTR_RETRY_COUNTER, null);
        pForwardMessage.setAttribute(ATTR_RETRY_NO_DELAY, Boolean.TRUE);
        sendObjectMessage(pForwardMessage, pMessageType, getResendPort());
    }

    /**
     * This method checks the retry counter for the forward message to determine whether it should attempt to be retried
     * or not. If the message should be retried, the retry attempt counter will be incremented.
     * 
     * @param pObjectMessage
     *            the message the is resending.
     * @param pSender
     *            The corresponding sender for this type of message
     * @return Whether the message was allowed to be retried or not.
     * @throws JMSException
     */
    public boolean checkAndIncrementRetryCounter(ObjectMessage pObjectMessage, WebHookMessageSender pSender) 
            throws JMSException {
        M messageInner = (M) pObjectMessage.getObject();
        // A missing attribute means the message has not been retried yet.
        Integer intRetryCount = (Integer) messageInner.getAttribute(ATTR_RETRY_COUNTER);
        if (intRetryCount == null) {
            intRetryCount = 0;
        }
        // With a maximum of 3, counters 0, 1 and 2 are allowed and become 1, 2 and 3. A counter of
        // 3 is refused. A maximum of 0 or less refuses every retry.
        if (pSender.getMaxNumberOfResendAttempts() <= intRetryCount) {
            vlogDebug("Maximum number of retry attempts exceeded.");
            return false;
        }
        messageInner.setAttribute(ATTR_RETRY_COUNTER, intRetryCount + 1);
        vlogDebug("Retry count of message set to " + (intRetryCount + 1));
        return true;
    }

    /**
     * Obtains the forward message object from the JMS object message wrapper and updates it with an ID and Source.
     * 
     * @param pObjectMessage
     *            message as sent by source.
     * @return an updated version of the forward message
     * @throws WebHookException
     * @throws JMSException
     */
    protected M getUpdatedMessage(ObjectMessage pObjectMessage) 
            throws WebHookException, JMSException {
        // The source and the id are always overwritten. The id becomes null when no generator is
        // set or generation fails.
        M message = (M) pObjectMessage.getObject();
        message.setSource(getMessageSourceName());

        // get next ID from id generator if one has been set
        message.setId(getNextMessageId());
        return message;
    }

    /**
     * Handles an exception thrown while sending a message, according to the error handling option of the sender.
     * 
     * @param pException
     *            - the exception that was thrown that necessitated the following handling.
     * @param pPortName
     *            the name of the port the message originally came in on
     * @param pMessageType
     *            - the type of message to handle.
     * @param pObjectMessage
     *            - the object message that was received.
     * @param pSender
     *            - the sender to handle the message.
     * @throws JMSException
     *             - rethrown after the current transaction has been marked for rollback.
     * @throws WebHookException
     *             - rethrown after the current transaction has been marked for rollback.
     */
    protected void handleMessageSendingException(Exception pException, String pPortName,
            String pMessageType, ObjectMessage pObjectMessage, WebHookMessageSender pSender) 
            throws JMSException,  WebHookException {
        WebHookMessageSender.ErrorHandlingOption errorHandling = pSender.getErrorHandlingOption();
        // A null option throws NullPointerException from this switch.
        switch (errorHandling) {
        case ROLLBACK:
            // The transaction is only marked rollback-only. Checked exceptions other than
            // JMSException, such as IOException or WebHookException, are just logged.
            // receiveMessage then returns normally inside a doomed transaction.
            rollbackCurrentTransaction();
            if (pException instanceof JMSException) {
                throw (JMSException) pException;
            } else if (pException instanceof RuntimeException) {
                throw (RuntimeException) pException;
            } else if (isLoggingError()) {
                this.logError(pException);
            }
            break;
        case FAIL:
            if (isLoggingError()) {
                this.logError(pException);
            }
            // Rollback is requested only when saving fails. A successful save, or no persister at
            // all, leaves the transaction to commit.
            try {
                saveFailedMessage(pPortName, pMessageType,
                        getLastErrorFromException(pException), pObjectMessage);
            } catch (JMSException e) {
                rollbackCurrentTransaction();
                throw e;
            } catch (WebHookException e) {
                rollbackCurrentTransaction();
                throw e;
            }
            break;
        case RESEND:
            if (isLoggingError()) {
                this.logError(pException);
            }
            // Rollback is requested only if resending or saving fails. An exhausted retry count
            // still ends in saveFailedMessage inside resendFailedMessage.
            try {
                resendFailedMessage(pPortName, pMessageType, pException, pObjectMessage, pSender);
            } catch (JMSException e) {
                rollbackCurrentTransaction();
                throw e;
            } catch (WebHookException e) {
                rollbackCurrentTransaction();
                throw e;
            }
        }
    }

    /**
     * Returns the string form of an exception, truncated to 254 characters.
     * 
     * @param pException
     *            - the exception that was thrown.
     * @return a string representation of the last error.
     */
    protected String getLastErrorFromException(Exception pException) {
        if (pException == null) {
            return null;
        }
        // Strings of 254 characters or fewer are kept whole. A 300-character string keeps its
        // first 254 characters.
        String strResult = pException.toString();
        // Truncate for now.
        if (strResult.length() >= 254) {
            strResult = strResult.substring(0, 254);
        }
        return strResult;
    }

    /**
     * Marks the current transaction for rollback after an error occurred while handling a message.
     */
    protected void rollbackCurrentTransaction() {
        try {
            Transaction tx = getTransactionManager().getTransaction();
            // Without a transaction this is only logged. At debug level, a fresh exception records
            // the stack of the caller.
            if (tx == null) {
                String strMessage = "No transaction to roll back";
                vlogError(strMessage);
                if (isLoggingDebug()) {
                    vlogDebug(new Exception(strMessage), strMessage);
                }
            } else {
                vlogDebug("Rolling back trasaction ");
                // The transaction is marked, not rolled back here. Whoever began it ends it with a
                // rollback.
                tx.setRollbackOnly();
            }
        } catch (SystemException e) {
            vlogError(e, "Failed to roll back exception.");
        }
    }

    /**
     * Returns the next message ID to be used, or null if no message ID generator has been configured.
     * 
     * @return the id the message was given.
     */
    public String getNextMessageId() {
        IdGenerator idGen = getMessageIdGenerator();
        String space = getMessageIdSpaceName();
        // With no generator the id is null. The space name is passed as is and may be null.
        if (idGen == null) {
            return null;
        }
        try {
            return idGen.generateStringId(space);
        } catch (IdGeneratorException ie) {
            // A generation failure is logged, and the message gets a null id instead of an
            // error.
            vlogError(ie, "Failed to generate message id in space {0}", space);
            return null;
        }
    }

}
