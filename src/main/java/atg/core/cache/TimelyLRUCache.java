package atg.core.cache;

import atg.core.exception.ItemNotFoundException;

/**
 *  This class enhances the functionality of the LRUCache class.  In
 *  addition to managing least recently used items, it times each
 *  entry and allows for an garamented maximum age of items left in
 *  the cache.  It enhances the cache so that when an item is pulled
 *  out of the cache, the age of the element is first checked.  If it
 *  is found that the item is too old, the cache considers this a miss
 *  even if it is still in the cache.
 *  <P>
 *
 *  use the method setMaxAgeSeconds(long) to set the maximum age for items in the cache.
 *
 */

public abstract class TimelyLRUCache extends LRUCache {
  /**
   * The age check in get() uses mMaxAgeMillis, so a subclass that writes either protected field
   * directly must also update the other.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/cache/TimelyLRUCache.java#3 $$Change: 1174377 $";
    
  /** the maximum age of elements since their creation */
  protected long mMaxAgeSeconds = 2 * 60 * 60;
  
  /** the maximum age in milliseconds of elements since their creation */
  protected long mMaxAgeMillis = mMaxAgeSeconds * 1000;

  //---------------------------------------------------------------------------

  /** set the maxAgeSeconds for the cache */
  public void setMaxAgeSeconds(long pMaxAgeSeconds) {
    mMaxAgeSeconds = pMaxAgeSeconds;
    // This keeps the millisecond copy in step so get() needs no conversion. For example, the
    // default of 7200 seconds gives 7200000. Zero or a negative value makes entries stale almost
    // at once.
    mMaxAgeMillis = mMaxAgeSeconds * 1000;
  } // setMaxAgeSeconds(long)

  //---------------------------------------------------------------------------

  /** get the maxAgeSeconds for the cache */
  public long getMaxAgeSeconds() {
    return mMaxAgeSeconds;
  } // getMaxAgeSeconds()

  //---------------------------------------------------------------------------
  /** 
   * create a new TimelyLRUCache with a default size and age.
   */
  public TimelyLRUCache() {
    super();
  } // TimelyLRUCache()

  //---------------------------------------------------------------------------

  /**
   * create a new TimelyLRUCache with a default size and maximum age.
   *
   * @param iMaxAgeSeconds the max age in seconds allowed for any
   * item in the cache.
   */
  public TimelyLRUCache(long iMaxAgeSeconds) {
    super();
    // super() and the field initializers have already set the two-hour default, and this call
    // replaces it.
    setMaxAgeSeconds(iMaxAgeSeconds);
  } // TimelyLRUCache(long)

  //---------------------------------------------------------------------------

  /**
   * create a new TimelyLRUCache with the given size and maximum age.
   *
   * @param iMaxSize     the number of items that will be kept in the cache.
   * @param iMaxAgeSeconds the max age in seconds allowed for any
   * item in the cache.
   */
  public TimelyLRUCache(int iMaxSize, long iMaxAgeSeconds) {
    super(iMaxSize);
    setMaxAgeSeconds(iMaxAgeSeconds);
  } // TimelyLRUCache(int, long)

  //---------------------------------------------------------------------------

  /**
   * get the value for the given key.
   * This returns the value for the given key if an entry is found and
   * has not expired.
   * @param iKey the element key to search for.
   * @returns the cache value stored under iKey, or null.
   * @exception throws ItemNotFoundException when a given key has no associated value 
   * in the cache, and no method is defined to generate a value.
   */
  public Object get(Object iKey) throws ItemNotFoundException {

    // Every element is cast to TimelyLRULLElement, which holds only while createCacheElement
    // returns that type.
    TimelyLRULLElement element = (TimelyLRULLElement) mLRUTable.get(iKey);

    // miss() runs before the counter is bumped. If it throws ItemNotFoundException, the miss is
    // not counted and nothing is cached.
    if (null == element) {
      Object value = miss(iKey);
      mMisses++;
      element = (TimelyLRULLElement) addToCache(iKey, value);

    // check for age of the item
    } else if ( System.currentTimeMillis() - element.getLongDate() > mMaxAgeMillis ) {
        // The cache value is stale. 
        // Before declaring it really stale, we call a protected method
        // isExpiredValueStillGood(). By default it returns false; therefore, 
        // the default behavior is a stale value is not used.
        // However, subclasses, which need a more sophisticated method to decide, can return true. 
        // By doing this, subclasses give
        // permission to the cache that an expired value can still be used. 
        // This permission
        // has the side-effect of also changing the timestamp of the element.

        if (isExpiredValueStillGood(element.getValue())) {
          // Renewing the timestamp gives the expired value a full new max age, and the lookup
          // counts as a hit.
          element.setLongDate(System.currentTimeMillis());
          mLRUList.moveToFront(element);
          mHits++;
        } else {
          // The stale entry is removed before miss(), so if miss() throws, the key is left absent
          // instead of stale.
          remove(iKey);
          Object value = miss(iKey);
          mMisses++;
          element = (TimelyLRULLElement) addToCache(iKey, value);
        }
    // we have a hit elsewise it would have been a miss.
    } else {
      // move this to the front of the list
      mLRUList.moveToFront(element);
      // A plain hit does not refresh the timestamp, so age counts from creation or the last
      // renewal, not from last use.
      mHits++;
    } // if we found the element in the cache

    // Returns null when addToCache yields no element.
    return (null == element) ? null : element.getValue();
  } // get(Object)

  //---------------------------------------------------------------------------
  
  /**
   * Returns true if an expired value is still valid; otherwise, returns false. 
   * The value of a key/value pair in a cache with an expiration can still be used 
   * if this method returns true.
   **/
  protected boolean isExpiredValueStillGood(Object pValue) {
    // With this default, an expired entry is always replaced. An override receives the stale value
    // and decides whether to keep it.
    return false;
  }

  //---------------------------------------------------------------------------

  /** This will create a timely LRU lind list cache element. */

  protected LRULLElement createCacheElement(Object iKey, Object iValue) {
    // get() depends on this type for its timestamps, so an override must keep returning a
    // TimelyLRULLElement.
    return new TimelyLRULLElement(iKey, iValue);
  } // createCacheElement

  //---------------------------------------------------------------------------
} // class TimelyLRUCache
