package atg.service.webhook;

import atg.dms.forward.ForwardMessage;

import java.io.IOException;

/**
 * Objects that wish to send data in a WebHookMessage implement the WebHookMessageSender interface. WebHookMessageSender
 * objects are used inside of a WebHookSendingFilter to send arbitrary ForwardMessages to WebHookTargets.
 * 
 */
public interface WebHookMessageSender 
{

  //---------------------------------------------------------------------------
  /** Static property representing class version string. */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookMessageSender.java#1 $";

  /**
   * Enumeration for choosing how errors are handled when sending messages to WebHookTargets.
   * {@link #RESEND} indicates that the message should be resent later.
   * {@link #ROLLBACK} indicates that the message processing should be rolled back.
   * {@link #FAIL} indicates that the ForwardMessage should be failed.
   */
  public enum ErrorHandlingOption {
      /**
       * Each sender reports one of these through getErrorHandlingOption. The resend delay and
       * maximum attempt count declared below go with RESEND, and isApplyResendDelayToFirstAttempt
       * decides whether that delay also comes before the first attempt.
       */
      RESEND, ROLLBACK, FAIL
  };

  /**
   * Getter for the WebHookTarget to use for this WebHookMessageSender
   * 
   * @return the appropriate WebHookTarget to use in the WebHookTarget objects created by this WebHookMessageSender.
   */
  WebHookTarget getWebHookTarget();

  /**
   * Send the message to the appropriate WebHookTarget.
   * 
   * @param pManager the {@link WebHookManager} that is responsible for this transaction.
   * @param pMessage the message that should be processed by this sender.
   * @return boolean indicating whether a message was sent
   * @throws WebHookException for application-level errors while sending the message.
   * @throws IOException for other errors while sending the message, such as not being able to contact the
   *         WebHookTarget service.
   * @see WebHookMessage
   * @see WebHookManager#sendWebHookMessage(WebHookMessage, WebHookResponseHandler)
   */
  boolean sendMessage(WebHookManager pManager, ForwardMessage pMessage) throws IOException, WebHookException;

  /**
   * Retrieve a String representation of this message. The representation is generally used for storing a serialized
   * representation of a message waiting for processing.
   * 
   * @param pMessage the message to serialize.
   * @return a String containing a representation of the specified message.
   * @throws WebHookException an unrecoverable error was encountered while trying to serialize the specified message.
   */
  String serializeMessage(WebHookManager pManager, ForwardMessage pMessage) throws WebHookException;

  /**
   * Return the strategy to use for handling errors encountered when sending the message to the WebHookTarget.
   * 
   * @return one of the enumeration constants from {@link ErrorHandlingOption}.
   */
  ErrorHandlingOption getErrorHandlingOption();

  /**
   * Getter for the number of seconds to wait before resending the given message.
   */
  int getResendDelaySecondsForMessage( ForwardMessage pMessage );

  /**
   * Getter for the maximum number of times a message that failed may be resent.
   */
  int getMaxNumberOfResendAttempts( );

  /**
   * Return true if the {@link #getResendDelaySecondsForMessage(ForwardMessage)} amount should be applied to the first
   * attempt on the forward message as well.
   * 
   * @return true if the resend delay is to be applied before the initial processing, or false if it should be
   *         applied only to messages that have already been processed once.
   */
  boolean isApplyResendDelayToFirstAttempt();

}
