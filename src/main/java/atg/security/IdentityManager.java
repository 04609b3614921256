package atg.security;

/****
 * the identity manager represents the Identity component of the
 * Identity Framework. It has the functionality required with regards
 * to authentication and authorization. In addition,
 * the identity manager provides two login mechanisms. assumeIdentityById and
 * assumeIdentityByLogin. It also provides one to return login status.
 */

public interface IdentityManager {

  /**
   * @static
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/IdentityManager.java#3 $$Change: 1174377 $";

  /**
   * Returns the User representing the logged in User or null if there isn't a User
   * @return the User representing the logged in User or null if there isn't a User
   */
  public User getUser ();

  /**************************************************
   * returns a user authority, if one exists.
   **************************************************/
  public UserAuthority getUserAuthority ();
  
  /**
   *  If there is a UserAuthority, the IdentityManager MAY authenticate this persona.
   **/
  public boolean assumeIdentityById (String pPersonaName);
  

   /**
   *  If there is a UserAuthority, the IdentityManager MAY authenticate this login.
   **/
  public boolean assumeIdentityByLogin (String pLoginName);

  /**
   * Password login for pLoginName; failures may surface as SecurityException rather than a false
   * result.
   */
  public boolean authenticateByPassword(String pLoginName, String pPassword) throws SecurityException;

  public boolean checkAuthenticationByPassword (String pLoginName, String pPassword) throws SecurityException;

  /**
   * pHashKey is the password hashing key, as in the login methods that take one.
   */
  public boolean checkAuthenticationByPassword (String pLoginName, String pPassword, Object pHashKey) throws SecurityException;

  /**
   * Ends the current login, after which isLoggedIn and getUser reflect no logged-in user.
   */
  public void logout();

  public boolean isLoggedIn();

  public void invalidate();

  
}
