package atg.repository;

/**
 * One key of a sort order: a property and a direction.
 */
public class SortDirective
{
  /** ascending order */
  public static final int DIR_ASCENDING = 1;
  /** descending order */
  public static final int DIR_DESCENDING = 2;

  String mSortProperty;
  int mDirection = DIR_ASCENDING;
  boolean mSortCaseSensitive = true;

  /** Sorts by the property in ascending order. */
  public SortDirective(String pSortProperty) {
    mSortProperty = pSortProperty;
  }

  /** Sorts by the property in the given direction. */
  public SortDirective(String pSortProperty, int pDirection) {
    mSortProperty = pSortProperty;
    mDirection = pDirection;
  }

  /** Sorts by the property in the given direction, case sensitive or not. */
  public SortDirective(String pSortProperty, int pDirection, boolean pSortCaseSensitive) {
    this(pSortProperty, pDirection);
    mSortCaseSensitive = pSortCaseSensitive;
  }

  public String getSortProperty() { return mSortProperty; }
  public int getDirection() { return mDirection; }
  public boolean isSortCaseSensitive() { return mSortCaseSensitive; }
  public void setSortCaseSensitive(boolean p) { mSortCaseSensitive = p; }

  public String toString() {
    return mSortProperty + (mDirection == DIR_DESCENDING ? " DESC" : " ASC") +
      (mSortCaseSensitive ? "" : " CASE IGNORECASE");
  }
}
