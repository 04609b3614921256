package atg.security;

/**
 * An object guarded by an access control list under a security policy.
 */
public interface SecuredObject {

  /** Returns the security context (configuration and rights) of the object. */
  public SecurityContext getSecurityContext();

  /** Returns the access control list, checking that the thread's user may read it. */
  public AccessControlList getAccessControlList() throws SecurityException;

  /** Replaces the access control list, checking that the thread's user may change it. */
  public void setAccessControlList(AccessControlList pAcl) throws SecurityException;

  /**
   * Returns the access control list without any access check.
   * @exception SecurityException if the list can't be had (e.g. a stored list can't be parsed)
   */
  public AccessControlList unsecuredGetAccessControlList() throws SecurityException;
}
