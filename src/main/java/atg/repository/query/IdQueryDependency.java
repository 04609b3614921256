package atg.repository.query;

import atg.repository.RepositoryItemDescriptor;

/**
 * The dependency of a query that matches given ids: only changes to those items can change
 * its result.
 */
public class IdQueryDependency extends QueryDependency
{
  String[] mIds;

  /** Creates the dependency on the items with the ids. */
  public IdQueryDependency(RepositoryItemDescriptor pItemDescriptor, String[] pIds) {
    super(pItemDescriptor);
    mIds = pIds;
  }

  /** Returns the ids the query matches. */
  public String[] getIds() {
    return mIds;
  }

  /** Returns true if the id is one the query matches. */
  public boolean dependsOnId(String pId) {
    if (mIds == null)
      return true;
    for (String id : mIds)
      if (id.equals(pId))
        return true;
    return false;
  }
}
