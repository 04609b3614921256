package atg.security;

import atg.userdirectory.UserDirectoryLoginUserAuthority;

/**
 * The job of this proxy object is to log the user in through the
 * delegate LDAPRepositoryAccountManager and, if that succeeds, give
 * the user the persona for the login name.
 *
 **/

public class LDAPAuthenticationProxy extends UserDirectoryLoginUserAuthority {


  /**
   * @beaninfo 
   * description: Class version string
   * 
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/security/LDAPAuthenticationProxy.java#3 $$Change: 1174377 $";


  /**
   * Must be set before login is called, since the delegate performs the actual credential check.
   */
  LDAPRepositoryAccountManager mAccountManager;

  
  /**
   * Sets the "delegate" AccountManager for this proxy.  The AM is
   * delegated to in order to provide the actual login service.
   */
  public void setAccountManager(LDAPRepositoryAccountManager pAccountManager) {
    mAccountManager = pAccountManager;
  }


  /**
   * Gets the "delegate" AccountManager for this proxy.
   */
  public LDAPRepositoryAccountManager getAccountManager() {
    return mAccountManager;
  }


  //-------------------------------------
  /**
   * performs the login through the delegate AccountManager for the given
   * login name, and on success adds the persona for that name to pUser.
   *
   * @param pUser       This user object will be updated with persona info
   * @param pLoginName  The login name of the user
   * @param pPassword   The password
   * @param pHashKey    The password hashing key
   */
  @Override
  public boolean login(User pUser, String pLoginName,
		       String pPassword, Object pHashKey)
  {
    if(isLoggingDebug())
      logDebug("Proxying login as " + pLoginName);

    // Throwaway user handed to the delegate. Whatever the delegate attaches to it never reaches
    // pUser.
    User obUser = new User();

    // Use the attempted username and password to log in through the
    // delegate; a failure there fails this login.

    if (!mAccountManager.login(obUser, pLoginName, pPassword, pHashKey))
      return false;

    // On success pUser gains only the persona named after the login name, alongside any personas
    // it already holds.
    pUser.addPersona(getPersona(pLoginName));
    return true;
  }

}
