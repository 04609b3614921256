package atg.dms.patchbay;

import atg.nucleus.GenericService;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * A MessageImporter is a MessageSource that is used to receive message
 * objects from external sources which may not be directly connected to
 * PatchBay.
 * 
 * Receiving Messages
 * 
 * When a component receives an external message, it calls
 * the <code>receiveObjectMessage</code> method:
 * 
 * <code>
 * public void receiveObjectMessage (Serializable pMessage, String pType, String pPortName)
 * </code>
 * 
 * The object thereby received is wrapped in an ObjectMessage
 * as follows:
 * 
 * <p><ul>
 *  <li>The <code>pMessage</code> object is an application specific
 *      Serializable.
 *  <li>The <code>pType</code> is the JMSType of the message. If the
 *      <code>MessageImporter</code> has a mapping from the
 *      <code>pMessage</code> object's class to a JMSType, that type is
 *      used instead.
 *  <li>The <code>pPortName</code> is the port name to send the wrapped
 *      message on. If the <code>MessageImporter</code> has a mapping from 
 *      <code>pMessage</code> object's class to port name, that port is
 *      used instead.
 * </ul></p>
 * 
 * <p>If the <code>messageSourceContext</code> is an instance of
 *  <code>MessageEndpointPortInfo</code>, the
 *  <code>getOutputPortNames</code> method returns its output ports.
 */

public class MessageImporter
  extends GenericService
  implements MessageSource
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/MessageImporter.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  /**
   * Convenience mapping of Class name to JMS Type
   */
  Properties mClassTypeToJMSType;
  
  /**
   * Property: classTypeToJMSType
   */
  public Properties getClassTypeToJMSType() {
    // Keys are fully qualified class names, as returned by Class.getName(). Values are JMS types.
    return mClassTypeToJMSType;   
  }
  public void setClassTypeToJMSType(Properties pClassTypeToJMSType) {
    mClassTypeToJMSType = pClassTypeToJMSType;  
  }

  //-------------------------------------
  /**
   * Property: classTypeToPort
   * Convenience mapping of Class name to JMS output port
   */

  Properties mClassTypeToPort;

  public Properties getClassTypeToPort() {
    return mClassTypeToPort;    
  }
  public void setClassTypeToPort(Properties pClassTypeToPort) {
    mClassTypeToPort = pClassTypeToPort;    
  }

  //-------------------------------------
  /**
   * Property: messageSourceContext
   * The message source context.
   */
  MessageSourceContext mMessageSourceContext;
  /**
   * Property: messageSourceContext
   * The message source context.
   */
  @Override
  public void setMessageSourceContext(MessageSourceContext pMessageSourceContext) {
    mMessageSourceContext = pMessageSourceContext;
  }
  /**
   * Property: messageSourceContext
   */
  public MessageSourceContext getMessageSourceContext() {
    return mMessageSourceContext;
  }

  
  //-------------------------------------
  /**
   * Property: allowMessageSending
   * if true allows the sending of messages out on its output ports
   */
  boolean mAllowMessageSending = false;
  
  /**
   * Property: allowMessageSending
   */
  public void setAllowMessageSending(boolean pAllowMessageSending)
  { mAllowMessageSending = pAllowMessageSending; }
  
  /**
   * Property: allowMessageSending
   */
  public boolean isAllowMessageSending() { return mAllowMessageSending; }
  
  //-------------------------------------
  /////////////////// MessageSource Methods
  //-------------------------------------
  @Override
  public void startMessageSource() {
    // Sending starts out disabled. Messages passed in before this call are dropped with only a
    // warning.
    mAllowMessageSending = true;
  } // startMessageSource
  
  //-------------------------------------
  @Override
  public void stopMessageSource() {
    mAllowMessageSending = false;
  } // stopMessageSource
  
  //-------------------------------------
  /**
   * Receive an object, type and output port and send the message on it's way.
   */
  public void receiveObjectMessage(Serializable pMessage,
      String pType,
      String pPortName)
      throws JMSException {
    // if pMessage is null then there's nothing to send along
    if (pMessage == null) {
      // A null message is logged and dropped. No exception is raised.
      if (isLoggingError ())
        logError(Constants.MESSAGE_OBJECT_NOT_SUPPLIED);
      return;
    }
    
    // get the message's class name first
    String className = pMessage.getClass().getName();
    // now get the port to send on based on the message class name
    String portName = null;
    // A mapping entry for the message's class takes priority over pPortName. The argument is used
    // only when the map is absent or has no entry for that class. For example, if the map sends a
    // class to port "A", a call naming port "B" still goes out on "A".
    if( (getClassTypeToPort() == null) ||
        ((portName = (String) getClassTypeToPort().get(className)) == null)  )
      portName = pPortName;
    // A missing port is only logged. The null port is still handed to sendObjectMessage below.
    if (portName == null) {
      if (isLoggingError ())
        logError(Constants.PORT_NAME_NOT_FOUND);
    }
    
    String jmsType = null;
    // The JMS type is resolved the same way as the port: the class mapping first, then pType.
    if( (getClassTypeToJMSType() == null) ||
        ((jmsType = (String) getClassTypeToJMSType().get(className)) == null)  )
      jmsType = pType;
    if (jmsType == null) {
      if (isLoggingError ())
        logError(Constants.JMS_TYPE_NOT_FOUND);
    }
    sendObjectMessage(pMessage, jmsType, portName);
  }
  
  //-------------------------------------
  /**
   * Send the message on it's way out the appropriate port.
   * 
   */
  public void sendObjectMessage(Serializable pObjectMessage,
      String pType,
      String pPortName)
      throws JMSException {
    
    // When sending is disabled, the message is dropped and a warning is logged. The caller
    // receives no exception.
    if (isAllowMessageSending()) {
      
      // The message source context must be set before this point.
      ObjectMessage om = getMessageSourceContext().createObjectMessage(pPortName);
      om.setObject(pObjectMessage);
      om.setJMSType(pType);
      
      // Send the ObjectMessage
      getMessageSourceContext().sendMessage(pPortName, om);
      if (isLoggingDebug()) {
        logDebug("Sent message: " + om);
      }
    }
    else if (isLoggingWarning()) {
      logWarning("Attempting to send message with allowMessageSending set to false.");
    }
  } // sendObjectMessage
  
  //-------------------------------------
  public String[] getOutputPortNames() {
    // Returns null rather than an empty array when the context is null or does not implement
    // MessageEndpointPortInfo, because instanceof is false for null.
    if (!(getMessageSourceContext() instanceof MessageEndpointPortInfo))
      return null;
    
    MessageEndpointPortInfo portInfo =
        (MessageEndpointPortInfo) getMessageSourceContext();
    return portInfo.getOutputPortNames();
  } // getOutputPortNames

} // class MessageImporter
