package atg.security;

/**
 * @beaninfo
 * description: The SecuredObject was asked to operate on an invalid resource.
 */
public class InvalidResourceException extends SecurityException
{
  /**
   * @beaninfo 
   * description: Class version string
   * 
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/InvalidResourceException.java#3 $$Change: 1174377 $";

  /**
   * The no-argument form leaves the message null. The other uses pString as the message.
   */
  public InvalidResourceException() { super(); }
  public InvalidResourceException(String pString) { super(pString); }
}
