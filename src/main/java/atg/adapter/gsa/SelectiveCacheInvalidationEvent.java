package atg.adapter.gsa;

import atg.adapter.gsa.warming.CacheWarmingService;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Names the cached items of one repository that a data source switch makes stale: ids per item
 * descriptor, item descriptors to invalidate entirely, or the whole repository. It may carry the
 * service that warms the caches again after the switch.
 */
public class SelectiveCacheInvalidationEvent implements Serializable {

  String mRepositoryPath;
  Map<String, Set<String>> mItemDescriptorToIdsMap;
  boolean mFullInvalidation;
  Set<String> mFullInvalidationItemDescriptorsSet;
  transient CacheWarmingService mCacheWarmingService;

  /**
   * @param pRepositoryPath the Nucleus path of the repository
   * @param pItemDescriptorToIdsMap the ids to invalidate per item descriptor name, or null
   * @param pFullInvalidation true if every cache of the repository is invalidated
   * @param pFullInvalidationItemDescriptorsSet item descriptors whose caches are invalidated
   *   entirely, or null
   */
  public SelectiveCacheInvalidationEvent(String pRepositoryPath, Map<String, Set<String>> pItemDescriptorToIdsMap,
                                         boolean pFullInvalidation, Set<String> pFullInvalidationItemDescriptorsSet) {
    mRepositoryPath = pRepositoryPath;
    mItemDescriptorToIdsMap = pItemDescriptorToIdsMap;
    mFullInvalidation = pFullInvalidation;
    mFullInvalidationItemDescriptorsSet = pFullInvalidationItemDescriptorsSet;
  }

  /** @return the Nucleus path of the repository */
  public String getRepositoryPath() { return mRepositoryPath; }

  /** @return the ids to invalidate per item descriptor name, or null */
  public Map<String, Set<String>> getItemDescriptorToIdsMap() { return mItemDescriptorToIdsMap; }

  /**
   * @param pItemDescriptorName an item descriptor name
   * @return the ids of that item descriptor to invalidate, or null
   */
  public Set<String> getRepositoryItemIds(String pItemDescriptorName) {
    return mItemDescriptorToIdsMap == null ? null : mItemDescriptorToIdsMap.get(pItemDescriptorName);
  }

  /** @return true if every cache of the repository is invalidated */
  public boolean isFullInvalidation() { return mFullInvalidation; }

  /** @return true if some item descriptors are invalidated entirely */
  public boolean isPartialFullInvalidation() {
    return !mFullInvalidation && mFullInvalidationItemDescriptorsSet != null && !mFullInvalidationItemDescriptorsSet.isEmpty();
  }

  /** @return item descriptors whose caches are invalidated entirely, or null */
  public Set<String> getFullInvalidationItemDescriptorsSet() { return mFullInvalidationItemDescriptorsSet; }

  /** Sets the service that warms the caches after the switch. */
  public void setCacheWarmingService(CacheWarmingService pService) { mCacheWarmingService = pService; }

  /** @return the service that warms the caches after the switch, or null */
  public CacheWarmingService getCacheWarmingService() { return mCacheWarmingService; }

  public String toString() {
    return "SelectiveCacheInvalidationEvent[" + mRepositoryPath + (mFullInvalidation ? ", full" : "")
      + ", ids=" + mItemDescriptorToIdsMap + ", fullDescriptors=" + mFullInvalidationItemDescriptorsSet + "]";
  }
}
