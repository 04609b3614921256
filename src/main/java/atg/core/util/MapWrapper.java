/*
 * Presents a wrapped map with its keys and values in another form, without copying it. Each read
 * passes through the matching WrapperUnwrapper's wrap, and each write or lookup through its
 * unwrap, so what this view stores in the wrapped map is in unwrapped form. The static helpers
 * treat a null WrapperUnwrapper as pass-through, so either side can be left unchanged. AbstractMap
 * builds keySet and values on entrySet, so they also see wrapped objects. All changes go straight
 * to the wrapped map.
 */
package atg.core.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A Map view of a wrapped map: keys and values are wrapped by their WrapperUnwrappers as they
 * are read, and unwrapped as they are written or looked up.
 */
public class MapWrapper<K, V> extends AbstractMap<K, V> implements Serializable
{
  static final long serialVersionUID = 1L;

  final Map mWrapped;
  final WrapperUnwrapper mKeyWrapperUnwrapper;
  final WrapperUnwrapper mValueWrapperUnwrapper;

  /**
   * @param pWrapped the wrapped map
   * @param pKeyWrapperUnwrapper the key wrapper, or null
   * @param pValueWrapperUnwrapper the value wrapper, or null
   */
  public MapWrapper(Map pWrapped, WrapperUnwrapper pKeyWrapperUnwrapper,
                    WrapperUnwrapper pValueWrapperUnwrapper) {
    mWrapped = pWrapped;
    mKeyWrapperUnwrapper = pKeyWrapperUnwrapper;
    mValueWrapperUnwrapper = pValueWrapperUnwrapper;
  }

  /**
   * @return the wrapped map
   */
  public Map getWrapped() {
    return mWrapped;
  }

  @SuppressWarnings("unchecked")
  static Object wrap(WrapperUnwrapper pWU, Object pValue) {
    return pWU == null ? pValue : pWU.wrap(pValue);
  }

  static Object unwrap(WrapperUnwrapper pWU, Object pValue) {
    return pWU == null ? pValue : pWU.unwrap(pValue);
  }

  public int size() {
    return mWrapped.size();
  }

  public boolean containsKey(Object pKey) {
    return mWrapped.containsKey(unwrap(mKeyWrapperUnwrapper, pKey));
  }

  public boolean containsValue(Object pValue) {
    return mWrapped.containsValue(unwrap(mValueWrapperUnwrapper, pValue));
  }

  @SuppressWarnings("unchecked")
  public V get(Object pKey) {
    Object v = mWrapped.get(unwrap(mKeyWrapperUnwrapper, pKey));
    // A null from the wrapped map, whether from an absent key or a null value, is returned as null
    // without calling wrap.
    return v == null ? null : (V) wrap(mValueWrapperUnwrapper, v);
  }

  @SuppressWarnings("unchecked")
  public V put(K pKey, V pValue) {
    Object old = mWrapped.put(unwrap(mKeyWrapperUnwrapper, pKey),
                              unwrap(mValueWrapperUnwrapper, pValue));
    // The wrapped map returns the previous value in unwrapped form, so it is wrapped before being
    // returned; null stays null.
    return old == null ? null : (V) wrap(mValueWrapperUnwrapper, old);
  }

  @SuppressWarnings("unchecked")
  public V remove(Object pKey) {
    Object old = mWrapped.remove(unwrap(mKeyWrapperUnwrapper, pKey));
    return old == null ? null : (V) wrap(mValueWrapperUnwrapper, old);
  }

  public void clear() {
    mWrapped.clear();
  }

  public Set<Map.Entry<K, V>> entrySet() {
    return new AbstractSet<Map.Entry<K, V>>() {
      public int size() {
        return mWrapped.size();
      }
      public Iterator<Map.Entry<K, V>> iterator() {
        final Iterator<Map.Entry> it = mWrapped.entrySet().iterator();
        return new Iterator<Map.Entry<K, V>>() {
          public boolean hasNext() {
            return it.hasNext();
          }
          @SuppressWarnings("unchecked")
          public Map.Entry<K, V> next() {
            final Map.Entry e = it.next();
            // Each call builds a new entry holding wrapped copies of the key and value, so a
            // change must go through setValue below to reach the wrapped map.
            return new AbstractMap.SimpleEntry<K, V>((K) wrap(mKeyWrapperUnwrapper, e.getKey()),
                                                     (V) wrap(mValueWrapperUnwrapper, e.getValue())) {
              public V setValue(V pValue) {
                // Updates this entry's own copy first, then stores the unwrapped value in the
                // wrapped map's entry and returns that entry's old value wrapped.
                super.setValue(pValue);
                return (V) wrap(mValueWrapperUnwrapper,
                                e.setValue(unwrap(mValueWrapperUnwrapper, pValue)));
              }
            };
          }
          public void remove() {
            it.remove();
          }
        };
      }
    };
  }
}
