package atg.adapter.secure;

import atg.repository.RepositoryItemDescriptor;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecuredObject;
import atg.security.SecurityContext;
import atg.security.SecurityPolicy;

/**
 * The secured side of a wrapped item descriptor or property: holds the raw descriptor, the
 * security context it is checked in, its own access control list, the default access control
 * list for the items (or properties) it describes, the name of the item property that stores
 * an item's own access control list, and the {@link SecurityMode}.
 */
public class SecuredRepositoryObjectDescriptor implements SecuredObject, java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private transient RepositoryItemDescriptor mRawItemDescriptor;
  private transient SecurityContext mSecurityContext;
  private AccessControlList mAccessControlList;
  private AccessControlList mDefaultAccessControlList;
  private String mACLProperty;
  private SecurityMode mSecurityMode = SecurityMode.SECURED_TYPE;

  /**
   * Creates the descriptor over a raw item descriptor.
   * @param pRawItemDescriptor the descriptor of the wrapped repository
   */
  public SecuredRepositoryObjectDescriptor(RepositoryItemDescriptor pRawItemDescriptor) {
    mRawItemDescriptor = pRawItemDescriptor;
  }

  /** Returns the item descriptor of the wrapped repository. */
  public RepositoryItemDescriptor getRawItemDescriptor() { return mRawItemDescriptor; }

  /** Returns the context access is checked in. */
  public SecurityContext getSecurityContext() { return mSecurityContext; }

  /** Sets the context access is checked in. */
  public void setSecurityContext(SecurityContext pSecurityContext) { mSecurityContext = pSecurityContext; }

  /** Returns the security mode. */
  public SecurityMode getSecurityMode() { return mSecurityMode; }

  /** Sets the security mode. */
  public void setSecurityMode(SecurityMode pSecurityMode) {
    mSecurityMode = (pSecurityMode == null) ? SecurityMode.UNSECURED : pSecurityMode;
  }

  /** Returns the name of the item property holding an item's own ACL string, or null. */
  public String getACLProperty() { return mACLProperty; }

  /** Sets the name of the item property holding an item's own ACL string. */
  public void setACLProperty(String pACLProperty) { mACLProperty = pACLProperty; }

  /** Returns the ACL of the items or properties described that have none of their own. */
  public AccessControlList getDefaultAccessControlList() { return mDefaultAccessControlList; }

  /** Sets the default ACL of the items or properties described. */
  public void setDefaultAccessControlList(AccessControlList pAcl) { mDefaultAccessControlList = pAcl; }

  /**
   * Returns this descriptor's ACL after checking the READ_ACL right, when it is one of the
   * context's rights.
   */
  public AccessControlList getAccessControlList() throws atg.security.SecurityException {
    checkRight(atg.security.StandardAccessRights.READ_ACL);
    return mAccessControlList;
  }

  /**
   * Sets this descriptor's ACL after checking the WRITE_ACL right, when it is one of the
   * context's rights.
   */
  public void setAccessControlList(AccessControlList pAcl) throws atg.security.SecurityException {
    checkRight(atg.security.StandardAccessRights.WRITE_ACL);
    mAccessControlList = pAcl;
  }

  /** Returns this descriptor's ACL without any check. */
  public AccessControlList unsecuredGetAccessControlList() { return mAccessControlList; }

  /** Sets this descriptor's ACL without any check. */
  public void unsecuredSetAccessControlList(AccessControlList pAcl) { mAccessControlList = pAcl; }

  /**
   * Returns true if the thread's user has the right on this descriptor: always in
   * {@link SecurityMode#UNSECURED} mode or without a security policy, else as the context's
   * policy decides.
   */
  public boolean hasAccess(AccessRight pRight) throws atg.security.SecurityException {
    if (mSecurityMode == SecurityMode.UNSECURED)
      return true;
    SecurityPolicy policy = (mSecurityContext == null) ? null : mSecurityContext.getSecurityPolicy();
    if (policy == null)
      return true;
    return policy.hasAccess(this, null, pRight);
  }

  private void checkRight(AccessRight pRight) throws atg.security.SecurityException {
    if (mSecurityContext == null || mSecurityContext.getAccessRightsMap() == null
        || !mSecurityContext.getAccessRightsMap().containsKey(pRight.getName()))
      return;
    if (!hasAccess(pRight))
      throw new atg.security.SecurityException("Access denied: " + pRight.getName() + " on " + this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" +
      (mRawItemDescriptor == null ? null : mRawItemDescriptor.getItemDescriptorName()) + ")";
  }
}
