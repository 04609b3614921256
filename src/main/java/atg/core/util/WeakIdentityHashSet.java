package atg.core.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A set implementation that uses weak references to the values stored
 * as keys of the internal map.
 * @see atg.core.util.WeakIdentityHashMap
 */
public class WeakIdentityHashSet<T> implements Set<T> {
  /** Class version */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/util/WeakIdentityHashSet.java#3 $$Change: 1174377 $";

  /** Map backing the set */
  protected WeakIdentityHashMap<T, Boolean> mMap;

  /** Constructor */
  public WeakIdentityHashSet() {
    // The map's values are only presence markers. Every add stores Boolean.TRUE, never null, so
    // add and remove can read a null result as "was absent".
    mMap = new WeakIdentityHashMap<T, Boolean>();
  }

  /**
   * Returns the size of the set.
   * @return number of stored elements
   **/
  public int size() {
    return mMap.size();
  }

  /**
   * Returns true if the set contains no elements.
   * @return true if set contains no elements
   */
  public boolean isEmpty() {
    return mMap.isEmpty();
  }

  /**
   * Returns true if the set contains specified object
   * @param pObject - the object to search for
   * @return true if the set contains specified object
   */
  public boolean contains(Object pObject) {
    return mMap.containsKey(pObject);
  }

  /**
   * Returns iterator over the set.
   * @return the iterator
   */
  public Iterator<T> iterator() {
    return mMap.keySet().iterator();
  }

  /**
   * Returns array containing all the elements of the set
   * @return array of Objects
   */
  public Object[] toArray() {
    return mMap.keySet().toArray();
  }

  /**
   * Returns array containing all the elements of the set
   * @param pArray an array in which elements of the set will be stored
   * @return array of objects
   */
  public <T> T[] toArray(T[] pArray) {
    // This T is the method's own type parameter and shadows the set's element type.
    return mMap.keySet().toArray(pArray);
  }

  /**
   * Adds a object to the set
   * @param pObject object to add to the set
   * @return true if the object was added to the set
   **/
  public boolean add(T pObject) {
    return mMap.put(pObject, Boolean.TRUE)==null;
  }

  /**
   * Removes a specified object from a set
   * @param pObject the object to remove
   * @return true if the object was removed
   */
  public boolean remove(Object pObject) {
    return mMap.remove(pObject)!=null;
  }

  /**
   * Returns true if set contains all objects from specified collection
   * @param pCollection the collection of objects
   * @return true if set contains all the elements in the collection
   */
  public boolean containsAll(Collection<?> pCollection) {
    return mMap.keySet().containsAll(pCollection);
  }

  /**
   * Adds objects in a specified collection to the set
   * @param pCollection the collection of objects
   * @return true if the collection was added
   */
  public boolean addAll(Collection<? extends T> pCollection) {
    // The result is true only when every element was newly added. One element already present
    // makes it false, though the rest are still added. An empty collection gives true.
    boolean bResult = true;
    for(T objCur: pCollection){
      if(!this.add(objCur)){
        bResult = false;
      }
    }
    return bResult;
  }

  /**
   * Not Supported
   * @param pCollection the collection of objects
   */
  public boolean retainAll(Collection<?> pCollection) {
    
    throw new UnsupportedOperationException();
  }

  /**
   * Removes objects in a specified collection from the set
   * @param pCollection the collection of objects
   * @return true if the collection was removed
   */
  public boolean removeAll(Collection<?> pCollection) {
    // True only when every element was present and removed. Absent elements are skipped but make
    // the result false. Empty input gives true.
    boolean bResult = true;
    for(Object objCur: pCollection){
      if(!this.remove(objCur)){
        bResult = false;
      }
    }
    return bResult;
  }

  /**
   * Clears the set
   */
  public void clear() {
    mMap.clear();
  }

}
