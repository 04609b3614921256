package atg.dms.registry;

import atg.beans.DynamicBeanInfo;

/**
 * The message type value object.
 * 
 * <p>
 * A message type has the folling properties
 * <ul>
 *      <li>jmsType: a unique string that identifies the message type.</li>
 *      <li>beanInfo: beanInfo for the message type</li>
 *      <li>messageContext: the usage peroid for the message type, ie, session or request</li>
 *      <li>Display name (optional)</li>
 *      <li>Description (optional)</li>
 *      <li>Hidden (optional): true if the preferred forwarding locations UI can hide the message type from the user. Hidden types are automatically forwarded based on the JMSType string.</li>
 *      <li>Expert (optional): true if the forwarding locations UI marks this type as being for expert users.</li>
 * </ul>
 * </p>
 *
 */
public interface MessageType {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/dms/registry/MessageType.java#3 $$Change: 1174377 $";
  //-------------------------------------
  /** Session context. */
  public static final String SESSION_CONTEXT = "session";

  /** Request context. */
  public static final String REQUEST_CONTEXT = "request";
  //-------------------------------------

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Get the unique string that identifies the message type
   *
   * @return The type of message
   **/
  String getJMSType();

  /**
   * Get the bean info for the message type
   *
   * @return The bean info for the message type
   **/
  DynamicBeanInfo getBeanInfo();
  
  /**
   * Get the message context for the message type
   * 
   * @return The message context for the message type
   **/
  String getMessageContext();
  
  /**
   * Get the display name of this message type 
   * 
   * @return The display name of the message type
   **/
   String getDisplayName();
  
  /**
   * Get the description of this message type 
   * 
   * @return The description of the message type
   **/
   String getDescription();
  
  /**
   * Get the hidden status of this message type 
   * 
   * @return True if the message type is hidden
   **/
   boolean isHidden();
   
  /**
   * Get the expert status of this message type 
   * 
   * @return True if the message type is expert
   **/
   boolean isExpert();
} // end of interface
