package atg.dms.registry;

import atg.beans.DynamicBeanInfo;

/**
 * The message typer interface. Implement this interface to provide a bean info for a given
 * JMSType for a message.
 *
 */
public interface MessageTyper {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/dms/registry/MessageTyper.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Get the bean info for a given type name and message class.
   *
   * @param pJMSType The type of message
   * @param pClass The class of the message
   *
   * @return The bean info for the message type
   **/
  DynamicBeanInfo getBeanInfo(String pJMSType, Class pClass);

} // end of interface
