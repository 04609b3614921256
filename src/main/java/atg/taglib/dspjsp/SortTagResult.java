package atg.taglib.dspjsp;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of the sort tag: the values it was given, sorted (by the comparator, else by
 * their natural order; reversed if asked), offered in the forms a page may want them. A map
 * is sorted by its keys. A primitive array is sorted into an array of the same type.
 */
public class SortTagResult
{
  final Object mValues;
  final boolean mReverse;
  final Comparator mComparator;
  List<Object> mSorted;
  Map<Object, Object> mSortedMap;

  /**
   * Sorts the given values.
   * @param pValues an array (of objects or primitives), a Collection, an Iterator, an
   *   Enumeration or a Map; null sorts nothing
   * @param pReverse whether to reverse the order
   * @param pComparator the comparator, or null for the natural order
   */
  public SortTagResult(Object pValues, boolean pReverse, Comparator pComparator) {
    mValues = pValues;
    mReverse = pReverse;
    mComparator = pComparator;
    if (pValues == null)
      return;
    List<Object> list = new ArrayList<Object>();
    Map<?, ?> map = null;
    if (pValues instanceof Map) {
      map = (Map<?, ?>) pValues;
      list.addAll(map.keySet());
    }
    else if (pValues instanceof Collection)
      list.addAll((Collection<?>) pValues);
    else if (pValues instanceof Iterator) {
      for (Iterator<?> i = (Iterator<?>) pValues; i.hasNext(); )
        list.add(i.next());
    }
    else if (pValues instanceof Enumeration) {
      for (Enumeration<?> e = (Enumeration<?>) pValues; e.hasMoreElements(); )
        list.add(e.nextElement());
    }
    else if (pValues.getClass().isArray()) {
      for (int i = 0; i < Array.getLength(pValues); i++)
        list.add(Array.get(pValues, i));
    }
    else
      list.add(pValues);
    sort(list);
    mSorted = list;
    if (map != null) {
      mSortedMap = new LinkedHashMap<Object, Object>();
      for (Object key : list)
        mSortedMap.put(key, map.get(key));
    }
  }

  @SuppressWarnings("unchecked")
  void sort(List<Object> pList) {
    Comparator c = mComparator;
    if (c == null)
      c = Comparator.nullsFirst(Comparator.naturalOrder());
    pList.sort(c);
    if (mReverse)
      Collections.reverse(pList);
  }

  //-------------------------------------
  /** Returns whether the tag skips its body: there is nothing to sort */
  public boolean shouldSkipBody() {
    return mSorted == null;
  }

  /** Returns the values given to the tag */
  public Object getUnsortedValues() {
    return mValues;
  }

  /** Returns the sorted values as an Object array */
  public Object[] getObjectArray() {
    return (mSorted == null) ? null : mSorted.toArray();
  }

  /** Returns the sorted values as a List */
  public List<Object> getCollection() {
    return mSorted;
  }

  /** Returns an Iterator over the sorted values */
  public Iterator<Object> getIterator() {
    return (mSorted == null) ? null : mSorted.iterator();
  }

  /** Returns an Enumeration of the sorted values */
  public Enumeration<Object> getEnumeration() {
    return (mSorted == null) ? null : Collections.enumeration(mSorted);
  }

  /** Returns the map given to the tag, in the order of its sorted keys, or null */
  public Map<Object, Object> getMap() {
    return mSortedMap;
  }

  /**
   * Returns the sorted values as an array of the type given: a primitive array gives a sorted
   * array of the same primitive type; anything else gives an Object array.
   */
  public Object getArray() {
    if (mSorted == null)
      return null;
    Class<?> type = mValues.getClass().getComponentType();
    if (type == null || !type.isPrimitive())
      return getObjectArray();
    Object result = Array.newInstance(type, mSorted.size());
    for (int i = 0; i < mSorted.size(); i++)
      Array.set(result, i, mSorted.get(i));
    return result;
  }

  @Override
  public String toString() {
    return (mSorted == null) ? "[]" : Arrays.toString(mSorted.toArray());
  }
}
