package atg.adapter.gsa;

/**
 * An item cache held in this JVM.
 */
public class ItemCacheLocal extends ItemCache {

  /**
   * @param pItemDescriptor the (base) item descriptor
   * @param pItemCacheSize the number of items kept
   */
  public ItemCacheLocal(GSAItemDescriptor pItemDescriptor, int pItemCacheSize) {
    super(pItemDescriptor, pItemCacheSize);
    mLocalItemCache = new GSALocalItemCache();
  }
}
