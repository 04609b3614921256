package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.SecuredRepository;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecuredObject;
import atg.security.SecurityContext;
import atg.security.SecurityPolicy;

/**
 * A secured view of one object of a wrapped repository (an item, or a property of one). Its own
 * access control list is the string the item keeps in the descriptor's ACL property; access is
 * decided by the security policy of the repository's configuration, which falls back to the
 * descriptor's default list when the object has none (see {@link SecuredRepositorySecurityPolicy}).
 */
public class SecuredRepositoryObject implements SecuredObject {

  /** The secured repository the object belongs to. */
  protected SecuredRepository mRepository;
  /** The descriptor that secures the object. */
  protected SecuredRepositoryObjectDescriptor mDescriptor;
  /** The wrapped item. */
  protected RepositoryItem mItem;
  /** The policy access is decided by, or null (then the ACLs decide alone). */
  protected SecurityPolicy mPolicy;
  private SecurityContext mSecurityContext;

  /**
   * Creates the secured view.
   * @param pRepository the secured repository
   * @param pDescriptor the descriptor that secures the object
   * @param pItem the wrapped item
   */
  public SecuredRepositoryObject(SecuredRepository pRepository,
                                 SecuredRepositoryObjectDescriptor pDescriptor,
                                 RepositoryItem pItem) {
    mRepository = pRepository;
    mDescriptor = pDescriptor;
    mItem = pItem;
    mPolicy = (pRepository == null) ? null : pRepository.getSecurityPolicy();
  }

  /**
   * Returns the configuration the object is checked under: its context's, else the
   * repository's, or null.
   */
  protected atg.security.SecurityConfiguration getSecurityConfiguration() {
    if (mSecurityContext != null && mSecurityContext.getSecurityConfiguration() != null)
      return mSecurityContext.getSecurityConfiguration();
    return (mRepository == null) ? null : mRepository.getSecurityConfiguration();
  }

  /** Returns the wrapped (unsecured) item. */
  public RepositoryItem getRepositoryItem() { return mItem; }

  /** Returns the descriptor that secures the object. */
  public SecuredRepositoryObjectDescriptor getSecuredObjectDescriptor() { return mDescriptor; }

  @Override
  public SecurityContext getSecurityContext() { return mSecurityContext; }

  /** Sets the context access is checked in. */
  public void setSecurityContext(SecurityContext pSecurityContext) { mSecurityContext = pSecurityContext; }

  /**
   * Returns the object's own ACL, parsed from the item's ACL property (unknown personae are
   * skipped), or null if there is no such property or it is empty or does not parse.
   */
  @Override
  public AccessControlList unsecuredGetAccessControlList() {
    String prop = (mDescriptor == null) ? null : mDescriptor.getACLProperty();
    if (prop == null || mItem == null)
      return null;
    Object value = mItem.getPropertyValue(prop);
    if (value == null)
      return null;
    try {
      return AccessControlList.parse(value.toString(), getSecurityConfiguration(), true);
    }
    catch (atg.security.SecurityException e) {
      return null;
    }
  }

  /** Returns the object's own ACL after checking READ_ACL. */
  @Override
  public AccessControlList getAccessControlList() throws atg.security.SecurityException {
    checkAccess(atg.security.StandardAccessRights.READ_ACL);
    return unsecuredGetAccessControlList();
  }

  /**
   * Stores the ACL in the item's ACL property after checking WRITE_ACL.
   * @exception atg.security.SecurityException if denied, or the object cannot keep an ACL
   */
  @Override
  public void setAccessControlList(AccessControlList pAcl) throws atg.security.SecurityException {
    checkAccess(atg.security.StandardAccessRights.WRITE_ACL);
    String prop = (mDescriptor == null) ? null : mDescriptor.getACLProperty();
    if (prop == null || !(mItem instanceof MutableRepositoryItem))
      throw new atg.security.UnsupportedFeatureSecurityException("setAccessControlList: " + this);
    ((MutableRepositoryItem) mItem).setPropertyValue(prop, pAcl == null ? null : pAcl.toString());
  }

  /**
   * Returns true if the thread's user has the right: always when the descriptor is
   * {@link SecurityMode#UNSECURED}, else as the policy (the context's, else the repository's)
   * decides; without a policy, only if the
   * object's own ACL (or, lacking one, the descriptor's default ACL) grants it.
   */
  public boolean hasAccess(AccessRight pRight) throws atg.security.SecurityException {
    if (mDescriptor != null && mDescriptor.getSecurityMode() == SecurityMode.UNSECURED)
      return true;
    SecurityPolicy policy = (mSecurityContext != null && mSecurityContext.getSecurityPolicy() != null)
      ? mSecurityContext.getSecurityPolicy() : mPolicy;
    if (policy != null)
      return policy.hasAccess(this, null, pRight);
    AccessControlList acl = unsecuredGetAccessControlList();
    if (acl == null && mDescriptor != null)
      acl = mDescriptor.getDefaultAccessControlList();
    return acl != null &&
      acl.checkAccess(atg.security.ThreadSecurityManager.currentUser(), pRight) == AccessControlList.GRANTED;
  }

  /**
   * Throws if the thread's user lacks the right.
   * @exception atg.security.SecurityException if access is denied
   */
  public void checkAccess(AccessRight pRight) throws atg.security.SecurityException {
    if (!hasAccess(pRight))
      throw new atg.security.SecurityException("Access denied: " + pRight.getName() + " on " + this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + mItem + ")";
  }
}
