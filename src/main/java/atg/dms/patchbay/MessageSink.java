package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.Message;

/**************************************************************
  * A <code>MessageSink</code> is a component that receives
  * <code>Message</code>s.
  *
  */
public interface MessageSink {

  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/MessageSink.java#3 $$Change: 1174377 $";
  

  //-------------------------------------
  /**
   * Receive a message on the message sink
   *
   * @param pString Message sink port 
   * @param pMessage JMS Message object 
   */
  public void receiveMessage(String pString, Message pMessage)
       throws JMSException;
} // interface MessageSink
