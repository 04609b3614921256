/*
 * Tests in memory whether a collection operand shares at least one value with a second operand,
 * treating any value that QueryUtils cannot iterate as a one-element collection. The static
 * iterator and contains helpers do the matching and are reused by IncludesAllQuery, which
 * overrides only doTest and the operation name. Equality and hashing include that name, so the two
 * kinds never compare equal on the same operands.
 */
package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.List;

/**
 * Query clause that is true when a collection includes any value of another collection
 * (a single value counts as a collection of one).
 */
public class IncludesAnyQuery extends QueryImpl
{
  static final String IDENTIFIER = "INCLUDES ANY";

  QueryExpressionImpl mCollection1;
  QueryExpressionImpl mCollection2;

  /** Creates the query. */
  public IncludesAnyQuery(QueryExpression pCollection1, QueryExpression pCollection2) {
    // The casts throw ClassCastException for expressions of another implementation.
    mCollection1 = (QueryExpressionImpl) pCollection1;
    mCollection2 = (QueryExpressionImpl) pCollection2;
  }

  /** Creates the query for a builder. */
  public IncludesAnyQuery(QueryBuilderImpl pBuilder, QueryExpressionImpl pCollection1,
                          QueryExpressionImpl pCollection2) {
    this(pCollection1, pCollection2);
    mBuilder = pBuilder;
  }

  public QueryExpressionImpl getCollection1() { return mCollection1; }
  public QueryExpressionImpl getCollection2() { return mCollection2; }

  public String getQueryOperation() { return IDENTIFIER; }

  public String getQueryRepresentation() {
    return "(" + mCollection1 + " " + getQueryOperation() + " " + mCollection2 + ")";
  }

  /** Returns true if some value of the second collection is in the first. */
  public boolean doTest(RepositoryItem pItem) {
    Object c1 = mCollection1.getValue(pItem);
    Object c2 = mCollection2.getValue(pItem);
    // A null on either side fails the test, and an empty second collection gives false because the
    // loop never finds a match.
    if (c1 == null || c2 == null)
      return false;
    Iterator it = iterator(c2);
    while (it.hasNext())
      if (contains(c1, it.next()))
        return true;
    return false;
  }

  static Iterator iterator(Object pValue) {
    Iterator it = QueryUtils.getCollectionIterator(pValue);
    // Wraps a value that has no collection iterator in a singleton list, so a scalar such as 5 is
    // tested as [5].
    return it != null ? it : java.util.Collections.singletonList(pValue).iterator();
  }

  static boolean contains(Object pCollection, Object pValue) {
    Iterator it = iterator(pCollection);
    while (it.hasNext()) {
      Object e = it.next();
      // Identity covers two nulls matching each other; otherwise both values must be non-null
      // before ComparisonQuery.valuesEqual is asked.
      if (e == pValue || (e != null && pValue != null && ComparisonQuery.valuesEqual(e, pValue)))
        return true;
    }
    return false;
  }

  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mCollection1.addQueryDependencies(pDep, pList);
    mCollection2.addQueryDependencies(pDep, pList);
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof IncludesAnyQuery))
      return false;
    IncludesAnyQuery o = (IncludesAnyQuery) pOther;
    return QueryUtils.nullSafeEquals(getQueryOperation(), o.getQueryOperation()) &&
      QueryUtils.nullSafeEquals(mCollection1, o.mCollection1) &&
      QueryUtils.nullSafeEquals(mCollection2, o.mCollection2);
  }

  public int hashCode() {
    int h = QueryUtils.getHashCode(getQueryOperation());
    h = 1500450271 * h + QueryUtils.getHashCode(mCollection1);
    return 1500450271 * h + QueryUtils.getHashCode(mCollection2);
  }
}
