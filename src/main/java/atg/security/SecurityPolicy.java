package atg.security;

/**
 * Decides whether a user has an access right on a secured object.
 */
public interface SecurityPolicy {

  /**
   * Returns true if the user (the thread's user if null) has the right on the object.
   */
  public boolean hasAccess(Object pObject, User pUser, AccessRight pRight) throws SecurityException;

  /**
   * Returns the access control list that governs the object, or null if it has none.
   */
  public AccessControlList getEffectiveAccessControlList(Object pObject) throws SecurityException;
}
