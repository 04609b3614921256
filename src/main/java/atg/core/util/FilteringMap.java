package atg.core.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class, which is a shell, can be used to filter out entries from an
 * underlying map, and it can also perform a mapping from one type of value
 * to another.
 *
 *
 * In general, this class attempts to defer allocations until they're needed.
 *
 */
public class FilteringMap<K,V,W>
  extends AbstractMap<K,V>
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/FilteringMap.java#3 $$Change: 1174377 $";


  /**
   * The map we're filtering
   */
  Map<K,W> mWrapped;

  //-------------------------------------
  //  convenience methods
  //-------------------------------------

  /**
   * Make decisions about filtering. If returns true, the entry will be
   * filtered. Otherwise, it will be passed through. By default, returns
   * false.
   */
  protected boolean shouldFilter(Map.Entry<K,W> pEntry) {
    return false;
  }

  //-------------------------------------
  //  map implementation methods
  //-------------------------------------

  /**
   * Basic constructor
   */
  public FilteringMap(Map<K,W> pWrapped) {
    super();
    mWrapped = pWrapped;
  }

  //-------------------------------------

  /**
   * Override to be more efficient
   */
  public boolean containsKey(Object pKey) {
    // Two lookups are needed to tell a missing key from a key mapped to null. A filtered entry
    // reports false.
    if (! mWrapped.containsKey(pKey)) {
      return false;
    }
    W result = mWrapped.get(pKey);
    if (shouldFilter(new EntryImpl<K,W>((K) pKey, result))) {
      return false;
    }
    return true;
  }
  //-------------------------------------
  /**
   * Return the object in the underlying map, filtered
   */
  public V get(Object pKey) {
    W result = mWrapped.get(pKey);
    // A null value, whether the key is absent or present, skips the filter. The converter is then
    // given null and must accept it.
    if (result != null) {
      if ( shouldFilter(new EntryImpl<K,W>((K) pKey, result))) {
        result = null;
      }
    }
    // Filtered entries are also returned as the converted null.
    return wrappedValueTypeToExternalValueType(result);
  }
  //-------------------------------------
  /**
   * Map the wrapped element's value to an external value. Returns the same
   * value by default
   */
  protected V wrappedValueTypeToExternalValueType(W pWrappedValue) {
    return (V) pWrappedValue;
  }
  //-------------------------------------
  /**
   * Return a set of entries. The set is a view backed by the underlying
   * map and is filtered as it is iterated.
   *
   */
  public Set<Map.Entry<K,V>> entrySet() {
    // The set is a live view: every call reads the wrapped map again.
    return new AbstractSet<Map.Entry<K,V>>() {
      // Size walks every entry to count the unfiltered ones, so each call takes time linear in the
      // wrapped map. AbstractMap's size and isEmpty go through this.
      public int size() {
        Iterator iter = iterator();
        int count = 0;
        while (iter.hasNext()) {
          iter.next();
          count++;
        }
        return count;
      }
      public Iterator<Map.Entry<K,V>> iterator()
      { return createFilteredEntryIterator
          (); }
    };
  }

  //-------------------------------------

  /**
   * Filtered iterator for entries
   */
  protected Iterator<Map.Entry<K,V>> createFilteredEntryIterator() {
    // Each entry is copied into a new EntryImpl holding the converted value. Changes through
    // setValue are therefore refused.
    return new FilteringIterator<Map.Entry<K,V>, Map.Entry<K,W>>(mWrapped.entrySet().iterator()) {
      protected boolean shouldFilter(Map.Entry<K,W> pEntry)
      { return FilteringMap.this.shouldFilter(pEntry); }
      protected Map.Entry<K,V> wrappedElementToExternalElement(Map.Entry<K,W> pWrapped)
      { return new EntryImpl<K,V>(pWrapped.getKey(),
                                  wrappedValueTypeToExternalValueType(pWrapped.getValue())); }
    };
  }

  //-------------------------------------

  /**
   * A simple entry class. Unsupported for set.
   */
  protected static class EntryImpl<K,V>
    implements Map.Entry<K,V>
  {
    /**
     * The key
     */
    K mKey;

    //-------------------------------------

    /**
     * The value, which may be filled in lazily
     */
    protected V mValue;

    //-------------------------------------

    protected EntryImpl(K pKey, V pValue) {
      mKey = pKey;
      mValue = pValue;
    }

    //-------------------------------------
    public K getKey() {
      return mKey;
    }
    //-------------------------------------
    public V getValue() {
      return mValue;
    }
    //-------------------------------------
    public V setValue(V pValue) {
      throw new UnsupportedOperationException();
    }

  }
  //-------------------------------------

  protected class LazyValueEntry
    extends EntryImpl<K, V>
  {

    protected LazyValueEntry(K pKey)
    { super(pKey, null); }

    protected LazyValueEntry(K pKey, V pValue)
    { super(pKey, pValue); }

    //-------------------------------------

    public K getKey() {
      return mKey;
    }
    //-------------------------------------

    public V getValue() {
      // The value is read from the wrapped map at the first getValue, not at creation. A null
      // value is looked up again on every call, since null also means "not yet loaded".
      if (mValue == null) {
        mValue = FilteringMap.this.wrappedValueTypeToExternalValueType(FilteringMap.this.mWrapped.get(mKey));
      }
      return mValue;
    }
    //-------------------------------------

    public V setValue(V pValue) {
      throw new UnsupportedOperationException();
    }
  }

  //-------------------------------------

  /**
   * This class excludes certain values from a map.
   *
   */
  public static class NotInCollectionFilteringMap<K,V,W>
    extends FilteringMap<K,V,W>
  {
    /**
     * Held by reference, so later changes to the collection affect later lookups.
     */
    Collection<W> mFilteredValues;

    /**
     * Basic constructor
     */
    public NotInCollectionFilteringMap(Map<K,W> pWrapped, Collection<W> pFilteredValues) {
      super(pWrapped);
      mFilteredValues = pFilteredValues;
    }
    //-------------------------------------

    protected boolean shouldFilter(Map.Entry<K,W> pEntry) {
      // Uses the collection's own contains, so its cost depends on that collection. A null value
      // is filtered only if the collection contains null.
      return mFilteredValues.contains(pEntry.getValue());
    }
    //-------------------------------------
  }
}
