package atg.adapter.gsa;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.SoftUnsynchronizedHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.service.perfmonitor.PerformanceMonitor;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import javax.transaction.Transaction;

public class GSAItemDescriptor
extends ItemDescriptorImpl
implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor {

  transient boolean mCacheNullItems = false;

 public static class PropIdRef {
  /** 
   * This class provides a holder for a prop and an id that will be added to the item cache 
   **/
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";
    public GSAPropertyDescriptor prop;
    public Object value;
    /**
     * Creates an instance of PropIdRef with the specified prop and value
     **/
    public PropIdRef (GSAPropertyDescriptor pProp, Object pValue) {
      prop = pProp;
      value = pValue;
    }
  }
  transient SoftUnsynchronizedHashtable mLoadLockTable = new SoftUnsynchronizedHashtable();

  /**
   * Returns the load lock table, which is shared with the base descriptor.
   **/
  SoftUnsynchronizedHashtable getLoadLockTable() {
    // All descriptors in a hierarchy share the base descriptor's lock table, so loads of the same
    // id through a subtype and a supertype contend for the same entry.
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getLoadLockTable();
    return mLoadLockTable;
  }

  /**
   * Returns true if the id is cached as not existing.
   **/
  protected boolean isCachedNull (GSAId pId) {
    if (mCacheNullItems && getNullItems().get(pId) != null) {
      if (isLoggingDebug())
        logDebug("returning cached null for: " + pId);
      return true;
    }
    return false;
  }

  /**
   * Remembers that no item exists for the id.
   **/
  protected void putNullItemInCache (GSAId pId) {
    if (mCacheNullItems)
      getNullItems().put(pId, Boolean.TRUE);
  }

  /**
   * Loads the item with the given id from the database and puts it in the cache.
   **/
  protected GSAItem getPersistentItem (GSAId pId) throws RepositoryException {
    // Incomplete ids never reach the database.
    if (pId == null || Utils.isIncompleteId(pId)) {
      return null;
    }
    if (isCachedNull(pId)) {
      return null;
    }
    GSAItem item = null;
    ItemTransactionState state = null;
    Table t = getPrimaryTable();
    GSAItemDescriptor testDesc = null;
    if (t == null) {
      return null;
    }
    Connection c = null;
    SQLQuery sq = null;
    ResultSet results = null;
    GSATransaction tr = getGSATransaction();
    ArrayList<PropIdRef> referencedItemIds = null;
    ArrayList<GSAPropertyDescriptor> multiTableProperties = null;
    try {
      PerformanceMonitor.startOperation("GSA Uncached getItem",
         getItemDescriptorName());
      c = getConnection(tr);
      Builder builder = getBuilder();
      GSAId[] ids = { pId };
      Clause queryClause = (Clause) builder.createIdMatchingQuery(ids);
      Clause fq = getFilterQuery();
      // The filter is not combined with a passthrough query; such a query is used as it is.
      if (fq != null && ! ( queryClause instanceof SqlPassthroughQuery)) {
        Query[] pieces = { queryClause, fq };
        queryClause = (Clause) builder.createAndQuery(pieces);
      }
      sq = new SQLQuery(this, queryClause);
      GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
      if (vp != null) {
        sq.addProperty(new PropertyExpression(builder, vp));
      }
      GSAPropertyDescriptor[] props = getDefaultProperties();
      int numProps = props == null ? 0 : props.length;
      // In disabled cache mode only the id and version are selected; even multi-table properties
      // are left unloaded here.
      if (isDisabledCacheMode()) {
        numProps = 0;
      }
      // add the cacheable properties of single-row tables to the query;
      // properties stored in multi tables are collected and loaded afterwards
      for (int i = 0; i < numProps; i++) {
        GSAPropertyDescriptor prop = props[i];
        if (prop.isCacheable() && prop.getTable() != null &&
            !prop.getTable().isMultiTable()) {
          // Id, version and id-part properties are excluded: the id comes from the id columns and
          // the version column was added first.
          if (prop != getIdProperty() && prop != vp && prop.getIdPartIndices() == null) {
            sq.addProperty(new PropertyExpression(builder, prop));
          }
        } else if (prop.getTable() != null && prop.getTable().isMultiTable()) {
          if (multiTableProperties == null) {
            multiTableProperties = new ArrayList<GSAPropertyDescriptor>();
          }
          multiTableProperties.add(prop);
        }
      }
      results = sq.executeQuery(c);
      // With no row the id is remembered as missing, but only if null-item caching is on.
      if (!results.next()) {
        putNullItemInCache(pId);
        if (isLoggingDebug())
          logGetItem(pId.toString(), false, item, "item not found in database");
        return null;
      }
      int colNum = 1;
      int idColCnt = t.getIdColumnCount();
      Object[] idvals = new Object[idColCnt];
      // Columns are read by a running 1-based index in select order: id columns, then the version,
      // then the single-table properties. For example, with two id columns the version is column 3
      // and the first property column 4.
      while (colNum <= idColCnt) {
        idvals[colNum - 1] = getIdGetters()[colNum - 1].getObject(results, colNum++);
      }
      GSAId id = generateGSAId(idvals);
      item = createItem(id, false, tr.getTransaction());
      // With the large-transaction optimization there is no transaction state. Values then go
      // through putCurrentProperty and no read lock is taken.
      if (! tr.getUseLargeTransactionMemoryOptimization()) {
        state = item.getItemTransactionStateUnchecked(false, tr.getTransaction(), false);
      }
      boolean locked = false;
      boolean keepOwnership = false;
      ArrayList<GSAItem> giveUpLockOwnershipList = new ArrayList<GSAItem>();
      try {
        if (state != null && isLockedCacheMode())
          locked = state.acquireReadLock();
        if (isDistributedHybridCacheMode())
          sendLoadIntoCacheEvent(pId.toString());
        if (vp != null) {
          ResultSetGetter verGetter  =
              ResultSetGetter.getGetter(Integer.class);
          Integer version = (Integer) verGetter.getObject(results, colNum++);
          if (state != null) {
            // A null version column is recorded as 0 in the state, while the raw null is what is
            // stored as the property value.
            if (version == null) {
              state.mVersion = 0;
            } else {
              state.mVersion = version.intValue();
            }
          }
          putCurrentProperty(item, vp, version);
        }
        // read the selected property columns in the order they were added to the query
        for (int i = 0; i < numProps; i++) {
          GSAPropertyDescriptor prop = props[i];
          // This condition must select exactly the same properties as the one used to build the
          // query; otherwise colNum drifts and every later column is read into the wrong property.
          if (prop.isCacheable() && prop.getTable() != null &&
              ! prop.getTable().isMultiTable() &&
              prop != getIdProperty() && prop != vp && prop.getIdPartIndices() == null) {

            ResultSetGetter[] getters = prop.getResultSetGetters();
            RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
            // Reference columns must still be consumed now to keep colNum aligned. Their raw
            // values are kept in PropIdRef and converted with rawToReal only after the result set
            // is closed and the first read lock is released.
            if (desc != null) {
              // prop is a reference property, so set it after
              //   the main result set
              Object value;
              if (desc instanceof GSAItemDescriptor) {
                Object[] vals = new Object[getters.length];
                for (int a = 0; a < getters.length; a++)
                  vals[a] = getters[a].getObject(results, colNum++);
                value = ((GSAItemDescriptor) desc).generateGSAId(vals);
              } else {
                value = getters[0].getObject(results, colNum++);
              }
              if (referencedItemIds == null)
                referencedItemIds = new ArrayList(numProps);
              referencedItemIds.add(new PropIdRef(prop, value));
            } else {
              // do normal stuff -- put the prop in the cache
              Object value = getters[0].getObject(results, colNum++);
              if (state == null) {
                putCurrentProperty(item, prop, prop.rawToReal(value));
              } else {
                item.setPropertyValueInCache(state, prop, prop.rawToReal(value));
              }
            }
          }
        }
        // Set only after every column has been read, so a failure while reading releases the read
        // lock without keeping ownership.
        keepOwnership = true;
        testDesc = updateItemType(item);
        // The item returned by the cache replaces the local one, so the deferred properties below
        // are written to whichever instance the cache now holds.
        item = putItemInCache(pId.toString(), item, state, tr.getTransaction(), giveUpLockOwnershipList);
      } finally {
        if (!giveUpLockOwnershipList.isEmpty())
          getItemCache().giveUpLockOwnership(giveUpLockOwnershipList);
        if (state != null && locked) {
          state.releaseReadLock(keepOwnership);
        }
      }
      // The result set is closed before the deferred loads, which use the same connection. Setting
      // results to null keeps the outer finally from closing it a second time.
      try {
        results.close();
      } catch (SQLException exc) {
        // We are just closing the result set, so even if an error occurs
        // nothing else needs to be done.
        if (isLoggingDebug())
          logDebug("Error closing result set: " + exc);
      }
      results = null;
      // if there are properties to be loaded afterwards
      if (referencedItemIds != null || multiTableProperties != null) {
        try {
          // This is a second, separate read lock; the first was released in the finally block
          // above.
          locked = false;
          if (state != null && isLockedCacheMode())
            locked = state.acquireReadLock();
          if (referencedItemIds != null) {
            for (int i = 0; i < referencedItemIds.size(); i++) {
              PropIdRef pr = referencedItemIds.get(i);
              if (state == null) {
                putCurrentProperty(item, pr.prop, pr.prop.rawToReal(pr.value));
              } else {
                item.setPropertyValueInCache(state, pr.prop, pr.prop.rawToReal(pr.value));
              }
            }
          }
          if (multiTableProperties != null) {
            try {
              // Multi-table loads run under the "lazy" strategy. The pop is in a finally block so
              // the strategy stack stays balanced if a load fails.
              LoadingStrategyContext.pushLoadStrategy("lazy");
              // TreeMap keys, both tables and property descriptors, must be mutually comparable;
              // this also fixes the order in which tables are queried. The null values are
              // placeholders that loadProperties fills in.
              Map tables = new TreeMap();
              Iterator iter;
              // First iterate through and create a Map of the tables to be looked at
              for (GSAPropertyDescriptor p : multiTableProperties) {
                Table multiTable = p.getTable();
                if (isLoggingDebug())
                  debug("load multi table: " + p.getName(), 6);
                // Get the property map, or create a new one if it doesn't exist
                Map m = (Map)tables.get(multiTable);
                if (m == null) {
                  m = new TreeMap();
                  tables.put(multiTable, m);
                }
                m.put(p, null);
              }
              // Iterate through the tables and get loadProperties()
              iter = tables.entrySet().iterator();
              while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Table multiTable = (Table) entry.getKey();
                Map properties = (Map) entry.getValue();
                int rows = multiTable.loadProperties(item, properties, c, true);
                // if there weren't any results cache the default values,
                // else store the loaded values in the cache
                if (rows == 0) {              
                  item.setDefaultPropertiesInCache(state, properties.keySet());
                } else {   
                  Iterator i = properties.entrySet().iterator();      
                  while (i.hasNext()) {
                    Map.Entry e = (Map.Entry) i.next();
                    GSAPropertyDescriptor p = (GSAPropertyDescriptor) e.getKey();
                    if (state == null) {
                      putCurrentProperty(item,p,e.getValue());
                    } else {
                      item.setPropertyValueInCache(state,p,e.getValue());
                    }
                  }
                }
              }
            } finally {
              LoadingStrategyContext.popLoadStrategy();
            }
            item.copyCurrentPropertiesToExternalCache();
          }
        } finally {
          if (null != state) {
            if ( locked ) {
              state.releaseReadLock();
            }
          }
        }
      } // end if there are extra properties
    } catch (SQLTransactionRollbackException rbe) {
      throw new RepositoryRollbackException(rbe);
    } catch (SQLException sqle) {
      throw new RepositoryException(sqle);
    } finally {
      close(results, sq, c, tr);
      PerformanceMonitor.endOperation("GSA Uncached getItem",
        getItemDescriptorName(), getRepositoryImpl());
    }
    // updateItemType may have resolved a type that is not an instance of this descriptor. The item
    // is already cached by then, but this call returns null for it.
    if (testDesc != null && ! areInstances(testDesc)) {
      return null;
    }
    if (isLoggingDebug())
      logGetItem(pId.toString(), false, item,
                 "retrieved item from database");
    return item;
  }

  /**
   * Creates an item of the kind this descriptor (or the id's subtype descriptor) describes
   **/
  GSAItem createItem (GSAId pRawRepositoryId, boolean pTransient, Transaction pTransaction) {
    // Creating an item clears any cached "not found" marker for its id, so later lookups stop
    // returning null.
    if (mCacheNullItems)
      getNullItems().remove(pRawRepositoryId);

    GSAItem item;
    if (isContent())
      item = new GSAContentItem(this, pRawRepositoryId, pTransient, pTransaction);
    else if (isFolder()) {
      item = new GSAFolder(this, pRawRepositoryId, pTransient, pTransaction);
    } else if (pRawRepositoryId != null && pRawRepositoryId.getGSAItemDescriptor() != null && pRawRepositoryId.getGSAItemDescriptor().getParentDescriptor() != null && isInstance(pRawRepositoryId.getGSAItemDescriptor())) {
        item = new GSAItem(pRawRepositoryId.getGSAItemDescriptor(), pRawRepositoryId, pTransient, pTransaction);
      }
       else
      item = new GSAItem(this, pRawRepositoryId, pTransient, pTransaction);

    if (isLoggingDebug())
      debug("createItem() internal for " + getItemDescriptorName() + ':' + pRawRepositoryId + ", hash " + item.mPrintHashcode, 7);

    return item;
  }

  /**
   * Creates a transient item and the items referenced by its cascade-insert properties
   **/
  GSAItem createNewItem (GSAId pRawId, Transaction pTr) throws RepositoryException {
    GSAItem item =  createItem(pRawId, true, pTr);
    RepositoryPropertyDescriptor[] rpds = getCascadeInsertProperties();
    // getCascadeInsertProperties must return a non-null array; an empty one skips creation of
    // referenced items.
    if (rpds.length > 0) {
      createReferencedItems(item, rpds);
    }
    return item;
  }

  /**
   * @return A Map of all the items in this item descriptor that are currently in the cache
   * including transaction items.
   **/
  Map<String,GSAItem> getAllItems() {
    ItemCache cache = getItemCache();
    Map<String,GSAItem> items = cache.getAllItems();
    GSATransaction t = GSATransaction.getGSATransaction(getGSARepository());
    // Without a transaction the cache map is returned as is, and it may be null.
    if (t == null)
      return items;
    Map<String,GSAItem> mt = t.getItems(this);
    if (mt != null) {
      if (items == null)
        return mt;
      HashMap<String,GSAItem> tall = new HashMap();
      tall.putAll(mt);
      // Cached items are added last, so on a key collision they replace the transaction's copy.
      tall.putAll(items);  // main items overrides transaction items
      return tall;
    }

    return items;
  }

  /**
   * Clears the local item cache and, in distributed hybrid cache mode,
   * sends an invalidation event.
   **/
  @Override
  public synchronized void invalidateItemCache() {
    invalidateLocalItemCache();
    if (isDistributedHybridCacheMode())
      sendInvalidateCacheEvent();
  }

  /**
   * Clear the item cache and other local caches for this item descriptor.
   **/
  public synchronized void invalidateLocalItemCache() {
    if (mCacheNullItems)
      getNullItems().clear();


    if (getGSARepository().isSelectiveCacheInvalidationEnabled()) {
      resetItemCacheFilter(false);
    }
    getItemCache().invalidate();

    GSATransaction gtr = getGSATransaction();
    // Inside a transaction the invalidation is recorded on the transaction; otherwise transient
    // items are cleared at once.
    if (gtr != null)
      gtr.addItemDescriptorCacheInvalidated(this);
    else
      clearTransientItems();
  }

  /***
   * Tell the system that this item can no longer be owned
   * by this repository.
   **/
  void giveUpOwnership(GSAItem pItem) {
    if (isLockedCacheMode() && getLockManager() != null) {
      getLockManager().giveUpOwnership(new LockKey(getGSARepository().getInvalidationAbsoluteName(), getBaseDescriptor().getItemDescriptorName(), pItem.getInternalId()));
    }
  }


  /*
   * Flushes the item and query caches, and the external cache if the
   * repository is configured to do so on a full invalidation.
   */
  @Override
  public void invalidateCaches() {
    if (getGSARepository().getInvalidateExternalCacheOnFullInvalidate())
      invalidateExternalItemCache();
    invalidateItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }

  /**
   * Flushes the external item cache.
   **/
  public void invalidateExternalItemCache() {
    getItemCache().invalidateExternalCache();
  }

  /**
   * Flushes the item and query caches, but not the external cache.
   **/
  public void invalidateLocalCaches() {
    invalidateLocalItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }


  /**
   * Flushes the caches and, if pGlobal is set, asks the invalidator service
   * to flush them on the other servers.
   **/
  @Override
  public void invalidateCaches(boolean pGlobal) {
    invalidateCaches();
    if (pGlobal) {
      // In this mode invalidateCaches has already sent an invalidation event through
      // invalidateItemCache, so the invalidator service is not also used.
      if(isDistributedHybridCacheMode()) {

        return;
      }
      GSARepository repos = getGSARepository();
      GSAInvalidatorService  service = repos.getInvalidatorService();
      if (service != null && service.getEnabled()) {
        try {
          service.invalidate(repos.getAbsoluteName(), getItemDescriptorName(), null);
        } catch (RemoteException exc) {
          if (repos.isLoggingError())
            repos.logError("RMI error using GSAInvalidatorService: " + exc);
        }
      } else if (repos.isLoggingWarning())
        repos.logWarning("invalidateCaches called with global=true on an item-descriptor without cache-mode=\"distributed\" and the GSAInvalidatorService is disabled - not sending distributed events");
    }
  }


  /**
   * Flushes the item cache (and the external cache if configured) and, if
   * pGlobal is set, asks the invalidator service to flush it on the other servers.
   **/
  @Override
  public void invalidateItemCache(boolean pGlobal) {
    if (getGSARepository().getInvalidateExternalCacheOnFullInvalidate())
      invalidateExternalItemCache();
    invalidateItemCache();
    if (pGlobal) {
      // invalidateItemCache above has already sent the distributed event in this mode, so the
      // invalidator service is skipped.
      if(isDistributedHybridCacheMode()) {

        return;
      }
      GSARepository repos = getGSARepository();
      GSAInvalidatorService  service = repos.getInvalidatorService();
      if (service != null && service.getEnabled()) {
        try {
          service.invalidate(repos.getInvalidationAbsoluteName(), getItemDescriptorName(), null);
        } catch (RemoteException exc) {
          if (repos.isLoggingError())
            repos.logError("RMI error using GSAInvalidatorService: " + exc);
        }
      } else if (repos.isLoggingWarning())
        repos.logWarning("invalidateItemCache called with global=true on an item-descriptor without cache-mode=\"distributed\" and the GSAInvalidatorService is disabled - not sending distributed events");
    }
  }


  /**
   * Reloads the dynamic item types and properties, optionally on all servers
   **/
  public void reloadDynamicMetaData(boolean pGlobal, boolean pReloadDynamicTypes, boolean preloadDynamicProperties)
      throws RepositoryException {
    reloadDynamicTypesAndProperties(pReloadDynamicTypes, preloadDynamicProperties);
    if (pGlobal) {
      if(isDistributedHybridCacheMode()) {
        return;
      }
      GSARepository repos = getGSARepository();
      GSAInvalidatorService  service = repos.getInvalidatorService();
      if (service != null && service.getEnabled()) {
        try {
          service.reloadDynamicMetaData(repos.getInvalidationAbsoluteName(), getItemDescriptorName(), pReloadDynamicTypes, preloadDynamicProperties);
        } catch (RemoteException exc) {
          if (repos.isLoggingError())
            repos.logError("RMI error using GSAInvalidatorService: " + exc);
        }
      } else if (repos.isLoggingWarning())
        repos.logWarning("reloadDynamicMetaData called with global=true on an item-descriptor without cache-mode=\"distributed\" and the GSAInvalidatorService is disabled - not sending distributed events");
    }
  }


  public void disableItemCache() {
    if (mCacheNullItems)
      getNullItems().clear();

    // The current size is saved so reenableItemCache can restore it after the size is set to 0.
    setOldItemCacheSize(getItemCacheSize());
    setItemCacheSize(0);
    invalidateItemCache();

    if (isLoggingDebug())
      debug("item cache disabled", 1);
  }

  public void reenableItemCache() {    
    setItemCacheSize(getOldItemCacheSize());

    if (isLoggingDebug())
      debug("item cache re-enabled", 1);
  }

  /*
   * disables the query cache and clears it
   */
  public void disableQueryCache() {
    GSAView view = getGSARepositoryView();
    view.setQueryCacheSize(0);
    view.invalidateQueryCache();

    if (isLoggingDebug())
      debug("query cache disabled", 1);
  }

  
  void loadProperties (GSAItem pItem, GSAPropertyDescriptor[] pProperties, ItemTransactionState pState) throws RepositoryException {
    if (pProperties == null || pProperties.length == 0)
      return;
    if (pItem == null)
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    Map<Table, Map<RepositoryPropertyDescriptor,Object>> tables = new TreeMap();
    // group the properties that are not cached yet by their table
    for (int i = 0; i < pProperties.length; i++) {
      GSAPropertyDescriptor p = pProperties[i];
      // pState must not be null. Properties that already have a cached value, and the id property,
      // are not reloaded.
      Object v = pState.getCachedPropertyValue(p);
      if (v != null || p == getIdProperty())
        continue;
      int[] ipi = p.getIdPartIndices();
      // Plain id-part properties are skipped; only id parts that reference items or components are
      // loaded from a table.
      if (ipi != null && p.getPropertyItemDescriptor() == null && p.getComponentItemDescriptor() == null) {
        continue;
      }
      Table t = p.getTable();
      if (isLoggingDebug())
        debug("load: " + p.getName(), 6);
      // Properties with no table are transient and are never loaded from the database.
      if (t == null) {
        if (isLoggingDebug())
          debug(" transient, ignoring", 6);
      } else {
        Map<RepositoryPropertyDescriptor,Object> m = tables.get(t);
        if (m == null) {
          m = new TreeMap();
          tables.put(t, m);
        }
        m.put(p, null);
      }
    }
    Connection c = null;
    try {
      c = getConnection(pState.mGSATransaction);
      // A null connection is treated as having no transaction.
      if (c == null)
        throw new RepositoryException("ERR_NO_TRANSACTION");

      boolean currentPropertiesSet = false;
      Iterator<Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>>> iter = tables.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>> entry = iter.next();
        Table t = entry.getKey();
        Map<RepositoryPropertyDescriptor,Object> properties = entry.getValue();
        int rows = t.loadProperties(pItem, properties, c, true);
        // if there weren't any results cache the default values,
        // else store the loaded values in the cache
        if (rows == 0) {
          // A missing primary row means the item is gone: it is dropped from the cache, and only a
          // transient item may go on to receive defaults.
          if (t.isPrimaryTable()) {
            // check if already removed from cache in removeItem method
            if (! pItem.isRemovedInternal()) {
              removeItemFromCacheInternal(pItem.getInternalId(), true, false);
            }
            if (! pItem.isTransient())
              throw new RemovedItemException("Item's row in primary table not found: " + pItem);
          }
          if (pItem.setDefaultPropertiesInCache(pState, properties.keySet()))
            currentPropertiesSet = true;
        } else {
          GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
          Iterator<Map.Entry<RepositoryPropertyDescriptor,Object>> i = properties.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry<RepositoryPropertyDescriptor,Object> e = i.next();
            GSAPropertyDescriptor p = (GSAPropertyDescriptor) e.getKey();
            if (pItem.setPropertyValueInCache(pState, p, e.getValue()))
              currentPropertiesSet = true;
            // Loading the subtype property can change the item's type, so the type is recomputed
            // right away.
            if (subTypeProp != null && subTypeProp.equals(p)) {
              updateItemType(pItem);
            }
          }

        }
      }
      // The external cache is updated only if at least one cached value actually changed.
      if (currentPropertiesSet)
        pItem.copyCurrentPropertiesToExternalCache();
    } catch (SQLTransactionRollbackException rbe) {
      throw new RepositoryRollbackException(rbe);
    } catch (SQLException sqle) {
      // An SQL error on an item already marked removed is reported as RemovedItemException rather
      // than a general failure.
      if (pItem.isRemovedInternal()) {
        throw new RemovedItemException(sqle.toString());
      } else {
        throw new RepositoryException(sqle);
      }
    } finally {
      close(pState.mGSATransaction, c);
    }
  }

}
