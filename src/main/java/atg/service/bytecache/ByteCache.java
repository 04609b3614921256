package atg.service.bytecache;

/**
 * A service that holds byte data in memory.
 */

public interface ByteCache
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/bytecache/ByteCache.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  /**
   * Returns the ByteCacheEntry with the specified key if it's in the cache;
   * otherwise returns null.
   */

  public ByteCacheEntry getEntry( String pKey );

  /**
   * Add a ByteCacheEntry to the cache if it can fit.
   * @return true if the item fit and was added, otherwise false.
   */

  public boolean putEntry( String pKey, ByteCacheEntry pEntry );

  /**
   * Flush all data from cache
   */

  public void flush();

}
