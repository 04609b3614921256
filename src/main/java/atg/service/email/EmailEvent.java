package atg.service.email;

import java.util.EventObject;

import javax.mail.Message;

/**
 * An e-mail handed to an EmailListener: the message to send or that was received.
 */
public class EmailEvent extends EventObject {

  /** The message. */
  private final Message mMessage;

  /**
   * Creates an e-mail event.
   * @param pSource who sends the event
   * @param pMessage the message
   */
  public EmailEvent(Object pSource, Message pMessage) {
    super(pSource);
    mMessage = pMessage;
  }

  /** @return the message */
  public Message getMessage() {
    return mMessage;
  }
}
