package atg.security;

/**
 *
 * This interface allows for Personas to be changed by name
 *
 */

public interface IdUserAuthority extends UserAuthority {

  
  /**
   * @static
   * @beaninfo
   *   description: Class version string
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/security/IdUserAuthority.java#3 $$Change: 1174377 $";

  /**
   * Assigns personas to pUser by name; the boolean reports whether that succeeded.
   */
  public boolean setPersonaeFor(User pUser, String pPersonaNames);
 
}
