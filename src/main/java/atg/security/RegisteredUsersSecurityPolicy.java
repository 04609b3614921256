package atg.security;

/**
 * This class represents a way for performing security where 
 * users are username/password- protected.  It is meant for 
 * situations where all of your trusted users can access 
 * everything except for the operations/data that is specifically 
 * denied in your policy.
 */
public class RegisteredUsersSecurityPolicy
  extends StandardSecurityPolicy
{
  //-------------------------------------
  // constants
  //-------------------------------------
  
  /** The class version identifier **/
  public static String CLASS_VERSION = 
                        "$Id: //product/DAS/version/11.2/Java/atg/security/RegisteredUsersSecurityPolicy.java#3 $$Change: 1174377 $"; 

  //-------------------------------------
  // class variables
  //-------------------------------------

  /**
   * The UserAuthority this policy uses to discover registered users.
   */
  private UserAuthority mAuthority;

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * Returns the UserAuthority this policy uses to discover registered users.
   * @return The user authority
   */
  public UserAuthority getUserAuthority() { return mAuthority; }
  /**
   * Sets the UserAuthority this policy uses to discover registered users.
   * @param pAuthority User authority to set
   */
  public void setUserAuthority(UserAuthority pAuthority) { mAuthority = pAuthority; }

  //-------------------------------------
  // policy methods
  //-------------------------------------
  
  /**
   * Gets the currently-authenticated user.
   * @return The current user.
   */
  protected User getCurrentUser () { return ThreadSecurityManager.currentUser (); }

  //-------------------------------------
  //-------------------------------------

  /**
   * Determines whether or not the default user is registered.
   * @param pUser the user to check or null if the currently-authenticated
   * user should be used
   * @return true if user is registered.
   */
  protected boolean isRegisteredUser(User pUser) {	
    // A null argument means the user bound to the current thread.
    if (pUser == null)
      pUser = getCurrentUser ();
	
    // With no authenticated user, the user is treated as unregistered.
    if (pUser == null)
      return false;
	
    // Registered means holding at least one persona from the configured authority; a null or empty
    // result means unregistered.
    Persona userPersonae[] = pUser.getPersonae(mAuthority);
	
    if (userPersonae == null || userPersonae.length <= 0)
      return false;
	
    return true;
  }

  /**
   * Grants access to registered users unless the policy denies it.
   * @param pObject
   * @param pUser
   * @param pRight
   * @return true if user has been granted access.
   * @exception SecurityException
   */
  public boolean hasAccess(Object pObject, User pUser, AccessRight pRight)
    throws SecurityException
  {
    // Unregistered users are refused before the policy is consulted at all.
    if (!isRegisteredUser(pUser))
      return false;

    // Any result other than denial grants access, so registered users get everything the policy
    // does not explicitly deny.
    int access = checkAccess (pObject, pUser, pRight);
    return (access != DENIED);
  }
}
