package atg.repository.groups;

import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

/**
 * A repository item group whose members are the items of a repository view that an RQL
 * query selects, e.g. <code>repository=/my/Repository</code>,
 * <code>repositoryViewName=book</code>, <code>rql=pages &gt; 250</code>.
 */
public class RqlRepositoryItemGroup extends GenericService implements RepositoryItemGroup
{
  String mGroupName;

  /** Sets the name of the group, which is also the name of its membership property. */
  public void setGroupName(String pGroupName) {
    mGroupName = pGroupName;
  }

  /** Returns the name of the group. */
  public String getGroupName() {
    return mGroupName;
  }

  Repository mRepository;

  /** Sets the repository of the members. */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  /** Returns the repository of the members. */
  public Repository getRepository() {
    return mRepository;
  }

  String mRepositoryViewName;

  /** Sets the name of the repository view that the query runs in. */
  public void setRepositoryViewName(String pRepositoryViewName) {
    mRepositoryViewName = pRepositoryViewName;
  }

  /** Returns the name of the repository view that the query runs in. */
  public String getRepositoryViewName() {
    return mRepositoryViewName;
  }

  String mRql;

  /** Sets the RQL query (without parameters) that selects the members. */
  public void setRql(String pRql) {
    mRql = pRql;
  }

  /** Returns the RQL query that selects the members. */
  public String getRql() {
    return mRql;
  }

  /** Returns the view of the group's repository view name. */
  RepositoryView getView() throws RepositoryException {
    return getRepository().getView(getRepositoryViewName());
  }

  /**
   * Returns the query of the members, built from the RQL in the view.
   */
  public Query getGroupQuery() throws RepositoryException {
    return buildQuery(getView());
  }

  Query buildQuery(RepositoryView pView) throws RepositoryException {
    return RqlStatement.parseRqlStatement(getRql()).buildQuery(pView, new Object[0]);
  }

  /**
   * Returns the number of members.
   */
  public int getGroupCount() throws RepositoryException {
    RepositoryView view = getView();
    return view.executeCountQuery(buildQuery(view));
  }

  /**
   * Returns the members, or null if there are none or the query fails.
   */
  public RepositoryItem[] getGroupMembers() {
    try {
      RepositoryView view = getView();
      return view.executeQuery(buildQuery(view));
    }
    catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
      return null;
    }
  }

  /**
   * Returns true if the item is an item of the group's view (of its own type's view if the group
   * names none) that the query selects.
   */
  public boolean isGroupMember(RepositoryItem pItem) {
    if (pItem == null)
      return false;
    try {
      String viewName = (getRepositoryViewName() != null) ? getRepositoryViewName()
        : pItem.getItemDescriptor().getItemDescriptorName();
      RepositoryView view = getRepository().getView(viewName);
      if (view == null || !view.getItemDescriptor().isInstance(pItem))
        return false;
      QueryBuilder qb = view.getQueryBuilder();
      Query q = qb.createAndQuery(new Query[] {
        qb.createIdMatchingQuery(new String[] { pItem.getRepositoryId() }), buildQuery(view) });
      boolean member = view.executeCountQuery(q) > 0;
      if (isLoggingDebug())
        logDebug("item " + pItem.getRepositoryId() + (member ? " is" : " is not") + " in group " + getGroupName());
      return member;
    }
    catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
      return false;
    }
  }
}
