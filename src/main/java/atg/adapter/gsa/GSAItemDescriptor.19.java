package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.ResultSetGetter;
import atg.repository.CompositeKey;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryViewImpl;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.repository.query.QueryCacheEntry;
import atg.repository.query.QueryCacheEntryKey;
import atg.repository.query.QueryCacheable;
import atg.service.perfmonitor.PerformanceMonitor;

import java.beans.PropertyEditor;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;
import javax.transaction.Transaction;

/**
 * This descriptor keeps the item cache and, during a datasource switch, the on-deck item and query
 * caches. All of these are transient and are not serialized.
 */
public class GSAItemDescriptor
    extends ItemDescriptorImpl
    implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor {

    //-------------------------------------
    // Instance Fields
    //-------------------------------------

    //-------------------------------------------------------------------------
    /**
     * the item cache of this item descriptor.
     * <P>
     * This instance is not portably sharable.
     */
    transient ItemCache mItemCache=null;

    /**
     * A private fresh cache rebuilt before switching to make the switch faster.
     */
    transient ItemCache mOnDeckItemCache=null;

    /**
     * A private fresh cache rebuilt before switching to make the switch faster.
     */
    transient QueryCacheable mOnDeckQueryCache=null;

    /**
     * Lock guarding calls to 
     * 	{@link #prepareSwitch(DataSource)} 
     * and 
     * 	{@link #performSwitch(DataSource)}
     */
    transient Object mPrepareLock = new Object();

    /**
     * Map from item ids to Boolean flags, used to remember items known not to exist.
     */
    transient Map<GSAId,Boolean> mNullItems = new ConcurrentHashMap<>(89); 

    /**
     * Prepare this item descriptor's cache for a switch.
     * This builds on-deck replacement caches. performSwitch() must be called
     * immediately after this method to complete the switch.
     *
     * @param pDataSource the mirror DataSource that we are now reading, which will
     *	be the same datasource used later in performSwitch().
     */
    void prepareSwitch(DataSource pDataSource)
        throws SQLException

    {
        String name = getItemDescriptorName();
        if (isLoggingDebug())
          logDebug("prepareSwitch(" + name + ")");
        
      // Transient item descriptors have no primary table. performSwitch makes the same check, so
      // both steps skip them alike.
      if (getPrimaryTable() == null) {
	  // skip any transient item descriptors
	  if (isLoggingDebug()) {
	      logDebug("skipping transient item descriptor: " + name);
	  }
	  return;
      }

      final String PERFMON_SWITCH_CACHE_HOT = "prepare hot cache switch item";
      try {
        // The start and end calls use the same name and key, and the end call sits in finally so
        // the pair always matches.
        PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        // prepareSwitch and performSwitch hold the same lock, so a switch never runs against
        // on-deck caches that are still being built.
        synchronized (mPrepareLock) {
            mOnDeckItemCache = createItemCache(getItemCacheSize());
            GSAView view = getGSARepositoryView();

            // Reloading the old queries first fills mOnDeckItemCache with every item they return.
            // populateItemCache, which runs after this, then loads only the ids that are still
            // missing.
            if (getCacheSwitchLoadQueries()) {
                QueryCacheable currentQueryCache = view.getCache();
                try {
                    // If the reload fails with a runtime error, the switch still goes ahead, with
                    // an empty query cache instead.
                    mOnDeckQueryCache = loadQueryCache(currentQueryCache, mOnDeckItemCache, pDataSource);
                }
                catch (RuntimeException ex) {
                    if (isLoggingWarning())
                      logWarning("There was an error preparing on-deck query cache for a datasource switch for item descriptor:" + getItemDescriptorName(), ex);
                    mOnDeckQueryCache = view.createCache();
                }        
            } else {
            
                // start with a new empty query cache
                mOnDeckQueryCache = view.createCache();         
            }
            
            // if this is the base item descriptor
            if (getBaseDescriptor() == this) {
              // get a transaction so that queries/insert/updates will be done locally
              Transaction tra = getGSARepository().ensureTransaction();
              // Only the base descriptor owns an item cache to fill; sub-types share it.
              try {    
                  populateItemCache(mOnDeckItemCache, pDataSource);
              }
              catch (RuntimeException ex) {
                  if (isLoggingWarning())
                    logWarning("There was an error preparing on-deck item cache for a datasource switch for item descriptor:" + getItemDescriptorName(), ex);
                  // Setting this to null makes performSwitch invalidate the caches instead of
                  // swapping in a partly filled cache.
                  mOnDeckItemCache = null;
              }
              finally {
                  // The transaction is committed here only when ensureTransaction returned null,
                  // the same rule loadQueryCache follows. A non-null result is not committed by
                  // this method.
                  if (tra == null)
                      getGSARepository().commitTransaction();
              }
            }
            else if (isLoggingDebug()) {
              logDebug("no item cache to prepare for non-base item: "+name);  
            }
        }
      }
      finally {
        PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
      }
    }


    /**
     * Perform a prepared switch for this item descriptor's cache.
     * This method should be called immediately after prepareSwitch().
     * It copies references between old and new items, and frees old data.
     *
     * @param pDataSource the mirror DataSource that we are now reading.
     */
    void performSwitch(DataSource pDataSource)
        throws SQLException
    {
        String name = getItemDescriptorName();
        if (isLoggingDebug()) {
          logDebug("performSwitch(" + name + ")");
        }

        if (getPrimaryTable() == null) {
        // skip any transient item descriptors
        if (isLoggingDebug()) {
            logDebug("skipping transient item descriptor: " + name);
        }
        return;
        }
      
        final String PERFMON_SWITCH_CACHE_HOT = "perform hot cache switch item";
        try {
            PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
            synchronized (mPrepareLock) {
                
                // A missing on-deck cache means prepare failed or never ran for this switch. In
                // that case every cache is invalidated instead of swapped.
                if (mOnDeckItemCache == null || mOnDeckQueryCache == null) {
                    synchronized (this) { invalidateCaches(); }
                    return;
                }

                // We switch in the pre-built query cache
                getGSARepositoryView().setCache(mOnDeckQueryCache);      
                
                if (getBaseDescriptor() == this) {
                    ItemCache currentItemCache = getItemCache();

                    // The current cache is locked while items are relinked and the caches are
                    // swapped.
                    synchronized (currentItemCache) {

                        // The on-deck item cache shares the weak item cache of the current cache.
                        mOnDeckItemCache.setWeakItemCache(currentItemCache.getWeakItemCache());

                        // now attempt to cross-link older items with newer items
                        Map<String,GSAItem> oldItems = currentItemCache.getLocalItemCache().mItems;
                        // Removals are collected here and applied only after the loop over
                        // oldItems has finished, so that map is not changed while it is being
                        // iterated.
                        Map<String, GSAItem> itemsToRemove = new HashMap<>();
                        // The finally block makes the collected removals run even if relinking
                        // throws partway through the loop.
                        try {
                            Iterator<Map.Entry<String,GSAItem>> i= oldItems.entrySet().iterator();
                            while (i.hasNext()) {
                                Map.Entry<String, GSAItem> entry = i.next();
                                String id = entry.getKey();
                                GSAItem oldItem = entry.getValue();
                                GSAItem newItem = mOnDeckItemCache.getItem(id, true);

                                if (newItem != null) {
                                    // If the same instance is already present, there is no state
                                    // to transfer.
                                    if (newItem != oldItem) {
                                        // We found the old item in the on-deck cache, so transfer our state to the new item.
                                        oldItem.setWrappedItemInternal(newItem);
                                        itemsToRemove.put(id, oldItem);
                                    }
                                } else {
                                    // We no longer have an old item in the new cache.
                                    // We mark it as something that has ambiguous existence, and put it into the weak cache.
                                    oldItem.setAmbiguousExistence(true);
                                    // Items not found in the new cache stay reachable through the
                                    // weak cache but are flagged as possibly not existing.
                                    mOnDeckItemCache.getWeakItemCache().putItemInWeakCacheInternal(id, oldItem);
                                }
                            }
                        }
                        finally {
                            // Remove the old items that were linked to new items
                            // from the current item cache.
                            Iterator<Map.Entry<String,GSAItem>> values = itemsToRemove.entrySet().iterator();
                            while (values.hasNext()) {
                                Map.Entry<String, GSAItem> entry = values.next();
                                GSAItem oldItem = entry.getValue();

                                // The item may have already been removed from the cache.
                                if (oldItem.isInCache()) {
                                    // This runs before mItemCache is reassigned below, so it
                                    // removes the item from the old cache.
                                    getItemCache().removeItem(oldItem, false);
                                    removeTransientItem(oldItem.getRepositoryId());
                                }
                            }
                        }

                        // Now we can set all the items that are in the weak item cache to have
                        // ambiguous existence.
                        mOnDeckItemCache.getWeakItemCache().setAllItemsAmbiguousExistence();

                        // Now we can swap the new item cache into the item descriptor, clear out the
                        // weak reference cache on the old item cache, and be done.
                        mItemCache = mOnDeckItemCache;
                        currentItemCache.getWeakItemCache().reset();
                    }
                }
            }
        }
        finally {
            PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        }
    }


    /**
     * Prepare a query cache for a cache switch, given an old query cache and a DataSource.
     *
     * @param pOldQueryCache the old query cache to read contents from.
     * @param pItemCache the item cache from which to fetch items, which is expected to 
     *		be prepared, and have implicit knowledge of the DataSource for the switch.
     * @param pDataSource the DataSource to use to read queries
     * @see #loadQuery(Query,QueryOptions,Object[],ItemCache,Connection)
     */
    QueryCacheable loadQueryCache(QueryCacheable pOldQueryCache,
                                 ItemCache pItemCache,
                                 DataSource pDataSource)
        throws SQLException
    {

        RepositoryViewImpl view = pOldQueryCache.getView();
        QueryCacheable answer = view.createCache();

        Connection c = null;

        // get a transaction so that queries/insert/updates will be done locally
        Transaction tra = getGSARepository().ensureTransaction();
        try {
            c = pDataSource.getConnection();

            // Each old entry is re-run on the new connection in LRU order. Its results go into
            // pItemCache, and it is stored under the same key and marked valid.
            List<QueryCacheEntry> queryEntries = pOldQueryCache.getLRU();
            Iterator<QueryCacheEntry> i = queryEntries.iterator();
            while (i.hasNext()) {
                QueryCacheEntry oldEntry = i.next();
                Query query = oldEntry.getQuery();
                Object[] parameterValues = oldEntry.getParameterValues();
                QueryOptions options = oldEntry.getOptions();
                // Any SQLException here ends the whole reload and propagates; the finally block
                // still closes the connection.
                GSAItem[] items = loadQuery(query, options, parameterValues, pItemCache, c);

                QueryCacheEntryKey key = oldEntry.getKey();
                QueryCacheEntry newEntry = new QueryCacheEntry(key);
                newEntry.setValid(true);
                newEntry.setItems(items);
                answer.putEntry(newEntry);
            }
            return answer;
        } finally {
                close(null, null, c);

            if (tra==null)
                getGSARepository().commitTransaction();
        }
    }

    /*
    * populate the item cache
    * @param pCache the temporary item cache that will replace the current cache
    */
    void populateItemCache(ItemCache pCache, DataSource pDataSource)
       throws SQLException

    {
      // collect the ids of the items in the old item cache that are not
      // yet in the new cache
      ItemCache currentItemCache = getItemCache();
      // Items already placed in pCache by the query reload are skipped, so each id is loaded at
      // most once.
      List<GSAItem> currentItems = currentItemCache.getLocalItemCache().getLRU();
      List<GSAId> ids = new ArrayList<>(currentItems.size());
      Iterator<GSAItem> i = currentItems.iterator();
      while (i.hasNext()) {
        GSAItem item = i.next();
        String stringId = item.getInternalId();
        if (pCache.getItem(stringId, true) == null)
            ids.add(item.getRawRepositoryId());
      }

      // load the items in bulk
      Map<String,GSAItem> newItems = loadItems(ids, pDataSource);

      // now place the fetched entries into our temporary cache
      Iterator<GSAId> i1 = ids.iterator();
      // This loop only runs when ids is non-empty, so the null map that loadItems returns for an
      // empty list is never dereferenced.
      while (i1.hasNext()) {
          
          GSAId id = i1.next();
          
          if (id==null) continue;
          
          GSAItem item = newItems.get(id.toString());
          
          // A row that is gone from the new datasource is left out of the cache. performSwitch
          // then marks the old item as having ambiguous existence.
          if (item==null)
              // don't add to cache if it wasn't found
              continue;
          
          pCache.putItem(id.toString(), item);
      }
    }


    /**
     * This method actually send a query to the database, returning GSAItem objects.
     * @param pQuery the query to run
     * @param pOptions Options for this query, including sort directives and
     *            starting and ending indexes.
     * @param pParameterValues the parameter values of the query, or null
     * @param pItemCache the item cache to put the loaded items into, or null
     * @param pConnection the connection to the database
     * @return an array of entries into the cache.
     */
    protected GSAItem [] loadQuery(Query pQuery,
                                      QueryOptions pOptions,
                                      Object pParameterValues[],
                                      ItemCache pItemCache,
                                      Connection pConnection)
        throws SQLException
    {
      if (isLoggingDebug()) {
          debug("loadQuery: desc=" + getItemDescriptorName() + ','
                    + "options=" + pOptions + "\n {{" + pQuery + "}}", 4);
      }

      SQLQuery sq = null;
      ResultSet rs = null;
      List<GSAItem> items = new LinkedList<GSAItem>();

      try {
          GSAView view = (GSAView) ((Clause) pQuery).getBuilder().
              getRepositoryView();

          Query translatedQuery;
          try {
              translatedQuery = view.prepare(pQuery);
          }
          catch (RepositoryException ex) {
              if (isLoggingError())
                logError(ex);
              throw new SQLException(ex);
          }

          try {
              sq = new SQLQuery(this, (Clause) translatedQuery,
                                pOptions.getSortDirectives());
          } catch (RepositoryException re) {
              if (isLoggingError())
                logError("internal error: ", re);
              // The caller cannot tell this from an empty result, because both return null.
              return null;
          }

          if (pParameterValues != null)
              sq.setParameterValues(pParameterValues);

          // load the version property if there is one
          GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
          ResultSetGetter verGetter = null;
          if (vp != null) {
              verGetter = ResultSetGetter.getGetter(Integer.class);
              Builder b = getBuilder();
              sq.addProperty(new PropertyExpression(b, vp));
          }

          if (getSubTypeProperty() != null) {
              addPropertyToQuery(sq, getSubTypeProperty());
          }

          rs = sq.executeQuery(pConnection);

          // Paging is by zero-based row count. Rows with idx below startingIndex are skipped, and
          // reading stops once idx reaches endingIndex; -1 means no end. For example, start 10 and
          // end 20 yield rows 10 to 19, which is ten items.
          int idx = 0;
          int endingIndex = pOptions.getEndingIndex();
          int startingIndex = pOptions.getStartingIndex();
          int colNum;

          ResultSetGetter [] getters = getIdGetters();
          int idColCnt = getPrimaryTable().getIdColumnCount();

          Object [] idvals;
          while (rs.next() &&
                 (endingIndex == -1 || idx < endingIndex)) {
              if (startingIndex > idx++)
                  continue;

              colNum = 1;
              idvals = new Object[idColCnt];
              while (colNum <= idColCnt) {
                  // The getters are zero-based, while JDBC columns start at 1. After this loop
                  // colNum is idColCnt + 1, which is the version column.
                  idvals[colNum - 1] = getters[colNum - 1].getObject(rs, colNum++);
              }

              GSAId id = generateGSAId(idvals);
              GSAItem item = createItem(id, false, null);

              if (vp != null && verGetter != null) {
                  Integer version = (Integer) verGetter.getObject(rs, colNum++);
                  item.setCurrentProperty(vp, version);
              }

              if (getSubTypeProperty() != null) {

                  ResultSetGetter[] subgetters =
                      getSubTypeProperty().getResultSetGetters();
                  // Only one column is read for the sub-type, using the first getter.
                  Object rawTypeCode = subgetters[0].getObject(rs, colNum++);

                  GSAItemDescriptor subType = null;
                  Object typeKey = getTypeDescriptorMapKey(rawTypeCode);

                  // When no mapping is found, the item keeps the descriptor given by createItem.
                  if (getTypeDescriptorMap() != null && typeKey != null) {

                      subType = (GSAItemDescriptor) getTypeDescriptorMap().get(typeKey);
                      if (subType != null) {
                          item.setItemDescriptor(subType);
                      }
                  }
              }
              items.add(item);
          }
      } finally {
          close(rs, sq, null);
      }

      // An empty result gives null, not an empty array. The SQLQuery failure path above also gives
      // null.
      int numItems = items.size();
      if (numItems == 0)
          return null;

      GSAItem[] answer = new GSAItem[numItems];
      int k = 0;
      Iterator<GSAItem> i = items.iterator();
      while (i.hasNext() && k < numItems) {
          GSAItem item = i.next();
          if (pItemCache != null) {
              String id = item.getInternalId();
              // An already cached instance is preferred over the freshly built one, so that
              // callers and the cache share one object for each id.
              GSAItem cachedItem = pItemCache.getItem(id, true);
              if (cachedItem != null) 
                  item = cachedItem;
              pItemCache.putItem(id, item);

          }

          answer[k++] = item;
      }
      return answer;
    }

    //-------------------------------------
    /**
     * Return the key in the TypeDescriptorMap for the given raw
     * sub-type value.
     */
    public Object getTypeDescriptorMapKey(Object pRawType) {
        // A null raw value has no key.
        if (pRawType == null)
            return null;

        Object type = null;
        if (getSubTypeProperty() != null &&
            (getSubTypeProperty() instanceof EnumPropertyDescriptor)
            ) {

            EnumPropertyDescriptor subTypeProp = (EnumPropertyDescriptor)getSubTypeProperty();
            // With codes in use, the raw value must be an Integer.
            if(subTypeProp.getUseCodeForValue())
              type = subTypeProp.convertCodeToValue((Integer) pRawType);
            else
              type = subTypeProp.rawToReal(pRawType);
        } else
            type = pRawType;

        // If the enum conversion yields nothing, the raw value itself is used as the key.
        if (type == null) { // error getting enum type
           return pRawType;
        }

        // The value is converted to the key's type by round-tripping it through the sub-type
        // property editor as text.
        PropertyEditor p = getSubTypeProperty().createPropertyEditor();
        p.setAsText(type.toString());
        Object typeKey = p.getValue();
        return (typeKey);
    }

    //------------------------------------
    //-- Helpful Utility methods

    //-------------------------------------
    /**
     * Does this SortDirectives object contain any derived properties?
     */
    public boolean containsDerivedSortProperties(SortDirectives pDirectives) {
        // Null directives, null entries and unresolved property names all count as not derived.
        if (pDirectives == null)
            return false;

        SortDirective directive;
        for (int i = 0; i < pDirectives.getNumDirectives(); ++i) {
            directive = pDirectives.getDirective(i);
            if (directive != null) {
                RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)
                        Utils.getPropertyDescriptor(directive.getSortProperty(), this);
                if (rpd != null && rpd.isDerived())
                    return true;
            }
        }
        return false;
    }

    //-------------------------------------
    /**
     * Does the SortDirectives do ANY case insensitive sorting
     */
    public boolean containsCaseInsensitiveSort(SortDirectives pDirectives) {
        if (pDirectives == null)
            return false;

        SortDirective directive;
        for (int i = 0; i < pDirectives.getNumDirectives(); ++i) {
            directive = pDirectives.getDirective(i);
            if (directive != null) {
                // Does it have sort case insensitive?
                if (!directive.isSortCaseSensitive())
                    return true;
            }
        }
        return false;
    }

    /**
     * Load items from the DB. Results are returned in no particular order. If an 
     * item is not in the DB, then it will be missing from the map returned.
     *
     * @param pIds a list of GSAId objects.
     * @param pDataSource contains the DB to load from.
     * @throws SQLException if there is a failure in querying the DB
     */
    private Map<String,GSAItem> loadItems(List<GSAId> pIds, DataSource pDataSource)
        throws SQLException
    {
        if (isLoggingDebug())
          logDebug("loadItems<" +getItemDescriptorName()+"> "+pIds);

        // A null or empty list gives null, not an empty map.
        if (pIds == null || pIds.size() == 0)
            return null;

        int num = pIds.size();
        Map<String,GSAItem> answer = createSizedMap(num);
    
        Connection c = null;
        try {
            c = pDataSource.getConnection();
            try {
                // Ids with no row in the database are simply absent from answer.
                getPersistentItems(pIds, answer, c, false);
            } catch (RepositoryException re) {
                // Only the text of the RepositoryException is carried into the SQLException.
                throw new SQLException(re.toString());
            }
        } finally {
            close(c);
        }

        return answer;
    }

    private static final int [] sHashSizes = {32, 128, 256, 512, 1024, 2048, 4096,
        8192, 16384, 32768, 65536};

    /**
     * create a map that will efficiently hold the given number of entries.
     */
    protected <T> Map<String,T> createSizedMap(int pExpectedSize) {
      // Up to 15 entries use a TreeMap. Larger sizes use a HashMap whose capacity is the first
      // table size strictly above size / 0.9. For example, 100 gives 111, which picks 128, and
      // 1000 gives 1111, which picks 2048.
      if (pExpectedSize <= 15) {
          return new TreeMap<String,T>();
      }

      // compute the minimum capacity we want from the HashMap
      float loadFactor = 0.9f;
      int minCapacity = (int) (pExpectedSize / loadFactor);

      // find the appropriate capacity to set up the HashMap
      int numSizes = sHashSizes.length;
      for (int i = 0; i < numSizes; i++) {
          if (minCapacity < sHashSizes[i])
              return new HashMap<String,T>(sHashSizes[i]);
      }

      // When no table size is large enough, for example 59000 giving 65555, the capacity stays at
      // 65536 and the map grows past it as needed.
      return new HashMap<String,T>(sHashSizes[numSizes - 1]);
    }

    /**
     * return a summary of the content of this caches for logging purposes.
     */
    public String dumpCaches() {
      StringBuilder b = new StringBuilder();
      b.append("Desc: " + getItemDescriptorName() + " mItemCache: ");
      if (mItemCache == null)
        b.append("null");
      else
        b.append(mItemCache.dump());

      b.append("\nOnDeckItemCache: ");
      if (mOnDeckItemCache == null)
        b.append("null");
      else
        b.append(mOnDeckItemCache.dump());

      b.append("\nNullItemCache: ");
      // A null mNullItems map is reported as "disabled".
      if (mNullItems == null)
        b.append("disabled");
      else
        b.append(mNullItems.toString());

      return (b.toString());
    }

    /**
     * return a list of cache ids in this cache for debugging purposes
     */
    public List<String> getCachedItemIds() {
        // Gives null, not an empty list, when there is no item cache.
        if (mItemCache == null)
            return null;

        return mItemCache.getItemIds();
    }

    /**
     * Write the object to the stream. Before writing ensure that the
     * property descriptors are up to date.
     */
    private void writeObject(ObjectOutputStream pStream)
        throws IOException
    {
        // Property descriptors are rebuilt before writing so that the serialized form matches the
        // current properties. The transient caches are not written.
        if (propertiesHaveChanged()) {
          rebuildPropertyDescriptors();
        }
        pStream.defaultWriteObject();
    }

    /**
     * Does this descriptor depend on pDesc.
     *
     * @param pDesc item descriptor to check
     * @param pRequired true if to check for required property values, otherwise false
     * @param pPrimaryTableOnly only check properties contains in primary table
     */
    public boolean dependsOn(GSAItemDescriptor pDesc, boolean pRequired, boolean pPrimaryTableOnly) {
      return dependsOn(pDesc, new ArrayList(), pRequired, pPrimaryTableOnly);
    }

    boolean dependsOn(GSAItemDescriptor pDesc, List<GSAItemDescriptor> pVisited, boolean pRequired, boolean pPrimaryTableOnly) {
        // A descriptor never depends on itself.
        if (pDesc == this) return false;
        // pVisited holds only the current path, because of the remove in finally. It stops cycles
        // but does not stop a descriptor from being revisited through another path.
        if (pVisited.contains(this)) return false;

        DynamicPropertyDescriptor[] pds = getPropertyDescriptors();
        if (pPrimaryTableOnly) {
          Table t = getPrimaryTable();
          if (t==null) return false;
          pds = t.getPropertyDescriptors();
        }
        if (pds == null) return false;
        // Being the root or the direct super-type of pDesc counts as a dependency.
        if (pDesc.getSuperTypeDescriptor() != null) {
            GSAItemDescriptor rootDescriptor = pDesc.getRootDescriptor();
            GSAItemDescriptor superDescriptor = pDesc.getSuperTypeDescriptor();
            if (this == rootDescriptor || this == superDescriptor)
                return true;
        }
        pVisited.add(this);
        try {
        for (int i=0; i< pds.length; i++) {
            RepositoryPropertyDescriptor rp = (RepositoryPropertyDescriptor)pds[i];
            // A property's item type is used if set, otherwise its component item type. Only GSA
            // descriptors are followed.
            RepositoryItemDescriptor refid = rp.getPropertyItemDescriptor();
            if (refid == null) {
              refid = rp.getComponentItemDescriptor();
            }
            if (refid instanceof GSAItemDescriptor) {
                // With pRequired set, only properties that isRequired accepts can create a
                // dependency.
                if (!pRequired || isRequired(rp)) {
                    if (refid.getRepository() == pDesc.getRepository() &&
                          refid.areInstances(pDesc))
                      return true;
                    else if (dependsOn((GSAItemDescriptor)refid, pVisited,
                            pRequired, pPrimaryTableOnly))
                        return true;
                }
            }
        }
        return false;
        } finally {
          pVisited.remove(this);
        }
    }

    /**
     * A property counts as required if it is marked required, cascades inserts, or has a "notnull"
     * attribute equal to "true", ignoring case.
     */
    static boolean isRequired(RepositoryPropertyDescriptor pProp) {
        return pProp.isRequired() ||
            pProp.getCascadeInsert() ||
            (pProp.getValue("notnull") != null && pProp.getValue("notnull").toString().equalsIgnoreCase("true"));
    }

    //-------------------------------------
    //-- GSAId generation Utilities

    /**
     * Generate an Id from multiple properties in an item.
     * Creating a GSAId object.
     */
    public GSAId generateGSAId(CompositeKey pValue) {
        return generateGSAId(pValue.getValues());
    }

    /**
     * Generate an Id from a single property in an item.
     * Creating a GSAId object.
     */
    public GSAId generateGSAId(Object pValue) {
        // An array argument becomes a composite id. Any other value, including null, becomes a
        // single-value id.
        if (pValue != null && pValue.getClass().isArray())
            return generateGSAId((Object []) pValue);
        else
            return new SingleValueGSAId(pValue);
    }

    /**
     * Generate an Id from multiple properties in an item.
     * Creating a GSAId object.
     *
     * If pRemoveNulls is true, then returns null if the id is incomplete
     */
    public GSAId generateGSAId(Object [] pValues, boolean pRemoveNulls) {
        GSAId id = generateGSAId(pValues);
        if (id == null) return null;
        // With pRemoveNulls set, an id that isRequired... that Utils.isIncompleteId reports as
        // incomplete gives null.
        if (pRemoveNulls && Utils.isIncompleteId(id)) {
            return null;
        }
        return id;
    }

    /**
     * Generate an Id from multiple properties in an item.
     * Creating a GSAId object.
     */
    public GSAId generateGSAId(Object [] pValues) {
        if (pValues == null)
            return null;

        // The id class is picked by the number of values. A zero-length array falls to
        // MultiValueGSAId, and the separator is used only when there are two or more values.
        switch (pValues.length) {
        case 1:
            return new SingleValueGSAId(pValues[0]);
        case 2:
            return new DoubleValueGSAId(pValues, getIdSeparator());
        case 3:
            return new TripleValueGSAId(pValues, getIdSeparator());
        default:
            return new MultiValueGSAId(pValues, getIdSeparator());
        }
    }

    //-------------------------------------
    /**
      * Is all of the property values for this table ALL null-ed out
      */
    public boolean isAllPropertyValuesNull(Map<GSAPropertyDescriptor,Object> values) {
		boolean allNull = true;
		Iterator<Object> iterValues = values.values().iterator();
		while (iterValues.hasNext()) {
		    Object value = iterValues.next();
		    // GSAItem.NULL_OBJECT counts as null, and an empty map counts as all null.
		    if (value != null && value != GSAItem.NULL_OBJECT) {
			allNull = false;
			break;
		    }
		}
		return allNull;
    }

    //-------------------------------------
    public GSAId setItemDescriptorType(GSAId pGSAId, Object pType) {
        GSAItemDescriptor subType = null;
        if (getTypeDescriptorMap() != null && pType != null) {
            subType = (GSAItemDescriptor) getTypeDescriptorMap().get(pType);
        }
        // A non-null type that has no mapping falls back to this descriptor. A null type sets the
        // descriptor to null.
        if (subType == null && pType != null) {
            subType = this;
        }
        // Id classes other than these four are returned unchanged.
        if (pGSAId instanceof SingleValueGSAId) {
            ((SingleValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        } else if (pGSAId instanceof DoubleValueGSAId) {
            ((DoubleValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        } else if (pGSAId instanceof TripleValueGSAId) {
            ((TripleValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        } else if (pGSAId instanceof MultiValueGSAId) {
            ((MultiValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        }
        return pGSAId;
    }

  /**
   * this returns true if the primary table of the item descriptor has more than one id column.
   * @return whether the descriptor's primary table has a composite key
   */
  @Override
  public boolean hasCompositeKey() {
    Table pri = getPrimaryTable();
    // Transient descriptors without a primary table never have a composite key.
    if (pri == null)
      return false;

    return pri.getIdColumnCount() > 1;
  }
}
