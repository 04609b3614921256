package atg.security;

import atg.service.datacollection.DataListener;
import atg.userdirectory.DirectoryPrincipal;

/**
 * A set of secured resources, each found by a key, and the access rights that apply to them.
 */
public interface SecurityDomain {

  /** Returns the name of the domain. */
  public String getSecurityDomainName();

  /** Returns the description of the domain. */
  public String getSecurityDomainDescription();

  /** Returns the authority whose personae the access control lists name. */
  public UserAuthority getUserAuthority();

  /** Returns the rights that apply to the resources of the domain. */
  public AccessRight[] getAccessRights();

  /** Creates the resource for a key as the thread's user. */
  public SecuredResource createResource(Object pObject, Object pResourceKey, AccessControlEntry[] pInitialAcl)
    throws InvalidResourceException, InvalidAccessControlEntryException, PermissionDeniedException;

  /** Creates the resource for a key as the given user. */
  public SecuredResource createResourceAsUser(User pUser, Object pObject, Object pResourceKey,
                                              AccessControlEntry[] pInitialAcl)
    throws InvalidResourceException, InvalidAccessControlEntryException, PermissionDeniedException;

  /** Returns the resource for a key. */
  public SecuredResource getResource(Object pResourceKey) throws InvalidResourceException, PermissionDeniedException;

  /** Returns true if the user has the right on the resource of the key. */
  public boolean hasAccess(User pUser, AccessRight pDesiredAccess, Object pResourceKey)
    throws InvalidResourceException, InvalidAccessRightException;

  /** Returns true if the thread's user has the right on the resource of the key. */
  public boolean hasAccess(AccessRight pDesiredAccess, Object pResourceKey)
    throws InvalidResourceException, InvalidAccessRightException;

  /** Returns true if the user carries the access right (privilege) itself. */
  public boolean hasAccessRight(User pUser, AccessRight pAccessRight);

  /** Returns true if the user carries the access right with respect to a directory principal. */
  public boolean hasAccessRight(User pUser, AccessRight pAccessRight, DirectoryPrincipal pTargetPrincipal);

  /** Adds a listener for the {@link AccessEvent}s of allowed access. */
  public void addAccessAllowedListener(DataListener pListener);

  /** Removes a listener for allowed access. */
  public void removeAccessAllowedListener(DataListener pListener);

  /** Adds a listener for the {@link AccessDeniedEvent}s of denied access. */
  public void addAccessDeniedListener(DataListener pListener);

  /** Removes a listener for denied access. */
  public void removeAccessDeniedListener(DataListener pListener);
}
