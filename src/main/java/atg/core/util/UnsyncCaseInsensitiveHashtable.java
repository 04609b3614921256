package atg.core.util;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unsynchronized hash table whose String keys are compared without regard to case. A key
 * keeps the form in which it was first put; other keys are compared with equals.
 */
public class UnsyncCaseInsensitiveHashtable<K, V> extends Dictionary<K, V>
{
  /** Entries by folded key; each holds the original key and the value. */
  final LinkedHashMap<Object, Map.Entry<K, V>> mTable;

  /** Constructs an empty table. */
  public UnsyncCaseInsensitiveHashtable() {
    mTable = new LinkedHashMap<>();
  }

  /**
   * Constructs an empty table.
   * @param pInitialCapacity the initial capacity
   */
  public UnsyncCaseInsensitiveHashtable(int pInitialCapacity) {
    mTable = new LinkedHashMap<>(pInitialCapacity);
  }

  static Object fold(Object pKey) {
    return pKey instanceof String ? ((String) pKey).toLowerCase(java.util.Locale.ROOT) : pKey;
  }

  public int size() {
    return mTable.size();
  }

  public boolean isEmpty() {
    return mTable.isEmpty();
  }

  public Enumeration<K> keys() {
    java.util.List<K> l = new java.util.ArrayList<>();
    for (Map.Entry<K, V> e : mTable.values()) l.add(e.getKey());
    return Collections.enumeration(l);
  }

  public Enumeration<V> elements() {
    java.util.List<V> l = new java.util.ArrayList<>();
    for (Map.Entry<K, V> e : mTable.values()) l.add(e.getValue());
    return Collections.enumeration(l);
  }

  public V get(Object pKey) {
    Map.Entry<K, V> e = mTable.get(fold(pKey));
    return e == null ? null : e.getValue();
  }

  /**
   * Returns true if the table holds the key, in any case.
   * @param pKey the key
   * @return true if present
   */
  public boolean containsKey(Object pKey) {
    return mTable.containsKey(fold(pKey));
  }

  public V put(K pKey, V pValue) {
    if (pKey == null || pValue == null) throw new NullPointerException();
    Object f = fold(pKey);
    Map.Entry<K, V> e = mTable.get(f);
    if (e != null) return e.setValue(pValue);
    mTable.put(f, new java.util.AbstractMap.SimpleEntry<>(pKey, pValue));
    return null;
  }

  public V remove(Object pKey) {
    Map.Entry<K, V> e = mTable.remove(fold(pKey));
    return e == null ? null : e.getValue();
  }

  /** Removes all entries. */
  public void clear() {
    mTable.clear();
  }
}
