package atg.core.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

/**
 * The OrderedProperties class extends the Properties class to add
 * an orderability function.  OrderedProperties can be enumerated
 * oldest to newest or newest to oldest. 
 * 
 * OrderedProperties considers all entries as added (i.e., "new") 
 * or as updated (i.e., "old") in relation to each other.
 **/
public class OrderedProperties
  extends Properties
{
  static final long serialVersionUID = -166738125181317724L;

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/OrderedProperties.java#3 $$Change: 1174377 $";

  protected boolean mOrderByAdd = true;
  protected boolean mEnumerateOldestToNewest = true;

  /**
   * mStart and mEnd are sentinel entries that never hold a key. Real entries always sit strictly
   * between them, so the list is empty exactly when mStart.mNext == mEnd.
   */
  protected OrderedHashtableEntry mStart = new OrderedHashtableEntry();
  protected OrderedHashtableEntry mEnd = new OrderedHashtableEntry();

  /**
   * Each entry is both the Hashtable value stored under its key and a node in the doubly linked
   * order list; mValue holds the caller's value.
   */
  class OrderedHashtableEntry
    implements Serializable, Map.Entry<Object, Object>
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/OrderedProperties.java#3 $$Change: 1174377 $";
    private static final long serialVersionUID = 1323062216721454648L;
    
    Object mKey;
    Object mValue;
    
    public OrderedHashtableEntry mPrev;
    public OrderedHashtableEntry mNext;
    
    /**
     * Constructs a new OrderedHashTableEntry object with no field values.	
     **/
    public OrderedHashtableEntry() {}

    /**
     * Constructs an OrderedHashTableEntry with the specified key and value.
     *
     * @param pKey The key.
     * @param pValue The value.
     **/
    public OrderedHashtableEntry(Object pKey, Object pValue)
    {
      mKey = pKey;
      mValue = pValue;
    }

    /**
     * Removes this entry from the list of entries.
     **/
    public void remove()
    {
      // Unlinks only: this entry's own mPrev and mNext still point at its old neighbours. The
      // entry must be linked, or mPrev is null.
      mPrev.mNext = mNext;
      mNext.mPrev = mPrev;
    }

    /**
     * Inserts this entry into the list of entries, just before the given entry.
     *
     * @param pEntry The entry before which this entry is inserted.
     **/
    public void insertBefore(OrderedHashtableEntry pEntry)
    {
      // Order matters: mPrev has to be read from pEntry before pEntry.mPrev is overwritten two
      // lines below.
      mNext = pEntry;
      mPrev = pEntry.mPrev;
      mNext.mPrev = this;
      mPrev.mNext = this;
    }

    /**
     * Returns the key.
     *
     * @return The key.
     **/
    public Object getKey() {
      return mKey;
    }

    /**
     * Returns the value.
     *
     * @return The value.
     **/
    public Object getValue() {
      return mValue;
    }

    /**
     * Sets the value.  Returns the old value.
     *
     * @param pValue The new value.
     * @return The old value.
     **/
    public Object setValue(Object pValue) {
      Object oldValue = mValue;
      mValue = pValue;
      return oldValue;
    }
  }


  /**
   * Walks from mStart toward the exclusive stop entry mEnd. For newest to oldest it is built with
   * mEnd.mPrev as the start and the mStart sentinel as the stop, so a sentinel is never returned.
   */
  class OrderedHashtableEnumerator implements Enumeration
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/OrderedProperties.java#3 $$Change: 1174377 $";

    public boolean mEnumerateKeys;
    public boolean mEnumerateOldestToNewest;
    public OrderedHashtableEntry mStart;
    public OrderedHashtableEntry mEnd;

    public OrderedHashtableEnumerator(boolean pEnumerateKeys,
                                      boolean pEnumerateOldestToNewest,
                                      OrderedHashtableEntry pStart,
                                      OrderedHashtableEntry pEnd)
    {
      mEnumerateKeys = pEnumerateKeys;
      mEnumerateOldestToNewest = pEnumerateOldestToNewest;
      mStart = pStart;
      mEnd = pEnd;
    }

    public boolean hasMoreElements() {
      // Reference test against the stop sentinel; on an empty list the first entry already is the
      // stop, so nothing is returned.
      return (mStart != mEnd);
    }

    public Object nextElement() {
      if (!hasMoreElements())
        throw new NoSuchElementException("OrderedHashtableEnumerator");

      // Reads the live links rather than a snapshot of the list.
      Object ret = (mEnumerateKeys) ? mStart.mKey : mStart.mValue;

      if (mEnumerateOldestToNewest) {
        mStart = mStart.mNext;
      } else {
        mStart = mStart.mPrev;
      }
      
      return ret;
    }
  }

  /**
   * Same walk as OrderedHashtableEnumerator, but returns the entry node itself, which is a
   * Map.Entry.
   */
  class OrderedHashtableEntryEnumerator implements Enumeration {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/OrderedProperties.java#3 $$Change: 1174377 $";
    public boolean mEnumerateOldestToNewest;
    public OrderedHashtableEntry mStart;
    public OrderedHashtableEntry mEnd;

    public OrderedHashtableEntryEnumerator (boolean pEnumerateOldestToNewest, OrderedHashtableEntry pStart, OrderedHashtableEntry pEnd) {

      mEnumerateOldestToNewest = pEnumerateOldestToNewest;
      mStart = pStart;
      mEnd = pEnd;

    }
    public boolean hasMoreElements() {
      return (mStart != mEnd);
    }
    public Object nextElement() {
      if (!hasMoreElements())
        throw new NoSuchElementException("OrderedHashtableEnumerator");
      Object ret = mStart;
      if (mEnumerateOldestToNewest) {
        mStart = mStart.mNext;
      } else {
        mStart = mStart.mPrev;
      }
      return ret;
    }
  }



  //-------------------------------------

  /**
   * Constructs an empty OrderedProperties instance.
   **/
  public OrderedProperties()
  {
    this(null);
  }

  /**
   * Constructs an empty OrderedProperties instance with the specified
   * set of default property values.  Those defaults are used when
   * looking for final property values that aren't explicitly set.
   *
   * @param pDefaults Default properties.
   **/
  public OrderedProperties(Properties pDefaults)
  {
    super(pDefaults);
    // The sentinels must be linked to each other before any put, because insertBefore(mEnd) reads
    // mEnd.mPrev.
    clearList();
  }


  /**
   * Order the elements in the order in which they are added.  This is the default.
   **/
  public void orderByAdd()
  {
    // With add order, replacing the value of an existing key keeps its position; only a remove
    // followed by a put moves it to the end.
    mOrderByAdd = true;
  }

  /**
   * Order the elements in the order in which they are put (which is the
   * same order as add, unless that element is removed first).
   **/
  public void orderByPut()
  {
    // With put order, every put to an existing key moves that key to the newest position.
    mOrderByAdd = false;
  }

  /**
   * Order the elements in the order in which they are added.  This is the
   * same as orderByAdd and is the default.
   **/
  public synchronized void enumerateOldestToNewest()
  {
    // Affects enumerations and iterators created afterwards; ones already created keep their
    // direction.
    mEnumerateOldestToNewest = true;
  }

  /**
   * Order the elements in the reverse order in which they are added.
   **/
  public synchronized void enumerateNewestToOldest()
  {
    mEnumerateOldestToNewest = false;
  }

  /**
   * Returns an enumeration of the keys in this table.
   * @return An enumeration of the keys in this table.
   * @see java.util.Enumeration
   * @see atg.core.util.OrderedProperties#elements()
   **/
  public synchronized Enumeration keys()
  {
    return ((mEnumerateOldestToNewest)?(keysOldestToNewest()):(keysNewestToOldest()));
  }

  /**
   * Returns an enumeration of the keys in this table, oldest to newest.
   * @return An enumeration of the keys in this table.
   * @see java.util.Enumeration
   * @see atg.core.util.OrderedProperties#elements()
   **/
  public synchronized Enumeration keysOldestToNewest()
  {
    return new OrderedHashtableEnumerator(true, true, mStart.mNext, mEnd);
  }

  /**
   * Returns an enumeration of the keys in this table, newest to oldest.
   * @return An enumeration of the keys in this table.
   * @see java.util.Enumeration
   * @see atg.core.util.OrderedProperties#elements()
   **/
  public synchronized Enumeration keysNewestToOldest()
  {
    // Starts at the newest real entry and stops when it steps back onto the mStart sentinel.
    return new OrderedHashtableEnumerator(true, false, mEnd.mPrev, mStart);
  }

  /**
   * Returns an enumeration of the values in this table.
   * @return An enumeration of the values in this table.
   * @see java.util.Enumeration
   * @see atg.core.util.OrderedProperties#keys()
   **/
  public synchronized Enumeration elements()
  {
    return ((mEnumerateOldestToNewest)?(elementsOldestToNewest()):(elementsNewestToOldest()));
  }

  /**
   * Returns an enumeration of the values in this table, oldest to newest.
   * @return An enumeration of the values in this table.
   * @see java.util.Enumeration
   * @see atg.core.util.OrderedProperties#elements()
   **/
  public synchronized Enumeration elementsOldestToNewest()
  {
    return new OrderedHashtableEnumerator(false, true, mStart.mNext, mEnd);
  }

  /**
   * Returns an enumeration of the values in this table, newest to oldest.
   * @return An enumeration of the values in this table.
   * @see java.util.Enumeration
   * @see atg.core.util.OrderedProperties#elements()
   **/
  public synchronized Enumeration elementsNewestToOldest()
  {
    return new OrderedHashtableEnumerator(false, false, mEnd.mPrev, mStart);
  }

  /**
   * Returns an enumeration of the entries in the hashtable in NewestToOldest order.  
   **/
  public synchronized Enumeration entriesNewestToOldest () {
    return new OrderedHashtableEntryEnumerator (false, mEnd.mPrev, mStart);
  }


  /**
   * Returns an enumeration of the entries in the hashtable in OldestToNewest order.
   **/
  public synchronized Enumeration entriesOldestToNewest () {
    return new OrderedHashtableEntryEnumerator (true, mStart.mNext, mEnd);
  }


  /**
   * Returns the value to which the specified key is mapped in this Properties list.
   * @param key a key in this Properties list.
   * @return the value to which the given key is mapped in this Properties list.
   **/
  public synchronized Object get (Object key) {
    // The Hashtable stores entry wrappers, so the caller's value is unwrapped here; a missing key
    // gives null.
    OrderedHashtableEntry entry = (OrderedHashtableEntry)super.get(key);
    if (entry != null) { return entry.mValue; }
    return null;
  } // end-get()


  /**
   * Searches for the property with the specified key in this property list.
   * If the key is not found in this property list, the default property list,
   * and its defaults, recursively, are then checked. The method returns
   * null if the property is not found.
   *
   * @param   key   the property key.
   * @return  the value in this property list with the specified key value.
   * @see     #setProperty
   **/
   public String getProperty(String key)
   {
     Object oval = get(key);
     // A non-String value counts as absent, so a key mapped to an Integer still falls through to
     // the defaults.
     String sval = (oval instanceof String) ? (String)oval : null;
     return ((sval == null) && (defaults != null)) ? defaults.getProperty(key) : sval;
   }


  /**
   * Maps the specified key to the specified value in this OrderedProperties list.  Neither the key nor the value can be null.
   * @param   key     the hashtable key.
   * @param   value   the value.
   * @return  the previous value to which the key was mapped in this hashtable, or null if the key did not have a previous mapping.
   **/
  public synchronized Object put (Object key, Object value) {
    // Make sure the value is not null
    if (value == null) {
      // Null values are refused here; a null key throws from the Hashtable lookup below.
      throw new NullPointerException();
    }

    OrderedHashtableEntry entry =(OrderedHashtableEntry)super.get(key);
    if (entry == null) {
      if (value instanceof OrderedHashtableEntry) {
        entry = (OrderedHashtableEntry) value;
        super.put(key, entry);
      } else {
        // It is really a new item
        entry = new OrderedHashtableEntry(key, value);
        super.put(key, entry);
        // A new key always becomes the newest entry, linked just before the end sentinel.
        entry.insertBefore(mEnd);
      }
      return null;
    } else {
      // The item is already in the hashtable
      Object oldVal = entry.mValue;
      entry.mValue = value;
      if (!mOrderByAdd) {
        // We need to update the position of the key in the hashtable
        entry. remove();
        entry.insertBefore(mEnd);
      }
      return oldVal;
    } 
  } // end-put()
  

  /**
   * Removes the key (and its corresponding value) from this OrderedProperties list.
   * This method does nothing if the key is not in the hashtable.
   * @param key The key that needs to be removed.
   * @return The value to which the key had been mapped in this hashtable, or null if the key did not have a mapping.
   **/
  public synchronized Object remove (Object key) {
    OrderedHashtableEntry entry = (OrderedHashtableEntry)super.get(key);
    if (entry == null)  { return null; }
    Object oldVal = entry.mValue;
    // Both the mapping and the list link are removed, so later enumerations no longer reach the
    // entry.
    super.remove(key);
    entry.remove();
    return oldVal;
  }


  /** 
   * Clears this hashtable so that it contains no keys. 
   **/
  public synchronized void clear() {
    super.clear();
    // super.clear drops the mappings; relinking the sentinels makes the order list empty to match.
    clearList();
  }


  /**
   * Compares the specified Object with this list for equality. 
   * Returns true if and only if the specified Object is an OrderedProperties of the same size, 
   * and every key in this list (enumerated oldest to newest) equals the key at the same position
   * in the specified hashtable (enumerated oldest to newest) and maps to an equal value.
   */
  public boolean equals(Object pObject) {

    if (!(pObject instanceof OrderedProperties))
      return false;

    OrderedProperties oh = (OrderedProperties)pObject;
    Enumeration e1 = keysOldestToNewest();
    Enumeration e2 = oh.keysOldestToNewest();
    while (e1.hasMoreElements() && e2.hasMoreElements()) {
      Object key1 = e1.nextElement();
      Object key2 = e2.nextElement();
      if (!key1.equals(key2) || !get(key1).equals(oh.get(key2)))
        return false;
    }
    return !(e1.hasMoreElements() || e2.hasMoreElements());
  }


  /**
   * Returns the hashcode for this hashtable.
   **/
  public int hashCode () {
    int h = 0;
    Enumeration e = keysOldestToNewest();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      h += key.hashCode() ^ get(key).hashCode();
    }
    return h;
  }


  /**
   * Creates a shallow copy of this OrderedProperties list.
   * The keys and values themselves are not cloned.  This is a relatively expensive operation.
   **/
  public synchronized Object clone ()
  {
    OrderedProperties ret = (OrderedProperties)super.clone();
    ret.mStart = ret.new OrderedHashtableEntry();
    ret.mEnd = ret.new OrderedHashtableEntry();
    ret.clear();

    Enumeration e = this.keysOldestToNewest();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      ret.put(key, this.get(key));
    }
    return ret;
  }


  //-------------------------------------
  // Private Methods
  //-------------------------------------

  private void clearList() {
    // Null outer links mark the two ends; the sentinels pointing at each other is the empty list.
    mStart.mPrev = null;
    mStart.mNext = mEnd;
    mEnd.mPrev = mStart;
    mEnd.mNext = null;
  }

  /**
   * Live view backed by this map; iteration order is the enumeration direction in force when
   * iterator() is called.
   */
  class ResultSet
    extends AbstractSet
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/OrderedProperties.java#3 $$Change: 1174377 $";

    public ResultSet() { }

    public Iterator iterator() {
      return OrderedProperties.this.iterator();
    }

    public int size() {
      // Locks the outer instance, the same monitor that its synchronized methods use.
      synchronized (OrderedProperties.this) {
        return OrderedProperties.this.size();
      }
    }

    public boolean add(Map.Entry pEntry)
    {
      synchronized (OrderedProperties.this) {
        // Adding is a put, so an existing key keeps or changes its position according to
        // orderByAdd or orderByPut; always reports true.
        OrderedProperties.this.put(pEntry.getKey(), pEntry.getValue());
      }
      return true;
    }

    public boolean remove(Object pEntry)
    {
      synchronized (OrderedProperties.this) {
        if (this.contains(pEntry)) {
          OrderedProperties.this.remove(((Map.Entry)pEntry).getKey());
          return true;
        }
        return false;
      }
    }
  }

  public Set<Map.Entry<Object, Object>> entrySet()
  {
    return new ResultSet();
  }


  /**
   * Returns an iterator over the entries in this list. 
   *
   * @return an iterator over the entries in this list.
   */
  public Iterator<Map.Entry> iterator() {
    return new OrderedEntryIterator();
  }

  /**
   * Implements an iterator of map entries.
   */

  class OrderedEntryIterator implements Iterator
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/OrderedProperties.java#3 $$Change: 1174377 $";
    /**
     * The enumeration over the map entries.
     */
    Enumeration en = (mEnumerateOldestToNewest)?(entriesOldestToNewest()):(entriesNewestToOldest());
     
    public boolean hasNext() {
      return en.hasMoreElements();
    }
     
    OrderedHashtableEntry mLast;

    public Object next() {
      mLast = (OrderedHashtableEntry) en.nextElement();
      return mLast;
    }
     
    public void remove() {
      if (mLast == null)
        throw new IllegalStateException();
      OrderedProperties.this.remove(mLast.mKey);
      mLast = null;
    };

  }

} // end-class OrderedProperties
