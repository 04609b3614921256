package atg.security;

/**
 * A secured object that holds other secured objects, and gives them its default access
 * control list when they have none of their own.
 */
public interface SecuredContainer extends SecuredObject {

  /** Returns the access control list for contained objects that have none. */
  public AccessControlList getDefaultAccessControlList();
}
