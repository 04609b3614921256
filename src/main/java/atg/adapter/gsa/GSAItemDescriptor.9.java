package atg.adapter.gsa;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.StringUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryRollbackException;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.transaction.Transaction;

public class GSAItemDescriptor
extends ItemDescriptorImpl
implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor
{
  public static class DirectSqlResult {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

    /**
     * id is the item ID associated to this direct sql result.
     */
    public GSAId id;

    /**
     * defaultProps is those properties that were set as default properties for this item descriptor.
     */
    public Map<GSAPropertyDescriptor, Object> defaultProps;

    public DirectSqlResult(GSAId pId) {
      id = pId;
    }

    /**
     * defaultProps may be null, as with the one-argument constructor; setPropertiesOnItem then
     * does nothing.
     */
    public DirectSqlResult(GSAId pId, Map<GSAPropertyDescriptor, Object> pDefaultProps) {
      id = pId;
      defaultProps = pDefaultProps;
    }
  }

  /**
   * property descriptors of this item descriptor
   **/
  DynamicPropertyDescriptor[] mGSAPropertyDescriptors;

  /**
   * this array of properties contains a list of all properties which are default
   * properties on this item descriptor.
   */
  GSAPropertyDescriptor[] mDefaultProperties;

  /**
   * this flag indicates whether transient items are stored and looked up
   */
  boolean mStoreTransientItems;

  /**
   * Returns the items corresponding to the given ids, keyed by id string.
   * Cached items are used where possible; the remaining ones are either
   * looked up among transient items, created as lazily loaded items or
   * loaded from the database.
   */
  protected Map<String,GSAItem> getItems (Collection<GSAId> pIds, boolean pReadWrite,
                               boolean pGetTransientItems, boolean pAllowLazyLoading)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      StringBuilder b = new StringBuilder();
      if (pReadWrite) {
        b.append("getItemsForUpdate(");
      }
      else {
        b.append("getItems(");
      }
      b.append(getItemDescriptorName());
      b.append(": ");
      b.append(pIds);
      b.append(")");
      logDebug(b.toString());
    }

    Transaction tr = null;
    boolean transactionEnsured = false;

    boolean lazy = pAllowLazyLoading && isItemLazyLoading();

    try
    {
      int numItems = pIds.size();
      // Empty input yields null rather than an empty map.
      if (numItems == 0)
        return null;
      Map<String, GSAItem> answer = createSizedMap(numItems);

      List<GSAId> neededIds = null;
      List<GSAId> fetchableIds = null;
      List<GSAItem> stubItems = null;
      for (Iterator<GSAId> idIter = pIds.iterator(); idIter.hasNext(); ) {
        GSAId id = idIter.next();
        // Null ids and ids for which Utils.isNullId is true are skipped without an entry.
        if (id == null || Utils.isNullId(id))
          continue;
        String idStr = id.toString();
        GSAItem item = getCachedItem(idStr);
        if (item != null)
        {
          // The transaction is ensured at most once per call, and only when cached values are read
          // transactionally.
          if (getUseTransactionsForCachedGetValue(pReadWrite) && !transactionEnsured) {
            tr = getGSARepository().ensureTransaction();
            transactionEnsured = true;
          }
          // Removed cached items are skipped, so the answer has no entry for them.
          if (isCachedItemRemoved(item, pReadWrite, tr))
            continue;

          // The id names a specific descriptor that differs from the cached item's. The subtype
          // value for that descriptor is written into the item so that updateItemType can retype
          // it.
          if (getSubTypeProperty() != null && id.getGSAItemDescriptor() != null)
          {
            GSAItemDescriptor targetDesc = id.getGSAItemDescriptor();
            if (!targetDesc.equals(item.getItemDescriptor()))
            {
              Map<Object, GSAItemDescriptor> subTypeMap = getTypeDescriptorMap();
              GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
              Object subTypeValue = null;
              if (subTypeMap != null)
              {
                for (Iterator<Map.Entry<Object, GSAItemDescriptor>> entryIter =
                       subTypeMap.entrySet().iterator(); entryIter.hasNext(); )
                {
                  Map.Entry<Object, GSAItemDescriptor> entry = entryIter.next();
                  if (targetDesc.equals(entry.getValue()))
                  {
                    // Converting the map key to raw form and back gives the subtype value in the
                    // form the property holds in the cache.
                    subTypeValue = subTypeProp.rawToReal(subTypeProp.realToRaw(entry.getKey()));
                    break;
                  }
                }
              }
              if (subTypeValue != null)
              {
                // Without transaction state the value becomes the current property; otherwise it
                // is stored in that state's cache.
                ItemTransactionState state = item.getItemTransactionStateUnchecked(false);
                if (state == null)
                {
                  item.setCurrentProperty(subTypeProp, subTypeValue, true);
                }
                else
                {
                  item.setPropertyValueInCache(state, subTypeProp, subTypeValue);
                }
                updateItemType(item);
              }
            }
          }
          // Cached items that are not instances of this descriptor are left out. The exception is
          // a dynamic subtype with the same name, which is rebound to this descriptor.
          if (getSuperTypeDescriptor() != null && !areInstances(item.getItemDescriptor()))
          {
            if (isDynamicSubType() && 
                getItemDescriptorName().equals(item.getItemDescriptor().getItemDescriptorName()))
            {
              item.setItemDescriptor(this);
            }
            else
            {
              continue;
            }
          }

          // A cached item without default data is returned as is but also queued for fetching, so
          // its default properties get loaded.
          if (!item.hasDefaultData())
          {
            if (fetchableIds == null) {
              fetchableIds = new ArrayList<GSAId>();
            }
            fetchableIds.add(id);

            if (stubItems == null) {
              stubItems = new ArrayList<GSAItem>();
            }
            stubItems.add(item);
          }
          answer.put(idStr, item);
	      }
        else
        {
          // Uncached ids are both candidates for transient lookup or stub creation and ids to
          // fetch.
          if (neededIds == null) {
            neededIds = new ArrayList<GSAId>(numItems);
          }
          neededIds.add(id);

          if (fetchableIds == null) {
            fetchableIds = new ArrayList<GSAId>();
          }
          fetchableIds.add(id);
        }
      }

      // look up transient items, which are only cached and not persisted
      GSATransaction t = getGSATransaction(false);
      // Transient items are looked up only when they are stored, and only if the caller asked for
      // them or a transaction exists.
      if (mStoreTransientItems && neededIds != null &&  (pGetTransientItems || t != null))
      {
        for (Iterator<GSAId> neededIter = neededIds.iterator(); neededIter.hasNext(); )
        {
          GSAId id = neededIter.next();
          String idStr = id.toString();
          
          GSAItem transientItem = getTransientItem(idStr);
          
          if (t != null && transientItem == null)
          {
            transientItem = t.getCreatedItem(getBaseDescriptor(), idStr);
          }
          
          if (transientItem != null)
          {
            boolean canUseItem = false;
            // Without pGetTransientItems, a transient item is used only while its add is in
            // progress in the current transaction.
            if (pGetTransientItems)
            {
              canUseItem = true;
            }
            else
            {
              ItemTransactionState ts = transientItem.lookupItemTransactionState();
              if (ts != null && ts.isAddInProgress()) {
                canUseItem = true;
              }
            }
            if (canUseItem)
            {
              // A removed transient item maps to null in the answer, whereas a removed cached item
              // is left out entirely.
              if (transientItem.isRemoved()) {
                // removed items map to null
                transientItem = null;
              }
              answer.put(idStr, transientItem);
              // Removing the id here keeps it from being turned into a lazily loaded stub.
              neededIter.remove();
            }
          }
        }
      }

      if (lazy) {
        if (!transactionEnsured)
        {
          tr = getGSARepository().ensureTransaction();
          transactionEnsured = true;
        }

        Map<String, GSAItem> itemLookup = (fetchableIds == null ? new HashMap<String, GSAItem>() :
          new HashMap<String, GSAItem>(fetchableIds.size()));

        final Collection<GSAItem> createdStubItems;
        if (neededIds == null || neededIds.isEmpty()) {
          createdStubItems = null;
        }
        else {
          createdStubItems = createLazyLoadedItems(neededIds, getGSATransaction().getTransaction());
          for (Iterator<GSAItem> iter = createdStubItems.iterator();
               iter.hasNext(); ) {
            GSAItem item = iter.next();
            itemLookup.put(item.getRepositoryId(), item);
          }
        }

        if (stubItems != null && !stubItems.isEmpty()) {
          for (Iterator<GSAItem> iter = stubItems.iterator(); iter.hasNext(); ) {
            GSAItem item = iter.next();
            itemLookup.put(item.getRepositoryId(), item);
          }
        }
        if (fetchableIds == null || fetchableIds.isEmpty())
          return answer;

        List<GSAItem> fetchableItems = new ArrayList<GSAItem>(fetchableIds.size());
        for (Iterator<GSAId> idIter = fetchableIds.iterator(); idIter.hasNext(); ) {
          GSAItem item = itemLookup.get(idIter.next());
          if (item != null) {
            fetchableItems.add(item);
          }
        }
        // When the one-time setting is present it overrides the general batch setting for this
        // call.
        Boolean batchLoadOneTime = LoadingStrategyContext.getAndClearNextBatchLazyLoad();
        boolean batchLoad = LoadingStrategyContext.getBatchLazyLoad();
        if (batchLoadOneTime != null) {
          batchLoad = batchLoadOneTime.booleanValue();
        }
        if (batchLoad) {
          new LoadBatchSelector(getGSARepository(),
                                this,
                                fetchableItems,
                                getGSARepository().getLazyBatchLoadTimeout(),
                                getLoadItemBatchSize());
        }
        // Only newly created stubs are added here; cached stubs were already put in the answer.
        if (createdStubItems != null)
        {
          for (Iterator<GSAItem> iter = createdStubItems.iterator(); iter.hasNext(); )
          {
            GSAItem item = iter.next();
            answer.put(item.getRepositoryId(), item);
          }
        }
        return answer;
      }
      else
      {
        if (fetchableIds == null || fetchableIds.isEmpty()) {
          return answer;
        }
        if (!transactionEnsured)
        {
          tr = getGSARepository().ensureTransaction();
          transactionEnsured = true;
        }
        // This loads both uncached ids and cached items lacking default data into the answer.
        getPersistentItems(fetchableIds, answer, true);
        return answer;
      }
    } finally {
      // A commit happens only when a transaction was ensured in this method and no transaction
      // object came back from ensureTransaction. Otherwise the transaction is left to its owner.
      if (transactionEnsured && tr == null) {
        getGSARepository().commitTransaction();
      }
    }
  }

  /**
   * This method answers whether or not a cached item is considered removed based
   * on the supplied information
   * @param pItem the item to be tested for removed state
   * @param pReadWrite whether the operation is a readwrite or read only
   * @param pTrans currently active transaction
   * @return whether the supplied cached item is considered removed
   */
  protected boolean isCachedItemRemoved(GSAItem pItem, boolean pReadWrite, Transaction pTrans)
    throws RepositoryException {
    // A null item is reported as not removed.
    if (pItem == null) {
      return false;
    }
    if (pItem.isRemovedInternal())
      return true;

    // In transactional mode an item must have transaction state; a RemovedItemException counts as
    // removed.
    if (getUseTransactionsForCachedGetValue(pReadWrite))
    {
      ItemTransactionState state;
      try {
        state = pItem.getItemTransactionState(pReadWrite, pTrans);
        if (state == null) {
          throw new RepositoryException("Not in a transaction");
        }
        if (!state.isRemoved())
          return false;
        else
          return true;
      } catch (RemovedItemException exc) {
        return true;
      }
    }
    else
    { // not using transactions
      // Without transactional reads, only the repository's current transaction is consulted, and
      // only if the item takes part in some transaction.
      if (pItem.getNumTransactions() > 0)
      {
        // ask Repository for current transaction
        Transaction t = getGSARepository().currentTransaction();
        ItemTransactionState state = null;
        if (  t != null &&
              (state = pItem.lookupItemTransactionState(t)) != null )
        {
          if (state.isRemoved())
            return true;
        }
      }
    }
    return false;
  }

  /**
   * This method will fulfill the contract of returning items given the
   * direct sql result set and setting the default properties on them
   * associated to the DirectSqlResult.
   * 
   * @param pDirectSqlResults list of DirectSqlResult in the same
   * order as item ids should be returned.
   * @param pReadWrite whether the operation is read only or read write
   * @param pTr the transaction within which this operation proceeds
   * @param pOptions option list on the operation.
   */
  List<GSAItem> getItemsFromProperties (List<DirectSqlResult> pDirectSqlResults, boolean pReadWrite, 
      GSATransaction pTr, QueryOptions pOptions)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      StringBuilder b = new StringBuilder();
      if (pReadWrite) {
        b.append("getItemsForUpdate(");
      }
      else {
        b.append("getItems(");
      }
      b.append(getItemDescriptorName());
      b.append(": ");
      b.append(pDirectSqlResults);
      b.append(")");
      logDebug(b.toString());
    }

    // When getCacheItemsWithQuery is true, uncached items are created and cached here, and their
    // values come from the direct SQL results. Otherwise they are loaded from the database.
    boolean createUncachedItems = getCacheItemsWithQuery(pOptions);
    
    int numItems = pDirectSqlResults.size();
    // Empty input yields null rather than an empty list.
    if (numItems == 0)
      return null;
    Map<String, GSAItem> answer = createSizedMap(numItems);
    
    // create map of string keyed dsr objects
    Map<String, DirectSqlResult> indexedDSR = createSizedMap(numItems);
    for (Iterator<DirectSqlResult> dsrIter = pDirectSqlResults.iterator(); dsrIter.hasNext(); )
    {
      final DirectSqlResult dsr = dsrIter.next();
      // With duplicate ids the later result's default properties win.
      indexedDSR.put(dsr.id.toString(), dsr);
    }
    
    GSARepository repos = getGSARepository();

    List<GSAId> neededIds = null;
    for (Iterator<DirectSqlResult> idsIter = pDirectSqlResults.iterator(); idsIter.hasNext(); ) {
      final DirectSqlResult dsr = idsIter.next();
      GSAId gsaid = dsr.id;
      if (gsaid == null || Utils.isNullId(gsaid))
        continue;
      String idStr = gsaid.toString();
      GSAItem item = getCachedItem(idStr);
      if (item != null)
      {
        if (item.isRemovedInternal())
          continue;
        if (!getUseTransactionsForCachedGetValue(pReadWrite))
        {
          if (item.getNumTransactions() > 0)
          {
            // ask Repository for current transaction
            Transaction t = repos.currentTransaction();
            ItemTransactionState state = null;
            if (  t != null &&
                (state = item.lookupItemTransactionState(t)) != null )
            {
              if (state.isRemoved())
                continue;
            }
          }
        }
        else
        {
          ItemTransactionState state;
          try {
            state = item.getItemTransactionState(pReadWrite, pTr.getTransaction());
            if (state == null)
              throw new RepositoryException("Not in a transaction");
            if (state.isRemoved())
              continue;
          } catch (RemovedItemException re) {
            continue;
          }
        }
        if (getSuperTypeDescriptor() != null && !areInstances(item.getItemDescriptor()))
          continue;
        
        answer.put(idStr, item);

      }
      else //item is null
      {
        // if we can cache things, we'll populate values into it later
	      if (createUncachedItems) {
          item = createItem(gsaid, false, pTr.getTransaction());
          // The instance returned by putItemInCache is the one kept in the answer.
          item = putItemInCache(idStr, item, null, pTr.getTransaction());
          answer.put(idStr, item);
        }
        else {
          if (neededIds == null) {
            neededIds = new ArrayList<GSAId>(numItems);
          }
          neededIds.add(gsaid);
        }
      }
    } // while there are still ids

    if (neededIds != null) {
      getPersistentItems(neededIds, answer, true);
    }
    // Default properties from the SQL results are applied to every answered item, cached ones
    // included.
    for (Iterator<GSAItem> iter = answer.values().iterator(); iter.hasNext(); )
    {
      GSAItem item = iter.next();
      // Items are matched to results by raw repository id, which must equal the id string used as
      // key above.
      DirectSqlResult dsr = indexedDSR.get(item.getRawRepositoryId());
      try {
        setPropertiesOnItem(item, dsr.defaultProps);
      } catch (RepositoryException exc) {
        // ignored for now;
      }
    }
    
    List<GSAItem> results = new ArrayList<GSAItem>(answer.size());
    
    // The list follows the input order. Ids skipped earlier give null elements, and a repeated id
    // repeats the same item.
    for (Iterator<DirectSqlResult> resultIter = pDirectSqlResults.iterator(); resultIter.hasNext(); ) {
      DirectSqlResult dsr = resultIter.next();
      if (dsr != null && dsr.id != null)
        results.add(answer.get(dsr.id.toString()));
    }

    return results;
  }

  /**
   * this method sets a map of properties on an item.
   * 
   * @param pItem item to set properties on.
   * @param pPropertyToValueMap mapping of GSAPropertyDescriptor objects
   * to raw object values.  These values will become the cached values
   * for the supplied item.
   */
  public void setPropertiesOnItem(GSAItem pItem, Map<GSAPropertyDescriptor, Object> pPropertyToValueMap)
  throws RepositoryException
  {
    if (pPropertyToValueMap == null || pPropertyToValueMap.size() == 0) {
      return;
    }
    
    Set<Map.Entry<GSAPropertyDescriptor, Object>> entries = pPropertyToValueMap.entrySet();
    for (Iterator<Map.Entry<GSAPropertyDescriptor, Object>> iter = entries.iterator(); iter.hasNext(); ) {
      Map.Entry<GSAPropertyDescriptor, Object> entry = iter.next();
      GSAPropertyDescriptor prop = entry.getKey();
      Object val = entry.getValue();
      // Values arrive raw and are converted to real form before caching.
      pItem.setPropertyValueInCache(prop, prop.rawToReal(val));
    }
    // The external cache is updated once, after all values are set.
    pItem.copyCurrentPropertiesToExternalCache();
  }

  /**
   * This method is used in exporting data from a gsa repository.  It returns
   * an array of items for the supplied ids.  Ids for which no item is found,
   * or whose item is not an instance of this descriptor, are left out of the result.
   * 
   * @param pIds list<GSAId> of GSAId
   * @param pConnection connection on which this query is to be made, or null
   * to use a connection of the current transaction
   * @return array of GSAItem which were found for the supplied input list.
   */
  GSAItem[] getItemsForExport (List<?> pIds, Connection pConnection) 
  throws RepositoryException
  {
    if (pIds == null) {
      throw new IllegalArgumentException("null list of ids requested");
    }
    if (isLoggingDebug()) {
      logDebug("getItemsForExport: getting items of type " + getItemDescriptorName() + 
               ", ids: " + StringUtils.makeList(pIds.toArray(), ","));
    }
    RepositoryView v = getRepositoryView();
    Builder b = (Builder) v.getQueryBuilder();
    GSATransaction tr = getGSATransaction();
    Connection c = pConnection;
    ResultSet results = null;
    SQLQuery sq = null;
    try
    {
      if(c == null)
        c = getConnection(tr);
      
      List<GSAItem> answer = new ArrayList<GSAItem>(pIds.size());
      GSAPropertyDescriptor[] props = null;
      int propcnt = 0;

      Table[] tables = null;

      // create a query that returns all properties of this item for the ids
      if (getPrimaryTable() != null) {
        props = getPrimaryTable().getPropertyDescriptors();  
      }
      if(props != null  &&  props.length > 0)
      {
        List<GSAPropertyDescriptor> tmp = new ArrayList<GSAPropertyDescriptor>(props.length);
        for(int i = 0; i < props.length; i++)
        {
          // Only readable, writable and cacheable primary-table properties are exported.
          if(!props[i].isReadable()  ||  !props[i].isWritable()  ||  !props[i].isCacheable())
            continue;
          tmp.add(props[i]);
        }

        propcnt = tmp.size();
        props = new GSAPropertyDescriptor[propcnt];
        tmp.toArray(props);
      }

      GSAId[] ids = new GSAId[pIds.size()];
      pIds.toArray(ids);
      // One query matches all requested ids at once.
      Clause q = (Clause) b.createIdMatchingQuery(ids);

     
      sq = new SQLQuery(this, q);

      GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
      
      if(vp != null)
        sq.addProperty(new PropertyExpression (b, vp));

      for(int i = 0; i < propcnt; i++)
      {
        GSAPropertyDescriptor prop = props[i]; 
        // Id properties, id parts and the version are skipped because they are already selected as
        // id columns or added above. The same test is repeated when reading rows.
        if(prop == getIdProperty()  ||  prop == vp  ||
           prop.getIdPartIndices() != null)
          continue;

        sq.addProperty(new PropertyExpression(b, prop));
      }
      
      // record the parts of the id that we'll have to build the item
      results = sq.executeQuery(c);
      int idColCnt = getPrimaryTable().getIdColumnCount();
      GSAId id;
      GSAItem item;
      while(results.next())
      {
        int colNum = 1;
        Object[] idvals = new Object[idColCnt];
        while(colNum <= idColCnt)
        {
          // Java evaluates the array index before colNum++, so getter i reads column i+1. The id
          // columns fill columns 1 through idColCnt before anything else.
          idvals[colNum-1] = getIdGetters()[colNum-1].getObject(results,colNum++);
        }
        id = generateGSAId(idvals);
        item = createItem(id, false, tr.getTransaction());
        if (vp != null) {
          ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
          Integer version = (Integer) verGetter.getObject(results, colNum++);
          putCurrentProperty(item, vp, version);
        }
        // Columns are read in the order they were added to the query: id columns, then the
        // version, then each remaining property. With two id columns and a version property, the
        // version is column 3 and the first property is column 4. The skip test here must match
        // the one used when building the query, or every later column is read from the wrong
        // place.
        for(int i = 0; i < propcnt; i++)
        {
          GSAPropertyDescriptor prop = props[i];
          if(prop == getIdProperty()  ||  prop == vp  ||
             prop.getIdPartIndices() != null)
            continue;
          ResultSetGetter [] getters = prop.getResultSetGetters(); 
          RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
          Object value;
          if(desc != null)
          {
            if(desc instanceof GSAItemDescriptor)
            {
              Object[] vals = new Object[getters.length];
              for (int g = 0; g<getters.length;g++)
                vals[g] = getters[g].getObject(results, colNum++);
              value = ((GSAItemDescriptor)desc).generateGSAId(vals, true);
            }
            else
            {
              value = getters[0].getObject(results, colNum++);
            }
            putCurrentProperty(item, prop, value);
          }
          else
          {
            value = getters[0].getObject(results, colNum++);
            putCurrentProperty(item, prop, prop.rawToReal(value));
          }
        }   
        // Rows whose resolved type is not an instance of this descriptor are dropped.
        GSAItemDescriptor testDesc = updateItemType(item);
        if (testDesc != null && !areInstances(testDesc))
          continue;
          
        answer.add(item);
      }

      // The primary query is closed before the other tables are loaded on the same connection.
      close(results);
      close(sq);
      tables = getTables();
      for(int i = 0; i < tables.length; i++)
      {
        Table t = tables[i];
        if(t.isPrimaryTable())
          continue;

        props = t.getPropertyDescriptors();
        if(props == null  ||  props.length <= 0)
          continue;

        Map<Object, Object> propsMap = new HashMap<Object, Object>(props.length);

        for(int j = 0; j < props.length; j++)
        {
          if(props[j].isReadable()  &&  props[j].isWritable()  &&  props[j].isCacheable())
          propsMap.put(props[j], null);
        }

        if(propsMap.size() <= 0)
          continue;
            
        for(int j = 0; j < answer.size(); j++){

          item = answer.get(j);

          // clear the values loaded for the previous item
          if (j != 0){
            Iterator<?> it = propsMap.keySet().iterator();
            Object key;
            while(it.hasNext()){
              key = it.next();
              propsMap.put(key, null);
            }
          }
          
          t.loadProperties(item, propsMap, c, false);

          for(int k=0; k<props.length; k++){
            item.setCurrentProperty(props[k], propsMap.get(props[k]));
          }
        }        
      }
    
      // For example, 10 requested ids with 8 matching rows log a warning; duplicate ids also cause
      // a mismatch.
      if (pIds.size() != answer.size() && isLoggingWarning()) {
        logWarning("getItemsForExport: requested " + pIds.size() + " ids " +
                   " but only found " + answer.size() + " items.");
      }
      GSAItem[] tmp = new GSAItem[answer.size()];

      answer.toArray(tmp);

      return tmp;
    }catch(SQLTransactionRollbackException rbe)
    {
      throw new RepositoryRollbackException(rbe);
    }
    catch (SQLException sqle){
      throw new RepositoryException(sqle);
    } finally {
      // The connection and transaction are closed only when this method obtained the connection. A
      // connection passed in by the caller stays open, and only the result set and query are
      // closed.
      if (pConnection == null) {
        close(results, sq, c, tr);
      } else {
        try {
          close(results);
        } finally {
          close(sq);
        }
      }
    }
  }

  /**
	 * <p> Sets the default properties to be populated when pre-fetching on relations to this
	 * descriptor.
	 * @param pDefaultProperties array of default properties
	 */
	public void setDefaultProperties( GSAPropertyDescriptor[] pDefaultProperties ) {
		mDefaultProperties = pDefaultProperties;
    // A null array leaves each property's default flag as it was.
    if ( mDefaultProperties == null ) {
      return;
    }
    // A set gives constant-time membership tests while flagging every property.
    Set<GSAPropertyDescriptor> defaultProps = new HashSet<GSAPropertyDescriptor>( 29 );
    defaultProps.addAll( Arrays.asList( mDefaultProperties ) );
    DynamicPropertyDescriptor[] all = mGSAPropertyDescriptors;
    
    int numProperties = all.length;
    for ( int i = 0; i < numProperties; i++ ) {
      final DynamicPropertyDescriptor dpd = all[i];
      // Only GSA property descriptors carry a default flag; every one of them is set or cleared.
      if (dpd instanceof GSAPropertyDescriptor) {
        GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) dpd;
        gpd.setDefaultProperty( defaultProps.contains( gpd ) );
      }
    }
	}

  /**
	 * <p> Returns the array of default properties to be used when prefetching relations to
	 * this descriptor.  The property descriptors are rebuilt first if the properties
   * have changed.
	 * @see #setDefaultProperties(GSAPropertyDescriptor[])
	 */
	public GSAPropertyDescriptor[] getDefaultProperties() {
    // Rebuilding first makes the returned array reflect current property definitions.
    if (propertiesHaveChanged()) {
      rebuildPropertyDescriptors();
    }

    return mDefaultProperties;
	}

  /**
   * this method answers the default computed property values for this item descriptor.  If
   * an id property is present, then the properties of its group are used.  Otherwise the
   * properties of the primary table are used, if there is one.
   * @return array of property descriptors corresponding to the computed default properties for 
   * this item descriptor
   */
  public GSAPropertyDescriptor[] computeDefaultProperties() {
    // Returns null when there is neither an id property nor a primary table.
    GSAPropertyDescriptor[] props = null;
    GSAPropertyDescriptor idProp = getIdProperty();
    if (idProp != null) {
      props = idProp.getGroupProperties();
    }
    else {
      Table t = getPrimaryTable();
      if (t != null) {
        props = t.getPropertyDescriptors ();
      }
    }
    return props;
  }
}
