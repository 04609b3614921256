package atg.nucleus;

import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;

/**
 * This interface is used to indicate that a configuration will resolve its properties
 *
 */
public interface ResolvingConfiguration extends Configuration
{
  /**
   * Interface fields are implicitly static and final, so this string cannot be reassigned.
   * Implementing classes see it unless they declare their own.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ResolvingConfiguration.java#3 $$Change: 1174377 $";

  /**
   * This method creates a new instance of the class specified by this
   * configuration. It does not set the property values of the class.
   * @param pLogging the component doing the logging
   * @param pResolver The NameResolver used to resolve properties.
   * @return the new instance
   */
  public Object createNewInstance( ApplicationLogging pLogging, 
                                   NameResolver pResolver);
}
