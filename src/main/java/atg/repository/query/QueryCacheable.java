package atg.repository.query;

import atg.repository.RepositoryViewImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query cache of a repository view: the results of the last queries run, least recently
 * used first, up to the view's query cache size.
 */
public class QueryCacheable
{
  RepositoryViewImpl mView;
  int mSize;
  LinkedHashMap<QueryCacheEntryKey, QueryCacheEntry> mEntries;

  /** Creates a cache of the view holding up to pSize results. */
  public QueryCacheable(RepositoryViewImpl pView, int pSize) {
    mView = pView;
    mSize = pSize;
    mEntries = new LinkedHashMap<QueryCacheEntryKey, QueryCacheEntry>(16, 0.75f, true) {
      protected boolean removeEldestEntry(Map.Entry<QueryCacheEntryKey, QueryCacheEntry> pEldest) {
        return size() > mSize;
      }
    };
  }

  /** Returns the view of this cache. */
  public RepositoryViewImpl getView() { return mView; }

  /** Returns the valid entry of the key, or null. */
  public synchronized QueryCacheEntry getEntry(QueryCacheEntryKey pKey) {
    QueryCacheEntry e = mEntries.get(pKey);
    return (e != null && e.isValid()) ? e : null;
  }

  /** Adds or replaces an entry. */
  public synchronized void putEntry(QueryCacheEntry pEntry) {
    if (mSize > 0)
      mEntries.put(pEntry.getKey(), pEntry);
  }

  /** Returns the entries, least recently used first. */
  public synchronized List<QueryCacheEntry> getLRU() {
    return new ArrayList<QueryCacheEntry>(mEntries.values());
  }

  /** Returns the number of entries. */
  public synchronized int getEntryCount() { return mEntries.size(); }

  /** Removes every entry. */
  public synchronized void clear() { mEntries.clear(); }
}
