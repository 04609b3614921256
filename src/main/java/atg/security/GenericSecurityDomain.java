package atg.security;

import atg.nucleus.GenericService;
import atg.service.datacollection.DataListener;
import atg.userdirectory.DirectoryPrincipal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A security domain whose resources are created by key (or configured by key through
 * {@link #setResourceAccess}), each with its own access control entries. A user has a right on
 * a resource if an entry that applies to the user grants it and none denies it; a resource
 * without entries is not restricted. Every decision is sent to the allowed or denied listeners.
 */
public class GenericSecurityDomain extends GenericService implements SecurityDomain {

  private String mSecurityDomainName;
  private String mSecurityDomainDescription;
  private UserAuthority mUserAuthority;
  private String mCreationRightsAttribute;
  private AccessRight[] mAccessRights = StandardAccessRights.ALL;
  private Map<String, String> mResourceAccess;
  private final Map<Object, SecuredResource> mResources = new HashMap<>();
  private final List<DataListener> mAllowedListeners = new ArrayList<>();
  private final List<DataListener> mDeniedListeners = new ArrayList<>();

  @Override
  public String getSecurityDomainName() { return mSecurityDomainName; }

  /** Sets the name of the domain. */
  public void setSecurityDomainName(String pName) { mSecurityDomainName = pName; }

  @Override
  public String getSecurityDomainDescription() { return mSecurityDomainDescription; }

  /** Sets the description of the domain. */
  public void setSecurityDomainDescription(String pDescription) { mSecurityDomainDescription = pDescription; }

  @Override
  public UserAuthority getUserAuthority() { return mUserAuthority; }

  /** Sets the authority whose personae the access control lists name. */
  public void setUserAuthority(UserAuthority pAuthority) { mUserAuthority = pAuthority; }

  /**
   * Returns the name of the persona attribute that lists (comma separated) the rights a
   * creator gets on a resource it creates without an initial access control list.
   */
  public String getCreationRightsAttribute() { return mCreationRightsAttribute; }

  /** Sets the name of the creation rights attribute. */
  public void setCreationRightsAttribute(String pName) { mCreationRightsAttribute = pName; }

  @Override
  public AccessRight[] getAccessRights() { return mAccessRights; }

  /** Sets the rights that apply to the resources of the domain. */
  public void setAccessRights(AccessRight[] pRights) { mAccessRights = pRights; }

  /**
   * Returns the configured resources: access control lists in their string form keyed by
   * resource key (e.g. a URL path).
   */
  public Map<String, String> getResourceAccess() { return mResourceAccess; }

  /** Sets the configured resources. They are parsed when first asked for. */
  public synchronized void setResourceAccess(Map<String, String> pResourceAccess) {
    mResourceAccess = pResourceAccess;
    mResources.keySet().removeIf(k -> k instanceof String);
  }

  @Override
  public SecuredResource createResource(Object pObject, Object pResourceKey, AccessControlEntry[] pInitialAcl)
    throws InvalidResourceException, InvalidAccessControlEntryException, PermissionDeniedException
  {
    return createResourceAsUser(ThreadSecurityManager.currentUser(), pObject, pResourceKey, pInitialAcl);
  }

  /**
   * Creates (or returns the existing) resource for the key; a new one gets its initial access
   * control entries.
   */
  @Override
  public SecuredResource createResourceAsUser(User pUser, Object pObject, Object pResourceKey,
                                              AccessControlEntry[] pInitialAcl)
    throws InvalidResourceException, InvalidAccessControlEntryException, PermissionDeniedException
  {
    if (pResourceKey == null) throw new InvalidResourceException();
    SecuredResource resource;
    boolean created = false;
    synchronized (this) {
      resource = mResources.get(pResourceKey);
      if (resource == null && mResourceAccess != null && mResourceAccess.containsKey(pResourceKey))
        resource = getResource(pResourceKey);
      if (resource == null) {
        resource = new GenericSecuredResource(pResourceKey.toString());
        mResources.put(pResourceKey, resource);
        created = true;
      }
    }
    if (created) setInitialAcl(pUser, resource, pInitialAcl);
    return resource;
  }

  /**
   * Gives a new resource its access control entries: the given ones, or else entries that
   * grant the creator's personae the rights named by their creation rights attribute (all the
   * domain's rights if no attribute is configured).
   */
  protected void setInitialAcl(User pUser, SecuredResource pResource, AccessControlEntry[] pInitialAcl)
    throws InvalidAccessControlEntryException, PermissionDeniedException
  {
    if (pInitialAcl != null) {
      pResource.setAccessControlList(pInitialAcl);
      return;
    }
    if (pUser == null) return;
    List<AccessControlEntry> acl = new ArrayList<>();
    Persona[] personae = (mUserAuthority == null) ? pUser.getPersonae() : pUser.getPersonae(mUserAuthority);
    for (Persona persona : personae) {
      AccessRight[] rights = getAccessRights();
      if (mCreationRightsAttribute != null) {
        Object value = persona.getAttribute(mCreationRightsAttribute);
        if (value == null) continue;
        List<AccessRight> named = new ArrayList<>();
        for (String name : value.toString().split(",")) {
          for (AccessRight right : getAccessRights()) {
            if (right.getName().equals(name.trim())) named.add(right);
          }
        }
        rights = named.toArray(new AccessRight[named.size()]);
      }
      if (rights != null && rights.length > 0) acl.add(new AccessControlEntry(persona, rights));
    }
    if (!acl.isEmpty()) pResource.setAccessControlList(acl.toArray(new AccessControlEntry[acl.size()]));
  }

  /**
   * Returns the resource created for the key, or the one configured for it.
   * @exception InvalidResourceException if the domain has no resource for the key
   */
  @Override
  public SecuredResource getResource(Object pResourceKey) throws InvalidResourceException, PermissionDeniedException {
    if (pResourceKey == null) throw new InvalidResourceException();
    synchronized (this) {
      SecuredResource resource = mResources.get(pResourceKey);
      if (resource != null) return resource;
      if (mResourceAccess != null && pResourceKey instanceof String) {
        String aclString = mResourceAccess.get(pResourceKey);
        if (aclString != null) {
          AccessControlEntry[] acl = AccessControlList.parse(aclString, mUserAuthority);
          resource = new GenericSecuredResource((String) pResourceKey);
          try {
            resource.setAccessControlList(acl == null ? new AccessControlEntry[0] : acl);
          }
          catch (InvalidAccessControlEntryException e) {
            throw new InvalidResourceException(e.getMessage());
          }
          mResources.put(pResourceKey, resource);
          return resource;
        }
      }
    }
    throw new InvalidResourceException(String.valueOf(pResourceKey));
  }

  /**
   * Returns true if the user (the thread's user if null) has the right on the resource of the
   * key.
   */
  @Override
  public boolean hasAccess(User pUser, AccessRight pDesiredAccess, Object pResourceKey)
    throws InvalidResourceException, InvalidAccessRightException
  {
    if (pDesiredAccess == null) throw new InvalidAccessRightException();
    if (pUser == null) pUser = ThreadSecurityManager.currentUser();
    SecuredResource resource;
    try {
      resource = getResource(pResourceKey);
    }
    catch (PermissionDeniedException e) {
      fireAccessEvent(pUser, null, pDesiredAccess, false);
      return false;
    }
    AccessControlEntry[] acl = resource.getAccessControlList();
    boolean allowed = (acl == null)
      || AccessControlList.checkAccess(acl, pUser, pDesiredAccess) == AccessControlList.GRANTED;
    if (isLoggingDebug())
      logDebug("hasAccess(" + pUser + ", " + pDesiredAccess + ", " + pResourceKey + ") = " + allowed);
    fireAccessEvent(pUser, resource, pDesiredAccess, allowed);
    return allowed;
  }

  @Override
  public boolean hasAccess(AccessRight pDesiredAccess, Object pResourceKey)
    throws InvalidResourceException, InvalidAccessRightException
  {
    return hasAccess(ThreadSecurityManager.currentUser(), pDesiredAccess, pResourceKey);
  }

  @Override
  public boolean hasAccessRight(User pUser, AccessRight pAccessRight) {
    return pUser != null && pUser.hasAccessRight(pAccessRight);
  }

  @Override
  public boolean hasAccessRight(User pUser, AccessRight pAccessRight, DirectoryPrincipal pTargetPrincipal) {
    return hasAccessRight(pUser, pAccessRight);
  }

  /**
   * Sends an {@link AccessEvent} to the allowed listeners, or an {@link AccessDeniedEvent} to
   * the denied listeners.
   */
  public void fireAccessEvent(User pUser, SecuredResource pResource, AccessRight pDesiredAccess, boolean pAllowed) {
    List<DataListener> listeners = pAllowed ? mAllowedListeners : mDeniedListeners;
    DataListener[] targets;
    synchronized (listeners) {
      if (listeners.isEmpty()) return;
      targets = listeners.toArray(new DataListener[listeners.size()]);
    }
    Persona persona = null;
    if (pUser != null)
      persona = (mUserAuthority == null) ? firstOf(pUser.getPersonae()) : pUser.getPrimaryPersona(mUserAuthority);
    String name = pResource == null ? null : pResource.getResourceName();
    AccessEvent event = pAllowed ? new AccessEvent(this, persona, name, pDesiredAccess)
      : new AccessDeniedEvent(this, persona, name, pDesiredAccess);
    for (DataListener listener : targets) listener.addDataItem(event);
  }

  private static Persona firstOf(Persona[] pPersonae) {
    return pPersonae.length == 0 ? null : pPersonae[0];
  }

  @Override
  public void addAccessAllowedListener(DataListener pListener) {
    synchronized (mAllowedListeners) { mAllowedListeners.add(pListener); }
  }

  @Override
  public void removeAccessAllowedListener(DataListener pListener) {
    synchronized (mAllowedListeners) { mAllowedListeners.remove(pListener); }
  }

  @Override
  public void addAccessDeniedListener(DataListener pListener) {
    synchronized (mDeniedListeners) { mDeniedListeners.add(pListener); }
  }

  @Override
  public void removeAccessDeniedListener(DataListener pListener) {
    synchronized (mDeniedListeners) { mDeniedListeners.remove(pListener); }
  }

  @Override
  public String toString() {
    return mSecurityDomainName == null ? super.toString() : mSecurityDomainName;
  }
}
