package atg.repository.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers of the query classes' equals, hashCode and in-memory tests.
 */
public class QueryUtils
{
  /** Returns true if both are null or they are equal. */
  public static boolean nullSafeEquals(Object pA, Object pB) {
    return pA == null ? pB == null : pA.equals(pB);
  }

  /** Returns true if the arrays hold equal elements in the same order. */
  public static boolean equalArrays(Object[] pA, Object[] pB) {
    return Arrays.equals(pA, pB);
  }

  /** Returns the object's hash code, 0 for null. */
  public static int getHashCode(Object pObject) {
    return pObject == null ? 0 : pObject.hashCode();
  }

  /** Returns a hash code of the array's elements, 0 for null. */
  public static int getHashCodeForArray(Object[] pArray) {
    return Arrays.hashCode(pArray);
  }

  /**
   * Returns an iterator over a collection, array or map's values; null for anything else.
   */
  public static Iterator getCollectionIterator(Object pCollection) {
    if (pCollection instanceof Collection)
      return ((Collection) pCollection).iterator();
    if (pCollection instanceof Object[])
      return Arrays.asList((Object[]) pCollection).iterator();
    if (pCollection instanceof Map)
      return ((Map) pCollection).values().iterator();
    return null;
  }

  /** Returns the number of values of a collection, array or map, -1 for anything else. */
  public static int getCollectionSize(Object pCollection) {
    if (pCollection instanceof Collection)
      return ((Collection) pCollection).size();
    if (pCollection instanceof Object[])
      return ((Object[]) pCollection).length;
    if (pCollection instanceof Map)
      return ((Map) pCollection).size();
    return -1;
  }
}
