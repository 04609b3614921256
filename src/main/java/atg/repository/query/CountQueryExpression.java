/*
 * Evaluates a collection operand against an item and turns the result into an Integer count.
 * Dependencies, rebuilding and equality all delegate to that single operand.
 */
package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * The number of values of a collection expression (0 for null).
 */
public class CountQueryExpression extends QueryExpressionImpl
{
  QueryExpressionImpl mCollection;

  /** Creates the count of a collection expression. */
  public CountQueryExpression(QueryBuilderImpl pBuilder, QueryExpressionImpl pCollection) {
    mBuilder = pBuilder;
    mCollection = pCollection;
  }

  public QueryExpression getCollection() { return mCollection; }

  public String getQueryOperation() { return "COUNT"; }

  public String getQueryRepresentation() {
    return getQueryOperation() + "(" + mCollection + ")";
  }

  Object getValue(RepositoryItem pItem) {
    Object c = mCollection.getValue(pItem);
    // A null collection counts as 0 rather than making the result null.
    if (c == null)
      return Integer.valueOf(0);
    int n = QueryUtils.getCollectionSize(c);
    // A negative size from QueryUtils.getCollectionSize is reported as 1, and any size of zero or
    // more is returned as is, so a three-element list gives 3.
    return Integer.valueOf(n < 0 ? 1 : n);
  }

  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mCollection.addQueryDependencies(pDep, pList);
  }

  public QueryExpression rebuild(QueryBuilder pBuilder) throws RepositoryException {
    // Rebuilds the operand first, so the new count wraps an expression of the target builder.
    return pBuilder.createCountQueryExpression(mCollection.rebuild(pBuilder));
  }

  public boolean equals(Object pOther) {
    return pOther instanceof CountQueryExpression &&
      QueryUtils.nullSafeEquals(mCollection, ((CountQueryExpression) pOther).mCollection);
  }

  public int hashCode() {
    return 31 * QueryUtils.getHashCode(mCollection) + 7;
  }
}
