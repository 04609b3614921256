package atg.adapter.gsa;

import java.text.Collator;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

/**
 * An item wrapped for sorting query results in memory by sort directives (with a Collator):
 * it holds the item's values of the sort properties and compares by them, a null value
 * before any other, strings through the collator (case-insensitive directives compare the
 * strings in lower case).
 */
public class SortProxy implements Comparable<SortProxy> {

  /** The item. */
  protected GSAItem mItem;

  /** The values of the sort properties. */
  protected Object[] mValues;

  /** The sort directives, one for each value. */
  protected SortDirective[] mDirectives;

  /** The collator of string values, or null. */
  protected Collator mCollator;

  SortProxy(GSAItem pItem, Object[] pValues, SortDirective[] pDirectives, Collator pCollator) {
    mItem = pItem;
    mValues = pValues;
    mDirectives = pDirectives;
    mCollator = pCollator;
  }

  /**
   * Returns the proxy of an item sorted by one property's value, or null if the value cannot
   * be compared.
   */
  public static SortProxy create(GSAItem pItem, Object pValue, RepositoryPropertyDescriptor pPropertyDescriptor,
                                 SortDirective pDirective, Collator pCollator) {
    if (!isComparable(pValue))
      return null;
    return new SortProxy(pItem, new Object[] { pValue }, new SortDirective[] { pDirective }, pCollator);
  }

  /**
   * Returns the proxy of an item sorted by the values of the directives' properties, or null
   * if a value cannot be compared.
   */
  public static SortProxy create(GSAItem pItem, Object[] pValues, SortDirectives pSortDirectives) {
    for (int i = 0; i < pValues.length; i++) {
      if (!isComparable(pValues[i]))
        return null;
    }
    return new SortProxy(pItem, pValues, pSortDirectives.getDirectives(), pSortDirectives.getCollator());
  }

  static boolean isComparable(Object pValue) {
    return pValue == null || pValue instanceof Comparable || pValue instanceof RepositoryItem;
  }

  /** Returns the item. */
  public GSAItem getItem() {
    return mItem;
  }

  public int compareTo(SortProxy pOther) {
    for (int i = 0; i < mValues.length; i++) {
      int c = compare(mValues[i], pOther.mValues[i], mDirectives[i]);
      if (c != 0)
        return (mDirectives[i].getDirection() == SortDirective.DIR_DESCENDING) ? -c : c;
    }
    return 0;
  }

  @SuppressWarnings("unchecked")
  int compare(Object pA, Object pB, SortDirective pDirective) {
    if (pA == pB)
      return 0;
    if (pA == null)
      return -1;
    if (pB == null)
      return 1;
    if (pA instanceof RepositoryItem)
      pA = ((RepositoryItem) pA).getRepositoryId();
    if (pB instanceof RepositoryItem)
      pB = ((RepositoryItem) pB).getRepositoryId();
    if (pA instanceof String && pB instanceof String) {
      String a = (String) pA;
      String b = (String) pB;
      if (!pDirective.isSortCaseSensitive()) {
        a = a.toLowerCase();
        b = b.toLowerCase();
      }
      return (mCollator != null) ? mCollator.compare(a, b) : a.compareTo(b);
    }
    try {
      return ((Comparable) pA).compareTo(pB);
    }
    catch (ClassCastException exc) {
      return String.valueOf(pA).compareTo(String.valueOf(pB));
    }
  }
}
