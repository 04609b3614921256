package atg.nucleus.dms;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.nucleus.GenericService;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * A component that sends messages through the message system once it has
 * been connected to it (setMessageSourceContext) and started
 * (startMessageSource).
 */
public class DASMessageSource extends GenericService implements MessageSource {

  /** The connection to the message system */
  MessageSourceContext mMessageSourceContext;

  /** True between startMessageSource and stopMessageSource */
  volatile boolean mMessageSourceStarted;

  @Override
  public void setMessageSourceContext(MessageSourceContext pContext) {
    mMessageSourceContext = pContext;
  }

  /** @return the connection to the message system */
  public MessageSourceContext getMessageSourceContext() {
    return mMessageSourceContext;
  }

  @Override
  public void startMessageSource() {
    mMessageSourceStarted = true;
  }

  @Override
  public void stopMessageSource() {
    mMessageSourceStarted = false;
  }

  /** @return true if messages may be sent */
  public boolean isMessageSourceStarted() {
    return mMessageSourceStarted;
  }

  /**
   * Sends a message object in an ObjectMessage of the given JMS type
   * through a port.  Nothing is sent while the source is not started.
   * @param pMessage the message object
   * @param pPortName the output port, null for the default one
   * @param pJMSType the JMS type of the message
   */
  public void fireObjectMessage(Serializable pMessage, String pPortName, String pJMSType) {
    MessageSourceContext context = mMessageSourceContext;
    if (context == null || !mMessageSourceStarted) {
      if (isLoggingDebug()) logDebug("Message source not started; not sending " + pMessage);
      return;
    }
    try {
      ObjectMessage message = pPortName == null ? context.createObjectMessage() : context.createObjectMessage(pPortName);
      message.setJMSType(pJMSType);
      message.setObject(pMessage);
      if (pPortName == null) context.sendMessage(message);
      else context.sendMessage(pPortName, message);
    }
    catch (JMSException exc) {
      if (isLoggingError()) logError("Unable to send " + pMessage, exc);
    }
  }
}
