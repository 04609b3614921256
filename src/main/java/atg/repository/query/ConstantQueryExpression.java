/*
 * Holds one fixed value as a query operand: evaluation ignores the item and returns that value.
 * The text form, equality and hash treat an Object[] value element by element through the array
 * helpers of QueryUtils, and any other value goes through the single-value helpers.
 */
package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * A constant operand of a query.
 */
public class ConstantQueryExpression extends QueryExpressionImpl
{
  Object mValue;

  /** Creates a constant. */
  public ConstantQueryExpression(Object pValue) {
    mValue = pValue;
  }

  /** Creates a constant of a builder. */
  public ConstantQueryExpression(QueryBuilderImpl pBuilder, Object pValue) {
    mBuilder = pBuilder;
    mValue = pValue;
  }

  /** Returns the constant value. */
  public Object getValue() {
    return mValue;
  }

  public String getQueryOperation() {
    return "CONSTANT";
  }

  public String getQueryRepresentation() {
    // An Object[] prints as a list, so {1, 2} shows as [1, 2]. A String is wrapped in double
    // quotes, so abc shows as "abc". Null falls through to String.valueOf and shows as null.
    if (mValue instanceof Object[])
      return java.util.Arrays.asList((Object[]) mValue).toString();
    if (mValue instanceof String)
      return "\"" + mValue + "\"";
    return String.valueOf(mValue);
  }

  Object getValue(RepositoryItem pItem) {
    return mValue;
  }

  public QueryExpression rebuild(QueryBuilder pBuilder) throws RepositoryException {
    // Hands the same value object to the other builder's factory.
    return pBuilder.createConstantQueryExpression(mValue);
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof ConstantQueryExpression))
      return false;
    Object o = ((ConstantQueryExpression) pOther).mValue;
    if (mValue instanceof Object[] && o instanceof Object[])
      return QueryUtils.equalArrays((Object[]) mValue, (Object[]) o);
    return QueryUtils.nullSafeEquals(mValue, o);
  }

  public int hashCode() {
    if (mValue instanceof Object[])
      return QueryUtils.getHashCodeForArray((Object[]) mValue);
    return QueryUtils.getHashCode(mValue);
  }
}
