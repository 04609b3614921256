package atg.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A {@link Map} implementation that can hold values that can be GC'd
 * whenever their only references reside in this map.
 *
 * In a normal {@link Map}, the stored values are guaranteed to be
 * strongly reachable as long as they remain in the map. But sometimes
 * we need a map to associate keys with objects that may or may not be
 * reclaimed at any time.
 *
 * This map is backed by an internal map implementation is that allows
 * any map implementation to work in the weak-value setting, such as
 * {@link HashMap} and {@link java.util.concurrent.ConcurrentHashMap}.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class WeakValueMap<K, V>
  extends AbstractMap<K, V>
  implements Map<K, V>
{
  /** Class Version String */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueMap.java#4 $$Change: 1179550 $";

  //////////////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////////////

  /**
   * The map that this map decorates.
   */
  protected final Map<K, ValueRef<K, V>> map;

  /**
   * This is the set view. It's only initialized if someone asks for
   * the entrySet to avoid one allocation in most cases.
   */
  transient Set<Map.Entry<K, V>> entrySet;

  /**
   * The reference queue used for purging cleared elements.
   */
  @SuppressWarnings("unchecked")
  protected final ReferenceQueue rqueue = new ReferenceQueue<V>();

  //////////////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////////////

  /**
   * Constructs a new, empty map backed by a {@link HashMap}.
   */
  public WeakValueMap() {
    this(new HashMap<K, ValueRef<K, V>>());
  }

  /**
   * Constructor.
   *
   * @param map the internal map implementation
   */
  public WeakValueMap(Map<K, ValueRef<K, V>> map) {
    // Every stored ValueRef has to be registered with this instance's rqueue. Entries put in
    // before this point would never be removed by prune.
    if (!map.isEmpty()) {
      throw new IllegalStateException("Backing map is not empty");
    }
    this.map = map;
  }

  //////////////////////////////////////////////////////////////////////////
  // Map API
  //////////////////////////////////////////////////////////////////////////

  /**
   * @see Map#size
   */
  public int size() {
    // The count can still include values the collector has cleared but not yet queued.
    if (map.isEmpty()) {
      return 0;
    }
    prune();
    return map.size();
  }

  /**
   * @see Map#clear
   */
  public void clear() {
    // Queued refs are not drained here. The identity check in prune stops them from removing
    // entries added after the clear.
    map.clear();
  }

  /**
   * @see Map#isEmpty
   */
  public boolean isEmpty() {
    if (map.isEmpty()) {
      return true;
    }
    prune();
    return map.isEmpty();
  }

  /**
   * @see Map#containsKey
   */
  public boolean containsKey(Object key) {
    // A key mapped to null, or to a value already collected, counts as absent.
    return get(key) != null;
  }

  /**
   * @see Map#containsValue
   * 
   * @param value value to check
   * @return true if the value exists
   */
  public boolean containsValue(Object value) {
    if (map.isEmpty()) {
      return false;
    }
    prune();
    // Null is never found. CompareRef wraps the probe so that the backing map's equals call, from
    // either side, compares it with each ValueRef's current referent.
    return value == null ? false : map.containsValue(new CompareRef(value));
  }

  /**
   * @see Map#putAll
   */
  public void putAll(Map<? extends K, ? extends V> pMap) {
    if (!map.isEmpty()) {
      prune();
    }
    for (Map.Entry<? extends K, ? extends V> e : pMap.entrySet()) {
      K key = e.getKey();
      // Replaced refs are not cleared here. If they are queued later, prune skips them because the
      // key now maps to the new ref.
      map.put(key, wrapValue(key, e.getValue(), rqueue));
    }
  }

  /**
   * @see Map#entrySet
   */
  public Set<Map.Entry<K, V>> entrySet() {
    if (entrySet == null) {
      entrySet = new EntrySetView();
    }
    return entrySet;
  }

  /**
   * @see Map#get
   */
  public V get(Object key) {
    if (map.isEmpty()) {
      return null;
    }
    prune();
    return unwrapValue(map.get(key));
  }

  /**
   * @see Map#remove
   */
  public V remove(Object key) {
    if (map.isEmpty()) {
      return null;
    }
    prune();
    // detachValue clears the removed ref so it is never queued afterwards. The result is null if
    // the value was already collected.
    return detachValue(map.remove(key));
  }

  /**
   * @see Map#put
   */
  public V put(K key, V value) {
    prune();
    // The previous value comes back only if it is still reachable. Its ref is cleared, as in
    // remove.
    return detachValue(map.put(key, (ValueRef<K, V>) wrapValue(key, value, rqueue)));
  }

  //////////////////////////////////////////////////////////////////////////
  // ValueRef
  //////////////////////////////////////////////////////////////////////////

  /**
   * A special reference that knows its key. This allows cleared
   * references to be removed from the map without having to search.
   * It's Entry-like, but allows any type of internal
   * {@link java.util.Map} map implementation.
   */
  protected static class ValueRef<K, V>
    extends WeakReference<V>
  {
    /** Class Version String */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueMap.java#4 $$Change: 1179550 $";

    //////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////

    /**
     * The key to which this value is mapped.
     */
    final K key;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     *
     * @param key the key to which this value is mapped
     * @param val the value
     * @param rqueue the queue used to purge cleared values
     */
    ValueRef(K key, V val, ReferenceQueue<V> rqueue) {
      super(val, rqueue);
      this.key = key;
    }

    //////////////////////////////////////////////////////////////////////
    // ValueRef API
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns the key to which this value is mapped.
     *
     * @return the key to which this value is mapped
     */
    public K getKey() {
      return key;
    }

    /**
     * Returns the value to which the key is mapped.
     *
     * @return the value to which the key is mapped
     */
    public V getValue() {
      return get();
    }

    //////////////////////////////////////////////////////////////////////
    // Object API
    //////////////////////////////////////////////////////////////////////

    /**
     * @see Object#hashCode
     */
    public int hashCode() {
      // The hash follows the referent, so it becomes 0 once the value is collected.
      Object val = getValue();
      return (val == null) ? 0 : val.hashCode();
    }

    /**
     * @see Object#equals
     */
    public boolean equals(Object other) {
      if (other == this) {
        // handle this quick
        return true;
      }
      if (other instanceof ValueRef) {
        // Because of eqNonNull, a cleared ref equals only itself, never another cleared ref.
        return eqNonNull(getValue(), ((ValueRef) other).getValue());
      }
      if (other instanceof CompareRef) {
        return eqNonNull(getValue(), ((CompareRef) other).getValue());
      }
      return false;
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Helpers
  //////////////////////////////////////////////////////////////////////////

  /**
   * A special reference that does not know its key. This is used
   * when searching in a {@link java.util.Map}.
   */
  private static class CompareRef {
    /** Class Version String */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueMap.java#4 $$Change: 1179550 $";

    //////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////

    /**
     * The reference value.
     */
    final Object val;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    CompareRef(Object val) {
      this.val = val;
    }

    //////////////////////////////////////////////////////////////////////
    // ValueRef API
    //////////////////////////////////////////////////////////////////////

    public Object getValue() {
      return val;
    }

    //////////////////////////////////////////////////////////////////////
    // Object API
    //////////////////////////////////////////////////////////////////////

    public int hashCode() {
      // val is non-null here, because containsValue, the only place a CompareRef is built, rejects
      // null first.
      return val.hashCode();
    }

    public boolean equals(Object other) {
      if (other == this) {
        // handle this quick
        return true;
      }
      if (other instanceof ValueRef) {
        return eqNonNull(getValue(), ((ValueRef) other).getValue());
      }
      return false;
    }
  }

  /**
   * Clears stale values from the map.
   */
  protected void prune() {
    ValueRef ref;
    // Only ValueRefs are registered with rqueue, so the cast holds. The loop drains every ref the
    // collector has queued so far.
    while ((ref = (ValueRef) rqueue.poll()) != null) {
      Object key = ref.getKey();
      // make sure we're removing the 'ref' from the map. don't
      // remove it if the map contains a new value for the key.
      if (map.get(key) == ref) {
        map.remove(key);
      }
    }
  }

  /**
   * A null first argument matches nothing, so collected values never compare equal.
   */
  private static boolean eqNonNull(Object o1, Object o2) {
    return (o1 == null) ? false : o1.equals(o2);
  }

  //////////////////////////////////////////////////////////////////////////
  // Inner Classes
  //////////////////////////////////////////////////////////////////////////

  /**
   * Implements the entrySet API.
   */
  private class EntrySetView
    extends AbstractSet<Map.Entry<K, V>>
  {
    /** Class Version String */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueMap.java#4 $$Change: 1179550 $";

    public int size() {
      if (map.isEmpty()) {
        return 0;
      }
      prune();
      return map.size();
    }

    public void clear() {
      map.clear();
    }

    public boolean contains(Object o) {
      if (!(o instanceof Map.Entry)) {
        return false;
      }
      Map.Entry e = (Map.Entry) o;
      Object val = e.getValue();
      if (val == null) {
        return false;
      }
      // Does not prune. A missing key or a collected value gives false.
      return eqNonNull(unwrapValue(map.get(e.getKey())), val);
    }

    public boolean isEmpty() {
      if (map.isEmpty()) {
        return true;
      }
      prune();
      return map.isEmpty();
    }

    public boolean remove(Object o) {
      if (map.isEmpty()) {
        return false;
      }

      prune();

      if (!(o instanceof Map.Entry)) {
        return false;
      }
      Map.Entry<K, V> e = (Map.Entry<K, V>) o;
      K key = e.getKey();
      V val = e.getValue();

      if (val == null) {
        return false;
      }

      // The key must still map to an equal, live value before the entry is removed.
      ValueRef ref = map.get(key);
      if (ref != null && val.equals(ref.getValue())) {
        map.remove(key);
        return true;
      }
      return false;
    }

    public Iterator<Map.Entry<K, V>> iterator() {
      return new EntryIterator(map.entrySet().iterator());
    }
  }

  /**
   * Does the entry set iterator magic.
   */
  private class EntryIterator
    implements Iterator<Map.Entry<K, V>>
  {
    /** Class Version String */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueMap.java#4 $$Change: 1179550 $";

    final Iterator<Map.Entry<K, ValueRef<K, V>>> itr;

    EntryWrapper cursor;
    EntryWrapper lastRet;

    EntryIterator(Iterator<Map.Entry<K, ValueRef<K, V>>> itr) {
      this.itr = itr;
      // The first live entry is fetched eagerly so hasNext needs no lookahead. As a result, the
      // backing iterator is always one entry past lastRet.
      cursor = fetchNext();
    }

    public boolean hasNext() {
      return cursor != null;
    }

    public Map.Entry<K, V> next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      lastRet = cursor;
      cursor = fetchNext();
      return lastRet;
    }

    public void remove() {
      if (lastRet == null) {
        throw new IllegalStateException();
      }
      // The backing iterator has already moved past lastRet, so itr.remove would drop the wrong
      // entry. Instead the ref is cleared and queued: get returns null at once, and the next prune
      // removes the mapping.
      lastRet.clear();
      lastRet = null;
    }

    private EntryWrapper fetchNext() {
      while (itr.hasNext()) {
        Map.Entry<K, ValueRef<K, V>> e = itr.next();
        V val = unwrapValue(e.getValue());
        // Entries whose value was collected are skipped, so each entry returned starts with a
        // non-null value.
        if (val != null) {
          return new EntryWrapper(e, val);
        }
      }
      return null;
    }
  }

  /**
   * Implements map entries for the entry set view.
   */
  private class EntryWrapper
    implements Map.Entry<K, V>
  {
    /** Class Version String */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakValueMap.java#4 $$Change: 1179550 $";

    final Map.Entry<K, ValueRef<K, V>> entry;

    /**
     * Strong reference for the life of the entry, which keeps the value from being collected while
     * the entry is in use.
     */
    V val;

    EntryWrapper(Map.Entry entry, V val) {
      this.entry = entry;
      this.val = val;
    }

    public K getKey() {
      return entry.getKey();
    }

    public V getValue() {
      return val;
    }

    public V setValue(V val) {
      V old = this.val;
      // The new value gets its own ref registered with rqueue, and the wrapper also keeps a strong
      // reference to it.
      entry.setValue(wrapValue(entry.getKey(), val, rqueue));
      this.val = val;
      return old;
    }

    void clear() {
      ValueRef<K, V> val = entry.getValue();
      val.clear();
      val.enqueue();
    }

    public boolean equals(Object o) {
      if (!(o instanceof Map.Entry)) {
        return false;
      }
      Map.Entry<K, V> e = (Map.Entry<K, V>) o;
      return eq(entry.getKey(), e.getKey()) && val.equals(e.getValue());
    }

    public int hashCode() {
      K key = entry.getKey();
      // Key hash XOR value hash, as the Map.Entry contract defines it.
      return ((key == null) ? 0 : key.hashCode()) ^
             val.hashCode();
    }

    public String toString() {
      return entry.getKey() + "=" + val;
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Overridable ValueRef Wrappers
  //////////////////////////////////////////////////////////////////////////

  protected static ValueRef wrapValue(Object key, Object value,
                                      ReferenceQueue rqueue) {
    // Every ref is registered with the given queue. Callers pass rqueue so that prune can find
    // collected values.
    return new ValueRef(key, value, rqueue);
  }

  protected V unwrapValue(ValueRef<K, V> value) {
    return (value == null) ? null : value.getValue();
  }

  protected V detachValue(ValueRef<K, V> ref) {
    if (ref == null) {
      return null;
    } else {
      // The value is read before clearing, since clear drops the referent. A ref cleared this way
      // is not queued, so prune never sees it.
      V val = ref.getValue();
      ref.clear();
      return val;
    }
  }

  private static boolean eq(Object o1, Object o2) {
    return (o1 == null) ? o2 == null : o1.equals(o2);
  }
}
