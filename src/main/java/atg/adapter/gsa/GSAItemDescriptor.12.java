package atg.adapter.gsa;

import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.ComparisonQuery;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.Value;
import atg.adapter.gsa.query.ValueList;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.repository.query.CacheableQuery;
import atg.repository.query.IdQueryDependency;
import atg.repository.query.MatchId;
import atg.repository.query.QueryDependency;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import javax.transaction.Transaction;

public class GSAItemDescriptor extends ItemDescriptorImpl 
  implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>,
    ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor {

  int mItemCacheSize = 1000;

  /**
   * Loads the whole group that the property belongs to. If the property has no group, nothing is
   * loaded. A checked failure is rethrown unchecked.
   */
  void loadProperty (GSAItem pItem, GSAPropertyDescriptor pProperty, ItemTransactionState pState) {
    GSAPropertyDescriptor[] props = pProperty.getGroupProperties ();
    if (props == null) return;
    try {
      loadProperties (pItem, props, pState);
    }
    catch (RepositoryException re) {
      throw new RuntimeException (re);
    }
  }

  /**
   * Re-types the item from its subtype property value. Both descriptor references are switched
   * together. Returns null, and leaves the item unchanged, when there is no type map or the value
   * has no mapping.
   */
  protected GSAItemDescriptor updateItemType (GSAItem pItem) {
    if (getTypeDescriptorMap() != null) {
      Object value = pItem.getPropertyValue (getSubTypeProperty ());
      GSAItemDescriptor descriptor = (GSAItemDescriptor) getTypeDescriptorMap().get (value);
      if (value != null && descriptor != null) {
        pItem.setCurrentItemDescriptor (descriptor);
        pItem.setGSAItemDescriptor (descriptor);
        return descriptor;
      }
    }
    return null;
  } // end of updateItemType ()

  //-----------------------------------------------------------------------------

  transient Set<String> mOnDeckItemCacheFilter = null;
  transient Set<String> mItemCacheFilter = null;
  transient boolean mInvalidateCachesOnNextApply = false;
  transient boolean mAddFilteredItem = false;
  transient int mApplyItemCacheFilterCount = 0;

  /**
   * First half of a two-phase selective invalidation: this stages the ids,
   * applyItemCacheFilterReady opens a window in which cache reads add to the staged set, and
   * applyItemCacheFilter promotes the staged set to the live filter. A null set means "invalidate
   * everything on the next apply" rather than "filter nothing".
   */
  public synchronized void prepareItemCacheFilter (Set<String> pItemSet) throws RepositoryException {
    try {
      if (! isSimpleCacheMode() && isLoggingWarning())
        logWarning ("prepareItemCacheFilter: cache-mode is set to " + getCacheMode() + " for item descriptor " + getItemDescriptorName() + " . The cache mode should be set to simple.");

      if (pItemSet == null) mInvalidateCachesOnNextApply = true;
      // The ids are copied into a concurrent set because filterCachedItem adds to it without
      // holding this descriptor's lock. The caller's set is never mutated. A null id in the set
      // makes the copy fail, and that failure is rethrown as a RepositoryException.
      if (pItemSet != null) mOnDeckItemCacheFilter = new ConcurrentSkipListSet<> (pItemSet);
      else mOnDeckItemCacheFilter = pItemSet;
      mAddFilteredItem = false;
      if (getItemCache().getExternalItemCache() != null)
        getItemCache().getExternalItemCache().addToPutExcludes(pItemSet);
    }
    catch (Throwable e) {
      throw new RepositoryException(e);
    }
  } // end of prepareItemCacheFilter ();

  //-----------------------------------------------------------------------------

  public synchronized void applyItemCacheFilterReady() throws RepositoryException {
    try {
        // While a full invalidation is pending, the per-id window is never opened and the external
        // cache is left for applyItemCacheFilter to clear.
        if (mInvalidateCachesOnNextApply) {
            return;
        }
        if ((mOnDeckItemCacheFilter == null) && (mItemCacheFilter == null)) {
            return;
        }
        if (mOnDeckItemCacheFilter != null) {
            mAddFilteredItem = true;
            // External cache entries for staged ids are removed only when the repository's
            // invalidate-external-cache-on-full-invalidate flag is set.
            if ((getGSARepository().getInvalidateExternalCacheOnFullInvalidate()) &&
                    (getItemCache().getExternalItemCache() != null)) {
                GSAExternalItemCache externalCache = getItemCache().getExternalItemCache();
                GSAItem item;
                for (String id : mOnDeckItemCacheFilter) {
                    item = externalCache.getItem (id, false);
                    if (item != null)
                        externalCache.removeItemInternal (item);
                } // for
            }
        }
    }
    catch (Throwable e) {
        throw new RepositoryException(e);
    }
  } // end of applyItemCacheFilterReady ();

  //-----------------------------------------------------------------------------

  public synchronized void applyItemCacheFilter() throws RepositoryException {
    try {
      // This flag is cleared before anything else, so filterCachedItem stops adding to the staged
      // set before the staged set becomes the live filter below.
      mAddFilteredItem = false;
      if (getItemCache().getExternalItemCache() != null)
        getItemCache().getExternalItemCache().resetPutExcludeList();
      ItemCache itemCache = getItemCache();
      // A pending full invalidation takes precedence over any staged ids. Both filters and the
      // flag are cleared, and the apply counter is not incremented on this path.
      if (mInvalidateCachesOnNextApply) {
        if (getGSARepository().getInvalidateExternalCacheOnFullInvalidate()) {
          itemCache.invalidateExternalCache();
        }
        invalidateCaches();
        invalidateParentDescriptorQueryCaches();
        mOnDeckItemCacheFilter = null;
        mItemCacheFilter = null;
        mInvalidateCachesOnNextApply = false;
        return;
      }
      if (mOnDeckItemCacheFilter == null && mItemCacheFilter == null) {
        return;
      }
      if (mItemCacheFilter != null) {
        GSAItem item = null;
        ItemCache cache = getItemCache ();
        GSALocalItemCache localCache = cache.getLocalItemCache ();
        for (String id: mItemCacheFilter) {
            item = cache.getItem(id, false);
          if (item != null) {
            item.removeCurrentProperties (false);
            if (localCache != null) {
              localCache.removeItemAndSetAmbiguousExistence (item);
              cache.incrementEntryInvalidationCount ();
            }
          }
        } // for
      }
      getGSARepositoryView().invalidateQueryCache();
      invalidateParentDescriptorQueryCaches ();
      // The ids staged in this cycle become the filter checked by filterCachedItem until the next
      // apply. Ids already in the old live filter were handled by the loop above.
      mItemCacheFilter = mOnDeckItemCacheFilter;
      mOnDeckItemCacheFilter = null;
      mApplyItemCacheFilterCount++;
    }
    catch (Throwable e) {
      throw new RepositoryException(e);
    }
  } // end of applyItemCacheFilter ();

  //-----------------------------------------------------------------------------

  void invalidateParentDescriptorQueryCaches () {
    GSAItemDescriptor parentDescriptor = getParentDescriptor ();
    while (parentDescriptor != null) {
      parentDescriptor.getGSARepositoryView().invalidateQueryCache();
      parentDescriptor = parentDescriptor.getParentDescriptor ();
    }
  } // end of invalidateParentDescriptorQueryCaches ();

  //-----------------------------------------------------------------------------

  public synchronized void resetItemCacheFilter (boolean pInvalidateCachesOnNextApply) {
    mItemCacheFilter = null;
    mOnDeckItemCacheFilter = null;
    mAddFilteredItem = false;
    // This can only raise the pending full-invalidation flag. Only applyItemCacheFilter clears it.
    if (pInvalidateCachesOnNextApply) mInvalidateCachesOnNextApply = true;
    if (getItemCache().getExternalItemCache() != null)
      getItemCache().getExternalItemCache().resetPutExcludeList();
  } // end of resetItemCacheFilter ();

  public synchronized void resetOnDeckItemCacheFilter(boolean pInvalidateCachesOnNextApply) {
    mOnDeckItemCacheFilter = null;
    mAddFilteredItem = false;
    if (pInvalidateCachesOnNextApply) mInvalidateCachesOnNextApply = true;
    if (getItemCache().getExternalItemCache() != null)
      getItemCache().getExternalItemCache().resetPutExcludeList();
  } // end of resetOnDeckItemCacheFilter ();

  /**
   * Discards only the staged ids. The live filter and any pending full invalidation are kept.
   */
  public synchronized void revertItemCacheFiler() throws RepositoryException {
    try {
      mAddFilteredItem = false;
      if (mOnDeckItemCacheFilter != null) {
        mOnDeckItemCacheFilter = null;
      }
      if (getItemCache().getExternalItemCache() != null) {
        getItemCache().getExternalItemCache().resetPutExcludeList();
      }
    }
    catch (Throwable e) {
      throw new RepositoryException(e);
    }
  } // end of revertItemCacheFiler ();

  // ----------- DEBUG METHOD -------------
  public String dumpItemCacheFilter () {
    StringBuilder builder = new StringBuilder ();
    builder.append ("Desc=" + getItemDescriptorName () + " mInvalidateCachesOnNextApply=" + mInvalidateCachesOnNextApply +
            "  mAddFilteredItem=" + mAddFilteredItem);
    builder.append (" mOnDeckItemCacheFilter=");
    if (mOnDeckItemCacheFilter == null) builder.append ("null");
    else {
      String[] items = mOnDeckItemCacheFilter.toArray (new String[0]);
      builder.append ('[');
      for (int i = 0; i < items.length; i++) {
        if (i != 0) builder.append(",");
        builder.append(items[i]);
      }
      builder.append ( ']');
    }
    builder.append ('\n');
    builder.append ("mItemCacheFilter=");
    if (mItemCacheFilter == null) builder.append ("null");
    else {
      String[] items = mItemCacheFilter.toArray (new String[0]);
      builder.append ('[');
      for (int i = 0; i < items.length; i++) {
        if (i != 0) builder.append (",");
        builder.append(items[i]);
      }
      builder.append ( ']');
    }
    return builder.toString ();
  } // end of dumpItemCacheFilter ();

  //-----------------------------------------------------------------------------

  protected void removeCurrentProperties (Set<String> pItemList) {
    // A null set is a no-op, and ids that aren't in the cache are skipped.
    if (pItemList == null) return;
    GSAItem item = null;
      for (String id: pItemList) {
          item = getItemCache().getItem(id, false);
          if (item != null)
              item.removeCurrentProperties (false);
      } // for
  } // end of removeCurrentProperties ();

  //-----------------------------------------------------------------------------
  // METHOD REMOVECURRENTPROPERTIES

  protected void removeCurrentProperties (String pId) {
    GSAItem item = getItemCache().getItem (pId, false);
    if (item != null)
      item.removeCurrentProperties (false);
  } // end of removeCurrentProperties ()

  //-----------------------------------------------------------------------------

  protected GSAItem filterCachedItem (String pId, GSAItem pItem) {
    if (isLoggingDebug ()) {
      debug ("filterCachedItem: id=" + pId, 5);
    }
    GSAItem returnItem = pItem;
    // Between applyItemCacheFilterReady and applyItemCacheFilter, every item read from the cache
    // is added to the staged filter and stripped of its current properties, but is still returned.
    // This lets the next apply catch items that were re-read while the window was open.
    if (mAddFilteredItem) {
      if (isLoggingDebug ()) {
        debug ("filterCachedItem: mAddFilteredItem=true", 5);
      }
      if (mOnDeckItemCacheFilter != null) {
        if (isLoggingDebug ()) {
          debug ("filterCachedItem: add id=" + pId + " to mOnDeckItemCacheFilter." , 5);
        }
        mOnDeckItemCacheFilter.add(pId);
      }
      pItem.removeCurrentProperties(false);
    }
    else if (mItemCacheFilter != null && mItemCacheFilter.contains (pId)) {
      if (isLoggingDebug ()) {
        debug ("filterCachedItem: found id=" + pId + " in itemCacheFilter." , 5);
      }
      pItem.removeCurrentProperties(false);
      mItemCacheFilter.remove (pId);
      GSALocalItemCache localCache = getItemCache ().getLocalItemCache ();
      if (localCache != null) {
        localCache.removeItemAndSetAmbiguousExistence (pItem);
        getItemCache().incrementEntryInvalidationCount();
      }
      returnItem = null;
    }
    return returnItem;
  } // end of filterCachedItem ()

  //-----------------------------------------------------------------------------
  // METHOD GETCACHEDITEM

  protected GSAItem getCachedItem (String pId) throws RepositoryException {
    return getCachedItem (pId, true);
  }

  GSAItem getCachedItem (String pId, boolean pRecacheItem) throws RepositoryException { 
    GSARepository r = getGSARepository ();
    Transaction tr;
    // An item in the current transaction takes precedence over the shared cache and is returned
    // without the selective filter being applied.
    if ((tr = r.currentTransaction ()) != null) {
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null) {
        GSAItem item = gt.getCachedItem (this, pId);
        if (item != null) return item;
      }
    }
    GSAItem item = getItemCache ().getItem (pId, pRecacheItem);
    // The selective cache filter runs only when the repository has selective cache invalidation
    // enabled.
    if (item != null && getGSARepository ().isSelectiveCacheInvalidationEnabled ()) {
      item = filterCachedItem (pId, item);
    }
    return item;
  } // end of getCachedItem ()


  //-----------------------------------------------------------------------------
  // METHOD GETADDINPROGRESSITEM
  
  GSAItem getAddInProgressItem (String pId) throws RepositoryException {
    GSARepository r = getGSARepository ();
    Transaction tr;
    if ((tr = r.currentTransaction ()) != null) {
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null) {
        GSAItem item = gt.getCreatedItem (this, pId);
        if (item != null) {
          ItemTransactionState state = item.getItemTransactionStateUnchecked (false);
          if (state != null && state.isAddInProgress ())
            return item;
        }
      }
    }
    return null;
  } // end of getAddInProgressItem ()



  //-----------------------------------------------------------------------------
  // METHOD PUTCACHEDITEM
  
  void putCachedItem (String pId, GSAItem pItem) {
    ItemCache cache = getItemCache ();
    // A cache size of 0 sends items to the weak cache only.
    if (mItemCacheSize == 0) cache.putItemInWeakCache (pItem);
    else cache.putItem (pId, pItem);
  } // end of putCachedItem ()


  //-----------------------------------------------------------------------------
  // METHOD MARKITEMASREMOVED

  public void markItemAsRemoved (GSAId pId) throws RepositoryException {
    markItemAsRemoved (pId, true);
  } // end of markItemAsRemoved ()

  //-----------------------------------------------------------------------------

  public void markItemAsRemoved (GSAId pId, boolean pSendDelete) throws RepositoryException {
    if (pId == null) throw new RepositoryException (format ("ERR_NULL_ID"));

    // Events are sent only for an item that is found through getCachedItem. Items created in the
    // transaction, or transient items, are just marked removed. When pSendDelete is false, an
    // update event is sent instead of a delete event.
    GSAItem item = getCachedItem (pId.toString ());
    if (item != null) {
      // fire delete event
      if (pSendDelete) {
        sendDeleteEvent (item);
      } else {
        // fire update event
        sendPropertiesChangedEvent (item, 3, null);
      }
    }
    if (item == null) {
      // no committed item version, must be created item
      GSATransaction t = getGSATransaction (false);
      if (t != null)
        item = t.getCreatedItem (this, pId.toString ());
      if (item == null && getStoreTransientItems ())
        item = getTransientItem (pId.toString ());
    }
    if (item == null) return;

    ItemTransactionState state = item.getItemTransactionState (true, null, false);
    // Having no transaction state is not an error; in that case the item simply isn't marked.
    if (state == null) return;
    state.setRemoved (true);

  } // end of markItemAsRemoved ()

  //-----------------------------------------------------------------------------
  
  void sendDeleteEvent (GSAItem item) {
    if (item == null) return;
    boolean fireDeleteEvent = false;
    // The check and the set happen under the item's lock, so concurrent or re-entrant callers fire
    // only one delete event per item. The flag is reset afterwards so a later delete can fire
    // again.
    synchronized (item) {
      if (! item.getRemoveInProgress ()) {
        item.setRemoveInProgress (true);
        fireDeleteEvent = true;
      }
    }
    if (fireDeleteEvent) {
      sendPropertiesChangedEvent (item, 1, null);
      item.setRemoveInProgress (false);
    }
  } // end of sendDeleteEvent ()


  //-----------------------------------------------------------------------------
  // METHOD REMOVEITEMFROMCACHE
  
  /**
   * Invalidates a particular item and all properties within the item
   * from the local cache.<p>
   * 
   * @param pId id of the repository item whose properties are invalidated.
   */
  @Override
  public void removeItemFromCache (String pId) throws RepositoryException {
    removeItemFromCache (pId, false);
  } // end of removeItemFromCache ()

  @Override
  public void removeItemFromCache (String pId, boolean pGlobal) throws RepositoryException {
    removeItemFromCache (pId, pGlobal, false);
  } // end of removeItemFromCache ()

  /**
   * Invalidates a particular item and all properties within the item
   * from cache.<p>
   * 
   * @param pId id of the repository item whose properties are invalidated.
   * @param pGlobal whether to also invalidate the item on other servers
   * @param pRemoveTransientProperties when true then transient properties
   * in descriptor are removed.
   */
  @Override
  public void removeItemFromCache (String pId, boolean pGlobal, boolean pRemoveTransientProperties) throws RepositoryException {
    // The local copy is always dropped first. In distributed-hybrid mode a global request stops
    // here and sends nothing else.
    removeItemFromCacheInternal (pId, false, pRemoveTransientProperties);
    if (pGlobal && isDistributedHybridCacheMode ()) return;
    if (pGlobal) {
      // Distributed cache modes propagate the invalidation through invalidateItem. Other modes
      // fall back to the invalidator service, and when that service is absent or disabled only a
      // warning is logged.
      if (isDistributedCacheMode() || isSuperTypeDistributedCacheMode() || isDistributedExternalCacheMode()) {
        invalidateItem (pId, false);
      }
      else {
        GSARepository repos = getGSARepository ();
        GSAInvalidatorService service = repos.getInvalidatorService ();
        if (service != null && service.getEnabled ()) {
          try {
            service.invalidate (repos.getInvalidationAbsoluteName (), getItemDescriptorName (), pId);
          }
          catch (RemoteException exc) {
            throw new RepositoryException ("RMI error using GSAInvalidatorService: "+exc);
          }
        }
        else {
          if (repos.isLoggingWarning ())
            repos.logWarning ("removeItemFromCache called with global=true on an "+
                              "item-descriptor without cache-mode=\"distributed\" and the "+
                              "GSAInvalidatorService is disabled - not sending distributed events");
        }
      }
    }
  } // end of removeItemFromCache ()

  
  //-----------------------------------------------------------------------------
  // METHOD REMOVEITEMFROMCACHEINTERNAL
  
  void removeItemFromCacheInternal (String pId, boolean pRemovedInRemoteServer, boolean pRemoveTransientProperties) throws RepositoryException {
    if (pId == null) throw new RepositoryException (format ("ERR_NULL_ID"));
    // The transient item is removed at each descriptor level. The cache work itself happens only
    // on the base descriptor, which owns the cache for all subtypes.
    removeTransientItem (pId);
    if (getBaseDescriptor () != this) {
      getBaseDescriptor ().removeItemFromCacheInternal (pId, pRemovedInRemoteServer, pRemoveTransientProperties);
      return;
    }
    ItemCache cache = getItemCache ();
    GSAItem item = cache.getItem (pId, true);
    if (item != null) {
      // When the removal came from another server, the item is marked removed, gets a delete
      // event, and leaves only the local cache. A local removal strips its properties, removes it
      // from the cache and sends an invalidation event instead.
      if (pRemovedInRemoteServer) {
        sendDeleteEvent (item);
        item.setRemoved (true);
        if (cache.getLocalItemCache () != null) cache.getLocalItemCache ().removeItemInternal (item);
      }
      else {
        item.removeCurrentProperties (pRemoveTransientProperties);
        cache.removeItem (item, true);
        sendPropertiesChangedEvent (item, 3, null);
      }
      giveUpOwnership (item);
    }
    else {
      // With no cached item, the weak cache (and on the local path the external cache) is still
      // cleaned by id, and an id-only invalidation event is sent.
      if (pRemovedInRemoteServer) {
        cache.getWeakItemCache ().removeItemFromWeakCacheAndSendInvalidateEvent (pId);
      }
      else {
        if (cache.getExternalItemCache () != null) cache.getExternalItemCache ().removeItemByIdInternal (pId);
        cache.getWeakItemCache ().checkForRemovedItemInWeakCache (pId);
      }
      sendPropertiesChangedEvent (pId, 3, null);
    }
  } // end of removeItemFromCacheInternal ()


  //-----------------------------------------------------------------------------
  // METHOD INVALIDATECACHEDITEM

  public void invalidateCachedItem (String pId) {
    removeNullItem (generateGSAId (pId));
    try {
      GSAItem item = null;
      // The JBoss branch looks up the transaction copy and then the cache directly, so that branch
      // never applies the selective cache filter.
      if (! ItemTransactionState.sIsJBoss) {
        item = getCachedItem (pId, false);
      }
      else {
        // look in the current transaction first, then in the item cache
        GSAItem cachedItem;
        GSARepository r = getGSARepository ();
        Transaction tr;
        if ((tr = r.currentTransaction ()) != null) {
          GSATransaction gt = GSATransaction.findGSATransaction (r, tr);
          if (gt != null) {
            cachedItem = gt.getCachedItem (this, pId);
            if (cachedItem != null) {
              item = cachedItem;
            }
          }
        }
        if (item == null) {
          cachedItem = getItemCache ().getItem (pId, false);
          if (cachedItem != null) {
            item = cachedItem;
          }
        }
      }
      if (item != null) {
        item.removeCurrentProperties (false);
        sendPropertiesChangedEvent (item, 3, null);
      }
      else {
        sendPropertiesChangedEvent (pId, 3, null);
      }
    }
    catch (RepositoryException exc) {
      // ignored
    }
  } // end of invalidateCachedItem ()

  //-----------------------------------------------------------------------------



  /**
   * Returns a {@link List} of {@link QueryDependency} instances that
   * describe the dependencies that paricular query has for the 
   * specified item descriptor.<p>
   * 
   * @return a List of {@link QueryDependency} instances
   */
  @Override
  public List<QueryDependency> getDependencies (Query pQuery) {
    List<QueryDependency> l = new ArrayList<>();
    if (pQuery instanceof CacheableQuery) {
      QueryDependency qd = getIdQueryDependency (pQuery, this);
      if (qd == null) qd = new QueryDependency (this);
      // The dependency's property list is replaced with a new, empty list before the query adds
      // its own dependencies.
      qd.setProperties (new ArrayList<> (7));
      l.add (qd);
      ((CacheableQuery)pQuery).addQueryDependencies (qd, l);
      return l;
    }
    l.add (new QueryDependency (this));
    return l;
  }

  //-----------------------------------------------------------------------------
  // METHOD GETIDQUERYDEPENDENCY
  
  public IdQueryDependency getIdQueryDependency (Query pQuery, GSAItemDescriptor pContext) {
    Query idquery = null;
    if (pQuery instanceof MatchId) idquery = pQuery;
    else if (pQuery instanceof CompoundQuery)
      idquery = findNestedQuery ((CompoundQuery)pQuery, MatchId.class);
    // An exact id match is preferred. Otherwise a comparison on a property that maps to id parts
    // gives a partial-id dependency. A null literal or no usable operand gives no id dependency.
    if (idquery != null) {
      String[] ids = ((MatchId)idquery).getIds();
      return new IdQueryDependency (pContext, ids);
    }
    // handle partial ids
    ComparisonQuery cq = null;
    if (pQuery instanceof ComparisonQuery) cq = (ComparisonQuery)pQuery;
    else if (pQuery instanceof CompoundQuery)
      cq = (ComparisonQuery)findNestedQuery ((CompoundQuery)pQuery, ComparisonQuery.class);
    if (cq == null) return null;
    GSAPropertyDescriptor pd = cq.getPropertyDescriptor ();
    if ((pd == null) || (pd.getIdPartIndices () == null)) return null;
    Value val = null;
    // The right operand is checked before the left.
    if (cq.getRight () instanceof Value) val = (Value)cq.getRight ();
    else if (cq.getLeft () instanceof Value) val = (Value)cq.getLeft ();
    if (val != null) {
      if (val.getValue () == null) return null;
      return new PartialIdQueryDependency (pContext, val.getValue (), pd);
    }
    Collection<Object> vals = null;
    if (cq.getRight () instanceof ValueList) 
      vals = ((ValueList)cq.getRight ()).getValues ();
    else if (cq.getLeft () instanceof ValueList)
      vals = ((ValueList)cq.getLeft ()).getValues ();
    if (vals == null) return null;
    return new PartialIdQueryDependency (pContext, vals.toArray (), pd);
  } // end of getIdQueryDependency ()

  //-----------------------------------------------------------------------------
  // METHOD FINDNESTEDQUERY

  /**
   * Protected utility API that is used by the caching facility to find a
   * query of a given type that has been "nested" within a
   * {@link CompoundQuery}.  Only "and" compound queries are searched.<p>
   * 
   * @param pCompoundQuery the compound query to inspect
   * @param pQueryType the type of query to look for
   * @return the first nested query of that type, or null if there is none
   */
  protected static Query findNestedQuery (CompoundQuery pCompoundQuery, Class<?> pQueryType) {
    // Only AND compounds are searched, because an OR branch cannot restrict the ids. The search is
    // depth-first and returns the first match, so an OR compound nested inside an AND yields
    // nothing.
    if (pCompoundQuery.getLogicalOperator () != Logical.AND ()) return null;
    Clause[] elems = pCompoundQuery.getElements ();
    for (int i = 0; i < elems.length; i++) {
      if (pQueryType.isInstance (elems[i]))
        return elems[i];
      if (elems[i] instanceof CompoundQuery) {
        Query found = findNestedQuery ((CompoundQuery)elems[i], pQueryType);
        if (found != null) return found;
      }
    }
    return null;
  } // end of findNestedQuery ()


  //-----------------------------------------------------------------------------
  // METHOD GETITEMFORUPDATE

  /**
   * Gets an item for write in the current transaction.
   */
  MutableRepositoryItem getItemForUpdate (GSAId pId) throws RepositoryException {
    return getItem (pId, true);
  } // end of getItemForUpdate ()

  //-----------------------------------------------------------------------------
  // METHOD GETNEWID
  
  public GSAId getNewId () throws RepositoryException {
    GSARepository r = getGSARepository ();
    if (r == null) return null;
    IdGenerator gen = r.getIdGenerator ();
    if (gen == null) return null;
    Class<?>[] types = getIdTypes ();
    String[] idSpaceNames = getIdSpaceNames ();
    long val;
    Object[] newId = new Object[types.length];
    // One id space is needed per id column. The counts are checked before any id is generated, so
    // a mismatch consumes no ids.
    if (idSpaceNames.length != types.length) {
      throw new RepositoryException (format ("ERR_ID_SPACE_CONFIGURATION", getItemDescriptorName ()));
    }
    try {
      for (int i = 0; i < types.length; i ++) {
        if (types[i] == String.class) {
          newId[i] = gen.generateStringId(idSpaceNames[i]);
        }
        else {
          val = gen.generateLongId (idSpaceNames[i]);
          if (types[i] == Long.class) newId[i] = Long.valueOf(val);
          else if (types[i] == Float.class) newId[i] = Float.valueOf(val);
          else if (types[i] == Double.class) newId[i] = Double.valueOf((double)(float)val);
          else if (types[i] == Short.class) newId[i] = Short.valueOf((short)val);
          else if (types[i] == Timestamp.class) newId[i] = new Timestamp(val);
          else if (types[i] == Date.class) newId[i] = new Date(val);
          else newId[i] = Integer.valueOf((int)val);
        }
      }
    }
    catch (IdGeneratorException ie) {
      throw new RepositoryException (ie);
    }
    return generateGSAId (newId);
  } // end of getNewId ()

  //-----------------------------------------------------------------------------


}
