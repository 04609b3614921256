package atg.adapter.gsa.query;

import java.util.ArrayList;
import java.util.List;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLParameter;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

/**
 * A clause on a multi-valued property (stored in a multi table): the property includes any
 * (or all) of given values, includes an item matching a sub query, or (with neither) holds
 * any value at all. It is written as a sub select of the multi table:
 * <code>item.id IN (SELECT m.id FROM multi m WHERE m.value IN (...))</code>.
 */
public class IncludesItemQuery extends Clause implements SubQueryContainer {

  /** The multi-valued property. */
  protected PropertyExpression mPropertyExpression;

  /** The values, or null. */
  protected List mValues;

  /** The sub query the included items match, or null. */
  protected Clause mSubClause;

  /** True if all the values must be included. */
  protected boolean mAll;

  /** True if the clause is negated. */
  protected boolean mNegated;

  /**
   * Creates the clause "the property includes any (all) of the values"; with null values
   * "the property holds a value".
   */
  public IncludesItemQuery(Builder pBuilder, PropertyExpression pPropertyExpression, List pValues,
                           boolean pAll) {
    mBuilder = pBuilder;
    mPropertyExpression = pPropertyExpression;
    mValues = pValues;
    mAll = pAll;
    init();
  }

  /**
   * Creates the clause "the property includes an item that matches the sub query".
   */
  public IncludesItemQuery(Builder pBuilder, PropertyExpression pPropertyExpression, Clause pSubClause) {
    mBuilder = pBuilder;
    mPropertyExpression = pPropertyExpression;
    mSubClause = pSubClause;
    init();
  }

  void init() {
    addTable(mPropertyExpression.getTable());
    addPropertyExpression(mPropertyExpression);
    GSAPropertyDescriptor pd = mPropertyExpression.getPropertyDescriptor();
    if (pd != null)
      addMultiProperty(pd);
  }

  IncludesItemQuery copy(boolean pNegated) {
    IncludesItemQuery q = (mSubClause != null) ?
      new IncludesItemQuery(mBuilder, mPropertyExpression, mSubClause) :
      new IncludesItemQuery(mBuilder, mPropertyExpression, mValues, mAll);
    q.mNegated = pNegated;
    return q;
  }

  /**
   * Returns this clause with a compound sub query split into one clause per element of the
   * sub query (joined like the sub query's elements), as a CompoundQuery.
   */
  public Clause splitCompoundSubQuery() {
    if (mSubClause instanceof CompoundQuery && !mNegated) {
      CompoundQuery cq = (CompoundQuery) mSubClause;
      if (cq.getLogicalOperator() == Logical.OR()) {
        Clause[] elements = cq.getElements();
        Clause[] split = new Clause[elements.length];
        for (int i = 0; i < elements.length; i++)
          split[i] = new IncludesItemQuery(mBuilder, mPropertyExpression, elements[i]);
        return new CompoundQuery(mBuilder, Logical.OR(), split);
      }
    }
    return new CompoundQuery(mBuilder, Logical.AND(), new Clause[] { this });
  }

  /** Returns true if the clause is negated. */
  public boolean isNegated() {
    return mNegated;
  }

  @Override
  public Query negate() {
    return copy(!mNegated);
  }

  @Override
  protected boolean isSplit(List pTables, boolean pInOrClause) {
    addSplitTable(pTables, mPropertyExpression.getTable());
    return false;
  }

  public void generate(SQLQuery pQuery, int pPhase) {
    if (pPhase != 2)
      return;
    if (mNegated)
      pQuery.append("(NOT ");
    if (mAll && mValues != null) {
      pQuery.append('(');
      if (mValues.isEmpty())
        pQuery.append("1 = 1");
      for (int i = 0; i < mValues.size(); i++) {
        if (i > 0)
          pQuery.append(" AND ");
        List one = new ArrayList(1);
        one.add(mValues.get(i));
        generateOne(pQuery, one);
      }
      pQuery.append(')');
    }
    else
      generateOne(pQuery, mValues);
    if (mNegated)
      pQuery.append(')');
  }

  /** Writes "item ids IN (SELECT ids FROM multi WHERE value IN (values))". */
  void generateOne(SQLQuery pQuery, List pValues) {
    if (pValues != null && pValues.isEmpty()) {
      pQuery.append("1 = 0");
      return;
    }
    GSAPropertyDescriptor pd = mPropertyExpression.getPropertyDescriptor();
    Table table = pd.getTable();
    String alias = pQuery.newSubQueryAlias();
    pQuery.append(pQuery.getIdColumns(pQuery.getTableAlias(mPropertyExpression.getParent(), null),
                                      mPropertyExpression.getOwnerDescriptor().getPrimaryTable()));
    pQuery.append(" IN (SELECT ");
    pQuery.append(pQuery.getIdColumns(alias, table));
    pQuery.append(" FROM " + table.getName() + " " + alias);
    String column = alias + "." + pd.getColumnNames()[0];
    if (mSubClause != null) {
      GSAItemDescriptor desc = mSubClause.getBuilder().getItemDescriptor();
      pQuery.append(" WHERE " + column + " IN (");
      pQuery.appendSubSelect(desc, mSubClause);
      pQuery.append(')');
    }
    else if (pValues != null) {
      pQuery.append(" WHERE " + column + " IN (");
      for (int i = 0; i < pValues.size(); i++) {
        if (i > 0)
          pQuery.append(',');
        pQuery.addParameter(new SQLParameter(pd, pValues.get(i)));
      }
      pQuery.append(')');
    }
    pQuery.append(')');
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryBuilder builder = getBuilder(pContext);
    QueryExpression pe = mPropertyExpression.rebuild(pContext);
    Query q;
    if (mSubClause != null)
      q = builder.createIncludesQuery(pe, mSubClause);
    else if (mValues == null)
      q = builder.createNotQuery(builder.createIsNullQuery(pe));
    else if (mAll)
      q = builder.createIncludesAllQuery(pe, builder.createConstantQueryExpression(mValues));
    else
      q = builder.createIncludesAnyQuery(pe, builder.createConstantQueryExpression(mValues));
    if (mNegated)
      q = builder.createNotQuery(q);
    q.setNoop(isNoop());
    return q;
  }

  @Override
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mPropertyExpression.addQueryDependencies(pDep, pList);
  }

  /** Returns true if the clause holds a sub query. */
  public boolean isComposite() {
    return mSubClause != null;
  }

  /** Returns the sub query, or null. */
  public Clause getSubClause() {
    return mSubClause;
  }

  /** Returns the multi-valued property. */
  public PropertyExpression getPropertyExpression() {
    return mPropertyExpression;
  }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof IncludesItemQuery))
      return false;
    IncludesItemQuery other = (IncludesItemQuery) pOther;
    return mPropertyExpression.equals(other.mPropertyExpression) && mAll == other.mAll &&
      mNegated == other.mNegated && java.util.Objects.equals(mValues, other.mValues) &&
      java.util.Objects.equals(mSubClause, other.mSubClause);
  }

  @Override
  public int hashCode() {
    return mPropertyExpression.hashCode() * 31 + java.util.Objects.hashCode(mValues);
  }

  @Override
  public String computeStringValue() {
    String s;
    if (mSubClause != null)
      s = mPropertyExpression + " INCLUDES ITEM (" + mSubClause + ")";
    else if (mValues == null)
      s = mPropertyExpression + " IS NOT NULL";
    else
      s = mPropertyExpression + (mAll ? " INCLUDES ALL " : " INCLUDES ANY ") + mValues;
    return mNegated ? "NOT (" + s + ")" : s;
  }
}
