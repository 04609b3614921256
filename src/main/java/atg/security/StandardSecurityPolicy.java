package atg.security;

import atg.nucleus.GenericService;

/**
 * The standard security policy: a user has a right on a secured object if an entry of the
 * object's access control list that applies to the user grants it and none that applies
 * denies it. Objects that are not {@link SecuredObject}s, or have no list, give no access.
 */
public class StandardSecurityPolicy extends GenericService implements SecurityPolicy {

  /** The list neither grants nor denies the right. */
  public static final int NO_DECISION = AccessControlList.NO_DECISION;
  /** The list grants the right. */
  public static final int GRANTED = AccessControlList.GRANTED;
  /** The list denies the right. */
  public static final int DENIED = AccessControlList.DENIED;

  /**
   * Returns the access control list of a {@link SecuredObject}, or null.
   */
  @Override
  public AccessControlList getEffectiveAccessControlList(Object pObject) throws SecurityException {
    if (pObject instanceof SecuredObject)
      return ((SecuredObject) pObject).unsecuredGetAccessControlList();
    return null;
  }

  /**
   * Decides the user's right on the object from its effective access control list:
   * {@link #GRANTED}, {@link #DENIED} or {@link #NO_DECISION}. A null user is the thread's.
   */
  public int checkAccess(Object pObject, User pUser, AccessRight pRight) throws SecurityException {
    if (pUser == null) pUser = ThreadSecurityManager.currentUser();
    AccessControlList acl = getEffectiveAccessControlList(pObject);
    int result = (acl == null) ? NO_DECISION : acl.checkAccess(pUser, pRight);
    if (isLoggingDebug())
      logDebug("checkAccess(" + pObject + ", " + pUser + ", " + pRight + ") = " + result);
    return result;
  }

  /**
   * Returns true only if the effective access control list grants the right.
   */
  @Override
  public boolean hasAccess(Object pObject, User pUser, AccessRight pRight) throws SecurityException {
    return checkAccess(pObject, pUser, pRight) == GRANTED;
  }
}
