package atg.adapter.gsa.externalcache;

/**
 * The adapter to an external cache product that GSAExternalCacheManager hands to an item
 * descriptor's external item cache: a store of serializable item data by key.
 */
public interface GSAExternalCacheAdapter {

  /** @return the value stored under the key, or null */
  public Object get(Object pKey);

  /** Stores a value under the key. */
  public void put(Object pKey, Object pValue);

  /** Removes the value stored under the key. */
  public void remove(Object pKey);

  /** Removes every value of this adapter. */
  public void clear();
}
