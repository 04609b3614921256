/*
 * Holds one flag for each optional kind of query or query expression, and each flag has its own
 * getter and setter. The class is serializable, so an instance can be written and read as a whole.
 */
package atg.repository.query;

import java.io.Serializable;

/**
 * Which kinds of query a repository supports; an item descriptor publishes it as the bean
 * descriptor value "atg.repository.query.SupportedQueries".
 */
public class SupportedQueries implements Serializable
{
  /**
   * Keeps serialized instances readable while the fields keep the same shape.
   */
  static final long serialVersionUID = 1L;

  /**
   * Four flags start true: element-at, index-of and count expressions, and includes-all queries,
   * count as supported until a setter turns them off.
   */
  boolean mElementAtQueryExpressionSupported = true;
  boolean mIndexOfQueryExpressionSupported = true;
  boolean mCountQueryExpressionSupported = true;
  boolean mIncludesAllQuerySupported = true;
  /**
   * Text search, includes-item and referenced-by queries start false, because Java gives boolean
   * fields that default, so a repository must switch them on with the setters.
   */
  boolean mTextSearchQuerySupported;
  boolean mIncludesItemQuerySupported;
  boolean mReferencedByQuerySupported;
  /**
   * Ignore-case pattern matching also starts out supported.
   */
  boolean mPatternMatchIgnoreCaseSupported = true;

  public boolean isPatternMatchIgnoreCaseSupported() { return mPatternMatchIgnoreCaseSupported; }
  public void setPatternMatchIgnoreCaseSupported(boolean p) { mPatternMatchIgnoreCaseSupported = p; }

  public boolean isElementAtQueryExpressionSupported() { return mElementAtQueryExpressionSupported; }
  public void setElementAtQueryExpressionSupported(boolean p) { mElementAtQueryExpressionSupported = p; }
  public boolean isIndexOfQueryExpressionSupported() { return mIndexOfQueryExpressionSupported; }
  public void setIndexOfQueryExpressionSupported(boolean p) { mIndexOfQueryExpressionSupported = p; }
  public boolean isCountQueryExpressionSupported() { return mCountQueryExpressionSupported; }
  public void setCountQueryExpressionSupported(boolean p) { mCountQueryExpressionSupported = p; }
  public boolean isIncludesAllQuerySupported() { return mIncludesAllQuerySupported; }
  public void setIncludesAllQuerySupported(boolean p) { mIncludesAllQuerySupported = p; }
  public boolean isTextSearchQuerySupported() { return mTextSearchQuerySupported; }
  public void setTextSearchQuerySupported(boolean p) { mTextSearchQuerySupported = p; }
  public boolean isIncludesItemQuerySupported() { return mIncludesItemQuerySupported; }
  public void setIncludesItemQuerySupported(boolean p) { mIncludesItemQuerySupported = p; }
  public boolean isReferencedByQuerySupported() { return mReferencedByQuerySupported; }
  public void setReferencedByQuerySupported(boolean p) { mReferencedByQuerySupported = p; }
}
