package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.externalcache.GSAExternalCacheManager;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.warming.CacheWarmingRepositoryInfo;
import atg.adapter.version.VersionRepository;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.repository.nucleus.RepositoryGroupContainer;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the MutableRepository, MutableCompositeKeyRepository and
 * ContentRepository interfaces.
 */
public class GSARepository extends RepositoryImpl implements MutableRepository, ContentRepository, MutableCompositeKeyRepository, Constants, GSAEventListener, LockOwnershipListener, SwitchingDataSourceEventListener, DataSourceShutdownListener, LoadBatchRepository, DynamicRepository {

  boolean mCheckItemAmbiguousExistence = false;

  /**
   * This flag, if true, indicates that this repository should verify that an item exists
   * even though the item may exist within the cache.
   **/
  public boolean getCheckItemAmbiguousExistence() {
    return mCheckItemAmbiguousExistence;
  }

  /**
   * This flag, if true, indicates that this repository should verify that an item exists
   * even though the item may exist within the cache.
   **/
  public boolean isCheckItemAmbiguousExistence() {
    return mCheckItemAmbiguousExistence;
  }

  boolean mCacheSwitchHot = false;

  /**
   * Sets whether or not the cache is switched hot.
   */
  public void setCacheSwitchHot(boolean pCacheHot) {
    mCacheSwitchHot = pCacheHot;
  }

  /**
   * Returns whether or not the cache is switched hot.
   */
  public boolean getCacheSwitchHot() {
    return mCacheSwitchHot;
  }

  /**
   * Returns whether or not the cache is switched hot.
   */
  public boolean isCacheSwitchHot() {
    return mCacheSwitchHot;
  }

  boolean mSelectiveCacheInvalidationEnabled = false;

  /**
   * This property indicates whether or not the selective cache invalidation facility
   * is enabled for this repository.
   **/
  public void setSelectiveCacheInvalidationEnabled(boolean pSelectiveCacheInvalidationEnabled) {
    mSelectiveCacheInvalidationEnabled = pSelectiveCacheInvalidationEnabled;
  }

  /**
   * This property indicates whether or not the selective cache invalidation facility
   * is enabled for this repository.
   **/
  public boolean isSelectiveCacheInvalidationEnabled() {
    return mSelectiveCacheInvalidationEnabled;
  }

  /**
   * Lock shared by all item cache filter operations in this class.
   */
  Object mItemCacheFilterLock = new Object();

  /**
   * This method prepares this repository's item descriptor's item cache filters for usage.
   * @param pEvent the SelectiveCacheInvalidationEvent
   * @throws RepositoryException if the invalidation cache filters could not be prepared
   **/
  public void prepareItemCacheFilter (SelectiveCacheInvalidationEvent pEvent) throws RepositoryException {
    // When selective invalidation is disabled, the call only logs an error and returns. No filter
    // is prepared and no exception reaches the caller. The other filter methods below behave the
    // same way.
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) logError("prepareItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      return;
    }
    if (pEvent == null) {
      return;
    }
    String path = getAbsoluteName ();
    // Events for a different repository path are ignored without logging. Only the repository
    // whose absolute name matches does any work.
    if (!path.equals (pEvent.getRepositoryPath())) {
      return;
    }
    
    // If this repository isn't in the exclude list, we will be performing cache warming.
    boolean isCacheWarming = false;
    // Warming needs both a warming service on the event and this repository's absence from that
    // service's exclude list.
    if (pEvent.getCacheWarmingService() != null) {
      if (!pEvent.getCacheWarmingService().isInExcludeRepositoryList(getAbsoluteName())){
        isCacheWarming = true; 
      } else {
        if (isLoggingDebug()) logDebug("prepareItemCacheFilter: " + getAbsoluteName() + " is in exclude list. Skips cache warming.");
      }
    }
    
    // Create a CacheWarmingRepositoryInfo for this repository.
    CacheWarmingRepositoryInfo info = null;
    if (isCacheWarming) {
      info = new CacheWarmingRepositoryInfo(getAbsoluteName());
    }
    
    // Every filter operation in this class (prepare, revert, reset, reset on-deck, ready, apply)
    // holds mItemCacheFilterLock, so they never interleave with one another. Cache-warming
    // decisions are made before the lock is taken.
    synchronized (mItemCacheFilterLock) {

      // check to see if we should do a whole invalidation or
      // not
      boolean isFullValidation = pEvent.isFullInvalidation();
      // A full invalidation, or an event with no per-descriptor id map, resets every descriptor's
      // on-deck filter with cache invalidation on the next apply. It then returns before the map
      // loop, so no per-id warming is done and info is never passed to updateWarmingInfo below.
      if (isFullValidation || pEvent.getItemDescriptorToIdsMap() == null) {
        resetOnDeckItemCacheFilter(true);
        if (isCacheWarming) {
          updateCacheWarmingInfo(pEvent.getCacheWarmingService(), info, getItemDescriptorNames());          
        }
        return;
      }
      boolean isPartialFullInvalidation = pEvent.isPartialFullInvalidation();

      Set<String> fullInvalidationSet = null;
      if (isPartialFullInvalidation) {
        fullInvalidationSet = pEvent.getFullInvalidationItemDescriptorsSet();
        if (isCacheWarming) {
          updateCacheWarmingInfo(info, fullInvalidationSet.toArray(new String[] {}));          
        }
      }

      Map<String, Set<String>> itemDescriptorToIdsMap = pEvent.getItemDescriptorToIdsMap();
      Iterator<String> it = itemDescriptorToIdsMap.keySet().iterator();
      while (it.hasNext()) {
        String itemDescriptor = it.next();
        Set<String> ids = itemDescriptorToIdsMap.get(itemDescriptor);
        // A descriptor whose map entry has a null id set gets no filter prepared at all.
        if (ids != null) {
          GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(itemDescriptor);
          if (desc != null) {
            if (isFullValidation) {
              ids = null;
            } else if (isPartialFullInvalidation && fullInvalidationSet.contains(itemDescriptor)) {
              ids = null;
            }
            desc.prepareItemCacheFilter(ids);
            
            // Do cache warming
            if (isCacheWarming && ids != null) {
              
              // build the invalidation id set for future use
              HashSet<String> invalidationIdSet = new HashSet<String>(ids);
              // Build a list to store the ones that need to be warming
              ArrayList<String> warmingIdList = new ArrayList<String>(invalidationIdSet.size());
              
              // If item descriptor is configured to be local or mixed, check the MRU cache
              if (desc.getCacheLocality().equals("local")
                  || desc.getCacheLocality().equals("mixed")) {
                // Ids that are both being invalidated and present in the MRU cache are moved from
                // invalidationIdSet to warmingIdList, so the external-cache check below cannot add
                // them a second time. For example, ids {a, b, c} with MRU ids {b, x} give
                // warmingIdList [b] and leave {a, c} to check.
                LinkedHashSet<String> cachedIdSet = getCachedMRUIdsAsSet(desc);
                if (cachedIdSet != null && !cachedIdSet.isEmpty()) {
                  String[] cachedIdArray = cachedIdSet.toArray(new String[]{});
                  String id = null;
                  for (int i = 0; i < cachedIdArray.length; i++) {
                    id = cachedIdArray[i];
                    if (invalidationIdSet.contains(id)) {
                      warmingIdList.add(id);
                      invalidationIdSet.remove(id);
                    }
                  }
                }
              }
                
              // If warming populates external cache and item descriptor 
              // is configured to be mixed or external, check the external cache
              if (getWarmCacheIfExternal()
                  && (desc.getCacheLocality().equals("mixed")
                      || desc.getCacheLocality().equals("external")) ) {
                GSAExternalItemCache externalCache = desc.getItemCache().getExternalItemCache();
                Iterator<String> invalidationIdIter = invalidationIdSet.iterator();
                while(invalidationIdIter.hasNext()) {
                  String id = invalidationIdIter.next();
                  GSAItemData data = externalCache.getItemData(id);
                  if (data != null) {
                    warmingIdList.add(id);
                  }
                }
              }
              
              // A descriptor is added to the warming info only when at least one of its ids is to
              // be warmed.
              if (warmingIdList != null && !warmingIdList.isEmpty()) {
                String[] warmingIds = warmingIdList.toArray(new String[warmingIdList.size()]);
                if (info != null) {
                  info.addRepositoryItemIds(itemDescriptor, warmingIds);
                }
              }
              
            } // end if (isCacheWarming && ids != null)
            
          } // end if (desc != null)
        } // end if (ids != null)
      } // end while
      
      // Warming info is handed to the service once, after all descriptors are processed and still
      // under the lock. It is only built when this repository is not excluded from warming.
      if (info != null) {
        pEvent.getCacheWarmingService().updateWarmingInfo(info);
      }
    } // end synchronized
  }

  /**
   * This method reverts this repository's item descriptor's item cache filters.
   * @throws RepositoryException if the invalidation cache filters could not be reverted
   **/
  public void revertItemCacheFilter() throws RepositoryException {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) logError("revertItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      return;
    }
    synchronized (mItemCacheFilterLock) {
      String[] descriptorNames = getItemDescriptorNames();
      try {
        for (int i = 0; i < descriptorNames.length; i++) {
          (((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))).revertItemCacheFiler();
        }
      } catch (RepositoryException e) {
        // If reverting fails part way, every descriptor's filter is reset without invalidating
        // caches, including ones already reverted, and the original exception is rethrown.
        for (int i = 0; i < descriptorNames.length; i++) {
          (((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))).resetItemCacheFilter(false);
        }
        throw e;
      }
    }
  }

  /**
   * This method resets this repository's item descriptor's invalidation cache filters for usage.
   * @param pInvalidateCachesOnNextApply true if caches should be invalidated after the filter is reset
   * @throws RepositoryException if the invalidation cache filters could not be reset
   **/
  public void resetItemCacheFilter(boolean pInvalidateCachesOnNextApply) throws RepositoryException {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) logError("resetItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      return;
    }
    synchronized (mItemCacheFilterLock) {
      String[] descriptorNames = getItemDescriptorNames();
      for (int i = 0; i < descriptorNames.length; i++) {
        GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(descriptorNames[i]);
        desc.resetItemCacheFilter (pInvalidateCachesOnNextApply);
      }
    }
  }

  /**
   * This method resets this repository's item descriptor's on-deck item cache filters for usage.
   * @param pInvalidateCachesOnNextApply true if caches should be invalidated after the filter is reset
   * @throws RepositoryException if the filters could not be reset
   **/
  public void resetOnDeckItemCacheFilter(boolean pInvalidateCachesOnNextApply) throws RepositoryException {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) logError("resetItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      return;
    }
    synchronized (mItemCacheFilterLock) {
      String[] descriptorNames = getItemDescriptorNames();
      for (int i = 0; i < descriptorNames.length; i++) {
        (((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))).resetOnDeckItemCacheFilter(pInvalidateCachesOnNextApply);
      }
    }
  }

  /**
   * This method marks this repository's item descriptor's invalidation cache filters as ready to apply.
   * @throws RepositoryException if the invalidation cache filter could not be made ready
   **/
  public void applyItemCacheFilterReady() throws RepositoryException {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) logError("applyItemCacheFilterReady: selectiveCacheInvalidationEnabled is false.");
      return;
    }
    synchronized (mItemCacheFilterLock) {
      String[] descriptorNames = getItemDescriptorNames();
      try {
        for (int i = 0; i < descriptorNames.length; i++) {
          (((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))).applyItemCacheFilterReady();
        }
      } catch(RepositoryException e) {
        // If any descriptor fails to become ready, all descriptors are reset with caches to be
        // invalidated on the next apply, and the original exception is rethrown.
        for (int i = 0; i < descriptorNames.length; i++) {
          (((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))).resetItemCacheFilter(true);
        }
        throw e;
      }
      
    }
  }

  /**
   * This method applies this repository's item descriptor's invalidation cache filters for usage.
   * @throws RepositoryException if the invalidation cache filter could not be applied
   **/
  public void applyItemCacheFilter() throws RepositoryException {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) logError("applyItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      return;
    }
    synchronized (mItemCacheFilterLock) {
      String[] descriptorNames = getItemDescriptorNames();
      try {
        for (int i = 0; i < descriptorNames.length; i++) {
          (((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))).applyItemCacheFilter();
        }
      } catch(RepositoryException e) {
        // On failure all descriptors are reset with cache invalidation on the next apply, so a
        // partly applied filter does not remain. The original exception is then rethrown.
        for (int i = 0; i < descriptorNames.length; i++) {
          (((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))).resetItemCacheFilter(true);
        }
        throw e;
      }
    }
  }

  /**
   * This method logs the repository's selective invalidation filters.
   **/
  public void dumpItemCacheFilterLogDebug() {
    // Passes null, so every item descriptor's filter is included.
    logDebug(dumpItemCacheFilter(null) );
  }

  /**
   * This method dumps the current state of specified invalidation filters to a string.
   * @param pNames the item descriptor names to dump; all item descriptors when null or empty
   **/
  public String dumpItemCacheFilter(List<String> pNames) {
    // A null list or an empty list means all item descriptors. An empty list passed in by the
    // caller is filled in place with every descriptor name.
    if (pNames == null) {
      pNames = new LinkedList<String>();
    }
    if (pNames.size() == 0) {
      pNames.addAll(Arrays.asList(getItemDescriptorNames()));
    }
    StringBuilder b = new StringBuilder();
    b.append("-- printItemCacheFilter --" + "\n");
    Iterator<String> it = pNames.iterator();
    while (it.hasNext()) {
      String name = (String) it.next();
      GSAItemDescriptor desc = null;
      // Names that do not resolve to a valid descriptor are skipped silently, but each still adds
      // a blank separator to the output.
      try {
        desc = getValidItemDescriptor(name);
      } catch (RepositoryException re) {
        ;
      }
      if (desc != null) {
        b.append(desc.dumpItemCacheFilter());
      }
      b.append("\n\n");
    }
    return b.toString();
  }

  // option to use cached count queries
  protected boolean mUseCachedCountQueries = false;

  /**
   * When true, this property instructs the repository to use cached count queries.
   */
  public void setUseCachedCountQueries(boolean pUseCachedCountQueries) {
    mUseCachedCountQueries = pUseCachedCountQueries;
  }

  /**
   * When true, this property instructs the repository to use cached count queries.
   */
  public boolean getUseCachedCountQueries() {
    return mUseCachedCountQueries;
  }

  protected boolean mKeepWeakItemReferencesOnItemCacheInvalidation = false;
  public void setKeepWeakItemReferencesOnItemCacheInvalidation(boolean pKeepWeakItemReferencesOnItemCacheInvalidation){
    mKeepWeakItemReferencesOnItemCacheInvalidation = pKeepWeakItemReferencesOnItemCacheInvalidation;
  }
  
  public boolean getKeepWeakItemReferencesOnItemCacheInvalidation(){
    return mKeepWeakItemReferencesOnItemCacheInvalidation;
  }

  protected String mCacheLocality = null;

  /**
   * When non-null, this property indicates where this repository will cache items.  Valid values are local, external or mixed.
   * It cannot be changed once the service is running.
   **/
  public void setCacheLocality(String pCacheLocality) {
    // Once the service is running, changes are ignored with a warning. Before that, any value
    // other than null, local, external or mixed is also ignored with a warning, and the previous
    // value is kept.
    if(isRunning()) {
      logWarning("A repository\'s cacheLocality cannot be changed once its service is running.");
    } else if((pCacheLocality!=null)
              &&(!pCacheLocality.equals("external"))
              &&(!pCacheLocality.equals("local"))
              &&(!pCacheLocality.equals("mixed"))) {
      logWarning("cacheLocality must be local, external, mixed, or <null> (not " + pCacheLocality + ")");
    } else {
      mCacheLocality = pCacheLocality;
    }
  }
  public String getCacheLocality() {
    return mCacheLocality;
  }

  protected GSAExternalCacheManager mExternalCacheManager = null;
  public void setExternalCacheManager(GSAExternalCacheManager pExternalCacheManager) {
    mExternalCacheManager=pExternalCacheManager;
  }
  public GSAExternalCacheManager getExternalCacheManager() {
    return mExternalCacheManager;
  }

  protected boolean mStoreWeakPropertiesWithExternalCache = true;
  public void setStoreWeakPropertiesWithExternalCache(boolean pStoreWeakPropertiesWithExternalCache) {
    mStoreWeakPropertiesWithExternalCache=pStoreWeakPropertiesWithExternalCache;
  }
  public boolean getStoreWeakPropertiesWithExternalCache() {
    return mStoreWeakPropertiesWithExternalCache;
  }

  protected boolean mEnableExternalCacheBatching = false;
  public void setEnableExternalCacheBatching(boolean pEnableExternalCacheBatching) {
    mEnableExternalCacheBatching=pEnableExternalCacheBatching;
  }
  public boolean getEnableExternalCacheBatching() {
    return mEnableExternalCacheBatching;
  }

  protected int mExternalCacheBatchInfoSize = 1000;
  public void setExternalCacheBatchInfoSize(int pExternalCacheBatchInfoSize) {
    mExternalCacheBatchInfoSize=pExternalCacheBatchInfoSize;
  }
  public int getExternalCacheBatchInfoSize() {
    return mExternalCacheBatchInfoSize;
  }

  /**
   * 600 * 1000L = 600000, the same default as mLazyBatchLoadTimeout.
   */
  protected long mExternalCacheBatchInfoTimeout = 600 * 1000L;
  public void setExternalCacheBatchInfoTimeout(long pTimeout) {
    mExternalCacheBatchInfoTimeout = pTimeout;
  }
  public long getExternalCacheBatchInfoTimeout() {
    return mExternalCacheBatchInfoTimeout;
  }

  protected boolean mInvalidateExternalCacheOnFullInvalidate = true;
  public void setInvalidateExternalCacheOnFullInvalidate(boolean pInvalidateExternalCacheOnFullInvalidate) {
    mInvalidateExternalCacheOnFullInvalidate = pInvalidateExternalCacheOnFullInvalidate;
  }
  public boolean getInvalidateExternalCacheOnFullInvalidate() {
    return mInvalidateExternalCacheOnFullInvalidate;
  }

  protected boolean mWarmCacheIfExternal = true;
  public void setWarmCacheIfExternal(boolean pWarmCacheIfExternal) {
    mWarmCacheIfExternal = pWarmCacheIfExternal;
  }
  public boolean getWarmCacheIfExternal() {
    return mWarmCacheIfExternal;
  }

  protected boolean mUseCacheForDelete = false;

  /**
   * Configures whether the cache is used for deletes. Setting the useCacheForDelete
   * property delegates to the setUseCacheForDelete method of the repository's
   * item descriptors.
   **/
  public void setUseCacheForDelete(boolean pUseCacheForDelete) {
    // The repository value is stored before the descriptors are updated. When no descriptor names
    // are available, only this field is set. Invalid names are logged and skipped without stopping
    // the loop.
    mUseCacheForDelete = pUseCacheForDelete;
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null) return;
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re) {
        if (isLoggingError()) logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName));
        continue;
      }
      d.setUseCacheForDelete(mUseCacheForDelete);
    }
  }

  public boolean getUseCacheForDelete() {
    return mUseCacheForDelete;
  }

  public boolean isUseCacheForDelete() {
    return mUseCacheForDelete;
  }

  protected boolean mUseSubQueriesForIncludesItem = false;

  /**
   * Whether the repository uses subqueries for includesItem queries.
   **/
  public void setUseSubQueriesForIncludesItem(boolean pUseSubQueriesForIncludesItem) {
    mUseSubQueriesForIncludesItem = pUseSubQueriesForIncludesItem;
  }
  public boolean getUseSubQueriesForIncludesItem() {
    return mUseSubQueriesForIncludesItem;
  }

  protected boolean mProhibitCollectionDuplicates = false;

  /**
   * When this property is true, the repository disallows duplicates in collection properties.
   **/
  public void setProhibitCollectionDuplicates(boolean pProhibitCollectionDuplicates) {
    mProhibitCollectionDuplicates = pProhibitCollectionDuplicates;
  }

  public boolean getProhibitCollectionDuplicates() {
    return mProhibitCollectionDuplicates; 
  }
  protected boolean mLazyLoadItems = true;

  /**
   * A switch to enable or disable lazy loading of items. The default is true.
   **/
  public void setLazyLoadItems(boolean pLazyLoadItems) {
    mLazyLoadItems = pLazyLoadItems;
  }

  public boolean getLazyLoadItems() {
    return mLazyLoadItems; 
  }
  protected int mLazyLoadPropertiesThreshold=400;
  protected boolean mLazyLoadPropertiesThresholdSet=false;

  /**
   * The number of discovered items that on loading must trigger a batch property load.
   * Until it is set, twice the load item batch size is used.
   **/
  public void setLazyLoadPropertiesThreshold(int pNumberOfDiscoveredIds) {
    mLazyLoadPropertiesThreshold = pNumberOfDiscoveredIds;
    // This flag is never cleared, so the threshold stays fixed from then on.
    mLazyLoadPropertiesThresholdSet=true;
  }
  public int getLazyLoadPropertiesThreshold() {
    // Until set explicitly, the threshold follows the batch size. The default of 200 gives 2 * 200
    // = 400, and a later change of the batch size changes this threshold too. After any call to
    // the setter, the stored value is always used.
    if(!mLazyLoadPropertiesThresholdSet) {
      return (2 * getLoadItemBatchSize());
    } else {
      return mLazyLoadPropertiesThreshold;
    }
  }

  long mLazyBatchLoadTimeout = 600000L;
  public void setLazyBatchLoadTimeout(long pTime) {
    mLazyBatchLoadTimeout = pTime;
  }
  public long getLazyBatchLoadTimeout() {
    return mLazyBatchLoadTimeout;
  }

  protected int mLoadItemBatchSize = 200;

  String mGroupContainerPath;

  /**
   * The maximum number of items loaded in one batch. Setting this property also
   * sets it on each of the repository's item descriptors.
   **/
  public void setLoadItemBatchSize (int pLoadItemBatchSize) {
    // The repository value is stored first. When no descriptor names are available, only this
    // field is set. Names that do not resolve to a valid descriptor are logged and skipped, and
    // the rest are still updated.
    mLoadItemBatchSize = pLoadItemBatchSize;
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null) return;
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re) {
        if (isLoggingError()) logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName));
        continue;
      }
      d.setLoadItemBatchSize(mLoadItemBatchSize);
    }
  }

  public int getLoadItemBatchSize() {
    return mLoadItemBatchSize; 
  }

  public void setGroupContainerPath(String pPath) {
    mGroupContainerPath = pPath;
  }
  public String getGroupContainerPath() {
    return mGroupContainerPath;
  }

  // Resolves the group container from its path when none has been set yet.
  @Override
  public RepositoryGroupContainer getGroupContainer() {
    // Once a container is set, it is always returned without looking at the path. Otherwise the
    // container is resolved from mGroupContainerPath and stored, so later calls reuse it. A null
    // path returns null, and a path that resolves to nothing stores null, so resolution is tried
    // again on the next call.
    if (super.getGroupContainer() != null) return super.getGroupContainer();
    if (mGroupContainerPath == null) return null;
    RepositoryGroupContainer rgc = (RepositoryGroupContainer) resolveName(mGroupContainerPath);
    setGroupContainer(rgc);
    return super.getGroupContainer();
  }

  boolean mSkipNullProperties = true;
  /**
   * When this is true, null valued property values will be skipped when
   * storing data into the database.
   **/
  public void setSkipNullProperties(boolean pSkipNullProperties) {
    mSkipNullProperties = pSkipNullProperties;
  }
  public boolean getSkipNullProperties() {
    return mSkipNullProperties; 
  }
  public boolean isSkipNullProperties() {
    return mSkipNullProperties;
  }

  boolean mAllowNullValues = false;
  /**
   * Indicates whether item properties may be set to null.
   **/
  public void setAllowNullValues(boolean pAllowNullValues) {
    mAllowNullValues = pAllowNullValues;
  }
  public boolean getAllowNullValues() {
    return mAllowNullValues; 
  }
  public boolean isAllowNullValues() {
    return mAllowNullValues;
  }

  boolean mEnforceRequiredProperties = true;
  /**
   *this is a property to check the repository item properties that are 
   *required before inserting an item in the database for
   *create and update operations
   **/  public void setEnforceRequiredProperties(boolean pEnforceRequiredProperties){
     mEnforceRequiredProperties = pEnforceRequiredProperties; 
   }    
  public final boolean getEnforceRequiredProperties(){
    return mEnforceRequiredProperties;  
  }   
  public final boolean isEnforceRequiredProperties(){
      return mEnforceRequiredProperties;  
    }  

  boolean mCheckStringLengths = false;
  /**
   * When this is true, a length check will be made for
   * string valued fields.
   **/
  public boolean getCheckStringLengths() {
    return mCheckStringLengths;
  }
  public void setCheckStringLengths(boolean pChecking) {
    mCheckStringLengths = pChecking;
  }


  VersionRepository mVersionRepositoryWrapper;

  public void setVersionRepositoryWrapper(VersionRepository pWrapper) {
    mVersionRepositoryWrapper = pWrapper;
  }
  public VersionRepository getVersionRepositoryWrapper() {
    return mVersionRepositoryWrapper;
  }

  boolean mParsedFirstPass = false;

  /**
   * Marks whether the first parsing pass of this repository is complete.
   **/
  public void setParsedFirstPass(boolean pComplete) {
    mParsedFirstPass = pComplete;
  }

  /**
   * Returns whether the first parsing pass of this repository is complete.
   **/
  public final boolean getParsedFirstPass() {
    return mParsedFirstPass;
  }

  /**
   * If true, the repository will be waiting for the SERVICE_START event.
   **/
  protected boolean mWaitFor_START_SERVICE_Event = false;
  
  /**
   * Dynamic sub-types which are new or have been updated.
   **/
  protected Map<String, String> mNewOrUpdatedDynamicSubTypes = null;
  /**
   * Dynamic properties which are new or have been updated.
   **/
  protected Map<String, String> mNewOrUpdatedDynamicProperties = null;
  
  /**
   * The maximum length of names of dynamically created tables. Defaults to 18.
   **/
  int mMaxTableNameLength = 18;
  public void setMaxTableNameLength (int pLength) {
    mMaxTableNameLength = pLength;
  }
  public int getMaxTableNameLength () {
    return mMaxTableNameLength; 
  }
  String mTablePrefix = null;
  
  /**
   * Dynamically created tables by this repository are indicated with this
   * prefix.
   **/
  public void setTablePrefix (String pPrefix) {
    mTablePrefix = pPrefix;
  }
  public String getTablePrefix () {
    return mTablePrefix; 
  }

  boolean mStripGeneratedReferences = false;

  /**
   * indicate whether generated code should be modified to
   * remove repository references.
   **/
  public void setStripGeneratedReferences (boolean pStripGeneratedReferences) {
    mStripGeneratedReferences = pStripGeneratedReferences; 
  }
  public boolean getStripGeneratedReferences () {
    return mStripGeneratedReferences; 
  }

  // Cache invalidation service of this repository.
  GSAInvalidatorService mInvalidatorService;
  private boolean mInvalidatorWarned = false;

}  // end class
