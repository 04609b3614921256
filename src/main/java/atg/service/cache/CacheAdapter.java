package atg.service.cache;

/**
 * Builds the elements of a cache from their keys and tells their sizes. A cache asks its
 * adapter for an element it does not hold.
 */
public interface CacheAdapter {

  /**
   * Builds the element of a key.
   * @param pKey the key
   * @return the element
   * @exception Exception if it cannot be built
   */
  public Object getCacheElement(Object pKey) throws Exception;

  /**
   * Builds the elements of several keys.
   * @param pKeys the keys
   * @return the elements, in the order of the keys
   * @exception Exception if one cannot be built
   */
  public Object[] getCacheElements(Object[] pKeys) throws Exception;

  /**
   * @param pKey a key
   * @return its size in bytes, for the cache's size limit
   */
  public int getCacheKeySize(Object pKey);

  /**
   * @param pElement an element
   * @param pKey its key
   * @return its size in bytes, for the cache's size limit
   */
  public int getCacheElementSize(Object pElement, Object pKey);

  /**
   * Called when an element leaves the cache.
   * @param pElement the element
   * @param pKey its key
   */
  public void removeCacheElement(Object pElement, Object pKey);
}
