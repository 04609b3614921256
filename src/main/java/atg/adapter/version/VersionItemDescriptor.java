package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.MultiValueGSAId;
import atg.adapter.gsa.Table;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.ReplicationPhase;
import atg.versionmanager.ReplicationStatus;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An item descriptor of a versioned repository. It wraps the descriptor of the same name in the
 * repository that the VersionRepository wraps, whose rows are the versions of the assets: a
 * version row is keyed by the asset's id (its history id) and its version number, and its meta
 * properties, named after the VersionRepository's meta column names, tell the workspace that
 * holds it while it is checked out, the branch it was checked in on, whether it is the head of
 * that branch, whether it is editable or deletes the asset, its predecessor and its check-in date.
 * The descriptor finds the version of an asset that a development line sees, keeps the current
 * version items of each line, and tells its batch listeners of check-ins, merges, reverts and
 * purges.
 */
public class VersionItemDescriptor
  extends GSAItemDescriptor
  implements PropertiesChangedListener
{
  /**
   * A property whose referenced item is checked out together with the item that holds it. A
   * property is one when its "checkoutDependency" attribute is true and its item type is
   * versioned.
   */
  public static class CheckoutDependency
  {
    GSAPropertyDescriptor mSourceIdProperty;
    VersionItemDescriptor mSourceItemDescriptor;

    public CheckoutDependency(GSAPropertyDescriptor pSourceIdProperty, VersionItemDescriptor pSourceItemDescriptor)
    {
      mSourceIdProperty = pSourceIdProperty;
      mSourceItemDescriptor = pSourceItemDescriptor;
    }

    /** Returns the property, of the wrapped descriptor, that references the dependent item. */
    public GSAPropertyDescriptor getSourceIdProperty() { return mSourceIdProperty; }

    /** Returns the versioned descriptor of the dependent item. */
    public VersionItemDescriptor getSourceItemDescriptor() { return mSourceItemDescriptor; }
  }

  /** The attribute that marks a reference property as a check-out dependency. */
  public static final String CHECKOUT_DEPENDENCY_ATTRIBUTE = "checkoutDependency";

  GSAItemDescriptor mWrappedDescriptor;

  /**
   * Creates the versioned descriptor of a version repository.
   */
  public VersionItemDescriptor(GSARepository pRepository)
  {
    super(pRepository);
  }

  //-------------------------------------
  // the wrapped descriptor and its meta properties
  //-------------------------------------

  /** Returns the version repository of this descriptor. */
  public VersionRepository getVersionRepository()
  {
    return (VersionRepository) getGSARepository();
  }

  /**
   * Returns the descriptor of the same name in the wrapped repository, which holds the version
   * rows, and makes this descriptor its wrapper.
   */
  public GSAItemDescriptor getWrappedDescriptor()
  {
    if (mWrappedDescriptor == null) {
      GSARepository wrapped = getVersionRepository().getWrappedRepository();
      if (wrapped != null) {
        try {
          mWrappedDescriptor = (GSAItemDescriptor) wrapped.getItemDescriptor(getItemDescriptorName());
        }
        catch (RepositoryException e) {
          throw new IllegalStateException(e.toString());
        }
        if (mWrappedDescriptor != null)
          mWrappedDescriptor.setVersionDescriptorWrapper(this);
      }
    }
    return mWrappedDescriptor;
  }

  /** Sets the descriptor of the version rows. */
  public void setWrappedDescriptor(GSAItemDescriptor pWrappedDescriptor)
  {
    mWrappedDescriptor = pWrappedDescriptor;
    if (pWrappedDescriptor != null)
      pWrappedDescriptor.setVersionDescriptorWrapper(this);
  }

  /** Returns the view of the version rows. */
  public RepositoryView getWrappedView()
  {
    try {
      return getVersionRepository().getWrappedRepository().getView(getItemDescriptorName());
    }
    catch (RepositoryException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  GSAPropertyDescriptor wrappedProperty(String pName)
  {
    GSAItemDescriptor wrapped = getWrappedDescriptor();
    return pName == null || wrapped == null ? null : (GSAPropertyDescriptor) wrapped.getPropertyDescriptor(pName);
  }

  /** Returns the property of the version rows that holds the asset's id. */
  public GSAPropertyDescriptor getHistoryIdProperty()
  {
    if (getIdProperty() != null)
      return wrappedProperty(getIdProperty().getName());
    // an id of several columns, the version among them: the property of the other id column
    GSAItemDescriptor wrapped = getWrappedDescriptor();
    String[] ids = wrapped == null ? null : wrapped.getPrimaryTable().getIdColumnNamesNoVersion();
    if (ids == null || ids.length != 1)
      return null;
    for (GSAPropertyDescriptor p : wrapped.getPrimaryTable().getPropertyDescriptors()) {
      String[] cols = p.getColumnNames();
      if (cols != null && cols.length == 1 && cols[0].equalsIgnoreCase(ids[0]))
        return p;
    }
    return null;
  }

  /** Returns the property of the version rows that holds the version number. */
  public GSAPropertyDescriptor getAssetVersionProperty()
  {
    return wrappedProperty(getVersionRepository().getAssetVersionColumnName());
  }

  /** Returns the property of the version rows that holds the predecessor's version number. */
  public GSAPropertyDescriptor getPredecessorProperty()
  {
    return wrappedProperty(getVersionRepository().getPredecessorColumnName());
  }

  /** Returns the property of the version rows that marks the head of a branch. */
  public GSAPropertyDescriptor getBranchHeadProperty()
  {
    return wrappedProperty(getVersionRepository().getIsBranchHeadColumnName());
  }

  /** Returns the property of the version rows that marks a version editable. */
  public GSAPropertyDescriptor getVersionEditableProperty()
  {
    return wrappedProperty(getVersionRepository().getVersionEditableColumnName());
  }

  /** Returns the property of the version rows that marks a version deleting its asset. */
  public GSAPropertyDescriptor getVersionDeletedProperty()
  {
    return wrappedProperty(getVersionRepository().getVersionDeletedColumnName());
  }

  /** Returns the property of the version rows that holds the workspace of a checked-out version. */
  public GSAPropertyDescriptor getWorkspaceProperty()
  {
    return wrappedProperty(getVersionRepository().getWorkspaceColumnName());
  }

  /** Returns the property of the version rows that holds the branch of a checked-in version. */
  public GSAPropertyDescriptor getBranchProperty()
  {
    return wrappedProperty(getVersionRepository().getBranchColumnName());
  }

  /** Returns the property of the version rows that holds the check-in date. */
  public GSAPropertyDescriptor getCheckinDateProperty()
  {
    return wrappedProperty(getVersionRepository().getCheckinDateColumnName());
  }

  //-------------------------------------
  // ids
  //-------------------------------------

  /** Returns the asset's id of a version row's id: the id without its last value. */
  public GSAId convertVersionIdToHistoryId(GSAId pVersionId)
  {
    Object[] values = pVersionId.getValues();
    if (values.length < 2)
      return pVersionId;
    StringBuilder id = new StringBuilder();
    for (int i = 0; i < values.length - 1; i++) {
      if (i > 0)
        id.append(pVersionId.getIdSeparator());
      id.append(values[i]);
    }
    return stringToRawId(id.toString());
  }

  /** Returns the version number of a version row's id, its last value. */
  public int getVersionFromGSAId(GSAId pVersionId)
  {
    Object[] values = pVersionId.getValues();
    Object last = values[values.length - 1];
    return last instanceof Number ? ((Number) last).intValue() : Integer.parseInt(String.valueOf(last));
  }

  /** Returns the id string of the version row of an asset's version. */
  public String getVersionId(String pHistoryId, Integer pVersion)
  {
    return pHistoryId + getWrappedDescriptor().getIdSeparator() + pVersion;
  }

  /** Returns the GSAId of the version row of an asset's version. */
  GSAId versionId(GSAId pHistoryId, int pVersion)
  {
    Object[] values = pHistoryId.getValues();
    Object[] all = new Object[values.length + 1];
    System.arraycopy(values, 0, all, 0, values.length);
    all[values.length] = Integer.valueOf(pVersion);
    return new MultiValueGSAId(all, pHistoryId.getIdSeparator());
  }

  /** Returns the value the history id property has for an asset's id. */
  static Object historyValue(GSAId pHistoryId)
  {
    Object[] values = pHistoryId.getValues();
    return values.length == 1 ? values[0] : pHistoryId.toString();
  }

  //-------------------------------------
  // queries of the version rows
  //-------------------------------------

  static Query eq(QueryBuilder pBuilder, GSAPropertyDescriptor pProperty, Object pValue)
    throws RepositoryException
  {
    if (pValue == null)
      return pBuilder.createIsNullQuery(pBuilder.createPropertyQueryExpression(pProperty.getName()));
    return pBuilder.createComparisonQuery(pBuilder.createPropertyQueryExpression(pProperty.getName()),
                                          pBuilder.createConstantQueryExpression(pValue),
                                          QueryBuilder.EQUALS);
  }

  static Query and(QueryBuilder pBuilder, List pQueries)
    throws RepositoryException
  {
    if (pQueries.size() == 1)
      return (Query) pQueries.get(0);
    return pBuilder.createAndQuery((Query[]) pQueries.toArray(new Query[pQueries.size()]));
  }

  /** Returns the query of the version rows of an asset. */
  public Query getHistoryIdFilter(GSAId pHistoryId)
    throws RepositoryException
  {
    QueryBuilder qb = getWrappedView().getQueryBuilder();
    return eq(qb, getHistoryIdProperty(), historyValue(pHistoryId));
  }

  /** Returns the query of the version rows that a line holds: checked out in a workspace, heads of a branch. */
  Query lineQuery(QueryBuilder pBuilder, DevelopmentLine pLine, GSAId pHistoryId, boolean pFilterDeleted)
    throws RepositoryException
  {
    List queries = new ArrayList();
    if (pHistoryId != null)
      queries.add(eq(pBuilder, getHistoryIdProperty(), historyValue(pHistoryId)));
    if (pLine instanceof Workspace) {
      // a checked-in version keeps the workspace it was made in: the working ones are editable
      queries.add(eq(pBuilder, getWorkspaceProperty(), pLine.getID()));
      queries.add(eq(pBuilder, getVersionEditableProperty(), Boolean.TRUE));
    }
    else if (pLine instanceof Snapshot) {
      try {
        Branch branch = pLine.getParentBranch();
        queries.add(eq(pBuilder, getBranchProperty(), branch == null ? null : branch.getID()));
      }
      catch (VersionException e) {
        throw new RepositoryException(e);
      }
      queries.add(pBuilder.createComparisonQuery(
                    pBuilder.createPropertyQueryExpression(getCheckinDateProperty().getName()),
                    pBuilder.createConstantQueryExpression(new Timestamp(pLine.getDateCreated())),
                    QueryBuilder.LESS_THAN_OR_EQUALS));
    }
    else {
      queries.add(eq(pBuilder, getBranchProperty(), pLine.getID()));
      queries.add(eq(pBuilder, getBranchHeadProperty(), Boolean.TRUE));
    }
    if (pFilterDeleted && !(pLine instanceof Snapshot))
      queries.add(pBuilder.createNotQuery(eq(pBuilder, getVersionDeletedProperty(), Boolean.TRUE)));
    return and(pBuilder, queries);
  }

  RepositoryItem[] lineItems(DevelopmentLine pLine, GSAId pHistoryId, boolean pFilterDeleted)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    RepositoryItem[] items = view.executeQuery(lineQuery(view.getQueryBuilder(), pLine, pHistoryId, pFilterDeleted));
    if (items == null || !(pLine instanceof Snapshot))
      return items;
    // a snapshot sees the newest version of each asset checked in before it
    Map newest = new LinkedHashMap();
    for (int i = 0; i < items.length; i++) {
      Object key = items[i].getPropertyValue(getHistoryIdProperty().getName());
      RepositoryItem known = (RepositoryItem) newest.get(key);
      if (known == null || version(items[i]) > version(known))
        newest.put(key, items[i]);
    }
    if (pFilterDeleted)
      for (Iterator it = newest.values().iterator(); it.hasNext(); )
        if (isTrue((RepositoryItem) it.next(), getVersionDeletedProperty()))
          it.remove();
    return (RepositoryItem[]) newest.values().toArray(new RepositoryItem[newest.size()]);
  }

  int version(RepositoryItem pRow)
  {
    Object v = pRow.getPropertyValue(getAssetVersionProperty().getName());
    return v == null ? 0 : ((Number) v).intValue();
  }

  boolean isTrue(RepositoryItem pRow, GSAPropertyDescriptor pProperty)
  {
    return pProperty != null && RepositoryVersionItemImpl.isTrue(pRow.getPropertyValue(pProperty.getName()));
  }

  GSAItem forUpdate(RepositoryItem pRow)
    throws RepositoryException
  {
    return (GSAItem) getVersionRepository().getWrappedRepository()
      .getItemForUpdate(pRow.getRepositoryId(), pRow.getItemDescriptor().getItemDescriptorName());
  }

  /**
   * Returns the version of an asset that a line sees: the version checked out in a workspace, the
   * head of a branch, the newest version checked in before a snapshot.
   * @param pHistoryId the asset's id
   * @param pForUpdate true for a row that may be changed; a workspace that sees its branch's
   *   version gets a working version checked out from it
   * @param pLine the line
   * @param pRecurse true to look in the workspace's branch when the workspace holds no version (a
   *   branch holds its own versions: the lookup goes no further)
   * @param pFilterDeleted true to return null for a version that deletes the asset
   */
  public GSAItem getVersionItem(GSAId pHistoryId, boolean pForUpdate, DevelopmentLine pLine,
                                boolean pRecurse, boolean pFilterDeleted)
    throws RepositoryException
  {
    DevelopmentLine line = pLine;
    while (line != null) {
      RepositoryItem[] rows = lineItems(line, pHistoryId, false);
      if (rows != null && rows.length > 0) {
        if (pFilterDeleted && isTrue(rows[0], getVersionDeletedProperty()))
          return null;
        if (pForUpdate && line != pLine && pLine instanceof Workspace)
          return ((RepositoryVersionItemImpl) getVersionRepository()
                  .checkOut(String.valueOf(pHistoryId), getItemDescriptorName(), (Workspace) pLine)).getVersionItem();
        return pForUpdate ? forUpdate(rows[0]) : (GSAItem) rows[0];
      }
      if (!pRecurse || line instanceof Branch)
        return null;
      try {
        line = line.getParentLine();
      }
      catch (VersionException e) {
        throw new RepositoryException(e);
      }
    }
    return null;
  }

  /** Returns the given version of an asset, or null. */
  public GSAItem getVersionItem(String pVHID, int pVersionNumber)
    throws RepositoryException
  {
    return (GSAItem) getVersionRepository().getWrappedRepository()
      .getItem(getVersionId(pVHID, Integer.valueOf(pVersionNumber)), getItemDescriptorName());
  }

  /** Returns the versions of the assets that a line sees, leaving out those it does not hold. */
  public Collection getVersionItems(Collection pHistoryIds, boolean pForUpdate, DevelopmentLine pLine,
                                    boolean pRecurse, boolean pFilterDeleted)
    throws RepositoryException
  {
    List items = new ArrayList(pHistoryIds.size());
    for (Iterator it = pHistoryIds.iterator(); it.hasNext(); ) {
      GSAItem item = getVersionItem((GSAId) it.next(), pForUpdate, pLine, pRecurse, pFilterDeleted);
      if (item != null)
        items.add(item);
    }
    return items;
  }

  /** Returns the version rows of the ids of version rows, by id. */
  public Map getVersionItems(Collection pVersionIds)
    throws RepositoryException
  {
    Map items = new LinkedHashMap();
    GSARepository wrapped = getVersionRepository().getWrappedRepository();
    for (Iterator it = pVersionIds.iterator(); it.hasNext(); ) {
      Object id = it.next();
      RepositoryItem item = wrapped.getItem(id.toString(), getItemDescriptorName());
      if (item != null)
        items.put(id, item);
    }
    return items;
  }

  /** Returns the number of the next version of an asset. */
  public int getNextVersionId(GSAId pHistoryId)
    throws RepositoryException
  {
    RepositoryItem[] rows = getWrappedView().executeQuery(getHistoryIdFilter(pHistoryId));
    int max = 0;
    for (int i = 0; rows != null && i < rows.length; i++)
      max = Math.max(max, version(rows[i]));
    return max + 1;
  }

  List ids(RepositoryItem[] pRows)
  {
    List ids = new ArrayList();
    for (int i = 0; pRows != null && i < pRows.length; i++)
      ids.add(((GSAItem) pRows[i]).getRawRepositoryId());
    return ids;
  }

  /** Returns the ids of the version rows checked out in a workspace. */
  public List getWorkspaceVersionIDs(Workspace pWorkspace, boolean pWorking, boolean pFilterDeleted)
    throws RepositoryException
  {
    return ids(lineItems(pWorkspace, null, pFilterDeleted));
  }

  /** Returns the version rows checked out in a workspace, by id. */
  public Map getWorkspaceVersionIDs(Workspace pWorkspace, int pFilterOption, boolean pSortByDisplayProperty)
    throws RepositoryException
  {
    Map map = new LinkedHashMap();
    RepositoryItem[] rows = lineItems(pWorkspace, null, false);
    for (int i = 0; rows != null && i < rows.length; i++)
      map.put(((GSAItem) rows[i]).getRawRepositoryId(), rows[i]);
    return map;
  }

  /** Returns the number of version rows checked out in a workspace. */
  public int getCountOfWorkspaceVersionIDs(Workspace pWorkspace, boolean pWorking, boolean pFilterDeleted,
                                           boolean pRecurse)
    throws RepositoryException
  {
    return getWorkspaceVersionIDs(pWorkspace, pWorking, pFilterDeleted).size();
  }

  /** Returns the ids of the version rows a line sees. */
  public List getVersionIDsInLine(DevelopmentLine pLine, boolean pFilterDeleted, boolean pRecurse)
    throws RepositoryException
  {
    return ids(lineItems(pLine, null, pFilterDeleted));
  }

  /** Returns the number of version rows a line sees. */
  public int getCountOfVersionIDsInLine(DevelopmentLine pLine, boolean pFilterDeleted, boolean pRecurse)
    throws RepositoryException
  {
    return getVersionIDsInLine(pLine, pFilterDeleted, pRecurse).size();
  }

  /** Returns the number of version rows. */
  public int getCountOfAllAssetVersions()
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    return view.executeCountQuery(view.getQueryBuilder().createUnconstrainedQuery());
  }

  /** Returns the number of assets. */
  public int getCountOfAllAssets()
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    RepositoryItem[] rows = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    Set assets = new HashSet();
    for (int i = 0; rows != null && i < rows.length; i++)
      assets.add(rows[i].getPropertyValue(getHistoryIdProperty().getName()));
    return assets.size();
  }

  //-------------------------------------
  // check-in
  //-------------------------------------

  RepositoryItem[] workspaceRows(String pWorkspaceID)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    QueryBuilder qb = view.getQueryBuilder();
    return view.executeQuery(qb.createAndQuery(new Query[] { eq(qb, getWorkspaceProperty(), pWorkspaceID),
                                                             eq(qb, getVersionEditableProperty(), Boolean.TRUE) }));
  }

  /** Returns the query of the versions that head an asset on a branch. */
  Query branchHeadQuery(QueryBuilder pBuilder, String pBranchID, Object pHistoryValue)
    throws RepositoryException
  {
    List queries = new ArrayList();
    queries.add(eq(pBuilder, getHistoryIdProperty(), pHistoryValue));
    queries.add(eq(pBuilder, getBranchProperty(), pBranchID));
    queries.add(eq(pBuilder, getBranchHeadProperty(), Boolean.TRUE));
    return and(pBuilder, queries);
  }

  RepositoryItem branchHead(String pBranchID, Object pHistoryValue)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    RepositoryItem[] heads = view.executeQuery(branchHeadQuery(view.getQueryBuilder(), pBranchID, pHistoryValue));
    return heads == null || heads.length == 0 ? null : heads[0];
  }

  /**
   * Returns true when a version checked out in the workspace was made from a version that is no
   * longer the head of the branch.
   */
  public boolean isAnyOutOfDate(String pBranchID, String pWorkspaceID)
    throws RepositoryException
  {
    return !outOfDate(pBranchID, pWorkspaceID).isEmpty();
  }

  List outOfDate(String pBranchID, String pWorkspaceID)
    throws RepositoryException
  {
    List ids = new ArrayList();
    RepositoryItem[] rows = workspaceRows(pWorkspaceID);
    for (int i = 0; rows != null && i < rows.length; i++) {
      RepositoryItem head = branchHead(pBranchID, rows[i].getPropertyValue(getHistoryIdProperty().getName()));
      Object pred = rows[i].getPropertyValue(getPredecessorProperty().getName());
      int predVersion = pred == null ? 0 : ((Number) pred).intValue();
      // with no head on the branch (a new asset, or a version merged onto a new branch) there is
      // nothing to be out of date with
      if (head != null && predVersion != version(head))
        ids.add(((GSAItem) rows[i]).getRawRepositoryId());
    }
    return ids;
  }

  /** Returns the ids of the out-of-date versions of a workspace. */
  public Collection getOutOfDateIDs(Workspace pWorkspace)
    throws RepositoryException
  {
    try {
      return outOfDate(pWorkspace.getParentBranch().getID(), pWorkspace.getID());
    }
    catch (VersionException e) {
      throw new RepositoryException(e);
    }
  }

  /** Returns the number of out-of-date versions of a workspace. */
  public int getCountOfOutOfDateIDs(Workspace pWorkspace)
    throws RepositoryException
  {
    return getOutOfDateIDs(pWorkspace).size();
  }

  /**
   * Makes the versions checked out in the workspace stop being heads of the branch's assets they
   * replace.
   */
  public void unsetCurrentHeadsOfBranch(String pBranchID, String pWorkspaceID)
    throws RepositoryException
  {
    RepositoryItem[] rows = workspaceRows(pWorkspaceID);
    GSARepository wrapped = getVersionRepository().getWrappedRepository();
    for (int i = 0; rows != null && i < rows.length; i++) {
      RepositoryItem head = branchHead(pBranchID, rows[i].getPropertyValue(getHistoryIdProperty().getName()));
      if (head != null) {
        MutableRepositoryItem h = forUpdate(head);
        h.setPropertyValue(getBranchHeadProperty().getName(), Boolean.FALSE);
        wrapped.updateItem(h);
      }
    }
    invalidateLineData(pBranchID);
  }

  /**
   * Checks in the versions checked out in the workspace: they become the heads of the workspace's
   * branch, no longer editable, with the check-in date of now.
   */
  public void markCheckedIn(String pWorkspaceID)
    throws RepositoryException
  {
    Workspace ws;
    try {
      ws = getVersionRepository().getVersionManager().getWorkspaceByID(pWorkspaceID);
    }
    catch (VersionException e) {
      throw new RepositoryException(e);
    }
    String branchID;
    try {
      branchID = ws.getParentBranch().getID();
    }
    catch (VersionException e) {
      throw new RepositoryException(e);
    }
    RepositoryItem[] rows = workspaceRows(pWorkspaceID);
    GSARepository wrapped = getVersionRepository().getWrappedRepository();
    Timestamp now = new Timestamp(System.currentTimeMillis());
    for (int i = 0; rows != null && i < rows.length; i++) {
      MutableRepositoryItem row = forUpdate(rows[i]);
      row.setPropertyValue(getBranchProperty().getName(), branchID);
      row.setPropertyValue(getBranchHeadProperty().getName(), Boolean.TRUE);
      row.setPropertyValue(getVersionEditableProperty().getName(), Boolean.FALSE);
      row.setPropertyValue(getCheckinDateProperty().getName(), now);
      wrapped.updateItem(row);
    }
    invalidateLineData(ws);
  }

  /** Returns true when no asset of the workspace's versions has more than one head on the branch. */
  public boolean assertBranchHeadCount(String pBranchID, String pWorkspaceID)
    throws RepositoryException
  {
    RepositoryItem[] rows = workspaceRows(pWorkspaceID);
    RepositoryView view = getWrappedView();
    QueryBuilder qb = view.getQueryBuilder();
    for (int i = 0; rows != null && i < rows.length; i++) {
      Object history = rows[i].getPropertyValue(getHistoryIdProperty().getName());
      if (view.executeCountQuery(branchHeadQuery(qb, pBranchID, history)) > 1)
        return false;
    }
    return true;
  }

  /** Returns true when the asset has exactly one version checked out in the workspace. */
  public boolean assertCheckout(GSAId pVersionId, String pWorkspaceID)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    QueryBuilder qb = view.getQueryBuilder();
    List queries = new ArrayList();
    queries.add(eq(qb, getHistoryIdProperty(), historyValue(convertVersionIdToHistoryId(pVersionId))));
    queries.add(eq(qb, getWorkspaceProperty(), pWorkspaceID));
    queries.add(eq(qb, getVersionEditableProperty(), Boolean.TRUE));
    return view.executeCountQuery(and(qb, queries)) == 1;
  }

  /**
   * Returns the SQL that selects the version row of an asset checked out in a workspace; its
   * parameters are the parts of the asset's id, then the workspace id.
   */
  public String getIsCheckedOutSQL()
  {
    Table table = getWrappedDescriptor().getPrimaryTable();
    String[] ids = table.getIdColumnNamesNoVersion();
    String[] all = table.getIdColumnNames();
    StringBuilder sql = new StringBuilder("SELECT ");
    for (int i = 0; i < all.length; i++)
      sql.append(i == 0 ? "" : ", ").append(all[i]);
    sql.append(" FROM ").append(table.getName()).append(" WHERE ");
    for (int i = 0; i < ids.length; i++)
      sql.append(ids[i]).append("=? AND ");
    sql.append(getVersionRepository().getWorkspaceColumnName()).append("=? AND ");
    // a checked-in version keeps its workspace; only the editable one is checked out (1: true)
    sql.append(getVersionRepository().getVersionEditableColumnName()).append("=1");
    return sql.toString();
  }

  //-------------------------------------
  // current version items and line data
  //-------------------------------------

  /** The current version items: line id, then asset id, to item. */
  Map mCurrentVersionItems = new HashMap();
  /** The line heads: line id, then asset id, to version row. */
  Map mLineHeads = new HashMap();
  /** The assets known not to be in a workspace: workspace id to asset ids. */
  Map mNotInLine = new HashMap();

  synchronized Map lineMap(Map pMap, String pLineID)
  {
    Map map = (Map) pMap.get(pLineID);
    if (map == null) {
      map = new HashMap();
      pMap.put(pLineID, map);
    }
    return map;
  }

  /**
   * Returns the item that shows an asset as a line or snapshot sees it, creating it once a line.
   * @param pHistoryId the asset's id
   * @param pVersionItem the version row the line sees
   * @param pLine the line, or null for a snapshot
   * @param pSnapshot the snapshot, or null
   */
  public synchronized CurrentVersionItem getOrCreateCurrentVersionItem(GSAId pHistoryId, GSAItem pVersionItem,
                                                                       DevelopmentLine pLine, Snapshot pSnapshot)
  {
    DevelopmentLine line = pSnapshot != null ? pSnapshot : pLine;
    Map items = lineMap(mCurrentVersionItems, line == null ? null : line.getID());
    CurrentVersionItem item = (CurrentVersionItem) items.get(pHistoryId);
    long timeout = getVersionRepository().getMaxCurrentVersionItemCacheTimeout();
    if (item == null || pVersionItem.isTransient()
        || (timeout > 0 && System.currentTimeMillis() - item.getCreationTime() > timeout)) {
      item = new CurrentVersionItem(this, pHistoryId, pVersionItem, pLine, pSnapshot);
      if (!pVersionItem.isTransient())
        items.put(pHistoryId, item);
    }
    else
      item.setVersionItem(pVersionItem);
    return item;
  }

  /** Returns the version row that heads an asset in a line, if known. */
  public synchronized GSAItem getCurrentLineHead(DevelopmentLine pLine, String pVHID)
  {
    return (GSAItem) lineMap(mLineHeads, pLine.getID()).get(pVHID);
  }

  /** Records the version row that heads an asset in a line. */
  public synchronized void addCurrentLineHead(DevelopmentLine pLine, String pVHID, GSAItem pVersion)
  {
    lineMap(mLineHeads, pLine.getID()).put(pVHID, pVersion);
    Set notIn = (Set) mNotInLine.get(pLine.getID());
    if (notIn != null)
      notIn.remove(pVHID);
  }

  /** Forgets the version row that heads an asset in a line. */
  public synchronized void removeCurrentLineHead(DevelopmentLine pLine, String pVHID)
  {
    lineMap(mLineHeads, pLine.getID()).remove(pVHID);
    Map items = (Map) mCurrentVersionItems.get(pLine.getID());
    if (items != null) {
      for (Iterator it = items.keySet().iterator(); it.hasNext(); )
        if (String.valueOf(it.next()).equals(pVHID))
          it.remove();
    }
  }

  /** Records that an asset has no version in a workspace. */
  public synchronized void addCachedNotInLine(Workspace pWorkspace, String pVHID)
  {
    Set notIn = (Set) mNotInLine.get(pWorkspace.getID());
    if (notIn == null) {
      notIn = new HashSet();
      mNotInLine.put(pWorkspace.getID(), notIn);
    }
    notIn.add(pVHID);
  }

  /** Returns true when an asset is known to have no version in a workspace. */
  public synchronized boolean getCachedNotInLine(Workspace pWorkspace, String pVHID)
  {
    Set notIn = (Set) mNotInLine.get(pWorkspace.getID());
    return notIn != null && notIn.contains(pVHID);
  }

  /** Forgets what is known of a line. */
  public void invalidateLineData(DevelopmentLine pLine)
  {
    invalidateLineData(pLine.getID());
  }

  synchronized void invalidateLineData(String pLineID)
  {
    mCurrentVersionItems.remove(pLineID);
    mLineHeads.remove(pLineID);
    mNotInLine.remove(pLineID);
  }

  /**
   * Forwards a change of a version row as a change of its asset, and forgets the asset's current
   * version items.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent)
  {
    RepositoryItem row = pEvent.getItem();
    String id = pEvent.getRepositoryId();
    if (row != null && getHistoryIdProperty() != null) {
      Object history = row.getPropertyValue(getHistoryIdProperty().getName());
      if (history != null)
        id = history.toString();
    }
    synchronized (this) {
      for (Iterator it = mCurrentVersionItems.values().iterator(); it.hasNext(); ) {
        Map items = (Map) it.next();
        for (Iterator ids = items.keySet().iterator(); ids.hasNext(); )
          if (String.valueOf(ids.next()).equals(id))
            ids.remove();
      }
    }
    sendPropertiesChangedEvent(id, pEvent.getType(), pEvent.getProperties());
  }

  //-------------------------------------
  // dependencies
  //-------------------------------------

  Collection mCheckOutDependencies;
  Collection mPropertyCheckoutDependencies;

  /** Returns the reference properties whose items are checked out together with an item of this type. */
  public synchronized Collection getCheckOutDependencies()
  {
    if (mCheckOutDependencies == null) {
      List deps = new ArrayList();
      DynamicPropertyDescriptor[] props = getPropertyDescriptors();
      for (int i = 0; i < props.length; i++) {
        Object flag = props[i].getValue(CHECKOUT_DEPENDENCY_ATTRIBUTE);
        if (!(Boolean.TRUE.equals(flag) || "true".equals(flag)))
          continue;
        RepositoryItemDescriptor ref = ((RepositoryPropertyDescriptor) props[i]).getPropertyItemDescriptor();
        if (ref instanceof VersionItemDescriptor)
          deps.add(new CheckoutDependency(wrappedProperty(props[i].getName()), (VersionItemDescriptor) ref));
      }
      mCheckOutDependencies = deps;
    }
    return mCheckOutDependencies;
  }

  /**
   * Returns the bidirectional references of this type: a reference property whose rows share
   * their table with a property of the referenced versioned type that references this type.
   */
  public synchronized Collection getPropertyCheckoutDependencies()
  {
    if (mPropertyCheckoutDependencies == null) {
      List deps = new ArrayList();
      GSAItemDescriptor wrapped = getWrappedDescriptor();
      DynamicPropertyDescriptor[] props = wrapped == null ? new DynamicPropertyDescriptor[0]
        : wrapped.getPropertyDescriptors();
      for (int i = 0; i < props.length; i++) {
        if (!(props[i] instanceof GSAPropertyDescriptor))
          continue;
        GSAPropertyDescriptor owned = (GSAPropertyDescriptor) props[i];
        RepositoryItemDescriptor other = owned.isMultiValued() ? owned.getComponentItemDescriptor()
          : owned.getPropertyItemDescriptor();
        if (!(other instanceof GSAItemDescriptor) || owned.getTable() == null)
          continue;
        VersionItemDescriptor otherSide = ((GSAItemDescriptor) other).getVersionDescriptorWrapper();
        if (otherSide == null)
          continue;
        DynamicPropertyDescriptor[] others = ((GSAItemDescriptor) other).getPropertyDescriptors();
        for (int j = 0; j < others.length; j++) {
          if (!(others[j] instanceof GSAPropertyDescriptor) || others[j] == owned)
            continue;
          GSAPropertyDescriptor reciprocal = (GSAPropertyDescriptor) others[j];
          RepositoryItemDescriptor back = reciprocal.isMultiValued() ? reciprocal.getComponentItemDescriptor()
            : reciprocal.getPropertyItemDescriptor();
          if (back == wrapped && reciprocal.getTable() != null
              && reciprocal.getTable().getName().equals(owned.getTable().getName()))
            deps.add(new PropertyCheckoutDependency(this, owned, otherSide, reciprocal));
        }
      }
      mPropertyCheckoutDependencies = deps;
    }
    return mPropertyCheckoutDependencies;
  }

  //-------------------------------------
  // batch events
  //-------------------------------------

  List mVersionBatchEventListeners;

  /** Returns the batch listeners, or null if there are none. */
  public synchronized List getVersionBatchEventListeners()
  {
    return mVersionBatchEventListeners;
  }

  public synchronized void addVersionBatchEventListener(VersionBatchEventListener pListener)
  {
    if (mVersionBatchEventListeners == null)
      mVersionBatchEventListeners = new ArrayList();
    if (!mVersionBatchEventListeners.contains(pListener))
      mVersionBatchEventListeners.add(pListener);
  }

  public synchronized void removeVersionBatchEventListener(VersionBatchEventListener pListener)
  {
    if (mVersionBatchEventListeners != null) {
      mVersionBatchEventListeners.remove(pListener);
      if (mVersionBatchEventListeners.isEmpty())
        mVersionBatchEventListeners = null;
    }
  }

  /** Tells the batch listeners of a change of many versions. */
  public void sendVersionBatchEvent(Collection pSourceIDs, Collection pTargetIDs, DevelopmentLine pSource,
                                    DevelopmentLine pTarget, int pEventType)
  {
    List listeners;
    synchronized (this) {
      if (mVersionBatchEventListeners == null)
        return;
      listeners = new ArrayList(mVersionBatchEventListeners);
    }
    for (Iterator it = listeners.iterator(); it.hasNext(); )
      ((VersionBatchEventListener) it.next()).versionBatchEvent(this, pSourceIDs, pTargetIDs, pSource,
                                                                pTarget, pEventType);
  }

  //-------------------------------------
  // purge and branch removal
  //-------------------------------------

  /** Returns the ids of the versions of a branch. */
  public Collection getRemoveBranchCandidateIDs(Branch pBranch)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    return ids(view.executeQuery(eq(view.getQueryBuilder(), getBranchProperty(), pBranch.getID())));
  }

  /**
   * Removes the versions of a branch.
   * @return the number of versions removed, or that would be with pDryRun
   */
  public int removeBranch(String pBranchID, boolean pDryRun)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    RepositoryItem[] rows = view.executeQuery(eq(view.getQueryBuilder(), getBranchProperty(), pBranchID));
    int count = rows == null ? 0 : rows.length;
    if (!pDryRun) {
      GSARepository wrapped = getVersionRepository().getWrappedRepository();
      for (int i = 0; i < count; i++)
        wrapped.removeItem(rows[i].getRepositoryId(), rows[i].getItemDescriptor().getItemDescriptorName());
      invalidateLineData(pBranchID);
    }
    return count;
  }

  /**
   * Returns the ids of the versions of a branch that a purge at the time removes: those checked in
   * before it that are not heads of the branch and that no version of another branch names as
   * predecessor, the versions of the ignorable child branches aside.
   */
  public Collection getPurgeCandidateIDs(Branch pBranch, Collection pIgnorableChildBranches, Timestamp pTime)
    throws RepositoryException
  {
    return ids(keepPredecessors(purgeCandidates(pBranch, pTime), pBranch, pIgnorableChildBranches));
  }

  private RepositoryItem[] keepPredecessors(RepositoryItem[] pRows, Branch pBranch, Collection pIgnorableChildBranches)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    QueryBuilder qb = view.getQueryBuilder();
    List others = new ArrayList();
    others.add(qb.createNotQuery(eq(qb, getBranchProperty(), pBranch.getID())));
    for (Iterator it = pIgnorableChildBranches == null ? Collections.emptyIterator() : pIgnorableChildBranches.iterator(); it.hasNext(); ) {
      Object b = it.next();
      others.add(qb.createNotQuery(eq(qb, getBranchProperty(), b instanceof Branch ? ((Branch) b).getID() : String.valueOf(b))));
    }
    List removable = new ArrayList();
    for (int i = 0; i < pRows.length; i++) {
      List queries = new ArrayList(others);
      queries.add(eq(qb, getHistoryIdProperty(), pRows[i].getPropertyValue(getHistoryIdProperty().getName())));
      queries.add(eq(qb, getPredecessorProperty(), Integer.valueOf(version(pRows[i]))));
      if (view.executeCountQuery(and(qb, queries)) == 0)
        removable.add(pRows[i]);
    }
    return (RepositoryItem[]) removable.toArray(new RepositoryItem[removable.size()]);
  }

  RepositoryItem[] purgeCandidates(Branch pBranch, Timestamp pTime)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    QueryBuilder qb = view.getQueryBuilder();
    List queries = new ArrayList();
    queries.add(eq(qb, getBranchProperty(), pBranch.getID()));
    queries.add(qb.createNotQuery(eq(qb, getBranchHeadProperty(), Boolean.TRUE)));
    queries.add(qb.createComparisonQuery(qb.createPropertyQueryExpression(getCheckinDateProperty().getName()),
                                         qb.createConstantQueryExpression(pTime), QueryBuilder.LESS_THAN));
    RepositoryItem[] rows = view.executeQuery(and(qb, queries));
    return rows == null ? new RepositoryItem[0] : rows;
  }

  /**
   * Removes the versions of a branch that getPurgeCandidateIDs returns.
   * @return the number of versions removed, or that would be with pDryRun
   */
  public int purge(Branch pBranch, Timestamp pTime, boolean pDryRun, Collection pIgnorableChildBranches)
    throws RepositoryException
  {
    RepositoryItem[] rows = keepPredecessors(purgeCandidates(pBranch, pTime), pBranch, pIgnorableChildBranches);
    if (!pDryRun) {
      GSARepository wrapped = getVersionRepository().getWrappedRepository();
      for (int i = 0; i < rows.length; i++)
        wrapped.removeItem(rows[i].getRepositoryId(), rows[i].getItemDescriptor().getItemDescriptorName());
      invalidateLineData(pBranch);
    }
    return rows.length;
  }

  /** Returns what a purge of the branch must keep unchanged. */
  public PurgeVerificationMetric generatePurgeVerificationMetric(Branch pBranch, Timestamp pTime)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    QueryBuilder qb = view.getQueryBuilder();
    List heads = new ArrayList();
    heads.add(eq(qb, getBranchProperty(), pBranch.getID()));
    heads.add(eq(qb, getBranchHeadProperty(), Boolean.TRUE));
    List recent = new ArrayList();
    recent.add(eq(qb, getBranchProperty(), pBranch.getID()));
    recent.add(qb.createComparisonQuery(qb.createPropertyQueryExpression(getCheckinDateProperty().getName()),
                                        qb.createConstantQueryExpression(pTime),
                                        QueryBuilder.GREATER_THAN_OR_EQUALS));
    return new PurgeVerificationMetric(getItemDescriptorName(), getCountOfAllAssets(),
                                       view.executeCountQuery(and(qb, heads)),
                                       view.executeCountQuery(and(qb, recent)));
  }

  //-------------------------------------
  // snapshots
  //-------------------------------------

  Map snapshotVersions(Snapshot pSnapshot)
    throws RepositoryException
  {
    Map map = new LinkedHashMap();
    RepositoryItem[] rows = pSnapshot == null ? null : lineItems(pSnapshot, null, false);
    for (int i = 0; rows != null && i < rows.length; i++)
      map.put(rows[i].getPropertyValue(getHistoryIdProperty().getName()), rows[i]);
    return map;
  }

  /** Returns the versions, by asset id, of the assets that the second snapshot has and the first has not. */
  public Map getSnapshotDiffAdded(Snapshot pFirst, Snapshot pSecond)
    throws RepositoryException
  {
    Map first = snapshotVersions(pFirst);
    Map added = new LinkedHashMap();
    for (Iterator it = snapshotVersions(pSecond).entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      if (!first.containsKey(e.getKey()) && !isTrue((RepositoryItem) e.getValue(), getVersionDeletedProperty()))
        added.put(e.getKey(), e.getValue());
    }
    return added;
  }

  /** Returns the versions, by asset id, of the assets that changed or were deleted between the snapshots. */
  public Map getSnapshotDiffModifiedDeleted(Snapshot pFirst, Snapshot pSecond)
    throws RepositoryException
  {
    Map first = snapshotVersions(pFirst);
    Map changed = new LinkedHashMap();
    for (Iterator it = snapshotVersions(pSecond).entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      RepositoryItem before = (RepositoryItem) first.get(e.getKey());
      if (before != null && version(before) != version((RepositoryItem) e.getValue()))
        changed.put(e.getKey(), e.getValue());
    }
    return changed;
  }

  //-------------------------------------
  // the table work of check-out, merge, revert and replication
  //-------------------------------------

  /**
   * Copies the rows of the table of a bidirectional reference that belong to the version checked
   * out from, to the new version.
   */
  public void cloneTableRowsForCheckout(PropertyCheckoutDependency pDependency, String pWorkspaceID,
                                        String pBranchID, GSAId pSourceVersionId, int pVersion)
    throws RepositoryException
  {
    cloneTableRowsForCheckout(pDependency.getOwnedProperty(), pSourceVersionId, pVersion);
  }

  /**
   * Copies the rows of the multi or auxiliary table of a property that belong to the version
   * checked out from, to the new version: the same rows with the new version number.
   * @param pProperty a property stored in the table
   * @param pSourceVersionId the id of the version row checked out from
   * @param pVersion the number of the new version
   */
  public void cloneTableRowsForCheckout(GSAPropertyDescriptor pProperty, GSAId pSourceVersionId, int pVersion)
    throws RepositoryException
  {
    Table table = pProperty.getTable();
    String versionColumn = table.getAssetVersionColumnName();
    if (versionColumn == null)
      versionColumn = getVersionRepository().getAssetVersionColumnName();
    String[] ids = table.getIdColumnNames();
    String[] columns = table.getColumnNames();
    StringBuilder insert = new StringBuilder("INSERT INTO ").append(table.getName()).append(" (");
    StringBuilder select = new StringBuilder(" SELECT ");
    for (int i = 0; i < columns.length; i++) {
      insert.append(i == 0 ? "" : ", ").append(columns[i]);
      select.append(i == 0 ? "" : ", ").append(columns[i].equalsIgnoreCase(versionColumn) ? "?" : columns[i]);
    }
    insert.append(")").append(select).append(" FROM ").append(table.getName()).append(" WHERE ");
    for (int i = 0; i < ids.length; i++)
      insert.append(i == 0 ? "" : " AND ").append(ids[i]).append("=?");

    Object[] values = pSourceVersionId.getValues();
    Connection c = null;
    java.sql.PreparedStatement statement = null;
    try {
      c = getVersionRepository().getDataSource().getConnection();
      statement = c.prepareStatement(insert.toString());
      statement.setInt(1, pVersion);
      for (int i = 0; i < ids.length && i < values.length; i++)
        statement.setObject(i + 2, values[i]);
      statement.executeUpdate();
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      try {
        if (statement != null)
          statement.close();
        if (c != null)
          c.close();
      }
      catch (SQLException e) {
        // the connection goes back to the pool either way
      }
    }
  }

  /**
   * Returns, by workspace id, the ids of the assets checked out in other workspaces whose versions
   * hold a value of the bidirectional reference, and so are refreshed after a check-in.
   */
  public Map getBidirectionalAuxiliaryOrMultiNonHeads(PropertyCheckoutDependency pDependency)
    throws RepositoryException
  {
    RepositoryView view = getWrappedView();
    QueryBuilder qb = view.getQueryBuilder();
    RepositoryItem[] rows = view.executeQuery(qb.createAndQuery(new Query[] { qb.createNotQuery(eq(qb, getWorkspaceProperty(), null)),
                                                                              eq(qb, getVersionEditableProperty(), Boolean.TRUE) }));
    Map byWorkspace = new HashMap();
    String owned = pDependency.getOwnedProperty().getName();
    for (int i = 0; rows != null && i < rows.length; i++) {
      Object value = rows[i].getPropertyValue(owned);
      if (value == null || (value instanceof Collection && ((Collection) value).isEmpty()))
        continue;
      String ws = String.valueOf(rows[i].getPropertyValue(getWorkspaceProperty().getName()));
      Collection ids = (Collection) byWorkspace.get(ws);
      if (ids == null) {
        ids = new ArrayList();
        byWorkspace.put(ws, ids);
      }
      ids.add(stringToRawId(String.valueOf(rows[i].getPropertyValue(getHistoryIdProperty().getName()))));
    }
    return byWorkspace;
  }

  /**
   * Merges the versions of one workspace into another: in the first phase each asset that the
   * source workspace holds gets, in the target workspace, a new working version with the source
   * version's values; the later phases, which the table-level merge of bidirectional references
   * would use, have nothing left to do.
   * @return the names of the tables handled so far, with this type's
   */
  public Collection merge(Workspace pSource, Workspace pTarget, int pPhase, Collection pTablesHandled)
    throws RepositoryException
  {
    if (pPhase == 1) {
      copyVersions(pSource, pTarget, false);
      invalidateLineData(pTarget);
    }
    return handled(pTablesHandled);
  }

  /**
   * Makes a workspace hold the versions of another workspace: in the first phase the target's
   * working versions of the assets the other workspace holds are removed, in the second each of
   * them gets a new working version with the other workspace's values.
   * @return the names of the tables handled so far, with this type's
   */
  public Collection revertToWorkspace(Workspace pSource, Workspace pTarget, int pPhase, Collection pTablesHandled)
    throws RepositoryException
  {
    if (pPhase == 1) {
      GSARepository wrapped = getVersionRepository().getWrappedRepository();
      RepositoryItem[] rows = lineItems(pSource, null, false);
      for (int i = 0; rows != null && i < rows.length; i++) {
        GSAId history = stringToRawId(String.valueOf(rows[i].getPropertyValue(getHistoryIdProperty().getName())));
        GSAItem working = getVersionItem(history, false, pTarget, false, false);
        if (working != null)
          wrapped.removeItem(working.getRepositoryId(), working.getItemDescriptor().getItemDescriptorName());
      }
    }
    else if (pPhase == 2)
      copyVersions(pSource, pTarget, true);
    invalidateLineData(pTarget);
    return handled(pTablesHandled);
  }

  Collection handled(Collection pTablesHandled)
  {
    Collection handled = pTablesHandled == null ? new HashSet() : pTablesHandled;
    Table[] tables = getWrappedDescriptor().getTables();
    for (int i = 0; tables != null && i < tables.length; i++)
      handled.add(tables[i].getName());
    return handled;
  }

  /**
   * Gives each asset that pSource holds a new working version in pTarget with the values of the
   * source version, unless pTarget has one already and pReplace is false.
   */
  void copyVersions(Workspace pSource, Workspace pTarget, boolean pReplace)
    throws RepositoryException
  {
    GSARepository wrapped = getVersionRepository().getWrappedRepository();
    GSAItemDescriptor desc = getWrappedDescriptor();
    String branchID;
    try {
      branchID = pTarget.getParentBranch().getID();
    }
    catch (VersionException e) {
      throw new RepositoryException(e);
    }
    Set meta = new HashSet();
    GSAPropertyDescriptor[] metas = { getHistoryIdProperty(), getAssetVersionProperty(), getPredecessorProperty(),
                                      getBranchHeadProperty(), getVersionEditableProperty(),
                                      getVersionDeletedProperty(), getWorkspaceProperty(), getBranchProperty(),
                                      getCheckinDateProperty() };
    for (int i = 0; i < metas.length; i++)
      if (metas[i] != null)
        meta.add(metas[i].getName());

    RepositoryItem[] rows = lineItems(pSource, null, false);
    for (int i = 0; rows != null && i < rows.length; i++) {
      Object historyValue = rows[i].getPropertyValue(getHistoryIdProperty().getName());
      GSAId history = stringToRawId(String.valueOf(historyValue));
      if (!pReplace && getVersionItem(history, false, pTarget, false, false) != null)
        continue;
      RepositoryItem head = branchHead(branchID, historyValue);
      int version = getNextVersionId(history);
      MutableRepositoryItem copy = wrapped.createItem(versionId(history, version).toString(),
                                                      rows[i].getItemDescriptor().getItemDescriptorName());
      DynamicPropertyDescriptor[] props = rows[i].getItemDescriptor().getPropertyDescriptors();
      for (int j = 0; j < props.length; j++) {
        if (!(props[j] instanceof RepositoryPropertyDescriptor))
          continue;
        RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor) props[j];
        if (prop == desc.getIdProperty() || meta.contains(prop.getName()) || prop.isDerived()
            || !prop.isWritable() || !prop.isPersistent())
          continue;
        copy.setPropertyValue(prop.getName(), rows[i].getPropertyValue(prop.getName()));
      }
      copy.setPropertyValue(getHistoryIdProperty().getName(), historyValue);
      copy.setPropertyValue(getAssetVersionProperty().getName(), Integer.valueOf(version));
      copy.setPropertyValue(getPredecessorProperty().getName(), head == null ? null : Integer.valueOf(version(head)));
      copy.setPropertyValue(getWorkspaceProperty().getName(), pTarget.getID());
      copy.setPropertyValue(getBranchProperty().getName(), branchID);
      copy.setPropertyValue(getBranchHeadProperty().getName(), Boolean.FALSE);
      copy.setPropertyValue(getVersionEditableProperty().getName(), Boolean.TRUE);
      copy.setPropertyValue(getVersionDeletedProperty().getName(),
                            Boolean.valueOf(isTrue(rows[i], getVersionDeletedProperty())));
      wrapped.addItem(copy);
    }
  }

  /** Copies the versions of a replication into its destination repository. */
  public void replicateData(ReplicationContext pContext, ReplicationPhase pPhase, ReplicationStatus pStatus)
    throws RepositoryException
  {
    Table[] tables = getWrappedDescriptor().getTables();
    Connection c = null;
    try {
      c = getVersionRepository().getDataSource().getConnection();
      for (int i = 0; tables != null && i < tables.length; i++) {
        if (tables[i].isInherited())
          continue;
        // primary rows go in first and out last: the other tables' rows in phase one of the
        // deletes and phase two of the inserts, the primary table's in the other phase
        boolean firstPhase = pPhase == ReplicationPhase.REPLICATION_PHASE_ONE_DELETES
          || pPhase == ReplicationPhase.REPLICATION_PHASE_TWO_INSERTS;
        if (tables[i].isPrimaryTable() == firstPhase)
          continue;
        ReplicationSQL sql = new ReplicationSQL(tables[i], pContext, pPhase);
        logReplicationDebug(pPhase + ": " + sql.getSQL());
        try {
          int rows = sql.executeUpdate(c);
          logReplicationDebug(pPhase + ": " + rows + " rows of " + tables[i].getName());
        }
        finally {
          sql.close();
        }
      }
    }
    catch (SQLException e) {
      throw new RepositoryException(e);
    }
    finally {
      if (c != null) {
        try {
          c.close();
        }
        catch (SQLException e) {
          // the connection goes back to the pool either way
        }
      }
    }
  }

  /** Logs a message of the replication when the repository logs debug. */
  public void logReplicationDebug(String pMessage)
  {
    if (getVersionRepository().isLoggingDebug())
      getVersionRepository().logDebug(getItemDescriptorName() + ": " + pMessage);
  }
}
