package atg.security;

/**
 * The security of an object as a client (e.g. a user interface) sees it: which rights apply
 * and which the current user has, by right or by right name.
 */
public interface ClientSecuredObject {

  /** Returns true if the object is secured at all. */
  public boolean isSecured();

  /** Returns true if the object has an owner. */
  public boolean isOwnerSupported();

  /** Returns true if the object has an access control list. */
  public boolean isACLSupported();

  /** Returns true if the right applies to the object. */
  public boolean doesAccessRightApply(AccessRight pRight);

  /** Returns true if the right of the given name applies to the object. */
  public boolean doesAccessRightApply(String pName);

  /** Returns true if the current user has the right on the object. */
  public boolean hasAccess(AccessRight pRight);

  /** Returns true if the current user has the right of the given name on the object. */
  public boolean hasAccess(String pName);
}
