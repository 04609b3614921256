package atg.service.bytecache;

/**
 * Holds bytes and facilitates maintenance of a cache of the same.
 */

public interface ByteCacheEntry
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/bytecache/ByteCacheEntry.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  public int getSize();
  /**
   * getSize is the amount charged against the cache's capacity. In LRUByteCacheEntry it equals the
   * data length, or 0 when the data is null.
   */
  public byte[] getData();

}
