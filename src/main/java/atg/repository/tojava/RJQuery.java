package atg.repository.tojava;

/**
 * A named RQL query that becomes a finder method of a home interface.
 */
public class RJQuery extends RJNamed
{
  RJQueryArg[] mQueryArgs;
  String mRql;
  boolean mExpectOne;
  boolean mFindCount;
  boolean mNonPublic;

  /** Returns the queryArgs. */
  public RJQueryArg[] getQueryArgs() {
    return mQueryArgs;
  }

  /** Sets the queryArgs. */
  public void setQueryArgs(RJQueryArg[] pQueryArgs) {
    mQueryArgs = pQueryArgs;
  }

  /** Returns the rql. */
  public String getRql() {
    return mRql;
  }

  /** Sets the rql. */
  public void setRql(String pRql) {
    mRql = pRql;
  }

  /** Returns the expectOne. */
  public boolean isExpectOne() {
    return mExpectOne;
  }

  /** Sets the expectOne. */
  public void setExpectOne(boolean pExpectOne) {
    mExpectOne = pExpectOne;
  }

  /** Returns the findCount. */
  public boolean isFindCount() {
    return mFindCount;
  }

  /** Sets the findCount. */
  public void setFindCount(boolean pFindCount) {
    mFindCount = pFindCount;
  }

  /** Returns the nonPublic. */
  public boolean isNonPublic() {
    return mNonPublic;
  }

  /** Sets the nonPublic. */
  public void setNonPublic(boolean pNonPublic) {
    mNonPublic = pNonPublic;
  }
}
