package atg.security;

import atg.core.util.StringUtils;

import java.util.ArrayList;

/**
 * @beaninfo
 * description: A default security policy object.  This
 * 		security policy differs from the StandardSecurityPolicy
 * 		in that it checks if a particular Identity is allowed rather than a
 * 		role.
 */
public class IdentitySecurityPolicy extends StandardSecurityPolicy 
{
  /**
   * @beaninfo 
   * description: Class version string
   * 
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/IdentitySecurityPolicy.java#3 $$Change: 1174377 $";

  /**
   * Must be set before setAllowed or setDenied, which resolve each persona name through it.
   */
  private UserAuthority mAuthority;
  private Persona[] mAllowed;
  private Persona[] mDenied;

  public UserAuthority getUserAuthority ()
  {
    return mAuthority;
  }
  
  public void setUserAuthority (UserAuthority pAuthority)
  {
    mAuthority = pAuthority;
  }

  public String getAllowed ()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; mAllowed != null && i < mAllowed.length; i++) {
      if (i > 0)
        sb.append(',');
      sb.append(mAllowed[i].getName());
    }
    return sb.toString();
  }

  /**
   * Splits on commas and trims each name. Names the authority cannot resolve are dropped without
   * notice, so a misspelled name never matches anyone.
   */
  public void setAllowed (String pIdentityList)
  {
    String[] personaNames = StringUtils.splitStringAtCharacter (pIdentityList, ',');
    ArrayList allowedList = new ArrayList(personaNames.length);

    for (int i = 0; i < personaNames.length; i++) {
      Persona persona = mAuthority.getPersona (personaNames[i].trim());
      if (persona != null)
        allowedList.add (persona);
    }
    mAllowed = (Persona[])allowedList.toArray (new Persona[allowedList.size()]);
  }

  public String getDenied ()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; mDenied != null && i < mDenied.length; i++) {
      if (i > 0)
        sb.append(',');
      sb.append(mDenied[i].getName());
    }
    return sb.toString();
  }

  public void setDenied (String pIdentityList)
  {
    String[] personaNames = StringUtils.splitStringAtCharacter (pIdentityList, ',');
    ArrayList deniedList = new ArrayList(personaNames.length);

    for (int i = 0; i < personaNames.length; i++) {
      Persona persona = mAuthority.getPersona (personaNames[i].trim());
      if (persona != null)
        deniedList.add (persona);
    }
    mDenied = (Persona[])deniedList.toArray (new Persona[deniedList.size()]);
  }


  /**
   * Denied personas win over allowed ones, so a user holding both is refused. A user holding
   * neither, or checked with both lists unset, is refused too.
   */
  protected boolean identityHasAccess (User pUser)
  {
    if (mDenied != null) {
      for (int i = 0; i < mDenied.length; i++) {
	if (pUser.hasPersona(mDenied[i]))
	  return false;
      }
    }
    if (mAllowed != null) {
      for (int i = 0; i < mAllowed.length; i++) {
	if (pUser.hasPersona(mAllowed[i]))
	  return true;
      }
    }
    return false;
  }


  //-------------------------------------
  /**
   * Returns true if the User pUser is allowed to access the object
   * pObject with access right pRight.  If a resource does not
   * explicitly have its own access control list, or its access control
   * list gives no answer, then the user must have one of the allowed
   * personas and none of the denied personas to be given access
   * as defined by setAllowed() and setDenied().
   * Note: Access to the AccessControlList is done through the unsecured
   * methods.  This is because we assume that the checkAccess method
   * has already done the appropriate security checking.
   **/
  @Override
  public boolean hasAccess (Object pObject, User pUser, AccessRight pRight)
    throws SecurityException
  {
    // Only SecuredObject instances carry an access control list. Anything else, including null,
    // raises an exception instead of a plain refusal.
    if (pObject == null  ||  pObject instanceof SecuredObject == false)
      throw new InvalidResourceException();

    AccessControlList acl = ((SecuredObject)pObject).unsecuredGetAccessControlList();

    // if there are no acl's on this resource then check the persona
    // lists.
    if (acl == null)
      return identityHasAccess(pUser);

    // check the access rights on the resource.
    switch (checkAccess(pObject, pUser, pRight)) {
    // GRANTED and DENIED decide outright. NO_DECISION means the list gives no answer, so the
    // persona lists decide. Any other code falls through to a refusal.
    case GRANTED:
      return true;
    case DENIED:
      return false;
    case NO_DECISION:
      return identityHasAccess(pUser);
    }

    // unknown
    return false;
  }
}
