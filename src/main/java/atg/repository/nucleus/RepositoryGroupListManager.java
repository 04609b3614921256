package atg.repository.nucleus;

import atg.nucleus.GenericService;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemGroup;
import atg.repository.groups.GroupProperties;
import atg.repository.groups.GroupProperty;
import atg.repository.groups.RqlRepositoryItemGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the repository group lists of the program and finds them by id. As the group container
 * of a repository (its groupContainerPath), it gives the repository a group membership property
 * for each group of its lists that belongs to that repository.
 */
public class RepositoryGroupListManager extends GenericService implements RepositoryGroupContainer
{
  RepositoryGroupList[] mLists = new RepositoryGroupList[0];

  /** the group properties of each repository name, built on first request */
  Map<String, GroupProperties> mGroupProperties = new HashMap<String, GroupProperties>();

  /** Sets the group lists. */
  public synchronized void setLists(RepositoryGroupList[] pLists) {
    mLists = pLists;
    mGroupProperties.clear();
  }
  public RepositoryGroupList[] getLists() { return mLists; }

  /** Returns the list with the id, or null. */
  public RepositoryGroupList getList(String pId) {
    if (mLists != null)
      for (RepositoryGroupList l : mLists)
        if (l != null && pId != null && pId.equals(l.getId()))
          return l;
    return null;
  }

  /**
   * Returns the group properties of the named repository: a membership property for each group
   * of the lists whose repository has that name, or null if there is none.
   */
  public synchronized GroupProperties getGroupProperties(String pRepositoryName) {
    if (mGroupProperties.containsKey(pRepositoryName))
      return mGroupProperties.get(pRepositoryName);
    ItemDescriptorImpl desc = null;
    for (int i = 0; mLists != null && i < mLists.length; i++) {
      RepositoryItemGroup[] groups = (mLists[i] == null) ? null : mLists[i].getGroups();
      for (int j = 0; groups != null && j < groups.length; j++) {
        Repository r = (groups[j] instanceof RqlRepositoryItemGroup) ?
          ((RqlRepositoryItemGroup) groups[j]).getRepository() : null;
        if (r == null || !r.getRepositoryName().equals(pRepositoryName))
          continue;
        if (desc == null) {
          desc = new ItemDescriptorImpl(r);
          desc.setItemDescriptorName(pRepositoryName + "Groups");
        }
        try {
          if (!desc.hasProperty(groups[j].getGroupName()))
            desc.addPropertyDescriptor(new GroupProperty(groups[j]));
        }
        catch (RepositoryException e) {
          if (isLoggingError()) logError(e);
        }
      }
    }
    GroupProperties p = (desc == null) ? null : new GroupProperties(desc);
    if (isLoggingDebug())
      logDebug("group properties of repository " + pRepositoryName + ": " +
               (p == null ? 0 : p.getNumGroupProperties()));
    mGroupProperties.put(pRepositoryName, p);
    return p;
  }
}
