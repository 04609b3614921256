package atg.dms.registry;

/**
 * <p>The message type registry value object. It contains a list of message types
 * all organized by message families.</p>
 *
 */
public interface MessageRegistry {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/dms/registry/MessageRegistry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Get the array of message families
   *
   * @return The array of message families
   **/
  MessageFamily[] getMessageFamilies();
  
  /**
   * Get a specific MessageType given its JMSType identifier
   *
   * @param pJMSType The message's JMSType property
   *
   * @return The message type from the registry
   **/
  MessageType getMessageType(String pJMSType);
  
} // end of interface
