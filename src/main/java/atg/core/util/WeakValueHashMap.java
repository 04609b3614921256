package atg.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link WeakValueMap} that is backed by a {@link HashMap}.
 */
public class WeakValueHashMap<K, V>
  extends WeakValueMap<K, V>
{
  /** Class Version String */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueHashMap.java#3 $$Change: 1174377 $";

  /**
   * Constructor.
   *
   * @param initialCapacity the initial map capacity
   * @param loadFactor the load factor
   */
  public WeakValueHashMap(int initialCapacity, float loadFactor) {
    // Backed by a plain HashMap, so instances shared between threads need outside locking.
    super(new HashMap<K, ValueRef<K, V>>(initialCapacity, loadFactor));
  }

  /**
   * Constructor.
   *
   * @param initialCapacity the initial map capacity
   */
  public WeakValueHashMap(int initialCapacity) {
    super(new HashMap<K, ValueRef<K, V>>(initialCapacity));
  }

  /**
   * Constructor.
   */
  public WeakValueHashMap() {
    super(new HashMap<K, ValueRef<K, V>>());
  }

  /**
   * Constructor.
   *
   * @param pMap the map
   */
  public WeakValueHashMap(Map<? extends K, ? extends V> pMap) {
    // The superclass rejects a non-empty backing map, so the copy is made afterwards through
    // putAll, which wraps each value.
    super(new HashMap<K, ValueRef<K, V>>());
    putAll(pMap);
  }
}
