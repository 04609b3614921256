package atg.security;

/**
 * @beaninfo
 * description: The SecuredObject was asked to operate on an invalid access
 * 				control list.
 */
public class InvalidAccessControlListException extends SecurityException
{
  /**
   * @beaninfo 
   * description: Class version string
   * 
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/InvalidAccessControlListException.java#3 $$Change: 1174377 $";

  /**
   * The no-argument form leaves the message null. The other passes pString through as the message.
   */
  public InvalidAccessControlListException() { super(); }
  public InvalidAccessControlListException(String pString) { super(pString); }
}
