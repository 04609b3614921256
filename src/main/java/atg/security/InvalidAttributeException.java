package atg.security;

/**
 * This exception is thrown if the security component tries to
 * get an invalid attribute.
 */
public class InvalidAttributeException extends SecurityException
{
  /**
   * @beaninfo 
   * description: Class version string
   * 
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/InvalidAttributeException.java#3 $$Change: 1174377 $";

  /**
   * The attribute name becomes the message, such as the property name that failed to read.
   */
  public InvalidAttributeException (String pAttributeName)
  {
    super(pAttributeName);
  }
}
