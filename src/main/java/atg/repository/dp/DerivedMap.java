package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>A derived property map.   Implements the standard Map interface, and
 *   optimizes for looking up values in the original derived map.
 *
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedMap.java#3 $
 */
public final class DerivedMap extends AbstractMap implements Map
{
  //-------------------------------------
  /**
   * Version and header information.
   **/

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedMap.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  //------------------------------------
  /**
   * The current map being used, original or new
   **/

  private Map mCurrent = null;

  //------------------------------------
  /**
   * The original derived map.
   **/

  private Map mOriginalMap = null;

  //------------------------------------
  /**
   * The new map held by the override property
   **/

  private Map mNewMap = null;

  /**
   * Entry set, cached
   */
  private transient Set mEntrySet = null;

  //------------------------------------
  /**
   * The repository item that this property is a part of
   **/

  Object mItem = null;

  //------------------------------------
  /**
   * The property of the item that provides the map
   **/

  private DerivedPropertyDescriptor mProperty = null;

  //-------------------------------------
  /**
   * Creates a derived map backed by the given map.
   **/

  public DerivedMap (Object pItem, 
                              DerivedPropertyDescriptor pProperty,
                              Map pMap) {
    super();

    // A null backing map is rejected here so that every read can pass straight to mCurrent without
    // a null check.
    if (pMap == null) {
      throw new IllegalArgumentException();
    }

    mItem = pItem;
    mProperty = pProperty;
    mOriginalMap = pMap;
    mCurrent = mOriginalMap;
  }

  //-------------------------------------
  /**
   * The map is changing.  Update the property to hold the new map
   */

  void change () {
    // The switch to the override map happens at most once. After the first write, mCurrent already
    // points at the override map and later writes go straight to it.
    if (mNewMap != null) {
      // The property is already changed.
      return;
    }

    Derivation d = mProperty.getDerivation ();
    RepositoryPropertyDescriptor op = d.getOverrideProperty();
    // Without an override property there is nowhere to store a changed map, so any mutating call
    // on this map throws IllegalArgumentException.
    if (op == null) {
      String propName = mProperty.getName();
      String itemDescName = mProperty.getItemDescriptor().getItemDescriptorName();
      throw new IllegalArgumentException("Property: " + propName + " is not " + 
                                         "a writeable property for: " + itemDescName);
    }

    // A map already held by the override property is reused. The original entries are merged into
    // it by putAll, so for a key present in both, the original value replaces the existing one.
    try {
      // Check to see if the property already holds a map
      mNewMap = (Map) DynamicBeans.getPropertyValue (mItem, op.getName());
    }
    catch (PropertyNotFoundException nfe) {
      throw new RuntimeException ("Property " + op.getName() + " not found");
    }

    // The new map is stored in the item before any entries are copied. Later writes through
    // mCurrent therefore land in the same object the item holds.
    if (mNewMap == null) {
      // No map found.  Create one and store it in the override property.
      mNewMap = new HashMap (7);

      try {
        DynamicBeans.setPropertyValue (mItem, op.getName(), mNewMap);
      }
      catch (PropertyNotFoundException nfe) {
        throw new RuntimeException ("Property " + op.getName() + " not found");
      }
    }

    // copy the contents of the original map over.
    mNewMap.putAll (mOriginalMap);

    // From here on, reads and writes through this wrapper's methods use the override map, which
    // starts with a copy of every original entry.
    mCurrent = mNewMap;
  }

  //-------------------------------------
  /**
   * Returns the size of the map
   */

  public int size () {
    return mCurrent.size();
  }

  //-------------------------------------
  /**
   * Returns true if the map is empty
   */

  public boolean isEmpty () {
    return mCurrent.isEmpty();
  }

  //-------------------------------------
  /**
   * returns true if the key is currently in this map
   */

  public boolean containsKey (Object key) {
    return mCurrent.containsKey (key);
  }

  //-------------------------------------
  /**
   * returns true if the object is currently a value in this map
   */

  public boolean containsValue (Object value) {
    return mCurrent.containsValue (value);
  }

  //-------------------------------------
  /**
   * Returns the value associated with the key
   */

  public Object get (Object key) {
    return mCurrent.get (key);
  }

  //-------------------------------------
  /**
   * Adds an object to the map.
   */

  public Object put (Object key,
                     Object value) {
    // change() must run before the write so the original derived map is not modified. The returned
    // previous value comes from the override map, which already holds the original entries.
    change ();
    return mCurrent.put (key, value);
  }

  //-------------------------------------
  /**
   * Removes an object from the map.
   */

  public Object remove (Object key) {
    change ();
    return mCurrent.remove (key);
  }

  //-------------------------------------
  /**
   * Adds all of t to the map. 
   */

  public void putAll (Map t) {
    change ();
    mCurrent.putAll (t);
  }

  //-------------------------------------
  /**
   * Clears the map
   */

  public void clear () {
    // Clearing an empty map still stores an empty override map in the item. Because isEmpty counts
    // an empty map as no override, the derived value is then still what gets read.
    change ();
    mCurrent.clear ();
  }

  //-------------------------------------
  /**
   * Returns the entry set of the property
   */

  public Set entrySet () {
    // The set is built once and reused. Each call to iterator() reads mCurrent afresh, so a new
    // iteration follows a switch made by change().
    if (mEntrySet == null) {
      AbstractSet as = new AbstractSet () {
          public Iterator iterator () {
            return new Iterator () {
                private Map m = mCurrent;
                private Iterator i = m.entrySet().iterator();
                private Object last = null;

                // Return true or false according to whether there remain
                // more items in the iteration
                public boolean hasNext() {
                  return i.hasNext();
                }

                // Return the next element in the iteration
                public Object next() {
                  last = i.next();
                  return last;
                }

                // Remove the last item.  Check to see if the current map is
                // set properly.
                public void remove() {
                  change();
                  if (m == mCurrent)
                    i.remove();
                  else
                    mCurrent.remove(((Map.Entry) last).getKey());
                }
              };
          }
          
          // The size comes from the enclosing map, so it reflects whichever map is current.
          public int size() {
            return DerivedMap.this.size();
          }
          
          public boolean contains(Object k) {
            return mCurrent.entrySet().contains(k);
          }
        };

      mEntrySet = as;
    }

    return mEntrySet;
  }

  //-------------------------------------
  /**
   * Returns the contents of the derived map.
   */

  public String toString () {
    return mCurrent.toString ();
  }
}
