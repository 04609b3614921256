package atg.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is the same as WeakValueHashMap with the only difference being that it uses
 * ConcurrentHashMap as the underlying storage mechanism so that the class is thread safe.

 * A {@link WeakValueMap} that is backed by a {@link ConcurrentHashMap}.
 */
public class WeakValueConcurrentHashMap<K, V> extends WeakValueMap<K, V> {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueConcurrentHashMap.java#3 $$Change: 1174377 $";

  /**
   * Constructor.
   */
  public WeakValueConcurrentHashMap(int initialCapacity, float loadFactor) {
    super(new ConcurrentHashMap<K, ValueRef<K, V>>(initialCapacity, loadFactor));
  }

  /**
   * Constructor.
   */
  public WeakValueConcurrentHashMap(int initialCapacity) {
    super(new ConcurrentHashMap<K, ValueRef<K, V>>(initialCapacity));
  }

  /**
   * Constructor.
   */
  public WeakValueConcurrentHashMap() {
    super(new ConcurrentHashMap<K, ValueRef<K, V>>());
  }

  /**
   * Constructor.
   * @param pMap the map
   */
  public WeakValueConcurrentHashMap(Map pMap) {
    // Entries are copied through putAll, which wraps each value. The raw Map parameter means its
    // types are not checked.
    super(new ConcurrentHashMap<K, ValueRef<K, V>>());
    putAll(pMap);
  }

  /**
   * Associates the specified value with the specified key if the key has no
   * mapping yet. Stale entries are pruned first; the insertion itself uses
   * the atomic putIfAbsent of the underlying map.
   * @param key the key - maps to this value
   * @param value the value
   * @return the value already associated with the specified key, or
   *         <tt>null</tt> if there was no mapping for the key.
   */

  public V putIfAbsent(K key, V value) {
    prune();

    // The ref is registered with rqueue before it is known whether it will be stored.
    ValueRef refNew = wrapValue(key, value, rqueue);
    // The cast holds because every constructor of this class passes a ConcurrentHashMap.
    ValueRef<K, V> objOld = ((ConcurrentHashMap<K, ValueRef<K,V>>)map).putIfAbsent(key, refNew);
    if (objOld != null) { // the new ValueRef was not put in the cache, prevent fake mem leak
      // Clearing the unused ref means the collector never queues it, so prune never looks it up.
      detachValue(refNew);
      return objOld.getValue();
    } else
    {
      return null;
    }
  }
}
