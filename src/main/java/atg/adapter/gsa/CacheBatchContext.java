package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.List;

/**
 * The batch of external cache writes of the current thread: while a batch is
 * open, the {@link GSAExternalItemCache}s registered as listeners collect
 * their puts and removes and send them together when the batch ends.
 * GSARepository unregisters an item descriptor's external cache when it
 * stops.
 */
public class CacheBatchContext {

  /** the external caches told of batches */
  static final List<GSAExternalItemCache> sListeners = new ArrayList<GSAExternalItemCache>();

  /** Starts sending batch events to the given external cache. */
  static void registerCacheBatchListener(GSAExternalItemCache pCache) {
    synchronized (sListeners) {
      if (!sListeners.contains(pCache))
        sListeners.add(pCache);
    }
  }

  /**
   * Stops sending batch events to the given external cache.
   */
  public static void unregisterCacheBatchListener(GSAExternalItemCache pCache) {
    synchronized (sListeners) {
      sListeners.remove(pCache);
    }
  }
}
