package atg.rview;

import java.util.ArrayList;
import java.util.List;

/**
 * The caches of a query that must be emptied when the rows behind it change.
 */
public class CacheInvalidations {

  List<Cache> mCaches = new ArrayList<>();

  /** Adds a cache to empty on change. */
  public synchronized void addCache(Cache pCache) {
    if (pCache != null && !mCaches.contains(pCache))
      mCaches.add(pCache);
  }

  /** Empties every cache. */
  public synchronized void invalidate() {
    for (Cache c : mCaches)
      c.invalidate();
  }
}
