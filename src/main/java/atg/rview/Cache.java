package atg.rview;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of query results of a subview template, keyed by the query's parameters, that keeps
 * the most recently used entries up to its size.
 */
public class Cache {

  int mMaxSize;
  Map<Object, Object> mEntries;

  /**
   * @param pMaxSize the most entries kept
   */
  public Cache(int pMaxSize) {
    mMaxSize = pMaxSize;
    mEntries = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
      protected boolean removeEldestEntry(Map.Entry<Object, Object> pEldest) {
        return size() > mMaxSize;
      }
    };
  }

  /** @return the cached result for a key, or null */
  public synchronized Object get(Object pKey) {
    return mEntries.get(pKey);
  }

  /** Caches a result under a key. */
  public synchronized void put(Object pKey, Object pValue) {
    mEntries.put(pKey, pValue);
  }

  /** Empties the cache. */
  public synchronized void invalidate() {
    mEntries.clear();
  }

  /** @return the number of cached results */
  public synchronized int size() {
    return mEntries.size();
  }
}
