/*
 * Presents a map of references as a map of referenced values, sharing the wrapped map so that
 * every change lands in it. The property's referenceToValue converts each value read and
 * valueToReference each value written; keys pass through unchanged.
 */
package atg.repository;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The map value of a referencedValue property: a live view of the map of referenced items,
 * each value read as the referenced value and written as a reference.
 */
class ReferencedValueMap extends AbstractMap
{
  Map mReferenceMap;
  ReferencedValuePropertyDescriptor mProperty;

  ReferencedValueMap(Map pReferenceMap, ReferencedValuePropertyDescriptor pProperty) {
    mReferenceMap = pReferenceMap;
    mProperty = pProperty;
  }

  public Object get(Object pKey) {
    return mProperty.referenceToValue(mReferenceMap.get(pKey));
  }

  public Object put(Object pKey, Object pValue) {
    // The value put is stored as a reference; the previous reference the wrapped map returns is
    // converted back, so callers see an old value, or whatever referenceToValue makes of null.
    return mProperty.referenceToValue(mReferenceMap.put(pKey, mProperty.valueToReference(pValue)));
  }

  public Object remove(Object pKey) {
    return mProperty.referenceToValue(mReferenceMap.remove(pKey));
  }

  /**
   * Keys are not converted, so the wrapped map can answer directly.
   */
  public boolean containsKey(Object pKey) {
    return mReferenceMap.containsKey(pKey);
  }

  /**
   * AbstractMap builds its other operations, such as containsValue and values, on this set.
   * Entries convert only when read or set.
   */
  public Set entrySet() {
    return new AbstractSet() {
      public int size() { return mReferenceMap.size(); }
      public Iterator iterator() {
        final Iterator it = mReferenceMap.entrySet().iterator();
        return new Iterator() {
          public boolean hasNext() { return it.hasNext(); }
          public Object next() {
            final Map.Entry e = (Map.Entry) it.next();
            return new Map.Entry() {
              public Object getKey() { return e.getKey(); }
              public Object getValue() { return mProperty.referenceToValue(e.getValue()); }
              public Object setValue(Object pValue) {
                return mProperty.referenceToValue(e.setValue(mProperty.valueToReference(pValue)));
              }
            };
          }
          public void remove() { it.remove(); }
        };
      }
    };
  }
}
