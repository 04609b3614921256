package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.warming.CacheWarmingRepositoryInfo;
import atg.adapter.gsa.warming.CacheWarmingService;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEvent;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;
import atg.service.perfmonitor.PerformanceMonitor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.sql.DataSource;

/**
 * This repository class is used to implement user defined repository items.
 * <p/>
 */
public class GSARepository 
  extends RepositoryImpl
  implements MutableRepository, ContentRepository, MutableCompositeKeyRepository, Constants, GSAEventListener, LockOwnershipListener,
             SwitchingDataSourceEventListener, DataSourceShutdownListener, LoadBatchRepository, DynamicRepository {
  //-------------------------------------
  
  // when true, the start logic is run once the data source's
  // start event (type 3) arrives
  protected boolean mWaitFor_START_SERVICE_Event = false;
  
  /**
   * Ids of new or updated dynamic type items, mapped to their root item
   * descriptor names (null when the item no longer exists).
   */
  protected Map<String, String> mNewOrUpdatedDynamicSubTypes = null;
  
  /**
   * Ids of new or updated dynamic property items, mapped to their item
   * descriptor names (null when the item no longer exists).
   */
  protected Map<String, String> mNewOrUpdatedDynamicProperties = null;

  // lock guarding the shared load batch expiration thread
  static Object mLoadBatchExpirationLock;

  // one load batch expiration thread shared by all repositories
  static LoadBatchExpirationThread mLoadBatchExpirationThread;
  
  /**
   * Handles a switching data source event.
   */
  public void sendEvent(SwitchingDataSourceEvent pEvent) {
    if (isLoggingDebug())
      logDebug("got DS event: " + pEvent);
    
    // if the start was deferred, 
    // run the start logic on the start event
    if (pEvent.getType() == 3 &&
        mWaitFor_START_SERVICE_Event){
      // The flag is cleared before the start logic runs, so a later start event gets normal
      // handling. The return keeps this start event away from cache handling and dynamic
      // descriptor updates.
      mWaitFor_START_SERVICE_Event = false;
      doStartService();
      return;
    }
    
    // Exactly one cache strategy handles each event. Selective invalidation takes precedence over
    // hot switching, and full invalidation is the fallback when neither is enabled.
    if (isSelectiveCacheInvalidationEnabled()) {
      handleSelectiveCacheInvalidationEnabledEvent(pEvent);
    } else if (getCacheSwitchHot()){
      handleCacheSwitchHot(pEvent);
    } else {
      handleFullCacheInvalidation(pEvent);
    }

    // Dynamic type and property updates run after the cache strategy for every event type. A
    // failure here is logged and never reaches the event sender.
    try {
      handleDynamicTypeAndPropertyUpdates(pEvent);
      }
    catch (RepositoryException e) {
      logError(e);
    }

  }
  
  /**
   *
   * Checks to see if dynamic types need to be pre-loaded and, if so, pre-loads them. 
   */
  void checkDynamicTypePreloading(SwitchingDataSourceEvent pEvent) {
    // if this isn't a prepare notification, then do nothing
    if (pEvent.getType() != 1)
      return;

    // check to see if dynamic types are being used in the first place
    if (!getDynamicTypesEnabled())
      return;

    // A missing descriptor or storage repository means there is nothing to preload.
    GSAItemDescriptor typeDataDesc = getDynamicTypeItemDescriptor();
    if (typeDataDesc == null)
      return;

    GSARepository typeDataRep = typeDataDesc.getGSARepository();
    if (typeDataRep == null)
      return;

    // if the dynamic type data repository is not part of this switch
    // then it will already be preloaded, so don't do it again
    if (!typeDataRep.containsSwitchingChanges(pEvent, typeDataDesc.getItemDescriptorName()))
      return;
    
   
    // This runs only on prepare and only when the storage descriptor changed in this switch. A
    // failure is only logged.
    try {
      // we need to pre-load all of the dynamic types from the new data source
      // otherwise our type mappings will not be updated
      preloadDynamicTypeData(pEvent.getDataSource());
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
    }    
    
  }

  /**
   *
   * Checks to see if dynamic types need to be pre-loaded and, if so, pre-loads them. 
   */
  public
  void checkDynamicTypePreloading() {
    // check to see if dynamic types are being used in the first place
    if (!getDynamicTypesEnabled())
      return;

    GSAItemDescriptor typeDataDesc = getDynamicTypeItemDescriptor();
    if (typeDataDesc == null)
      return;

    GSARepository typeDataRep = typeDataDesc.getGSARepository();
    if (typeDataRep == null)
      return;

    // This variant preloads from the current data source with no switch check. It always preloads
    // when the descriptor and its storage repository resolve.
    try {
      // pre-load all of the dynamic types from the current data source
      preloadDynamicTypeData(getDataSource());
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
    }    
    
  }

  /**
   *
   * Checks to see if dynamic properties need to be pre-loaded and, if so, pre-loads them. 
   */
  void checkDynamicPropertyPreloading(SwitchingDataSourceEvent pEvent) {
    // if this isn't a prepare notification, then do nothing
    if (pEvent.getType() != 1)
      return;

    // check to see if dynamic properties are being used in the first place
    if (!getDynamicPropertiesEnabled())
      return;

    GSAItemDescriptor propDataDesc = getDynamicPropertyItemDescriptor();
    if (propDataDesc == null)
      return;

    GSARepository propDataRep = propDataDesc.getGSARepository();
    if (propDataRep == null)
      return;

    // if the dynamic property data repository is not part of this switch
    // then it will already be preloaded, so don't do it again
    if (!propDataRep.containsSwitchingChanges(pEvent, propDataDesc.getItemDescriptorName()))
      return;
    
   
    try {
      // pre-load all of the dynamic properties from the new data source
      preloadDynamicPropertyData(pEvent.getDataSource());
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
    }    
    
  }

  /**
   *
   * Checks to see if dynamic properties need to be pre-loaded and, if so, pre-loads them. 
   */
  public
  void checkDynamicPropertyPreloading() {
    // check to see if dynamic properties are being used in the first place
    if (!getDynamicPropertiesEnabled())
      return;

    GSAItemDescriptor propDataDesc = getDynamicPropertyItemDescriptor();
    if (propDataDesc == null)
      return;

    GSARepository propDataRep = propDataDesc.getGSARepository();
    if (propDataRep == null)
      return;

    try {
      // pre-load all of the dynamic properties from the current data source
      preloadDynamicPropertyData(getDataSource());
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
    }    
    
  }

  /**
   *
   * On prepare, records the dynamic type and property items changed by the switch;
   * on switch, reloads the dynamic types and properties that changed.
   * 
   * @param pEvent the switching event
   * 
   * @exception RepositoryException
   */
  void handleDynamicTypeAndPropertyUpdates(SwitchingDataSourceEvent pEvent) throws RepositoryException {
    if (!getUpdateDynamicDescriptorsOnSwitch())
      return;
    
    switch (pEvent.getType()) {
    case 1: {
        // Results from any earlier prepare are discarded first. When the event carries no
        // invalidation events, both maps stay null.
        mNewOrUpdatedDynamicSubTypes = null;
        mNewOrUpdatedDynamicProperties = null;

        // grab the list of invalidation events - we need the ones for the dynamic type and
        // dynamic property item descriptors
        SelectiveCacheInvalidationEvent [] events = pEvent.getSelectiveCacheInvalidationEvents();
        if (events != null) {
          mNewOrUpdatedDynamicSubTypes = new HashMap<>();
          mNewOrUpdatedDynamicProperties = new HashMap<>();
          for (int i = 0; i < events.length; i++) {
            SelectiveCacheInvalidationEvent event = events[i];
            Map<String, Set<String>> itemDescriptorToIdsMap = event.getItemDescriptorToIdsMap();
            if (itemDescriptorToIdsMap != null) {
              if (getDynamicTypesEnabled()) {
                // pull the changed item ids from the list of changes
                Set<String> dynamicTypeItemIds = itemDescriptorToIdsMap.get(getDynamicTypeItemDescriptor().getItemDescriptorName());
                // handle updates if there are any ids to process
                if (dynamicTypeItemIds != null) {
                  // if there are any ids, get the repository where they live so we can query them
                  GSARepository dynamicTypeStorageRepos = getDynamicTypeItemDescriptor().getGSARepository();
                  Iterator<String> it = dynamicTypeItemIds.iterator();
                  while (it.hasNext()) {
                    // iterate over the list and save off each new name
                    String id = it.next();
                    try {

                      RepositoryItem typeDataItem = dynamicTypeStorageRepos.getItem(id, getDynamicTypeItemDescriptor().getItemDescriptorName());
                      if (typeDataItem != null) {
                        // only pay attention to this update if it belongs to this repository
                        String repositoryName = (String)typeDataItem.getPropertyValue("repository");
                        if (repositoryName.equals(getAbsoluteName())) {
                          String itemDescName = (String)typeDataItem.getPropertyValue("root_item_descriptor");
                          mNewOrUpdatedDynamicSubTypes.put(id, itemDescName);
                        }
                      }
                      else {
                        // the item no longer exists, so record the id without a name
                        mNewOrUpdatedDynamicSubTypes.put(id, null);
                      }
                    }
                    catch (RepositoryException re) {
                      // if the repository item can't be retrieved, log the error rather
                      // than throwing it
                      logError(re);
                    }
                  }
                }

                if (getDynamicPropertiesEnabled()) {
                  // pull the changed item ids from the list of changes
                  Set<String> dynamicPropertyItemIds = itemDescriptorToIdsMap.get(getDynamicPropertyItemDescriptor().getItemDescriptorName());
                  // handle updates if there are any ids to process
                  if (dynamicPropertyItemIds != null) {
                    // if there are any ids, get the repository where they live so we can query them
                    GSARepository dynamicPropertyStorageRepos = getDynamicPropertyItemDescriptor().getGSARepository();
                    Iterator<String> it = dynamicPropertyItemIds.iterator();
                    while (it.hasNext()) {
                      // iterate over the list and save off each new name
                      String id = it.next();
                      try {
                        RepositoryItem propDataItem = dynamicPropertyStorageRepos.getItem(id, getDynamicPropertyItemDescriptor().getItemDescriptorName());
                        if (propDataItem != null) {
                          // only pay attention to this update if it belongs to this repository
                          String repositoryName = (String)propDataItem.getPropertyValue("repository");
                          if (repositoryName.equals(getAbsoluteName())) {
                            String itemDescName = (String)propDataItem.getPropertyValue("item_descriptor");
                            mNewOrUpdatedDynamicProperties.put(id, itemDescName);
                          }
                        }
                        else {
                          // the item no longer exists, so record the id without a name
                          mNewOrUpdatedDynamicProperties.put(id, null);
                        }
                      }
                      catch (RepositoryException re) {
                        // if the repository item can't be retrieved, log the error rather
                        // than throwing it
                        logError(re);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      break;
    case 2: {
        boolean dynamicTypeChanges = false;
        if (getDynamicTypesEnabled()) {
          GSAItemDescriptor typeDataDesc = getDynamicTypeItemDescriptor();
          if (typeDataDesc != null) {
            GSARepository typeDataRep = typeDataDesc.getGSARepository();
            if (typeDataRep != null) {
              // On switch, a kind is reloaded only when this switch changed its storage
              // descriptor.
              if (typeDataRep.containsSwitchingChanges(pEvent, typeDataDesc.getItemDescriptorName()))
                dynamicTypeChanges = true;
            }
          }
        }

        boolean dynamicPropertyChanges = false;
        if (getDynamicPropertiesEnabled()) {
          GSAItemDescriptor propDataDesc = getDynamicPropertyItemDescriptor();
          if (propDataDesc != null) {
            GSARepository propDataRep = propDataDesc.getGSARepository();
            if (propDataRep != null) {
              if (propDataRep.containsSwitchingChanges(pEvent, propDataDesc.getItemDescriptorName()))
                dynamicPropertyChanges = true;
            }
          }
        }

        // This is called even when both flags are false. Then nothing is halted or loaded, but the
        // maps recorded at prepare are still cleared.
        reloadDynamicTypesAndProperties(dynamicTypeChanges, dynamicPropertyChanges);
      }
      break;
    }
  }

  /**
   *
   * Answers true if the supplied switching event has caused changes to the named item
   * descriptor, false otherwise.
   * 
   * @param pEvent the switching event to be checked for relevance
   * @param pItemDescriptorName the name of the item descriptor to be checked
   * 
   * @return true if the supplied switching event has caused changes to the named item
   *         descriptor, false otherwise.
   */
  boolean containsSwitchingChanges(SwitchingDataSourceEvent pEvent, String pItemDescriptorName) {
    // if the supplied event contains no invalidation information then it must contain data
    // affecting all repository item descriptors.
    if (pEvent.getSelectiveCacheInvalidationEvents() == null)
      return true;
    // Only events for this repository's own path count. Callers therefore invoke this on the
    // repository that stores the descriptor.
    String path = getAbsoluteName();
    SelectiveCacheInvalidationEvent []events = pEvent.getSelectiveCacheInvalidationEvents();

    // An event for this path with no full invalidation and no ids for the descriptor does not end
    // the search. Later events for the same path are still checked.
    for (int i = 0; i < events.length; i++)
      if (events[i].getRepositoryPath().equals(path)) {
        // if the event's invalidation information affects ALL item descriptors then the supplied
        // item descriptor will be affected as well.
        if (events[i].isFullInvalidation())
          return true;
        
        // if the event fully invalidates some item descriptors, the supplied one is affected
        // when no list is given or when the list contains its name.
        if (events[i].isPartialFullInvalidation())
          if ((events[i].getFullInvalidationItemDescriptorsSet() == null) || events[i].getFullInvalidationItemDescriptorsSet().contains(pItemDescriptorName))
            return true;

        // finally, if the list of item ids to invalidate contains any information for the supplied
        // item descriptor name then that descriptor is definitely affected.
        if (events[i].getRepositoryItemIds(pItemDescriptorName) != null)
          return true;

        // if we got here then the event does not contain changes for the supplied repository and
        // item descriptor so, check the next event's changes to see if those are relevant.
      }

    // If we got here then no events in the list of events for this repository have changes that
    // would affect the supplied item descriptor.
    return false;
  }

  /**
   *
   * Checks to see if dynamic types or properties need to be reloaded and does so accordingly. 
   */
  public
  void checkDynamicTypeAndPropertyReloading() {
    // No switch is checked here. Each kind is reloaded whenever it is enabled and both its
    // descriptor and its storage repository resolve.
    boolean dynamicTypeChanges = false;
    if (getDynamicTypesEnabled()) {
      GSAItemDescriptor typeDataDesc = getDynamicTypeItemDescriptor();
      if (typeDataDesc != null) {
        GSARepository typeDataRep = typeDataDesc.getGSARepository();
        if (typeDataRep != null)
          dynamicTypeChanges = true;
      }
    }

    boolean dynamicPropertyChanges = false;
    if (getDynamicPropertiesEnabled()) {
      GSAItemDescriptor propDataDesc = getDynamicPropertyItemDescriptor();
      if (propDataDesc != null) {
        GSARepository propDataRep = propDataDesc.getGSARepository();
        if (propDataRep != null)
          dynamicPropertyChanges = true;
      }
    }

    reloadDynamicTypesAndProperties(dynamicTypeChanges, dynamicPropertyChanges);
  }
  
  /**
   *
   * Reloads the dynamic types and properties if the supplied changes flags are set.
   * 
   * @param pDynamicTypeChanges true if the dynamic types need to be reloaded, false otherwise
   * @param pDynamicPropertyChanges true if the dynamic properties need to be reloaded, false
   *                                otherwise.
   */
  public void reloadDynamicTypesAndProperties(boolean pDynamicTypeChanges, boolean pDynamicPropertyChanges) {
    try {
      // Properties are halted before types and loaded after them, and any type change also reloads
      // all properties. Keep this order when adding steps.
      if (pDynamicTypeChanges || pDynamicPropertyChanges)
        haltDynamicProperties();

      if (pDynamicTypeChanges)
        haltDynamicTypes();
      
      if (pDynamicTypeChanges)
        loadDynamicTypes(true);

      if (pDynamicTypeChanges || pDynamicPropertyChanges)
        loadDynamicProperties(true);

      // The maps are cleared only after every step succeeded. If a halt or load throws, the ids
      // recorded at prepare are kept.
      mNewOrUpdatedDynamicSubTypes = null;
      mNewOrUpdatedDynamicProperties = null;
      }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError(exc);
      }
  }
  
  /**
   *
   * Unloads and reloads all of the dynamic types and properties.
   * 
   */
  public void reloadDynamicTypesAndProperties() throws RepositoryException {
    // Unlike the flag-based variant, failures propagate to the caller, and the maps recorded at
    // prepare are left untouched.
    if (getDynamicTypesEnabled() || getDynamicPropertiesEnabled())
      haltDynamicProperties();

    if (getDynamicTypesEnabled()) {
      haltDynamicTypes();
      loadDynamicTypes();
    }

    if (getDynamicTypesEnabled() || getDynamicPropertiesEnabled())
      loadDynamicProperties();
  }

  /**
   * 
   * Handles a switching event when neither selective invalidation nor hot
   * cache switching is used: warms the cache when the event carries invalidation
   * events, otherwise invalidates the caches on switch.
   * 
   * @param pEvent the switching event invoking this interface method
   *
   */
  void handleFullCacheInvalidation(SwitchingDataSourceEvent pEvent) {
      // When invalidation events are present, the warming path handles both prepare and switch,
      // including the cache invalidation on switch.
      if (pEvent.getSelectiveCacheInvalidationEvents() != null){
        handleCacheWarmingForFullInvalidation(pEvent);
      }else{
        int type = pEvent.getType();
        if (type == 2) 
        {
            if (isLoggingDebug())
                logDebug("handleFullCacheInvalidation: invalidateCaches()");
            // Invalidation runs under this repository's monitor, the same lock held by the hot
            // switch and by the selective-invalidation fallback, so these never overlap.
            synchronized (this) 
            {
                invalidateCaches();
            }
        }
      }
  }
  
  void handleCacheSwitchHot(SwitchingDataSourceEvent pEvent){
    final String PERFMON_SWITCH_CACHE_HOT = "hot cache switch repository";
    try {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getName());
      // look up all descriptors up front
      String[] descNames = getItemDescriptorNames();
      GSAItemDescriptor[] descriptors = new GSAItemDescriptor[descNames.length];
      for (int i=0; i < descNames.length; i++){
        String name = descNames[i];
        try{
          descriptors[i] = getValidItemDescriptor(name);
        } catch (RepositoryException re) {
          if (isLoggingError())
            logError("internal error: item descriptor not found: " + name);
        }
      }

      //check if this is the event we want to process
      int type = pEvent.getType();
      DataSource dataSource = pEvent.getDataSource();
      String dataSourceName = pEvent.getDataSourceName();

      // Prepare runs without the repository lock and hands the new data source to each descriptor.
      // The switch itself runs under the lock. In both phases a failure for one descriptor is
      // logged and the others still proceed.
      if (type == 1) {
        // prepare descriptors to switch over
        for (int i=0; i<descriptors.length; i++){
          GSAItemDescriptor desc = descriptors[i];
          try {
            desc.prepareSwitch(dataSource);
          } catch (SQLException sqle) {
            if (isLoggingError())
              logError(format("ERR_DS_PREPARE",
                              desc.getItemDescriptorName(),
                              dataSourceName),
                       sqle);
          }
        }
      }
      else if (type == 2) {
        //do the switch
        synchronized (this){
          for (int i=0; i<descriptors.length; i++){
            GSAItemDescriptor desc = descriptors[i];
            try {
              desc.performSwitch(dataSource);
            } catch (SQLException sqle) {
              if (isLoggingError())
                logError(format("ERR_DS_SWITCH",
                                desc.getItemDescriptorName(),
                                dataSourceName),
                         sqle);
            }
          }
        }
      }
      else if (type != 4) {
        // Switch-ready events (type 4) need no work here and are ignored without a warning.
        if (isLoggingWarning())
          logWarning("unrecognized switch event received: " +
                     pEvent);
      }
    } finally {
      // The operation is ended even when a descriptor step throws an unchecked exception.
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT,getName());
    }
    
  }
  /**
   *
   * Cache warming should only occur for full cache invalidations
   * that are a result of switching events.
   * @param pEvent a SwitchingDataSourceEvent
   *
   */
  void handleCacheWarmingForFullInvalidation(SwitchingDataSourceEvent pEvent){
        int type = pEvent.getType();

        // On prepare, the current MRU ids are captured for warming while the caches still hold
        // them. The caches are invalidated only on the later switch event.
        if (type == 1){
          SelectiveCacheInvalidationEvent[] invalidationEvents = pEvent.getSelectiveCacheInvalidationEvents();
          if (invalidationEvents == null || invalidationEvents.length <= 0){
            vlogWarning("No SelectiveCacheInvalidationEvent's in the SwitchingDataSourceEvent: {0} ", pEvent);
            return;
          }
          // the warming service is taken from the first event
          CacheWarmingService cacheWarmingService = invalidationEvents[0].getCacheWarmingService();

          // Only the first invalidation event's warming service is used. Without it, no warming
          // info is recorded for this switch.
          if (cacheWarmingService == null){
            if (isLoggingWarning()) logWarning("CacheWarmingService is null: " + pEvent);
            return;
          }

          // Make sure it is not in exclude repository list, before adding the cache warming info
          // for the repository item descriptors.
          if (!cacheWarmingService.isInExcludeRepositoryList( this.getAbsoluteName())){
            // A fresh info object is built on every prepare and then handed to the service.
            updateCacheWarmingInfo(cacheWarmingService, new CacheWarmingRepositoryInfo(this.getAbsoluteName()), getItemDescriptorNames());
          } else {
            if (isLoggingDebug()) logDebug("handleCacheWarmingForFullInvalidation: " + this.getAbsoluteName() + " is in exclude list. Skips cache warming.");
          }
          return; // return immediately after the warming.
        }

        if (type == 2) {
          synchronized (this){
            invalidateCaches();
          }
          return;
        }
        
        // Unlike the hot switch, switch-ready events (type 4) reach this warning here.
        if (isLoggingWarning())
          logWarning("unrecognized switch event received: " +
                     pEvent);
        return;
  }
  /**
   * Add the cache warming info to the specified cacheWarmingService for this GSARepository instance.
   * @param pCacheWarmingService - cacheWarmingService to be used to store warming info.
   * @param pInfo - warming info for this repository instance.
   * @param pItemDescriptorNames - all item descriptor names in this repository instance.
   */
  void updateCacheWarmingInfo(CacheWarmingService pCacheWarmingService, CacheWarmingRepositoryInfo pInfo, String[] pItemDescriptorNames){
    // Any null argument makes this a silent no-op.
    if (pCacheWarmingService == null || pInfo == null || pItemDescriptorNames == null){
      return;
    }

    // A failure for any descriptor aborts the update, and the service then does not receive the
    // info.
    try {
      // update the warming info
      updateCacheWarmingInfo(pInfo, pItemDescriptorNames);

      // then add it to the map of warming info
      pCacheWarmingService.updateWarmingInfo(pInfo);
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
  }
  /**
   * This method makes sure that the cache warming info, is correctly set
   * for this repository.  An item descriptor's cached mru item ids are only
   * included if the item descriptor's parentDescriptor is null. This ensures that
   * only the superItemDescriptor mru's are included in the result.
   * @see #updateCacheWarmingInfo(CacheWarmingRepositoryInfo, String[], boolean)
   * @param pInfo - the CacheWarmingRepositoryInfo to put warming info into
   * @param pItemDescriptorNames - loop through these item descriptor names
   * @throws RepositoryException
   */
  void updateCacheWarmingInfo(CacheWarmingRepositoryInfo pInfo, String[] pItemDescriptorNames) throws RepositoryException{
    updateCacheWarmingInfo(pInfo, pItemDescriptorNames, true);
  }// updateCacheWarmingInfo()
  /**
   * Update the pInfo with the warming info.  pOnlySuperType indicates, if parentDescriptor of the itemDescriptor != null,
   * should be store in warming info or not.  Use true for this variable to not warm supertypes twice, otherwise will warm
   * them twice since the subtype will write the same rows.
   * @param pInfo - the CacheWarmingRepositoryInfo to put warming info into
   * @param pItemDescriptorNames
   * @param pOnlySuperType - flag if only item descriptors without a parent should be warmed
   * @throws RepositoryException
   */
  void updateCacheWarmingInfo(CacheWarmingRepositoryInfo pInfo, String[] pItemDescriptorNames, boolean pOnlySuperType) throws RepositoryException{
    for (String itemDescriptorName : pItemDescriptorNames) {
      GSAItemDescriptor itemDescriptor = (GSAItemDescriptor)getItemDescriptor(itemDescriptorName);
      // With pOnlySuperType true, only descriptors without a parent are recorded, so rows shared
      // with a subtype are warmed once. For example, with names {a, b} where b's parent is a, only
      // a's ids are added.
      if (!pOnlySuperType || itemDescriptor.getParentDescriptor() == null){
        // The id array is null when the descriptor has no local item cache, and it is passed on
        // unchanged.
        pInfo.addRepositoryItemIds(itemDescriptor.getItemDescriptorName(), getCachedMRUIdsAsArray(itemDescriptor));
      }
    } // end for
  }// updateCacheWarmingInfo()

  LinkedHashSet<String> getCachedMRUIdsAsSet(GSAItemDescriptor pItemDescriptor){
    GSALocalItemCache localItemCache = pItemDescriptor.getItemCache().getLocalItemCache();
    // Null means the descriptor has no local item cache, not that the cache is empty.
    if (localItemCache == null) return null;
    return localItemCache.getMRUIds();
  }
  String[] getCachedMRUIdsAsArray(GSAItemDescriptor pItemDescriptor){
    GSALocalItemCache localItemCache = pItemDescriptor.getItemCache().getLocalItemCache();
    if (localItemCache == null) return null;
    LinkedHashSet<String> cachedItemIds = localItemCache.getMRUIds();
    // The array keeps the iteration order of the set returned by getMRUIds.
    return cachedItemIds.toArray(new String[cachedItemIds.size()]);
  }
  
  void handleSelectiveCacheInvalidationEnabledEvent(SwitchingDataSourceEvent pEvent){
    int type = pEvent.getType();

    if (type == 1) {
      try {
        // Check if this is a revert event
        boolean isRevert = pEvent.isRevert();
        // Revert to the preparation stage prior to a switch
        if (isRevert) {
          // A revert restores the filter state from before the prepare instead of staging new ids.
          revertItemCacheFilter();
        }
        // Do regular preparation stage
        else {
          // Keep track of the invalidation events we receive.
          SelectiveCacheInvalidationEvent[] events = pEvent.getSelectiveCacheInvalidationEvents();
          // Each invalidation event is staged separately before the switch applies them together.
          if (events != null){
            for (int i=0; i<events.length; i++){
              prepareItemCacheFilter(events[i]);
            } // end for
          } else {
            // Discard the new items
            resetOnDeckItemCacheFilter(true);
          }
        }
      }
      catch (RepositoryException e) {
        if (isLoggingError())
          logError("sendEvent(PREPARE): " + e.getMessage());
      }
    }
    // Mark the item cache filter as ready to be switched
    else if (type == 4){
      try {
        // This only marks readiness; the swap itself happens on the switch event.
        applyItemCacheFilterReady();
      } catch (RepositoryException e) {
        if (isLoggingError()) logError("sendEvent(SWITCH_READY): " + e.toString());
      }
    }
    // Switch between the on-deck item cache filter and the item cache filter
    else if (type == 2) {
      // Any Throwable while applying the filter, errors included, falls back to a full cache
      // invalidation and a filter reset under the repository lock. This way no cached item
      // survives a switch whose filter was not applied.
      try {
        applyItemCacheFilter();
      }
      catch (Throwable e) {
        if (isLoggingError()) logError("sendEvent(SWITCH): " + e.toString());
        synchronized (this) {
          invalidateCaches();
          try {
            resetItemCacheFilter(false);
          } catch (RepositoryException re) {
            if (isLoggingError())
              logError(re);
          }
        }
      }
    }
    else if (isLoggingWarning()) {
        logWarning("unrecognized switch event received: " + pEvent);
      }
  }

  
  /**
   * This method adds the given LoadBatchSelector to the current GSATransaction,
   * if there is one.  It's important that any LoadBatchSelector which needs to
   * be invoked in the context of a GSATransaction use this method.
   *  
   * @return true if successful, false otherwise
   */
  public boolean registerBatchSelectorWithTransaction(LoadBatchSelector pSelector) {
    // Returns false when this repository has no transaction in progress. The selector is then not
    // registered anywhere, and handling that case is left to the caller.
    GSATransaction transaction = GSATransaction.getGSATransaction(this);
    if (transaction != null) {
      transaction.addLoadBatchSelector(pSelector);
      return true;
    }
    return false;
  }
  
  
  /**
   * This method registers the given LoadBatchSelector with the shared
   * load batch expiration thread.
   * 
   * @return true if successful, false otherwise
   */
  public boolean registerBatchSelectorForExpirationChecks(LoadBatchSelector pSelector) {
    // The static lock serializes creation and replacement of the one expiration thread shared by
    // all repositories.
    synchronized (mLoadBatchExpirationLock) {
      // If the current thread is null, we need to start it up.
      if (mLoadBatchExpirationThread == null) {
        mLoadBatchExpirationThread = new LoadBatchExpirationThread();
        // The repository that starts a thread becomes its logger.
        mLoadBatchExpirationThread.addLogger(this);
        mLoadBatchExpirationThread.start();
      }
      
      // If the current thread is terminating, we need to start a new one.
      synchronized(mLoadBatchExpirationThread) {
        if (mLoadBatchExpirationThread.isFinished()) {
          mLoadBatchExpirationThread = new LoadBatchExpirationThread();
          mLoadBatchExpirationThread.addLogger(this);
          mLoadBatchExpirationThread.start();
        }
        mLoadBatchExpirationThread.addLoadBatchSelector(pSelector);
      }
    }
    // Always true; no path here returns false.
    return true;
  }
  
  
  public void loadBatch(LoadBatchItem[] pItems, String pItemDescName) throws RepositoryException {
    // The ids keep the order of pItems, and an empty batch passes an empty id array on.
    String[] ids = new String[pItems.length];
    for (int i = 0; i < pItems.length; i++) {
      ids[i] = pItems[i].getRepositoryId();
    }
    try {
      // The eager strategy is meant for this one bulk load. The finally clears it so a failure
      // does not leave it set for later loads.
      LoadingStrategyContext.setNextLoadStrategy("eager");
      // The returned items are discarded.
      getItems(ids, pItemDescName);
    }
    finally {
      LoadingStrategyContext.getAndClearNextLoadStrategy();  
    }
  }
  
  
  // True if dynamic properties are enabled for this repository.
  boolean mDynamicPropertiesEnabled = false;
  
  public boolean getDynamicPropertiesEnabled() { return mDynamicPropertiesEnabled; }

}
