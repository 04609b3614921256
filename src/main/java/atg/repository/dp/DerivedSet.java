package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>A derived property set.  This is used to support write
 *   capability of derived property collections.  The intent is that 
 *   if the source set changes, we replace the source set in the item.  
 *
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedSet.java#3 $
 */

public class DerivedSet implements Set {

  //-------------------------------------
  /**
   * Version and header information.
   **/

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedSet.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  //------------------------------------
  /**
   * The current set being used, original or new
   **/

  private Set mCurrent = null;

  //------------------------------------
  /**
   * The original derived set.
   **/

  private Set mOriginalSet = null;

  //------------------------------------
  /**
   * The new set held by the override property
   **/

  private Set mNewSet = null;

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
   * The property of the item that provides the set
   **/

  private DerivedPropertyDescriptor mProperty = null;

  //-------------------------------------
  /**
   * Creates a derived set backed by the given set.
   **/

  public DerivedSet (Object pItem,
                             DerivedPropertyDescriptor pProperty,
                             Set pSet) {
    super();

    // A null backing set is rejected here so that every read can pass straight to mCurrent without
    // a null check.
    if (pSet == null) {
      throw new IllegalArgumentException();
    }

    mItem = pItem;
    mProperty = pProperty;
    mOriginalSet = pSet;
    mCurrent = mOriginalSet;
  }

  //-------------------------------------
  /**
   * The set is changing.  Update the property to hold the new set
   */

  void change () {
    // The switch to the override set happens at most once. After the first write, mCurrent already
    // points at the override set.
    if (mNewSet != null) {
      // The property is already changed.
      return;
    }

    Derivation d = mProperty.getDerivation ();
    RepositoryPropertyDescriptor op = d.getOverrideProperty();

    // Without an override property there is nowhere to store a changed set, so any mutating call
    // throws IllegalArgumentException.
    if (op == null) {
      String propName = mProperty.getName();
      String itemDescName = mProperty.getItemDescriptor().getItemDescriptorName();
      throw new IllegalArgumentException("Property: " + propName + " is not " + 
                                         "a writeable property for: " + itemDescName);
    }

    // A set already held by the override property is reused. The original elements are added to
    // it, so it ends up as the union of both.
    try {
      // Check to see if the property already holds a set
      mNewSet = (Set) DynamicBeans.getPropertyValue (mItem, op.getName());
    }
    catch (PropertyNotFoundException nfe) {
      throw new RuntimeException ("Property " + op.getName() + " not found");
    }

    // The new set is stored in the item before the elements are copied, so later writes through
    // mCurrent land in the item's set.
    if (mNewSet == null) {
      // No set found.  Create one and store it in the override property.
      mNewSet = new HashSet (7);
      try {
        DynamicBeans.setPropertyValue (mItem, op.getName(), mNewSet);
      }
      catch (PropertyNotFoundException nfe) {
        throw new RuntimeException ("Property " + op.getName() + " not found");
      }

    }

    // copy the contents of the original set over.
    mNewSet.addAll (mOriginalSet);

    // From here on, reads and writes through this wrapper's methods use the override set, which
    // starts with every original element.
    mCurrent = mNewSet;
  }

  //-------------------------------------
  /**
   * Returns the size of the set
   */

  public int size () {
    return mCurrent.size();
  }

  //-------------------------------------
  /**
   * Returns true if the collection is empty
   */

  public boolean isEmpty () {
    return mCurrent.isEmpty();
  }

  //-------------------------------------
  /**
   * returns true if the object is currently in this set
   */

  public boolean contains (Object o) {
    return mCurrent.contains (o);
  }

  //-------------------------------------
  //
  // Return the collection iterator, but watch for modifications
  // in the iterator
  // 
  public Iterator iterator () {
    // The inner iterator is taken from mCurrent when iterator() is called. An iteration started
    // before the first write keeps reading the set that was current then.
    return new Iterator () {
        private Set s = mCurrent;
        private Iterator i = 
          s.iterator();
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

        // Remove the last item.  First check to see if the current set is
        // set properly.
        public void remove() {
          change();
          if (s == mCurrent)
            i.remove();
          else
            mCurrent.remove(last);
        }
      };
  }

  //-------------------------------------
  /**
   * Returns an array copy of this set.
   */

  public Object[] toArray () {
    return mCurrent.toArray ();
  }

  //-------------------------------------
  /**
   * Returns an array copy of this set.  The types of the contents
   * of the a array must match the types in this array.
   */

  public Object[] toArray (Object[] a) {
    return mCurrent.toArray (a);
  }

  //-------------------------------------
  /**
   * Adds an object to the collection.  True is returned if the set is changed.
   */

  public boolean add (Object o) {
    // change() runs first so the original derived set is not modified. Because the override set
    // already holds the original elements, adding one of them returns false.
    change ();
    return mCurrent.add (o);
  }

  //-------------------------------------
  /**
   * Removes an object from the collection.  True is returned if the
   * set changed.
   */

  public boolean remove (Object o) {
    change ();
    return mCurrent.remove (o);
  }

  //-------------------------------------
  /**
   * Returns true if the current collection contains all of the items
   * in c.
   */

  public boolean containsAll (Collection c) {
    return mCurrent.containsAll (c);
  }

  //-------------------------------------
  /**
   * Adds all of the elements in c to the collection.  True is returned
   * if the underlying collection is changed
   */

  public boolean addAll (Collection c) {
    change ();
    return mCurrent.addAll (c);
  }

  //-------------------------------------
  /**
   * Retains the objects in the collection that are also in the collection
   * c.
   */

  public boolean retainAll (Collection c) {
    // The switch happens even if nothing would be removed. For example, calling retainAll on a set
    // whose elements are all in c still stores an override set in the item.
    change ();
    return mCurrent.retainAll (c);
  }

  //-------------------------------------
  /**
   * Removes all the objects in a collection that are in the collection c.
   */

  public boolean removeAll (Collection c) {
    change ();
    return mCurrent.removeAll (c);
  }

  //-------------------------------------
  /**
   * Removes all of the items in the collection.
   */

  public void clear () {
    // Clearing stores an empty override set. Because isEmpty counts an empty collection as no
    // override, reads of the property then fall back to the derived value.
    change ();
    mCurrent.clear ();
  }

  //-------------------------------------
  /**
   * Returns true if o is a collection with all of the same items.  Returns
   * false otherwise.
   */

  public boolean equals (Object o) {
    // Equality and hash code come from the current set, so this set compares equal to any Set with
    // the same elements.
    return mCurrent.equals (o);
  }

  //-------------------------------------
  /**
   * Returns the hash code.
   */

  public int hashCode () {
    return mCurrent.hashCode ();
  }

  //-------------------------------------
  /**
   * Returns the contents of the derived set.
   */

  public String toString () {
    return mCurrent.toString ();
  }
}
