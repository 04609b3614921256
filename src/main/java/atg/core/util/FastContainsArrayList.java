/*
 * Keeps a HashMap from each distinct element to how many times it occurs, so that contains is a
 * hash lookup instead of a scan of the list. The set, add and remove methods raise or lower single
 * counts through noteObjectAdded and noteObjectRemoved. Bulk changes that skip those methods
 * (removeIf and replaceAll, and removeAll and retainAll, which go through removeIf) rebuild the
 * whole map with recountObjects. Matching follows the elements' equals and hashCode, and null is
 * counted under the NULL_OBJECT key.
 */
package atg.core.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * An ArrayList implementation that caches object values to make
 * contains quick.
 */
public class FastContainsArrayList
  extends ArrayList
  implements Cloneable, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/FastContainsArrayList.java#4 $$Change: 1179550 $";


  /**
   * Each key's Integer value is at least 1, because a count that would fall to zero removes its
   * key, so an element is present exactly when it has a key here.
   */
  private Map mObjectMap = new HashMap();
  static final SerializableObject NULL_OBJECT = new SerializableObject();

  public FastContainsArrayList(int initialCapacity) {
    super(initialCapacity);
  }

  public FastContainsArrayList() {
  }

  public FastContainsArrayList(Collection c) {
    super(c);
    // super(c) fills the list without calling add, so each element of c is counted here.
    Object[] elements = c.toArray();
    for (int i0=0; i0<elements.length; i0++){
      noteObjectAdded(elements[i0]);
    }
  }

  /**
   * Faster version of contains
   */
  public boolean contains(Object elem) {
    if (elem == null)
      elem = NULL_OBJECT;
    return (mObjectMap.get(elem) != null);
  }

  public Object set(int index, Object element) {
    Object old = super.set(index,element);
    // Example: on [a, a], set(0, b) lowers a's count from 2 to 1 and gives b a count of 1, so
    // contains(a) stays true.
    noteObjectRemoved(old);
    noteObjectAdded(element);
    return old;
  }

  public boolean add(Object o) {
    boolean ret = super.add(o);
    if (ret)
      noteObjectAdded(o);
    return ret;
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  public boolean addAll(int index, Collection c) {
    boolean ret = super.addAll(index, c);
    if (ret) {
      Object[] elements = c.toArray();
      for (int i0=0; i0<elements.length; i0++){
        noteObjectAdded(elements[i0]);
      }
    }
    return ret;
  }

  public void add(int index, Object element) {
    super.add(index,element);
    noteObjectAdded(element);
  }

  public Object remove(int index) {
    Object old = super.remove(index);
    noteObjectRemoved(old);
    return old;
  }	  

  public boolean remove(Object o) {
    // The hash check skips the list's linear scan when o is absent.
    if (this.contains(o)) {
      boolean ret = super.remove(o);
      if (ret)
        noteObjectRemoved(o);
      return ret;
    }
    return false;

  }  

  public boolean removeAll(Collection c) {
    return removeIf(c::contains);
  }

  public boolean retainAll(Collection c) {
    return removeIf(o -> !c.contains(o));
  }

  public boolean removeIf(Predicate filter) {
    // The list removes these in bulk without calling remove, so the counts are rebuilt.
    boolean ret = super.removeIf(filter);
    if (ret)
      recountObjects();
    return ret;
  }

  public void replaceAll(UnaryOperator operator) {
    super.replaceAll(operator);
    recountObjects();
  }

  public void clear() {
    super.clear();
    mObjectMap.clear();
  }

  public Object clone() {
    FastContainsArrayList v = (FastContainsArrayList) super.clone();
    // super.clone copies only the field reference, so without a new map both lists would update
    // one shared set of counts.
    v.mObjectMap = new HashMap(mObjectMap);
    return v;
  }

  protected void removeRange(int fromIndex, int toIndex) {
    // Counts are lowered before super.removeRange, while get can still read the elements in the
    // range.
    for (int i0=fromIndex; i0<toIndex; i0++)
      noteObjectRemoved(this.get(i0));
    super.removeRange(fromIndex, toIndex);
  }

  private void recountObjects() {
    mObjectMap.clear();
    for (int i0=0; i0<size(); i0++)
      noteObjectAdded(get(i0));
  }

  private void noteObjectAdded(Object o) {
    if (o == null)
      o = NULL_OBJECT;
    Integer num = (Integer)mObjectMap.get(o);
    if (num == null) 
        mObjectMap.put(o, new Integer(1));
    else 
        mObjectMap.put(o, new Integer(num.intValue() + 1));
  }

  private void noteObjectRemoved(Object o) {
    if (o == null)
      o = NULL_OBJECT;
    Integer num = (Integer)mObjectMap.get(o);
    if (num != null) {
      // A count of 1 drops the key, so contains then returns false; an element with no count is
      // ignored.
      if (num.intValue() == 1)
        mObjectMap.remove(o);
      else
        mObjectMap.put(o, new Integer(num.intValue() - 1));
    }
  }
  
}
