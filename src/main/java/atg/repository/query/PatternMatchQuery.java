/*
 * Tests in memory whether the text of one operand matches the text of another in one of four modes
 * chosen by a QueryBuilder operation code, optionally after lowercasing both sides. The same code
 * drives both the readable operation name and the test itself. Equality and hashing use that name,
 * so the ignore-case flag counts toward them. Any code other than CONTAINS, STARTS_WITH and
 * ENDS_WITH is handled as EQUALS in both places.
 */
package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * Query clause that is true when a string expression contains, starts with, ends with or
 * equals a pattern, optionally ignoring case.
 */
public class PatternMatchQuery extends QueryImpl
{
  QueryExpressionImpl mContainerString;
  QueryExpressionImpl mSubString;
  int mOperation;
  boolean mIgnoreCase;

  /** Creates a pattern match of the given operation. */
  public PatternMatchQuery(QueryExpressionImpl pContainerString, QueryExpressionImpl pSubString,
                           int pOperation) {
    mContainerString = pContainerString;
    mSubString = pSubString;
    // mIgnoreCase stays false unless the five-argument constructor sets it.
    mOperation = pOperation;
  }

  /** Creates a pattern match of the given operation for a builder. */
  public PatternMatchQuery(QueryBuilderImpl pBuilder, QueryExpressionImpl pContainerString,
                           QueryExpressionImpl pSubString, int pOperation) {
    this(pContainerString, pSubString, pOperation);
    mBuilder = pBuilder;
  }

  /** Creates a pattern match, optionally ignoring case, for a builder. */
  public PatternMatchQuery(QueryBuilderImpl pBuilder, QueryExpressionImpl pContainerString,
                           QueryExpressionImpl pSubString, int pOperation, boolean pIgnoreCase) {
    this(pBuilder, pContainerString, pSubString, pOperation);
    mIgnoreCase = pIgnoreCase;
  }

  public QueryExpressionImpl getContainerString() { return mContainerString; }
  public QueryExpressionImpl getSubString() { return mSubString; }
  public int getOperation() { return mOperation; }
  public boolean isIgnoreCase() { return mIgnoreCase; }

  public String getQueryOperation() {
    String op;
    switch (mOperation) {
      case QueryBuilder.CONTAINS: op = "CONTAINS"; break;
      case QueryBuilder.STARTS_WITH: op = "STARTS WITH"; break;
      case QueryBuilder.ENDS_WITH: op = "ENDS WITH"; break;
      default: op = "EQUALS";
    }
    // For example, STARTS_WITH with ignore case gives STARTS WITH IGNORECASE.
    return mIgnoreCase ? op + " IGNORECASE" : op;
  }

  public String getQueryRepresentation() {
    return "(" + mContainerString + " " + getQueryOperation() + " " + mSubString + ")";
  }

  /** Returns false when either value is null. */
  public boolean doTest(RepositoryItem pItem) {
    Object c = mContainerString.getValue(pItem);
    Object s = mSubString.getValue(pItem);
    if (c == null || s == null)
      return false;
    // Non-string values are compared by their toString text, so the number 42 tested with
    // STARTS_WITH against 4 matches.
    String str = c.toString();
    String pat = s.toString();
    if (mIgnoreCase) {
      // Lowercasing both sides means Hello World CONTAINS IGNORECASE WORLD compares hello world
      // with world, which is found at index 6, so it matches.
      str = str.toLowerCase();
      pat = pat.toLowerCase();
    }
    switch (mOperation) {
      // An empty pattern matches every non-null string for CONTAINS, STARTS WITH and ENDS WITH,
      // since the String methods accept it at any position.
      case QueryBuilder.CONTAINS: return str.indexOf(pat) >= 0;
      case QueryBuilder.STARTS_WITH: return str.startsWith(pat);
      case QueryBuilder.ENDS_WITH: return str.endsWith(pat);
      default: return str.equals(pat);
    }
  }

  public void addQueryDependencies(QueryDependency pDep, List pList) {
    mContainerString.addQueryDependencies(pDep, pList);
    mSubString.addQueryDependencies(pDep, pList);
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof PatternMatchQuery))
      return false;
    PatternMatchQuery o = (PatternMatchQuery) pOther;
    return QueryUtils.nullSafeEquals(getQueryOperation(), o.getQueryOperation()) &&
      QueryUtils.nullSafeEquals(mContainerString, o.mContainerString) &&
      QueryUtils.nullSafeEquals(mSubString, o.mSubString);
  }

  public int hashCode() {
    int h = QueryUtils.getHashCode(getQueryOperation());
    h = 1500450271 * h + QueryUtils.getHashCode(mContainerString);
    return 1500450271 * h + QueryUtils.getHashCode(mSubString);
  }
}
