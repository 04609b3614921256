package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

/**
 * The SQL SELECT of a query of an item descriptor: generated from a Clause tree, with sort
 * directives, parameters and count-only mode. The item descriptor's primary table is the
 * root of the FROM clause (alias t0); the auxiliary tables of the properties used and the
 * tables of the items that property paths go through are joined on their id columns as the
 * elements ask for them ({@link #getTableAlias}); multi tables are read in sub selects.
 * The result holds the id columns, then the columns of each property added with
 * {@link #addProperty}, in order; or one COUNT(*) column in count-only mode.
 */
public class SQLQuery extends SQLStatement {

  /** The countOnly property. */
  protected boolean mCountOnly;

  /** The parameterValues property. */
  protected Object[] mParameterValues;

  /** The parameterStartOffset property. */
  protected int mParameterStartOffset;

  /** The useCallableStatement property. */
  protected boolean mUseCallableStatement;

  /** The clause of the WHERE clause. */
  protected Clause mClause;

  /** The sort directives, or null. */
  protected SortDirectives mSortDirectives;

  /** The properties whose columns are selected after the id columns. */
  protected List<PropertyExpression> mProperties = new ArrayList<>();

  /** The index of the parameter value that the next parameter expression reads. */
  protected int mParameterCounter;

  /** The prefix of this query's table aliases (set for a sub select). */
  protected String mAliasPrefix = "";

  /** The number of aliases handed out. */
  protected int mAliasCounter;

  /** The joins of the FROM clause, in order. */
  protected List<String> mJoins = new ArrayList<>();

  /** The aliases of the joined tables, by path and table name. */
  protected Map<String, String> mAliases = new HashMap<>();

  /**
   * Creates the query of the items of the item descriptor that match the clause.
   */
  public SQLQuery(GSAItemDescriptor pItemDescriptor, Clause pClause) throws RepositoryException {
    this(pItemDescriptor, pClause, null);
  }

  /**
   * Creates the query of the items of the item descriptor that match the clause, sorted by
   * the sort directives (null: unsorted).
   */
  public SQLQuery(GSAItemDescriptor pItemDescriptor, Clause pClause, SortDirectives pSortDirectives)
      throws RepositoryException {
    super(pItemDescriptor == null ? null : pItemDescriptor.getPrimaryTable());
    if (pItemDescriptor == null)
      throw new RepositoryException("no item descriptor for the query");
    mItemDescriptor = pItemDescriptor;
    mClause = pClause;
    mSortDirectives = pSortDirectives;
    if (getOverrideSqlString() == null && pItemDescriptor.getPrimaryTable() == null)
      throw new RepositoryException("item descriptor " + pItemDescriptor.getItemDescriptorName() +
                                    " has no primary table to query");
  }

  /** Sets whether the query selects only the number of matching items (COUNT(*)). */
  public void setCountOnly(boolean pCountOnly) {
    mCountOnly = pCountOnly;
    mDirty = true;
  }

  /** Sets the values of the query's parameters. */
  public void setParameterValues(Object[] pParameterValues) {
    mParameterValues = pParameterValues;
    mDirty = true;
  }

  /** Sets the position of the first bound parameter less one (1 for a stored function). */
  public void setParameterStartOffset(int pParameterStartOffset) {
    mParameterStartOffset = pParameterStartOffset;
  }

  /** Sets whether the statement is a call of a stored procedure. */
  public void setUseCallableStatement(boolean pUseCallableStatement) {
    mUseCallableStatement = pUseCallableStatement;
  }

  /**
   * Returns the SQL that the clause gives as the whole statement (a pass-through or direct
   * SQL query), or null if the SQL is generated.
   */
  public String getOverrideSqlString() {
    if (mClause instanceof SqlPassthroughQuery)
      return ((SqlPassthroughQuery) mClause).getSQL();
    if (mClause instanceof DirectSqlQuery)
      return ((DirectSqlQuery) mClause).getSQL();
    return null;
  }

  /** Moves the parameter counter to the next parameter value. */
  public void incrementParameterCounter() {
    mParameterCounter++;
  }

  /** Moves the parameter counter back to the previous parameter value. */
  public void decrementParameterCounter() {
    if (mParameterCounter > 0)
      mParameterCounter--;
  }

  /** Returns the parameter value at the parameter counter, or null. */
  public Object getParameterValue() {
    if (mParameterValues == null || mParameterCounter >= mParameterValues.length)
      return null;
    return mParameterValues[mParameterCounter];
  }

  /** Appends a space. */
  public void space() {
    append(' ');
  }

  /** Adds a property whose columns are selected after the id columns (and earlier properties). */
  public void addProperty(PropertyExpression pProperty) {
    mProperties.add(pProperty);
    mDirty = true;
  }

  /** Returns a new alias for the table of a sub select. */
  public String newSubQueryAlias() {
    return mAliasPrefix + "s" + (++mAliasCounter);
  }

  /** Returns the item descriptor of the item that the parent expression gives (null: the queried). */
  GSAItemDescriptor levelDescriptor(PropertyExpression pParent) {
    return (pParent == null) ? mItemDescriptor : pParent.getReferencedDescriptor();
  }

  /** Returns the alias of the primary table of the item that the parent expression gives. */
  String levelAlias(PropertyExpression pParent) {
    if (pParent == null)
      return mAliasPrefix + "t0";
    String key = pParent.getPath();
    String alias = mAliases.get(key);
    if (alias == null) {
      GSAItemDescriptor ref = pParent.getReferencedDescriptor();
      GSAPropertyDescriptor pd = pParent.getPropertyDescriptor();
      Table refTable = ref.getPrimaryTable();
      String from = getTableAlias(pParent.getParent(), pd.getTable());
      alias = mAliasPrefix + "t" + (++mAliasCounter);
      mAliases.put(key, alias);
      mJoins.add(" LEFT OUTER JOIN " + refTable.getName() + " " + alias + " ON " +
                 columnsEqual(alias, refTable.getIdColumnNames(), from, pd.getColumnNames()));
    }
    return alias;
  }

  /** Returns "a.x1 = b.y1 AND a.x2 = b.y2 ...", for as many columns as both lists have. */
  static String columnsEqual(String pAlias, String[] pColumns, String pOtherAlias, String[] pOtherColumns) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pColumns.length && i < pOtherColumns.length; i++) {
      if (i > 0)
        sb.append(" AND ");
      sb.append(pAlias + "." + pColumns[i] + " = " + pOtherAlias + "." + pOtherColumns[i]);
    }
    return sb.toString();
  }

  /**
   * Returns the alias of the table (null: the primary table) of the item that the parent
   * expression gives (null: the queried item), joining the table on its id columns the first
   * time it is asked for.
   */
  public String getTableAlias(PropertyExpression pParent, Table pTable) {
    String level = levelAlias(pParent);
    Table primary = levelDescriptor(pParent).getPrimaryTable();
    if (pTable == null || pTable == primary || pTable.getName().equalsIgnoreCase(primary.getName()))
      return level;
    String key = ((pParent == null) ? "" : pParent.getPath()) + "|" + pTable.getName();
    String alias = mAliases.get(key);
    if (alias == null) {
      alias = mAliasPrefix + "t" + (++mAliasCounter);
      mAliases.put(key, alias);
      mJoins.add(" LEFT OUTER JOIN " + pTable.getName() + " " + alias + " ON " +
                 idJoin(alias, pTable, pParent));
    }
    return alias;
  }

  /**
   * Returns the condition joining the id columns of a table (under the alias) to the id columns
   * of the item that the parent expression gives.
   */
  public String idJoin(String pAlias, Table pTable, PropertyExpression pParent) {
    String level = levelAlias(pParent);
    return columnsEqual(pAlias, pTable.getIdColumnNames(), level,
                        levelDescriptor(pParent).getPrimaryTable().getIdColumnNames());
  }

  /** Returns the id columns of the table under the alias: "a.id" or "(a.id1, a.id2)". */
  public String getIdColumns(String pAlias, Table pTable) {
    String[] ids = pTable.getIdColumnNames();
    if (ids.length == 1)
      return pAlias + "." + ids[0];
    StringBuilder sb = new StringBuilder("(");
    for (int i = 0; i < ids.length; i++) {
      if (i > 0)
        sb.append(", ");
      sb.append(pAlias + "." + ids[i]);
    }
    return sb.append(')').toString();
  }

  /**
   * Appends the SELECT of the ids of the items of another item descriptor that match a clause
   * (an includes-item sub query), with its parameters.
   */
  public void appendSubSelect(GSAItemDescriptor pItemDescriptor, Clause pClause) {
    try {
      SQLQuery sub = new SQLQuery(pItemDescriptor, pClause);
      sub.mAliasPrefix = newSubQueryAlias() + "_";
      sub.mParameterValues = mParameterValues;
      int counter = mParameterCounter;
      String sql = sub.generateSQL(counter);
      mCondition.append(sql);
      mParameters.addAll(sub.mParameters);
      mParameterCounter = sub.mParameterCounter;
      mDirty = true;
    }
    catch (RepositoryException exc) {
      throw new IllegalStateException(exc);
    }
  }

  /** Runs the generation with the condition buffer swapped for an empty one; returns its text. */
  String capture(Runnable pGenerator) {
    StringBuilder saved = mCondition;
    mCondition = new StringBuilder();
    try {
      pGenerator.run();
      return mCondition.toString();
    }
    finally {
      mCondition = saved;
    }
  }

  /**
   * Generates the SQL of the query: the SELECT of the id (and type / version)
   * columns and the columns of the prefetched properties, the FROM clause of
   * the tables the clause uses, the WHERE clause of the clause tree (each
   * element's generate() in the generation phases), the ORDER BY of the sort
   * directives, or a COUNT(*) when count only.
   */
  @Override
  public String generateSQL() {
    return generateSQL(0);
  }

  String generateSQL(int pParameterCounter) {
    mCondition = new StringBuilder();
    mParameters.clear();
    mJoins.clear();
    mAliases.clear();
    mAliasCounter = 0;
    mParameterCounter = pParameterCounter;

    String override = getOverrideSqlString();
    if (override != null) {
      Object[] values = mParameterValues;
      if (mClause instanceof SqlPassthroughQuery && ((SqlPassthroughQuery) mClause).getParameters() != null)
        values = ((SqlPassthroughQuery) mClause).getParameters();
      if (values != null) {
        for (int i = 0; i < values.length; i++)
          mParameters.add(values[i]);
      }
      return mCountOnly ? "SELECT COUNT(*) FROM (" + override + ") q" : override;
    }

    Table primary = mItemDescriptor.getPrimaryTable();
    final String root = mAliasPrefix + "t0";

    // the select list: the id columns, then each property's columns
    String select;
    if (mCountOnly)
      select = "COUNT(*)";
    else {
      StringBuilder sb = new StringBuilder();
      String[] ids = primary.getIdColumnNames();
      for (int i = 0; i < ids.length; i++) {
        if (i > 0)
          sb.append(", ");
        sb.append(root + "." + ids[i]);
      }
      for (final PropertyExpression pe : mProperties) {
        final int count = pe.getColumnCount();
        for (int i = 0; i < count; i++) {
          final int column = i;
          sb.append(", ");
          sb.append(capture(() -> pe.generate(this, 2, pe.getPropertyDescriptor(), column)));
        }
      }
      select = sb.toString();
    }

    // the WHERE clause
    String where = "";
    if (mClause != null)
      where = capture(() -> mClause.generate(this, 2));

    // the ORDER BY clause
    String orderBy = "";
    if (!mCountOnly && mSortDirectives != null && mSortDirectives.getNumDirectives() > 0)
      orderBy = capture(this::generateOrderBy);

    StringBuilder sql = new StringBuilder("SELECT ");
    sql.append(select);
    sql.append(" FROM ").append(primary.getName()).append(' ').append(root);
    for (String join : mJoins)
      sql.append(join);
    if (where.trim().length() > 0)
      sql.append(" WHERE ").append(where);
    if (orderBy.length() > 0)
      sql.append(" ORDER BY ").append(orderBy);
    return sql.toString();
  }

  /** Writes the columns of the sort directives, then the id columns to make the order total. */
  void generateOrderBy() {
    Builder builder = mItemDescriptor.getBuilder();
    int written = 0;
    for (int i = 0; i < mSortDirectives.getNumDirectives(); i++) {
      SortDirective directive = mSortDirectives.getDirective(i);
      PropertyExpression pe;
      try {
        String[] path = directive.getSortProperty().split("\\.");
        QueryExpression e = builder.createPropertyQueryExpression(path[0]);
        for (int j = 1; j < path.length; j++)
          e = builder.createPropertyQueryExpression(e, path[j]);
        pe = (PropertyExpression) e;
      }
      catch (RepositoryException | ClassCastException exc) {
        throw new IllegalArgumentException("cannot sort on " + directive.getSortProperty() + ": " + exc);
      }
      if (written++ > 0)
        append(", ");
      GSAPropertyDescriptor pd = pe.getPropertyDescriptor();
      boolean lower = !directive.isSortCaseSensitive() && pd != null &&
        String.class.equals(pd.getPropertyType());
      if (lower)
        append("LOWER(");
      pe.generate(this, 2, pd);
      if (lower)
        append(')');
      if (directive.getDirection() == SortDirective.DIR_DESCENDING)
        append(" DESC");
    }
    String[] ids = mItemDescriptor.getPrimaryTable().getIdColumnNames();
    for (int i = 0; i < ids.length; i++)
      append(", " + mAliasPrefix + "t0." + ids[i]);
  }

  /**
   * Generates the SQL and prepares it on the connection (scrollable, so that a range can
   * start with ResultSet.absolute), binding the parameters from the start offset on.
   */
  @Override
  public PreparedStatement prepare(Connection pConnection) throws SQLException {
    close();
    mSQL = generateSQL();
    mDirty = false;
    if (mItemDescriptor.isLoggingDebug())
      mItemDescriptor.debug("SQLQuery: " + mSQL + " with " + mParameters.size() + " parameters", 5);
    if (mUseCallableStatement)
      mStatement = pConnection.prepareCall(mSQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                           ResultSet.CONCUR_READ_ONLY);
    else
      mStatement = pConnection.prepareStatement(mSQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                ResultSet.CONCUR_READ_ONLY);
    for (int i = 0; i < mParameters.size(); i++)
      setParameter(i + mParameterStartOffset, mParameters.get(i));
    return mStatement;
  }
}
