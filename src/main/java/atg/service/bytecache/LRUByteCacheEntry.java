package atg.service.bytecache;

/**
 * An entry for the LRUByteCache
 */

public class LRUByteCacheEntry
  implements ByteCacheEntry
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/bytecache/LRUByteCacheEntry.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  // The cache entry's key
  String mKey;

  // The cache entry's data
  byte[] mData;

  // Time of creation
  long mCreateTime;

  // Doubly-linking; the software of these entries assumes that no loops are
  // created.

  LRUByteCacheEntry mNext;
  LRUByteCacheEntry mPrev;

  //---------------------------------------------------------------------------
  // CONSTRUCTOR
  //---------------------------------------------------------------------------

  /**
   * Construct a place-holder cache entry for the double-linked list of
   * cache entries.
   */

  public LRUByteCacheEntry()
  {
  }

  /**
   * Construct a LRUByteCacheEntry
   */

  public LRUByteCacheEntry( String pKey, byte[] pData )
  {
    mKey = pKey;
    mData = pData;
    // Expiration counts from this moment, so re-inserting the same entry object does not renew it.
    mCreateTime = System.currentTimeMillis();
  }

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  public int getSize()
  {
    // Placeholder entries have no data and so count as size 0.
    return mData == null ? 0 : mData.length;
  }

  public byte[] getData()
  {
    return mData;
  }

  /**
   * Removes this entry from the double-linked list.
   */

  public void remove()
  {
    // On an unlinked entry this changes nothing but its own links. Clearing mNext and mPrev lets a
    // later insert start clean.
    if( mNext != null )
      mNext.mPrev = mPrev;
    if( mPrev != null )
      mPrev.mNext = mNext;
    mNext = null;
    mPrev = null;
  }

  /**
   * Removes this entry from the doubly-linked list and re-inserts it
   * before the given entry.
   */

  public void insertBefore( LRUByteCacheEntry pEntry )
  {
    // Unlinking first keeps the old neighbours joined, so an entry can be moved within the list
    // without breaking it.
    remove();
    mPrev = pEntry.mPrev;
    mNext = pEntry;
    if( mPrev != null )
      mPrev.mNext = this;
    if( mNext != null )
      mNext.mPrev = this;
  }

  /**
   * Removes this entry from the doubly-linked list and re-inserts it
   * after the given entry.
   */

  public void insertAfter( LRUByteCacheEntry pEntry )
  {
    remove();
    mPrev = pEntry;
    mNext = pEntry.mNext;
    if( mPrev != null )
      mPrev.mNext = this;
    if( mNext != null )
      mNext.mPrev = this;
  }

}
