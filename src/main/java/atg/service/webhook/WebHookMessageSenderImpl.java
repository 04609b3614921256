package atg.service.webhook;

import atg.core.io.FileUtils;
import atg.core.io.NullOutputStream;
import atg.dms.forward.ForwardMessage;
import atg.nucleus.GenericService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;

/**
 * A base component for sending ForwardMessage objects to one or more URLs. <br/>
 * <br/>
 * Common sender functionality such as settings related to resends is carried in this class, <br/>
 * as is functionality relating to serialization of the message and hooking it into the <br/>
 * WebHookManager subsystem. <br/>
 * <br/>
 */
public abstract class WebHookMessageSenderImpl extends GenericService implements WebHookMessageSender,
        WebHookResponseHandler {
    // -------------------------------------
    /** Class version string. */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookMessageSenderImpl.java#1 $";

    // -------------------------------------
    // Property: successCount
    // -------------------------------------
    private final AtomicInteger mSuccessCount = new AtomicInteger();

    /**
     * The counters are AtomicIntegers, so increments from threads calling sendMessage at the same
     * time are not lost. Setting a value, for example 0, resets the count that getSuccessCount
     * reports.
     */
    public void setSuccessCount(int pSuccessCount) {
        mSuccessCount.set(pSuccessCount);
    }

    public int getSuccessCount() {
        return mSuccessCount.get();
    }

    /**
     * Called only from the finally block in sendMessage, when the manager accepted the message
     * without throwing. A skipped message counts as neither a success nor a failure.
     */
    public void incrementSuccessCount() {
        mSuccessCount.incrementAndGet();
    }

    /**
     * Incremented when sendWebHookMessage throws, whether the exception is checked or unchecked.
     */
    private final AtomicInteger mFailureCount = new AtomicInteger();

    // -------------------------------------
    // Property: webHookTarget
    // -------------------------------------
    private WebHookTarget mWebHookTarget;

    // -------------------------------------
    // Property: ResendDelaySeconds
    // -------------------------------------
    private int mResendDelaySeconds;

    // -------------------------------------
    // Property: ApplyResendDelayToFirstAttempt
    // -------------------------------------
    private boolean mApplyResendDelayToFirstAttempt;

    // -------------------------------------
    // Property: MaxNumberOfResendAttempts
    // -------------------------------------
    private int mMaxNumberOfResendAttempts;

    // -------------------------------------
    // Property: ErrorHandlingOption
    // -------------------------------------
    private ErrorHandlingOption mErrorHandlingOption = ErrorHandlingOption.FAIL;

    /** @{inheritDoc} */
    @Override
    public abstract String serializeMessage(WebHookManager pWebHookManager, ForwardMessage pMessage)
            throws WebHookException;

    /**
     * Allows full termination of processing a message.
     * 
     * @param pManager
     *            the WebHookManager to which the message is being sent.
     * @param pMessage
     *            The ForwardMessage being sent.
     * @return Whether or not the message should be sent to the target. This basic implementation checks that the
     *         webHookTarget has at least one URL set on it. Subclasses are free to extend to do any additional kind of
     *         processing/filtering.
     */
    protected boolean shouldSendMessage(WebHookManager pManager, ForwardMessage pMessage) {
        // A webHookTarget must be configured before the first message arrives. Only its URL array
        // may be null or empty.
        URL[] urls = getWebHookTarget().getWebHookTargetUrls();
        // A null array and an empty array both mean there is nothing to send. sendMessage then
        // returns false without serializing, and neither counter changes.
        if (urls == null || urls.length == 0) {
            vlogDebug("No URL set on WebHook.");
            return false;
        }
        return true;
    }

    /**
     * Returns an instance of WebHookMessage that is to be used in the sending of serialized message entry. It is expected
     * that specific classes of and instances of MessageSender will extend the WebHookMessage class and create hooks in
     * this method for using the desired instances of WebHookMessage.
     * 
     * @return The return instance.
     */
    protected WebHookMessage newWebHookMessage() {
        // Called once per message, before serialization. Subclasses override it to supply their
        // own WebHookMessage subtype.
        return new WebHookMessage();
    }

    /**
     * Creates an instance of WebHookMessage.
     * 
     * @param pWebHookManager
     *            - Carrying subsystem that is performing the serialization.
     * @param pMessage
     *            - Message being serialized.
     * @return The created WebHookMessage object.
     * @throws WebHookException
     */
    protected WebHookMessage createWebHookMessage(WebHookManager pWebHookManager, ForwardMessage pMessage)
            throws WebHookException {
        WebHookMessage wmMessage = newWebHookMessage();
        String strBody = serializeMessage(pWebHookManager, pMessage);
        vlogDebug("Serialized output = {0}", strBody);
        wmMessage.setWebHookTarget(getWebHookTarget());
        wmMessage.setBody(strBody);
        wmMessage.setSourceForwardMessage(pMessage);
        return wmMessage;
    }

    /**
     * Invoked by WebHookSendingFilter to send a message to the URLs this sender is configured to send to. The sender may
     * examine the information provided by the message if so desired.
     * 
     * @param pWebHookManager
     *            - Carrying subsystem that is performing the serialization.
     * @param pMessage
     *            - Message being serialized.
     * @return true if this sender was able to successfully process and send the message, false if it decided to skip the
     *         message (for example, the message does not contain all the attribute data the sender is interested in and
     *         so does not want to send that instance).
     * @throws IOException
     * @throws WebHookException
     */
    @Override
    public boolean sendMessage(WebHookManager pWebHookManager, ForwardMessage pMessage) 
            throws IOException,   WebHookException {
        if (!shouldSendMessage(pWebHookManager, pMessage)) {
            return false;
        }
        // Serialization runs outside the try below. A WebHookException from serializeMessage
        // therefore propagates without touching either counter.
        WebHookMessage wmMessage = createWebHookMessage(pWebHookManager, pMessage);

        // Only a normal return from sendWebHookMessage sets this flag. Any exception leaves it
        // false, so the finally block counts a failure while the exception still reaches the
        // caller.
        boolean bSuccess = false;
        try {
            pWebHookManager.sendWebHookMessage(wmMessage, this);
            bSuccess = true;
            return true;
        } finally {
            if (bSuccess) {
                incrementSuccessCount();
            } else {
                incrementFailureCount();
            }
        }
    }

    /**
     * Handles the response received for a sent message. This particular implementation merely does a basic http status
     * check and discards the response content. It will consider anything with a 2xx code a success. All other responses
     * are treated as a failure.
     * 
     * @param pMessage
     *            - the message that was sent to the target.
     * @param pURL
     *            - the target the message was handled by.
     * @param pResponse
     *            - the received HTTPResponse object corresponding to the message sent and the destination it was fired to.
     */
    @Override
    public void handleResponse(WebHookMessage pMessage, URL pURL, HttpResponse pResponse) 
            
            throws IOException,   WebHookException {
        // Only 2xx counts as success: 200 and 204 pass, while 302, 404 and 500 fail. The exception
        // is deferred until after the body has been drained.
        int status = pResponse.getStatusLine().getStatusCode();
        boolean bSuccess = (status >= 200 && status < 300);
        vlogDebug("Status from webhook invocation {0} at {1.webHookTargetUrls}",
                status, getWebHookTarget());
        // We got a response, but we never read it, guess we should do that and dispose
        // of it.
        // Not all responses have the same content type. On an error, typically you'll
        // get nothing.
        if (pResponse.getEntity() != null) {
            // The entity is read to the end in 2048-byte chunks into a discarding stream and then
            // closed, even when the status is a failure. This lets HttpClient release the
            // connection.
            try {
                InputStream istrm = pResponse.getEntity().getContent();
                try {
                    FileUtils.copyInputToOutput(istrm, new NullOutputStream(), true, 2048);
                } finally {
                    istrm.close();
                }
            } catch (IOException e) {
                if (isLoggingDebug()) {
                    logDebug(e);
                }
            }
        }
        // This message includes getWebHookTarget().getServiceName(), so a target must also be set
        // here.
        if (!bSuccess) {
            throw new WebHookException("Invalid response code of " + status + " received for webhook "
                    + getWebHookTarget().getServiceName() + " from " + pURL);
        }
    }

    /** @{inheritDoc} */
    @Override
    public int getResendDelaySecondsForMessage(ForwardMessage pForwardMessage) {
        // Every message gets the same delay. Subclasses can override this to vary it per message.
        // WebHookSendingFilter multiplies the value by 1000 and sets no delivery date for 0 or
        // less.
        return getResendDelaySeconds();
    }

    /**
     * @param pFailureCount
     *            the failureCount to set
     */
    public void setFailureCount(int pFailureCount) {
        mFailureCount.set(pFailureCount);
    }

    /**
     * @return the failureCount
     */
    public int getFailureCount() {
        return mFailureCount.get();
    }

    /**
     * Atomically increments the failure count.
     */
    public void incrementFailureCount() {
        mFailureCount.incrementAndGet();
    }

    /**
     * Sets the webHookTarget property.
     * 
     * @param pWebHookTarget
     *            the value to assign.
     */
    public void setWebHookTarget(WebHookTarget pWebHookTarget) {
        mWebHookTarget = pWebHookTarget;
    }

    /** @{inheritDoc} */
    @Override
    public WebHookTarget getWebHookTarget() {
        return mWebHookTarget;
    }

    /**
     * @param pResendDelaySeconds
     *            the resendDelaySeconds to set
     */
    public void setResendDelaySeconds(int pResendDelaySeconds) {
        mResendDelaySeconds = pResendDelaySeconds;
    }

    /**
     * @return the resendDelaySeconds
     */
    public int getResendDelaySeconds() {
        return mResendDelaySeconds;
    }

    /**
     * @param pApplyResendDelayToFirstAttempt
     *            the applyResendDelayToFirstAttempt to set
     */
    public void setApplyResendDelayToFirstAttempt(boolean pApplyResendDelayToFirstAttempt) {
        // This is read by WebHookSendingFilter.beforeSendMessage. When true, the delay is also
        // applied to messages sent to ports other than the resend port.
        mApplyResendDelayToFirstAttempt = pApplyResendDelayToFirstAttempt;
    }

    /**
     * @return the applyResendDelayToFirstAttempt
     */
    @Override
    public boolean isApplyResendDelayToFirstAttempt() {
        return mApplyResendDelayToFirstAttempt;
    }

    /**
     * @param pMaxNumberOfResendAttempts
     *            the maxNumberOfResendAttempts to set
     */
    public void setMaxNumberOfResendAttempts(int pMaxNumberOfResendAttempts) {
        mMaxNumberOfResendAttempts = pMaxNumberOfResendAttempts;
    }

    /**
     * @return the maxNumberOfResendAttempts
     */
    @Override
    public int getMaxNumberOfResendAttempts() {
        // Compared with the retry counter in WebHookSendingFilter.checkAndIncrementRetryCounter.
        // With 3, a message may be resent three times. With 0 or less, a RESEND failure goes
        // straight to the failed-message persister.
        return mMaxNumberOfResendAttempts;
    }

    /**
     * Sets the errorHandlingOption property.
     * 
     * @param pErrorHandlingOption
     *            the value to assign.
     */
    public void setErrorHandlingOption(ErrorHandlingOption pErrorHandlingOption) {
        mErrorHandlingOption = pErrorHandlingOption;
    }

    /**
     * Returns the value of the errorHandlingOption property.
     * 
     * @return The value of errorHandlingOption.
     */
    @Override
    public ErrorHandlingOption getErrorHandlingOption() {
        // Must not be null, because WebHookSendingFilter switches on this value. The default is
        // FAIL.
        return mErrorHandlingOption;
    }

}
