package atg.service.bytecache;

import atg.nucleus.ServiceException;
import atg.nucleus.TimedOperationService;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.Hashtable;

/**
 * A TimedOperationService that holds byte data in memory.
 * Least Recently Used entries are flushed when cache is full.
 * These calls are synchronized.
 */

public class LRUByteCache extends TimedOperationService
  implements ByteCache, Schedulable
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/bytecache/LRUByteCache.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  int mTotalSize = 100000;
  long mExpiration = 0;
  float mOversizeThreshold = 0.5f;
  int mUsedSize = 0;
  int mCacheHitCount = 0;
  int mCacheMissCount = 0;
  int mOversizeRequestCount = 0;

  // A map containing the cache entries.
  protected Hashtable mTable;

  // A place-holder entry in the doubly-linked list of entries;
  // mLRU.mPrev is the entry that has least recently been accessed.
  protected LRUByteCacheEntry mLRU;

  // A place-holder entry in the doubly-linked list of entries;
  // mMRU.mNext is the entry that has most recently been accessed.
  protected LRUByteCacheEntry mMRU;

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  /**
   * Returns the ByteCache entry with the specified key if it is in the cache;
   * otherwise returns null.
   */

  public synchronized ByteCacheEntry getEntry( String pKey )
  {
    // Every lookup is counted as a handled request, including expired ones and absent keys. The
    // miss count is derived from that total minus hits.
    long startTime = getRequestStartTime();
    try {
      LRUByteCacheEntry entry = (LRUByteCacheEntry) mTable.get( pKey );
      if( entry != null ) {
        // Handle Expiration
        if( mExpiration == 0 || ( ( System.currentTimeMillis() - entry.mCreateTime ) < mExpiration ) )
        {
          // An entry already next to the MRU placeholder is left in place, which saves relinking
          // on repeated hits.
          if( entry.mPrev != mMRU ) {
            entry.insertAfter( mMRU );
          }
          mCacheHitCount++;
          return entry;
        }
        else {
          // An expired entry is dropped on read and is not counted as a hit.
          mUsedSize -= entry.getSize();
          entry.remove();
          mTable.remove( pKey );
          return null;
        }
      }
      else {
        return null;
      }
    }
    finally {
      notifyHandledRequest( startTime );
    }
  }

  /**
   * Put a ByteCache entry in the cache if there is space; otherwise, don't.
   * LRU entries are removed to make space.
   * @return true if the cache entry fit into the cache; otherwise false.
   */

  public synchronized boolean putEntry( String pKey, ByteCacheEntry pEntry )
  {
    // Only LRUByteCacheEntry instances can be stored, because they carry the list links. Any other
    // entry type throws ClassCastException.
    LRUByteCacheEntry entry = (LRUByteCacheEntry) pEntry;
    long size = entry.getSize();
    // With the defaults, 100000 * 0.5 = 50000. An entry of 50000 bytes or more is refused without
    // evicting anything.
    if( size >= ( mTotalSize * mOversizeThreshold ) ) {
      mOversizeRequestCount++;
      return false;
    }
    LRUByteCacheEntry old = (LRUByteCacheEntry) mTable.remove( pKey );
    if( old != null ) {
      mUsedSize -= old.getSize();
      old.remove();
    }
    // Eviction starts from the least recently used end and stops once the list between the
    // placeholders is empty, even if space is still short.
    while( size > getAvailableSize() &&
           mLRU.mPrev != mMRU )
    {
      LRUByteCacheEntry lru = mLRU.mPrev;
      mUsedSize -= lru.getSize();
      lru.remove();
      // The mapping is removed by value, which scans the whole table.
      mTable.values().remove( lru );
    }
    mUsedSize += size;
    entry.insertAfter( mMRU );
    mTable.put( pKey, pEntry );
    return true;
  }

  /**
   * Initialize the cache
   */

  void initializeCache()
  {
    // The table is created only here, on service start. getEntry and putEntry need the service to
    // have started first.
    mTable = new Hashtable();
    flush();
  }

  /**
   * Flush all data
   */

  public synchronized void flush()
  {
    mTable.clear();
    mUsedSize = 0;
    // Fresh placeholders are linked as MRU then LRU, so an empty list has mLRU.mPrev == mMRU. Old
    // entries are simply dropped with the old placeholders.
    mLRU = new LRUByteCacheEntry();
    mMRU = new LRUByteCacheEntry();
    mMRU.insertBefore( mLRU );
  }

  //---------------------------------------------------------------------------
  // Schedulable
  //---------------------------------------------------------------------------

  public void performScheduledTask ( Scheduler pScheduler, ScheduledJob pJob ) {
    // A scheduled job empties the whole cache, regardless of entry age or expiration.
    flush();
  }

  //---------------------------------------------------------------------------
  // BEAN METHODS
  //---------------------------------------------------------------------------

  public void setTotalSize( int pTotalSize )
  {
    mTotalSize = pTotalSize;
  }

  public int getTotalSize()
  {
    return mTotalSize;
  }

  public void setExpiration(long pExpiration) { 
    mExpiration = pExpiration;
  }

  public long getExpiration() {
    return mExpiration;
  }

  public int getUsedSize()
  {
    return mUsedSize;
  }

  public int getAvailableSize()
  {
    return( getTotalSize() - getUsedSize() );
  }
  
  public int getEntriesCount() {
    return mTable.size();
  }

  public int getCacheHitCount()
  {
    return mCacheHitCount;
  }

  public int getCacheMissCount()
  {
    return getHandledRequestCount() - getCacheHitCount();
  }

  public float getCacheHitRatio()
  {
    // The ratio is 0 before any request to avoid a division by zero. For example, 3 hits in 4
    // requests give 0.75.
    if( getHandledRequestCount() == 0 )
      return 0.0f;
    else
      return ( (float) getCacheHitCount() ) / ( (float) getHandledRequestCount() );
  }

  public int getOversizeRequestCount()
  {
    return mOversizeRequestCount;
  }

  public void doStartService() throws ServiceException {
    initializeCache();
  }

}
