/*
 * Picks one element of a collection operand by a numeric index operand, walking the collection's
 * iterator to that position. It yields null when the index is not a number, is negative or is past
 * the end, or when no iterator can be had.
 */
package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.List;

/**
 * The element at an index of a collection expression (null when out of range).
 */
public class ElementAtQueryExpression extends QueryExpressionImpl
{
  QueryExpressionImpl mIndex;
  QueryExpressionImpl mCollection;

  /** Creates the element at an index of a collection. */
  public ElementAtQueryExpression(QueryBuilderImpl pBuilder, QueryExpressionImpl pIndex,
                                  QueryExpressionImpl pCollection) {
    mBuilder = pBuilder;
    mIndex = pIndex;
    mCollection = pCollection;
  }

  public QueryExpression getIndex() { return mIndex; }
  public QueryExpression getCollection() { return mCollection; }

  public String getQueryOperation() { return "elementAt"; }

  public String getQueryRepresentation() {
    return mCollection + "[" + mIndex + "]";
  }

  Object getValue(RepositoryItem pItem) {
    Object idx = mIndex.getValue(pItem);
    if (!(idx instanceof Number))
      return null;
    // intValue truncates a fractional index, so 2.7 selects position 2.
    int i = ((Number) idx).intValue();
    Iterator it = QueryUtils.getCollectionIterator(mCollection.getValue(pItem));
    // When QueryUtils.getCollectionIterator gives no iterator, or the index is negative, there is
    // nothing to select.
    if (it == null || i < 0)
      return null;
    // Counts positions from 0 while iterating: index 1 over [a, b, c] returns b, while index 5
    // exhausts the loop and falls through to null.
    for (int n = 0; it.hasNext(); n++) {
      Object v = it.next();
      if (n == i)
        return v;
    }
    return null;
  }

  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mIndex.addQueryDependencies(pDep, pList);
    mCollection.addQueryDependencies(pDep, pList);
  }

  public QueryExpression rebuild(QueryBuilder pBuilder) throws RepositoryException {
    // Both operands are rebuilt in the target builder before the new expression is created.
    return pBuilder.createElementAtQueryExpression(mIndex.rebuild(pBuilder), mCollection.rebuild(pBuilder));
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof ElementAtQueryExpression))
      return false;
    ElementAtQueryExpression o = (ElementAtQueryExpression) pOther;
    return QueryUtils.nullSafeEquals(mIndex, o.mIndex) && QueryUtils.nullSafeEquals(mCollection, o.mCollection);
  }

  public int hashCode() {
    return 1500450271 * QueryUtils.getHashCode(mIndex) + QueryUtils.getHashCode(mCollection);
  }
}
