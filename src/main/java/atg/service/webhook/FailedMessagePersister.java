package atg.service.webhook;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * This is the interface required to persist a message that failed to send.
 *
 */
public interface FailedMessagePersister {
  /**
   * Implementations receive the JMS ObjectMessage itself. FailedMessageManager reads the message
   * type from its JMS type and casts its object to ForwardMessage, so the payload must be
   * serializable for storage.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/FailedMessagePersister.java#1 $";

  /**
   * Stores the failed message for later use (such as resending).
   *
   * @param pPortName
   *          which port this originated from, if outbound.
   * @param pMessageType
   *          message type attribute.
   * @param pLastErrorMessage
   *          Description of last failure trying to send.
   * @param pObjectMessage
   *          Message containing the original <code>ForwardMessage</code> that
   *          was intended to be sent, if outbound.
   * @throws JMSException
   *           if the JMS message cannot be read.
   * @throws WebHookException if error
   */
  public void saveFailedMessage(String pPortName, String pMessageType,
    String pLastErrorMessage, ObjectMessage pObjectMessage)
      throws JMSException, WebHookException;
}
