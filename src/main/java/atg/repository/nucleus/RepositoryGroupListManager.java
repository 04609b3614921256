package atg.repository.nucleus;

import atg.nucleus.GenericService;

/**
 * Holds the repository group lists of the program and finds them by id.
 */
public class RepositoryGroupListManager extends GenericService
{
  RepositoryGroupList[] mLists = new RepositoryGroupList[0];

  /** Sets the group lists. */
  public void setLists(RepositoryGroupList[] pLists) { mLists = pLists; }
  public RepositoryGroupList[] getLists() { return mLists; }

  /** Returns the list with the id, or null. */
  public RepositoryGroupList getList(String pId) {
    if (mLists != null)
      for (RepositoryGroupList l : mLists)
        if (l != null && pId != null && pId.equals(l.getId()))
          return l;
    return null;
  }
}
