/*
 * Represents one comparison clause and evaluates it in memory against an item. doTest reads both
 * expressions from the item and returns false if either is null. The two equality operators go
 * through valuesEqual, and the four ordering operators go through compareValues; both first bring
 * numbers, dates and items to a common form. getQueryRepresentation renders the clause with its
 * operator symbol, and addQueryDependencies reports what both sides read.
 */
package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Query clause that compares two expressions with one of QueryBuilder's comparison operators.
 * As in SQL, a comparison with a null value is false.
 */
public class ComparisonQuery extends QueryImpl
{
  /**
   * Symbols in the order of QueryBuilder's comparison constants, starting at EQUALS.
   */
  static final String[] OPERATORS = { "=", "!=", "<", ">", "<=", ">=" };

  /** the index in OPERATORS of QueryBuilder's first comparison operator, EQUALS */
  static final int FIRST_OPERATOR = QueryBuilder.EQUALS;

  QueryExpressionImpl mLeft;
  QueryExpressionImpl mRight;
  int mOperator;

  /** Creates a comparison of two expressions. */
  public ComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperator) {
    // An expression that is not a QueryExpressionImpl fails here with ClassCastException.
    mLeft = (QueryExpressionImpl) pLeft;
    mRight = (QueryExpressionImpl) pRight;
    mOperator = pOperator;
  }

  /** Creates a comparison of two expressions of a builder. */
  public ComparisonQuery(QueryBuilderImpl pBuilder, QueryExpressionImpl pLeft,
                         QueryExpressionImpl pRight, int pOperator) {
    this(pLeft, pRight, pOperator);
    mBuilder = pBuilder;
  }

  public QueryExpressionImpl getLeft() { return mLeft; }
  public QueryExpressionImpl getRight() { return mRight; }
  public int getOperator() { return mOperator; }

  public String getQueryOperation() {
    // The operator's offset from EQUALS selects the symbol; an offset outside the table renders as
    // "?" and does not throw.
    int i = mOperator - FIRST_OPERATOR;
    return (i >= 0 && i < OPERATORS.length) ? OPERATORS[i] : "?";
  }

  public String getQueryRepresentation() {
    return "(" + mLeft + " " + getQueryOperation() + " " + mRight + ")";
  }

  public boolean doTest(RepositoryItem pItem) {
    Object l = mLeft.getValue(pItem);
    Object r = mRight.getValue(pItem);
    if (l == null || r == null)
      return false;
    if (mOperator == QueryBuilder.EQUALS)
      return valuesEqual(l, r);
    if (mOperator == QueryBuilder.NOT_EQUALS)
      return !valuesEqual(l, r);
    // Only an ordering operator reaches this point, but both values are compared before an unknown
    // operator is rejected below.
    int c = compareValues(l, r);
    switch (mOperator) {
      case QueryBuilder.LESS_THAN: return c < 0;
      case QueryBuilder.GREATER_THAN: return c > 0;
      case QueryBuilder.LESS_THAN_OR_EQUALS: return c <= 0;
      case QueryBuilder.GREATER_THAN_OR_EQUALS: return c >= 0;
    }
    throw new IllegalArgumentException("invalid comparison operator " + mOperator);
  }

  /**
   * Returns true if two values are equal: numbers by value, an item and an id by the item's
   * id, others by equals.
   */
  static boolean valuesEqual(Object pA, Object pB) {
    // Numbers of different classes compare by value: Integer 1 becomes 1 and Double 1.0 becomes
    // 1.0, and BigDecimal compareTo finds them equal although equals would not.
    if (pA instanceof Number && pB instanceof Number)
      return toBigDecimal(pA).compareTo(toBigDecimal(pB)) == 0;
    if (pA instanceof RepositoryItem && !(pB instanceof RepositoryItem))
      return ((RepositoryItem) pA).getRepositoryId().equals(String.valueOf(pB));
    if (pB instanceof RepositoryItem && !(pA instanceof RepositoryItem))
      return ((RepositoryItem) pB).getRepositoryId().equals(String.valueOf(pA));
    // A Boolean matches its text in any case, so true equals "TRUE".
    if (pA instanceof Boolean && pB instanceof String)
      return pA.toString().equalsIgnoreCase((String) pB);
    if (pB instanceof Boolean && pA instanceof String)
      return pB.toString().equalsIgnoreCase((String) pA);
    if (pA instanceof java.util.Date && pB instanceof java.util.Date)
      return ((java.util.Date) pA).getTime() == ((java.util.Date) pB).getTime();
    return pA.equals(pB);
  }

  /** Orders two values: numbers by value, items by id, comparables naturally. */
  @SuppressWarnings("unchecked")
  static int compareValues(Object pA, Object pB) {
    if (pA instanceof Number && pB instanceof Number)
      return toBigDecimal(pA).compareTo(toBigDecimal(pB));
    if (pA instanceof java.util.Date && pB instanceof java.util.Date)
      return Long.compare(((java.util.Date) pA).getTime(), ((java.util.Date) pB).getTime());
    if (pA instanceof RepositoryItem)
      pA = ((RepositoryItem) pA).getRepositoryId();
    if (pB instanceof RepositoryItem)
      pB = ((RepositoryItem) pB).getRepositoryId();
    // A same-class Comparable uses its own order; mixed types fall back to text order, so 5
    // against "10" compares "5" with "10" and comes out greater.
    if (pA instanceof Comparable && pA.getClass().isInstance(pB))
      return ((Comparable) pA).compareTo(pB);
    return pA.toString().compareTo(pB.toString());
  }

  static BigDecimal toBigDecimal(Object pNumber) {
    if (pNumber instanceof BigDecimal)
      return (BigDecimal) pNumber;
    // valueOf goes through the double's shortest decimal text, so 0.1 stays 0.1 rather than its
    // full binary expansion.
    if (pNumber instanceof Double || pNumber instanceof Float)
      return BigDecimal.valueOf(((Number) pNumber).doubleValue());
    return new BigDecimal(pNumber.toString());
  }

  /**
   * Both sides add to the same dependency and list, so the clause depends on everything either
   * expression reads.
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mLeft.addQueryDependencies(pDep, pList);
    mRight.addQueryDependencies(pDep, pList);
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof ComparisonQuery))
      return false;
    ComparisonQuery o = (ComparisonQuery) pOther;
    return mOperator == o.mOperator && QueryUtils.nullSafeEquals(mLeft, o.mLeft) &&
      QueryUtils.nullSafeEquals(mRight, o.mRight);
  }

  /**
   * Mixes the same three fields that equals compares, so equal clauses hash alike.
   */
  public int hashCode() {
    int h = mOperator;
    h = 1500450271 * h + QueryUtils.getHashCode(mLeft);
    return 1500450271 * h + QueryUtils.getHashCode(mRight);
  }
}
