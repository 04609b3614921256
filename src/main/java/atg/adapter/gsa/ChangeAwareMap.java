package atg.adapter.gsa;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map value over the map loaded from the database (the base map) that records the changes
 * made to it: the entries added or replaced and the keys removed. A map table writes only
 * those changes back, instead of deleting and inserting all the rows of the item. A map handed
 * out by an item records each change made to it in place as a change of that item's property.
 */
public class ChangeAwareMap extends AbstractMap implements Serializable
{
  Map mBaseMap;
  Map mAdds;
  Set mRemovedKeys;
  /** the item whose property this map is, told of each change; null for none */
  transient GSAItem mItem;
  /** the name of that property */
  String mPropertyName;

  /**
   * Creates a map over a base map.
   * @param pBaseMap the map as loaded; not changed by this map
   */
  public ChangeAwareMap(Map pBaseMap) {
    mBaseMap = pBaseMap == null ? new HashMap() : pBaseMap;
  }

  /**
   * Creates the map value of an item's property, whose changes become changes of the property.
   * @param pBaseMap the map as loaded; not changed by this map
   * @param pItem the item
   * @param pPropertyName the name of the map property
   */
  public ChangeAwareMap(Map pBaseMap, GSAItem pItem, String pPropertyName) {
    this(pBaseMap);
    mItem = pItem;
    mPropertyName = pPropertyName;
  }

  /** @return true if this map is the value of the named property of the item */
  boolean isValueOf(GSAItem pItem, String pPropertyName) {
    return mItem == pItem && pPropertyName.equals(mPropertyName);
  }

  /**
   * Makes the changes part of the base map once they are written, so that the changes made
   * later are written on their own.
   * @return a plain copy of the map as written
   */
  Map written() {
    mBaseMap = new HashMap(this);
    mAdds = null;
    mRemovedKeys = null;
    return new HashMap(mBaseMap);
  }

  /** Makes this map, with its changes, the value of its item's property. */
  void changed() {
    if (mItem != null)
      mItem.setPropertyValue(mPropertyName, this);
  }

  /**
   * Returns the map as loaded, without the changes.
   * @return the base map
   */
  public Map getBaseMap() {
    return mBaseMap;
  }

  /**
   * Returns the entries added or replaced since the map was loaded.
   * @return those entries, or null if there are none
   */
  public Map getAdds() {
    return mAdds;
  }

  /**
   * Returns the keys of the base map removed or replaced since the map was loaded.
   * @return those keys, or null if there are none
   */
  public Set getRemovedKeys() {
    return mRemovedKeys;
  }

  @Override
  public Object get(Object pKey) {
    if (mAdds != null && mAdds.containsKey(pKey))
      return mAdds.get(pKey);
    if (mRemovedKeys != null && mRemovedKeys.contains(pKey))
      return null;
    return mBaseMap.get(pKey);
  }

  @Override
  public boolean containsKey(Object pKey) {
    if (mAdds != null && mAdds.containsKey(pKey))
      return true;
    return !(mRemovedKeys != null && mRemovedKeys.contains(pKey)) && mBaseMap.containsKey(pKey);
  }

  @Override
  public Object put(Object pKey, Object pValue) {
    Object old = get(pKey);
    if (mAdds == null)
      mAdds = new HashMap();
    mAdds.put(pKey, pValue);
    // a replaced row of the base map is deleted before the new one is inserted
    removeBaseKey(pKey);
    changed();
    return old;
  }

  /** Records the key as removed if the base map holds it. */
  void removeBaseKey(Object pKey) {
    if (mBaseMap.containsKey(pKey)) {
      if (mRemovedKeys == null)
        mRemovedKeys = new HashSet();
      mRemovedKeys.add(pKey);
    }
  }

  @Override
  public Object remove(Object pKey) {
    if (!containsKey(pKey))
      return null;
    Object old = get(pKey);
    if (mAdds != null)
      mAdds.remove(pKey);
    removeBaseKey(pKey);
    changed();
    return old;
  }

  @Override
  public Set entrySet() {
    return new AbstractSet() {
      public int size() {
        int n = 0;
        for (Iterator i = iterator(); i.hasNext(); i.next()) n++;
        return n;
      }
      public Iterator iterator() {
        Map current = new HashMap(mBaseMap);
        if (mRemovedKeys != null)
          current.keySet().removeAll(mRemovedKeys);
        if (mAdds != null)
          current.putAll(mAdds);
        final Iterator it = current.entrySet().iterator();
        return new Iterator() {
          Object mLast;
          public boolean hasNext() { return it.hasNext(); }
          public Object next() { mLast = ((Map.Entry) it.next()).getKey(); return new SimpleEntry(mLast, ChangeAwareMap.this.get(mLast)) {
              public Object setValue(Object pValue) { super.setValue(pValue); return ChangeAwareMap.this.put(getKey(), pValue); } }; }
          public void remove() { ChangeAwareMap.this.remove(mLast); }
        };
      }
    };
  }
}
