package atg.nucleus;

import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Action;
import atg.security.GenericAccessRight;
import atg.security.GenericSecuredResource;
import atg.security.GenericSecurityDomain;
import atg.security.InvalidAccessControlEntryException;
import atg.security.InvalidAccessRightException;
import atg.security.InvalidResourceException;
import atg.security.PermissionDeniedException;
import atg.security.SecuredResource;
import atg.security.SecurityDomain;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;
import atg.service.datacollection.DataListener;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.DirectoryPrincipal;

import java.util.ResourceBundle;

/**
 * This class is a SecurityDomain that controls access to Nucleus components based on ATG's default
 * Security framework (atg.security.*).
 * 
 *         <p>
 *         This class implements the SecurityDomain interface.
 * 
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class ComponentSecurityDomain extends RegisteredService implements SecurityDomain {
  //---------------------------------------
  /** CLASS VERSION **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentSecurityDomain.java#3 $$Change: 1174377 $";



  //---------------------------------------
  /** RESOURCE MANAGEMENT **/
  static final ResourceBundle sResources = ResourceBundle.getBundle("atg.nucleus.ComponentSecurityDomainResources", LangLicense
      .getLicensedDefault());

  // A missing key throws MissingResourceException while the class initializes, so every one of
  // these keys must exist in the bundle for the class to load.
  static final String DOMAIN_NAME = sResources.getString("domainName");
  static final String DOMAIN_DESCRIPTION = sResources.getString("domainDescription");
  static final String NO_OBJECTS = sResources.getString("noObjects");
  static final String INVALID_KEY_TYPE = sResources.getString("invalidKeyType");
  static final String FEATURE_NOT_SUPPORTED = sResources.getString("featureNotSupported");
  static final String ACL_READ_ONLY = sResources.getString("aclReadOnly");


  //---------------------------------------
  /** Global Security Domain instance **/
  public static ComponentSecurityDomain sGlobalSecurityDomain;



  //---------------------------------------
  /**
   * This is our own set of access rights for accessing Nucleus components. This matches the
   * following set of rights.
   */
  public static final AccessRight CREATE = new GenericAccessRight("create");
  public static final AccessRight REMOVE = new GenericAccessRight("remove");
  public static final AccessRight READ = new GenericAccessRight("read");
  public static final AccessRight WRITE = new GenericAccessRight("write");
  public static final AccessRight LIST = new GenericAccessRight("list");
  public static final AccessRight CONTROL = new GenericAccessRight("control");

  /**
   * This is the right needed to use the service
   */
  public static final AccessRight EXECUTE = new GenericAccessRight("execute");

  /**
   * The right needed to rename a service
   */
  public static final AccessRight RENAME = new GenericAccessRight("rename");

  /**
   * This is the internal list of access rights used by our security domain.
   */
  static final AccessRight[] sAccessRights = new AccessRight[] {
          CREATE, REMOVE, READ, WRITE, LIST, CONTROL, EXECUTE, RENAME
  };

  //---------------------------------------
  // Members

  /**
   * Security Access Enabled
   */
  private boolean mEnabled;
  
  /**
   * We need a domain for two functions. The SecurityDomain interface and firing access allowed
   * events.
   */
  private SecurityDomainAdapter mDomain = new SecurityDomainAdapter();

  /**
   * This is this service's default ACL which will be used by our security domain if getResource is
   * supplied with a ConfigurationState object that does not already have an ACL.
   */
  private String mDefaultAclString;

  // This is the parsed form of mDefaultAclString, cached here. Null means it has not been parsed
  // yet, no string has been set, or security was disabled when it was last requested.
  private AccessControlEntry[] mDefaultAcl;


  //---------------------------------------
  // Methods

  /**
   * Constructor
   **/
  public ComponentSecurityDomain() {
    super();

    // Every new instance replaces the static global, so the last one constructed is the one held
    // there.
    sGlobalSecurityDomain = this;
  }

  /**
   * <p>
   * This method returns a String description of the default access, built from the default
   * AccessControlList.
   * 
   * <p>
   * The role of the default access is to create a default ACL for a ConfigurationState instance
   * that is introduced to our security domain via getResource.
   * 
   */
  public synchronized String getDefaultAccess() {
    // This is built from the parsed ACL rather than from mDefaultAclString. The getter's
    // synchronized block re-enters the lock this method already holds.
    return (AccessControlList.toString(getDefaultAccessControlList()));
  }

  /**
   * <p>
   * Sets the default access string. The parsed ACL is discarded and rebuilt from the new string
   * the next time it is requested.
   * 
   * @beaninfo description: the set of permission rules to apply to components that are not already
   *           secured
   * 
   */
  public synchronized void setDefaultAccess(String pNewAccess) {
    // The cached ACL is cleared so that the next call to getDefaultAccessControlList parses the
    // new string. Both fields change under the same lock.
    mDefaultAcl = null;
    mDefaultAclString = pNewAccess;
  }

  /**
   * <p>
   * Returns the default ACL, parsing the default access string on first use. Returns null if
   * security is disabled.
   * 
   */
  public AccessControlEntry[] getDefaultAccessControlList() {
    // short-cut!
    // If we get disabled after this check, the extra CPU cycles we
    // spend building the acl should not have any noticeable impact.
    if (!mEnabled) return (null);

    // Parsing and storing happen under one lock, so concurrent callers parse at most once and all
    // see the same array.
    synchronized (this) {
      // With no access string set, the result stays null and nothing is parsed.
      if (mDefaultAcl == null && mDefaultAclString != null) {
        // The ACL is parsed against the user authority current at this moment. A later
        // setUserAuthority does not reparse it; only setDefaultAccess does.
        mDefaultAcl = AccessControlList.parse(mDefaultAclString, mDomain.getUserAuthority());
        // An unparsable string is cached as an empty array rather than null. This way it is parsed
        // once instead of on every call until setDefaultAccess.
        if (mDefaultAcl == null) {
          // Could not parse--make it an empty ACL
          mDefaultAcl = new AccessControlEntry[0];
        }
      }
    }

    return (mDefaultAcl);
  }

  /*
   * isEnabled() method.
   */
  public boolean isEnabled() {
    return (mEnabled);
  }

  /*
   * Enables or disables security checks.
   */
  public void setEnabled(boolean b) {
    // This takes effect on the next check. Any ACL parsed earlier is kept and reused after
    // re-enabling.
    mEnabled = b;
  }

  /**
   * <p>
   * Sets the security domain name.
   */
  public void setSecurityDomainName(String pNewName) {
    mDomain.setSecurityDomainName(pNewName);
  }

  /**
   * <p>
   * Sets the security domain description.
   * 
   * @beaninfo description: descriptive text for this element
   */
  public void setSecurityDomainDescription(String pNewDescription) {
    mDomain.setSecurityDomainDescription(pNewDescription);
  }

  /**
   * <p>
   * Sets the user authority of the ComponentSecurityDomain
   */
  public void setUserAuthority(UserAuthority pNewAuthority) {
    // A default ACL that is already parsed keeps the authority it was parsed with.
    mDomain.setUserAuthority(pNewAuthority);
  }

  /**
   * <p>
   * Returns the name of the creation rights attribute.
   * 
   * @beaninfo description: The name to use for the access rights attribute of components whose
   *           definitions are stored in files
   * 
   * @see #setCreationRightsAttribute
   */
  public String getCreationRightsAttribute() {
    return (mDomain.getCreationRightsAttribute());
  }

  /**
   * <P>
   * Set the name of the creation rights attribute.
   */
  public void setCreationRightsAttribute(String pNewName) {
    mDomain.setCreationRightsAttribute(pNewName);
  }

  /**
   * 
   * @param pUser the user making an access request
   * @param pResource the resource associated with the access
   * @param pDesiredAccess the access (or permission) requested by <I>pUser</I>
   * @param pAllowed is this an access allowed or access denied event? True = allowed
   */
  public void fireAccessEvent(User pUser, SecuredResource pResource, AccessRight pDesiredAccess, boolean pAllowed) {
    // Events go through the internal domain, which also holds the listeners registered through the
    // add*Listener methods below.
    mDomain.fireAccessEvent(pUser, pResource, pDesiredAccess, pAllowed);
  }

  //---------------------------------------
  // Methods (implementing SecurityDomain)

  /**
   * The SecurityDomain interface specifies this method so that the Security Framework may
   * determine the name of this domain.
   */
  @Override
public String getSecurityDomainName() {
    return mDomain.getSecurityDomainName();
  }

  /**
   * The SecurityDomain interface specifies this method so that the Security Framework may
   * determine a description of this domain.
   */
  @Override
public String getSecurityDomainDescription() {
    return mDomain.getSecurityDomainDescription();
  }

  /**
   * The SecurityDomain interface specifies this method so that the Security Framework may
   * determine the current authority for this domain.
   */
  @Override
public UserAuthority getUserAuthority() {
    return mDomain.getUserAuthority();
  }

  /*------------------------------------------------------------------------------------------
   * @return an array of AccessRight objects supported by this SecurityDomain
   *------------------------------------------------------------------------------------------*/
  @Override
public AccessRight[] getAccessRights() {
    // The same static array is returned on every call; it is not copied.
    return (sAccessRights);
  }

  /**
   * <p>
   * Creates a resource for the given key by delegating to the internal domain.
   * 
   */
  @Override
public SecuredResource createResource(Object pObject, Object pResourceKey, AccessControlEntry[] pInitialAcl)
      throws InvalidResourceException, atg.security.InvalidAccessControlEntryException, PermissionDeniedException {
    // Resource creation is delegated whether or not security is enabled.
    return mDomain.createResource(pObject, pResourceKey, pInitialAcl);
  }

  /**
   * <p>
   * This method does the following:
   * <ul>
   * <li>Verifies that no object is passed in</li>
   * <li>Looks up the SecuredResource for pResourceKey, which must be a ConfigurationState</li>
   * <li>We apply the initial ACL handed to us as argument.</li>
   * </ul>
   * </p>
   * 
   */
  @Override
public SecuredResource createResourceAsUser(User pUser, Object pObject, Object pResourceKey, AccessControlEntry[] pInitialAcl)
      throws InvalidResourceException, atg.security.InvalidAccessControlEntryException, PermissionDeniedException {
    return mDomain.createResourceAsUser(pUser, pObject, pResourceKey, pInitialAcl);
  }

  /**
   * Returns the SecuredResource for the given ConfigurationState key.
   */
  @Override
public SecuredResource getResource(Object pResourceKey) throws InvalidResourceException, PermissionDeniedException {
    // Not gated on mEnabled. However, when security is disabled, resolved resources receive a null
    // default ACL.
    return mDomain.getResource(pResourceKey);
  }

  /*------------------------------------------------------------------------------------------
   * This method returns true if the user has the desired access into the resource.
   *
   * @param pUser is the user who requests the access
   * @param pDesiredAccess is the desired access
   * @param pResourceKey is the object-specific resource key
   * @return true if the user has the desired access into the resource
   * @exception InvalidResourceException if the resource associated with the key was invalid
   * @exception InvalidAccessRightException if the desired access is invalid for the resource type
   *------------------------------------------------------------------------------------------*/
  @Override
public boolean hasAccess(final User pUser, AccessRight pDesiredAccess, Object pResourceKey) throws InvalidResourceException, InvalidAccessRightException {
    // When disabled, every check passes without consulting the internal domain.
    if (!mEnabled) return (true);
    return (mDomain.hasAccess(pUser, pDesiredAccess, pResourceKey));
  }

  /*------------------------------------------------------------------------------------------
   * This method returns true if the user has the desired access into the resource.
   *
   * @param pDesiredAccess is the desired access
   * @param pResourceKey is the object-specific resource key
   * @return true if the user has the desired access into the resource
   * @exception InvalidResourceException if the resource associated with the key was invalid
   * @exception InvalidAccessRightException if the desired access is invalid for the resource type
   *------------------------------------------------------------------------------------------*/
  @Override
public boolean hasAccess(AccessRight pDesiredAccess, Object pResourceKey) throws InvalidResourceException, InvalidAccessRightException {
    // Same short-cut as the user-specific overload: disabled means always allowed.
    if (!mEnabled) return (true);
    return (mDomain.hasAccess(pDesiredAccess, pResourceKey));
  }

  /*------------------------------------------------------------------------------------------
   * @param pUser
   * @param pAccessRight
   * @return true if the user has the access rights on the kind of resource being accessed
   *------------------------------------------------------------------------------------------*/
  @Override
public boolean hasAccessRight(User pUser, AccessRight pAccessRight) {
    // Unlike hasAccess, this is not short-circuited by mEnabled; the user's own rights decide.
    return pUser.hasAccessRight(pAccessRight);
  }

  /*------------------------------------------------------------------------------------------
   * This method returns true if the current user has the access rights on the kind of resource
   * being accessed
   *
   * @param pAccessRight is the desired access
   * @return true if the user has the desired access right
   *------------------------------------------------------------------------------------------*/
  public boolean hasAccessRight(AccessRight pAccessRight) {
    return (hasAccessRight(ThreadSecurityManager.currentUser(), pAccessRight));
  }

  /**
   * <p>
   * Access rights on directory principals are not restricted by this domain; always returns true.
   * 
   * @param pUser is the user who requests the access
   * @param pAccessRight is the desired access
   * @param pTargetPrincipal the DirectoryPrincipal the Users is trying to access
   * @return always true
   */
  @Override
public boolean hasAccessRight(User pUser, AccessRight pAccessRight, DirectoryPrincipal pTargetPrincipal) {
    // Returns true even when security is enabled, for every user, right and principal.
    return true;
  }

  /*------------------------------------------------------------------------------------------
   * This method is called by libraries and applications to listen to successful accesses to
   * resources.
   *
   * @param pListener is the object that implements the listener
   *------------------------------------------------------------------------------------------*/
  @Override
public void addAccessAllowedListener(DataListener pListener) {
    mDomain.addAccessAllowedListener(pListener);
  }

  /*------------------------------------------------------------------------------------------
   * This method removes a listener
   *
   * @param pListener is the object that implements the listener
   *------------------------------------------------------------------------------------------*/
  @Override
public synchronized void removeAccessAllowedListener(DataListener pListener) {
    mDomain.removeAccessAllowedListener(pListener);
  }

  /*------------------------------------------------------------------------------------------
   * This method is called by libraries and applications to listen to unsuccessful accesses to
   * resources
   *
   * @param pListener is the object that implements the listener
   *------------------------------------------------------------------------------------------*/
  @Override
public synchronized void addAccessDeniedListener(DataListener pListener) {
    mDomain.addAccessDeniedListener(pListener);
  }

  /*------------------------------------------------------------------------------------------
   * This method removes a listener
   *
   * @param pListener is the object that implements the listener
   *------------------------------------------------------------------------------------------*/
  @Override
public synchronized void removeAccessDeniedListener(DataListener pListener) {
    mDomain.removeAccessDeniedListener(pListener);
  }

  //---------------------------------------
  // SecureResource implementation class

  /**
   * A GenericSecuredResource whose ACL is set once at construction and cannot be changed
   * afterwards.
   * 
   */
  static class ReadOnlySecuredResource extends GenericSecuredResource {
    //---------------------------------------
    // Methods

    /**
     * Creates the resource with its fixed ACL.
     * 
     * @param pName is the name of this resource (potentially an elaboration of its key)
     * @param pAcl is the ACL associated with this resource
     * 
     */
    ReadOnlySecuredResource(String pName, AccessControlEntry[] pAcl) {
      super(pName);

      // Initialize the ACL through the superclass, bypassing the read-only override.
      try {
        // The superclass setter is called directly because this class's override always throws.
        // The exception is swallowed, so construction never fails on the ACL.
        super.setAccessControlList(pAcl);
      } catch (PermissionDeniedException e) {
        // ignored
      }
    }

    // ---------------------------------------
    // Read-only ACL methods

    /**
     * The ACL is read-only; always throws.
     * 
     */
    @Override
    public void setAccessControlList(AccessControlEntry[] pAcl) throws PermissionDeniedException {
      // Any attempt to change the ACL after construction throws.
      throw new PermissionDeniedException(ACL_READ_ONLY);
    }

    /**
     * The ACL is read-only; always throws.
     * 
     */
    @Override
    public void addAccessControlEntry(AccessControlEntry pAce) throws PermissionDeniedException {
      throw new PermissionDeniedException(ACL_READ_ONLY);
    }

    /**
     * The ACL is read-only; always throws.
     * 
     */
    @Override
    public void removeAccessControlEntry(AccessControlEntry pAce) throws PermissionDeniedException {
      throw new PermissionDeniedException(ACL_READ_ONLY);
    }
  }

  //---------------------------------------
  // Action for creating resource

  class CreateResourceAction implements Action {
    private ConfigurationState mState;

    CreateResourceAction(ConfigurationState pState) {
      // The state is the resource key passed to createResource, with no object and no initial ACL.
      mState = pState;
    }

    // run method, part of the Action interface implementation
    @Override
    public Object run() {
      // creates the resource for the configuration state
      try {
        return (createResource(null, mState, null));
      }
      // any failure is returned as the result instead of being thrown
      catch (Throwable e) {
        // Any Throwable, including Errors, is returned as the result instead of thrown. Callers
        // must check whether the result is a SecuredResource or a Throwable.
        return (e);
      }
    }

  }

  //---------------------------------------
  // SecurityDomainAdapter

  /*------------------------------------------------------------------------------------------
   * The internal GenericSecurityDomain that fires access events and resolves ConfigurationState
   * keys to secured resources, using the default ACL of the ComponentSecurityDomain.
   *------------------------------------------------------------------------------------------*/
  class SecurityDomainAdapter extends GenericSecurityDomain {
    /**
     * 
     * @param pUser the user making an access request
     * @param pResource the resource associated with the access
     * @param pDesiredAccess the access (or permission) requested by <I>pUser</I>
     * @param pAllowed is this an access allowed or access denied event? True = allowed
     */
    @Override
    public void fireAccessEvent(User pUser, SecuredResource pResource, AccessRight pDesiredAccess, boolean pAllowed) {
      super.fireAccessEvent(pUser, pResource, pDesiredAccess, pAllowed);
    }

    /*------------------------------------------------------------------------------------------
     * createResourceAsUser method.
     *------------------------------------------------------------------------------------------*/
    @Override
    public SecuredResource createResourceAsUser(User pUser, Object pObject, Object pResourceKey, AccessControlEntry[] pInitialAcl)
        throws InvalidResourceException, atg.security.InvalidAccessControlEntryException, PermissionDeniedException {
      // This domain secures keys only. Passing any object is rejected before the key is looked up.
      if (pObject != null) throw new InvalidResourceException(NO_OBJECTS);

      // Resolution goes through getResource, so a key that is not a ConfigurationState fails here
      // with INVALID_KEY_TYPE.
      SecuredResource resource = getResource(pResourceKey);
      if (resource == null) throw new InvalidResourceException();

      // The initial ACL is applied only after the resource has been resolved.
      setInitialAcl(pUser, resource, pInitialAcl);

      return (resource);
    }

    /*------------------------------------------------------------------------------------------
     * getResource method.
     *------------------------------------------------------------------------------------------*/
    @Override
    public SecuredResource getResource(Object pResourceKey) throws InvalidResourceException, PermissionDeniedException {
      // A null key also fails this instanceof test and gets the same exception.
      if (!(pResourceKey instanceof ConfigurationState)) throw new InvalidResourceException(INVALID_KEY_TYPE);

      // This is our optimization for the already-secured case.
      if (pResourceKey instanceof SecuredResource) {
        // A ConfigurationState that is itself a SecuredResource is returned as the resource, so
        // its ACL lives on the state.
        SecuredResource resource = (SecuredResource) pResourceKey;
        // The default ACL is filled in only when the resource has none; an existing ACL is never
        // replaced.
        if (resource.getAccessControlList() == null) {
          try {
            // While security is disabled this sets null, so the resource is filled again on a
            // later call once security is enabled. An invalid entry leaves the ACL unset; a
            // PermissionDeniedException propagates.
            resource.setAccessControlList(ComponentSecurityDomain.this.getDefaultAccessControlList());
          } catch (InvalidAccessControlEntryException e) {}
        }

        // Any other ConfigurationState gets a new, unnamed read-only wrapper on each call,
        // carrying the default ACL.
        return (resource);
      }

      // Otherwise return a read-only resource carrying the default ACL.
      return (new ReadOnlySecuredResource("", ComponentSecurityDomain.this.getDefaultAccessControlList()));
    }
  }
}
