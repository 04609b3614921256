package atg.security;

import java.util.Map;

/**
 * The security of one secured object: the configuration (authority and policy) it is checked
 * under, the access rights that apply to it, and those rights by name.
 */
public class SecurityContext {

  private final SecurityConfiguration mConfiguration;
  private final AccessRight[] mAccessRights;
  private final Map mAccessRightsMap;
  private final Object mSecuredObject;

  /**
   * Creates the context of a secured object.
   * @param pConfiguration the authority and policy
   * @param pAccessRights the rights that apply to the object
   * @param pAccessRightsMap the same rights keyed by name
   * @param pSecuredObject the object
   */
  public SecurityContext(SecurityConfiguration pConfiguration, AccessRight[] pAccessRights,
                         Map pAccessRightsMap, Object pSecuredObject) {
    mConfiguration = pConfiguration;
    mAccessRights = pAccessRights;
    mAccessRightsMap = pAccessRightsMap;
    mSecuredObject = pSecuredObject;
  }

  /**
   * Creates the context of an object contained in another: it shares the parent's
   * configuration, with rights of its own.
   */
  public SecurityContext(SecurityContext pParent, AccessRight[] pAccessRights,
                         Map pAccessRightsMap, Object pSecuredObject) {
    this(pParent == null ? null : pParent.getSecurityConfiguration(), pAccessRights,
         pAccessRightsMap, pSecuredObject);
  }

  /** Returns the configuration the object is checked under. */
  public SecurityConfiguration getSecurityConfiguration() { return mConfiguration; }

  /** Returns the authority of the configuration, or null. */
  public UserAuthority getUserAuthority() {
    return mConfiguration == null ? null : mConfiguration.getUserAuthority();
  }

  /** Returns the policy of the configuration, or null. */
  public SecurityPolicy getSecurityPolicy() {
    return mConfiguration == null ? null : mConfiguration.getSecurityPolicy();
  }

  /** Returns the rights that apply to the object. */
  public AccessRight[] getAccessRights() { return mAccessRights; }

  /** Returns the rights that apply to the object, keyed by name. */
  public Map getAccessRightsMap() { return mAccessRightsMap; }

  /** Returns the right of the given name that applies to the object, or null. */
  public AccessRight getAccessRight(String pName) {
    return mAccessRightsMap == null ? null : (AccessRight) mAccessRightsMap.get(pName);
  }

  /** Returns the secured object. */
  public Object getSecuredObject() { return mSecuredObject; }

  /**
   * Returns true if the user (the thread's user if null) has the right on the object under
   * the configured policy. Without a policy, access is not restricted.
   */
  public boolean hasAccess(User pUser, AccessRight pRight) throws SecurityException {
    SecurityPolicy policy = getSecurityPolicy();
    if (policy == null) return true;
    return policy.hasAccess(mSecuredObject, pUser, pRight);
  }

  /**
   * Throws a {@link PermissionDeniedException} unless the thread's user has the right.
   */
  public void checkAccess(AccessRight pRight) throws SecurityException {
    if (!hasAccess(null, pRight))
      throw new PermissionDeniedException(pRight == null ? null : pRight.getName());
  }
}
