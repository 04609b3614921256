package atg.repository.query;

import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryItem;

/**
 * A cached query result.
 */
public class QueryCacheEntry
{
  QueryCacheEntryKey mKey;
  RepositoryItem[] mItems;
  boolean mValid;

  /** Creates an entry, not yet valid, for the key. */
  public QueryCacheEntry(QueryCacheEntryKey pKey) {
    mKey = pKey;
  }

  public QueryCacheEntryKey getKey() { return mKey; }
  public Query getQuery() { return mKey.getQuery(); }
  public Object[] getParameterValues() { return mKey.getParameterValues(); }
  public QueryOptions getOptions() { return mKey.getOptions(); }

  /** Returns the cached items (null: no item matched). */
  public RepositoryItem[] getItems() { return mItems; }
  public void setItems(RepositoryItem[] pItems) { mItems = pItems; }

  /** Returns true while the cached items may be used. */
  public boolean isValid() { return mValid; }
  public void setValid(boolean pValid) { mValid = pValid; }
}
