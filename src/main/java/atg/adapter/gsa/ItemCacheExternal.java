package atg.adapter.gsa;

/**
 * An item cache whose item data is held in an external cache; items are rebuilt from it.
 */
public class ItemCacheExternal extends ItemCache {

  /**
   * @param pItemDescriptor the (base) item descriptor
   * @param pItemCacheSize the number of items kept (weakly referenced items only)
   */
  public ItemCacheExternal(GSAItemDescriptor pItemDescriptor, int pItemCacheSize) {
    super(pItemDescriptor, pItemCacheSize);
    mExternalItemCache = new GSAExternalItemCache(pItemDescriptor);
  }
}
