package atg.security;

/**
 * The user authority and security policy that a secured service (such as a secured
 * repository) checks access with.
 */
public class SecurityConfiguration {

  private UserAuthority mUserAuthority;
  private SecurityPolicy mSecurityPolicy;

  /** Creates an empty configuration. */
  public SecurityConfiguration() {
  }

  /** Creates a copy of the given configuration. */
  public SecurityConfiguration(SecurityConfiguration pOther) {
    if (pOther != null) {
      mUserAuthority = pOther.mUserAuthority;
      mSecurityPolicy = pOther.mSecurityPolicy;
    }
  }

  /** Returns the authority that names the personae of access control lists. */
  public UserAuthority getUserAuthority() { return mUserAuthority; }

  /** Sets the authority that names the personae of access control lists. */
  public void setUserAuthority(UserAuthority pUserAuthority) { mUserAuthority = pUserAuthority; }

  /** Returns the policy that decides access. */
  public SecurityPolicy getSecurityPolicy() { return mSecurityPolicy; }

  /** Sets the policy that decides access. */
  public void setSecurityPolicy(SecurityPolicy pSecurityPolicy) { mSecurityPolicy = pSecurityPolicy; }
}
