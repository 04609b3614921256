package atg.repository;

import java.util.HashMap;
import java.util.Map;

/**
 * The range, sort order, properties to load and other options of one query execution.
 */
public class QueryOptions
{
  int mStartingIndex;
  int mEndingIndex = RepositoryView.END_INDEX_ALL;
  SortDirectives mSortDirectives;
  String[] mPrecachedPropertyNames;
  Map mOptions;
  boolean mDoNotCacheQuery;
  boolean mIgnoreDuplicates;
  Map mRepositoryMappings;
  boolean mUncachedItems;
  int mNthIndex;
  boolean mUncachedItemsSet;

  /**
   * @param pStartingIndex first index of the result to return
   * @param pEndingIndex index after the last one to return, -1 for all
   * @param pSortDirectives the sort order, or null
   * @param pPrecachedPropertyNames properties to load with the items, or null
   */
  public QueryOptions(int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives,
                      String[] pPrecachedPropertyNames) {
    mStartingIndex = pStartingIndex;
    mEndingIndex = pEndingIndex;
    mSortDirectives = pSortDirectives;
    mPrecachedPropertyNames = pPrecachedPropertyNames;
  }

  /** Creates options for the whole, unsorted result. */
  public QueryOptions() {
    this(0, RepositoryView.END_INDEX_ALL, null, null);
  }

  public int getStartingIndex() { return mStartingIndex; }
  public void setStartingIndex(int pStartingIndex) { mStartingIndex = pStartingIndex; }
  public int getEndingIndex() { return mEndingIndex; }
  public void setEndingIndex(int pEndingIndex) { mEndingIndex = pEndingIndex; }
  public SortDirectives getSortDirectives() { return mSortDirectives; }
  public void setSortDirectives(SortDirectives pSortDirectives) { mSortDirectives = pSortDirectives; }
  public String[] getPrecachedPropertyNames() { return mPrecachedPropertyNames; }
  public void setPrecachedPropertyNames(String[] pNames) { mPrecachedPropertyNames = pNames; }

  /** Returns n if only every nth item of the result is wanted, 0 or 1 for every item. */
  public int getNthIndex() { return mNthIndex; }
  public void setNthIndex(int pNthIndex) { mNthIndex = pNthIndex; }

  /** Returns true if the query's result is not to be kept in the query cache. */
  public boolean isDoNotCacheQuery() { return mDoNotCacheQuery; }
  public void setDoNotCacheQuery(boolean pDoNotCacheQuery) { mDoNotCacheQuery = pDoNotCacheQuery; }

  public boolean getIgnoreDuplicates() { return mIgnoreDuplicates; }
  public void setIgnoreDuplicates(boolean pIgnoreDuplicates) { mIgnoreDuplicates = pIgnoreDuplicates; }

  public Map getRepositoryMappings() { return mRepositoryMappings; }
  public void setRepositoryMappings(Map pRepositoryMappings) { mRepositoryMappings = pRepositoryMappings; }

  /** Returns true if the query's items are to be made outside the item cache. */
  public boolean getUncachedItems() { return mUncachedItems; }
  public void setUncachedItems(boolean pUncachedItems) {
    mUncachedItems = pUncachedItems;
    mUncachedItemsSet = true;
  }
  public boolean isUncachedItemsSet() { return mUncachedItemsSet; }

  /** Returns the map of named implementation options. */
  public synchronized Map getOptions() {
    if (mOptions == null)
      mOptions = new HashMap();
    return mOptions;
  }

  /** Sets a named implementation option. */
  public void addOption(Object pName, Object pValue) {
    getOptions().put(pName, pValue);
  }

  /** Returns a named implementation option, or null. */
  public Object getOption(Object pName) {
    return mOptions == null ? null : mOptions.get(pName);
  }
}
