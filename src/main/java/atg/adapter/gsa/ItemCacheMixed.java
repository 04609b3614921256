package atg.adapter.gsa;

/**
 * An item cache held both in this JVM and in an external cache: the local cache is looked at
 * first, the external one for items it does not have.
 */
public class ItemCacheMixed extends ItemCache {

  /**
   * @param pItemDescriptor the (base) item descriptor
   * @param pItemCacheSize the number of items kept locally
   */
  public ItemCacheMixed(GSAItemDescriptor pItemDescriptor, int pItemCacheSize) {
    super(pItemDescriptor, pItemCacheSize);
    mLocalItemCache = new GSALocalItemCache();
    mExternalItemCache = new GSAExternalItemCache(pItemDescriptor);
  }
}
