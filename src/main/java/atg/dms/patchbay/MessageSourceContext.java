package atg.dms.patchbay;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * An instance of this object is supplied to any component that is plugged as a 
 * MessageSource into the PatchBay. It provides methods for creating and sending
 * messages.
 * @see  atg.dms.patchbay.MessageSource
 */
public interface MessageSourceContext {

    /* --------------- Class data ---------------- */

    /** Class version string. */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/MessageSourceContext.java#3 $$Change: 1174377 $";



    /* --------------- Interface methods ---------------- */

  public void sendMessage(String pPortName, Message pMessage)
          throws JMSException;

  /**
   * This sends without naming a port. The create methods below come in the same two forms: one
   * taking a port name, so the implementation can choose a message suited to that port, and one
   * without. Any of these calls may throw JMSException from the JMS provider.
   */
  public void sendMessage(Message pMessage)
          throws JMSException;


    /**
     * Return a message structure of the appropriate type to be published on the named port.
     */

  public BytesMessage createBytesMessage(String pPortName)
  throws JMSException;

  /**
   * Return a message structure of the appropriate type.
   */

  public BytesMessage createBytesMessage()
  throws JMSException;

  /**
   * Return a message structure of the appropriate type to be published on the named port.
   */

  public MapMessage createMapMessage(String pPortName)
  throws JMSException;

  /**
   * Return a message structure of the appropriate type.
   */

  public MapMessage createMapMessage()
  throws JMSException;

  /**
   * Return a message structure of the appropriate type to be published on the named port.
   */

  public ObjectMessage createObjectMessage(String pPortName)
  throws JMSException;

  /**
   * Return a message structure of the appropriate type.
   */

  public ObjectMessage createObjectMessage()
  throws JMSException;

  /**
   * Return a message structure of the appropriate type to be published on the named port.
   */

  public StreamMessage createStreamMessage(String pPortName)
  throws JMSException;

  /**
   * Return a message structure of the appropriate type.
   */

  public StreamMessage createStreamMessage()
  throws JMSException;

  /**
   * Return a message structure of the appropriate type to be published on the named port.
   */

  public TextMessage createTextMessage(String pPortName)
  throws JMSException;

  /**
   * Return a message structure of the appropriate type.
   */

  public TextMessage createTextMessage()
  throws JMSException;

} // interface MessageSourceContext
