/*
 * Keeps a named resource's access control list as an array, and each change builds and stores a
 * new array. All list reads and writes synchronize on the resource. A null list is kept apart from
 * an empty one.
 */
package atg.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named resource holding its own access control entries.
 */
public class GenericSecuredResource implements SecuredResource {

  private final String mName;
  private AccessControlEntry[] mAcl;

  /** Creates a resource of the given name with no access control entries. */
  public GenericSecuredResource(String pName) {
    mName = pName;
  }

  @Override
  public String getResourceName() { return mName; }

  @Override
  public synchronized AccessControlEntry[] getAccessControlList() {
    // Returns the stored array itself, not a copy.
    return mAcl;
  }

  /** Replaces the entries; null entries are left out. */
  @Override
  public synchronized void setAccessControlList(AccessControlEntry[] pAcl) throws PermissionDeniedException {
    if (pAcl == null) {
      mAcl = null;
      return;
    }
    List<AccessControlEntry> list = new ArrayList<>();
    // Example: [a, null, b] is stored as [a, b].
    for (AccessControlEntry ace : pAcl) if (ace != null) list.add(ace);
    mAcl = list.toArray(new AccessControlEntry[list.size()]);
  }

  @Override
  public synchronized void addAccessControlEntry(AccessControlEntry pAce)
    throws PermissionDeniedException, InvalidAccessControlEntryException
  {
    if (pAce == null || pAce.getPersona() == null) throw new InvalidAccessControlEntryException(mName);
    // Arrays.asList is fixed-size, so it is copied into an ArrayList before adding. Duplicate
    // entries are allowed.
    List<AccessControlEntry> list = mAcl == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(mAcl));
    list.add(pAce);
    mAcl = list.toArray(new AccessControlEntry[list.size()]);
  }

  @Override
  public synchronized void removeAccessControlEntry(AccessControlEntry pAce) throws PermissionDeniedException {
    if (mAcl == null) return;
    List<AccessControlEntry> list = new ArrayList<>(Arrays.asList(mAcl));
    // Removes only the first entry equal to pAce. If there is none, the entries stay the same.
    list.remove(pAce);
    mAcl = list.toArray(new AccessControlEntry[list.size()]);
  }

  @Override
  public String toString() {
    return mName;
  }
}
