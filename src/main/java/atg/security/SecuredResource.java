package atg.security;

/**
 * A resource of a {@link SecurityDomain}, guarded by an array of access control entries.
 */
public interface SecuredResource {

  /** Returns the name of the resource. */
  public String getResourceName();

  /** Returns the access control entries, or null if the resource has none. */
  public AccessControlEntry[] getAccessControlList();

  /** Replaces the access control entries. */
  public void setAccessControlList(AccessControlEntry[] pAcl)
    throws PermissionDeniedException, InvalidAccessControlEntryException;

  /** Adds an access control entry. */
  public void addAccessControlEntry(AccessControlEntry pAce)
    throws PermissionDeniedException, InvalidAccessControlEntryException;

  /** Removes an access control entry. */
  public void removeAccessControlEntry(AccessControlEntry pAce) throws PermissionDeniedException;
}
