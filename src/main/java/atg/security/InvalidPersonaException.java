package atg.security;

/**
 * @beaninfo
 * description: Asked to operate on an invalid Persona.
 */
public class InvalidPersonaException extends SecurityException
{
  /**
   * @beaninfo 
   * description: Class version string
   * 
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/InvalidPersonaException.java#3 $$Change: 1174377 $";

  /**
   * The no-argument form leaves the message null. The other uses pString as the message.
   */
  public InvalidPersonaException() { super(); }
  public InvalidPersonaException(String pString) { super(pString); }
}
