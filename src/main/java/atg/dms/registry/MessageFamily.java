package atg.dms.registry;

/**
 * The message type hierarchy value object. It contains an array of message families and an array
 * of message types.
 *
 */
public interface MessageFamily {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/dms/registry/MessageFamily.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Get the name of the message family
   *
   * @return The name of the message family
   **/
  String getMessageFamilyName();

  /**
   * Get the array of message types
   *
   * @return The array of message types
   **/
  MessageType[] getMessageTypes();

  /**
   * Get the array of message families
   *
   * @return The array of message families
   **/
  MessageFamily[] getMessageFamilies();

} // end of interface
