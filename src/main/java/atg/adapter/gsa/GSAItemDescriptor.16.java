package atg.adapter.gsa;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.core.jdbc.ResultSetGetter;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.SortDirectives;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivedProperties;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.TranslationContext;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.transaction.Transaction;

/**
 * Represents an typed mapping over one of the GenericSQLAdapter tables. Each
 * <code>GSAItemDescriptor</code> instance is associated with a single type of
 * <code>RepositoryItem</code>, that is, the item in a repository that carry
 * some set of <code>Properties</code> and are related to some items in this
 * repository, to some items in other repositories in the same repository system
 * or to no items at all.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, 
                                                     Constants,
                                                     RepositoryItemDescriptorContainer,
                                                     Comparable<Object>,
                                                     ContentPropertyItemDescriptor,
                                                     DynamicRepositoryItemDescriptor {
  //--------------------------------------------------------------------

  /**
   * Processes a given row from a ResultSet.
   *
   */
  private void processResultSetRow(SQLQuery pSQ, ResultSet pRS, QueryOptions pOptions, 
                                   List<GSAId> pList, int pStartIndex, 
                                   boolean pCacheSomePropertiesWithQuery, Integer pIdx, 
                                   List<GSAPropertyDescriptor> pExtraProperties, GSATransaction pTr)
    throws SQLException, RepositoryException {
    ResultSet rs = pRS;
    List<GSAId> list = pList;
    int colNum = 1;
    int idColCnt = getPrimaryTable().getIdColumnCount();
    Object [] idvals = new Object[idColCnt];
    while(colNum <= idColCnt)  {
      // The id columns always come first in the row, one per primary-table id column. The array
      // index and getter use the old colNum and the ++ moves on for the next read, so with two id
      // columns the values come from columns 1 and 2.
      idvals[colNum-1] = getIdGetters()[colNum-1].getObject(rs, colNum++);
    }
    GSAId rawId = generateGSAId(idvals);
    // Duplicate rows are dropped before they are added or cached. The check is a linear scan of
    // the list built so far.
    if((pOptions != null) && (pOptions.getIgnoreDuplicates()) && (list.contains(rawId))) {
      return;
    }
    Object subTypeValue = null;
    boolean subTypeValueSet = false;
    // The subtype column is read only when the query was built from the descriptor. With an
    // override SQL string it is not assumed to be there, and the item type is left null.
    if(getSubTypeProperty() != null && pSQ.getOverrideSqlString() == null) {
      ResultSetGetter[] subgetters = getSubTypeProperty().getResultSetGetters();
      Object rawTypeCode = subgetters[0].getObject(rs, colNum++);
      Object typeKey = getTypeDescriptorMapKey(rawTypeCode);
      setItemDescriptorType(rawId, typeKey);
      subTypeValue = getSubTypeProperty().rawToReal(rawTypeCode);
      subTypeValueSet = true;
    } else {
      setItemDescriptorType(rawId, null);
    }
    pList.add(rawId);                    
    attemptToCacheItem(getCacheItemsWithQuery(pOptions), pCacheSomePropertiesWithQuery, pIdx, 
                       pStartIndex, rawId, pTr, rs, colNum, subTypeValue, subTypeValueSet, pExtraProperties);
  } // processResultSetRow

  //--------------------------------------------------------------------

  private void attemptToCacheItem(boolean pCacheItemsWithQuery, 
                                  boolean pCacheSomePropertiesWithQuery, Integer pIdx, int pStartIndex,
                                  GSAId pRawId, GSATransaction pTr, ResultSet pRS, int pColNum, 
                                  Object pSubTypeValue, boolean pSubTypeValueSet, 
                                  List<GSAPropertyDescriptor> pExtraProperties) 
    throws SQLException, RepositoryException {
    boolean locked = false;
    ItemTransactionState state = null;
    // Rows before the start index are added to the id list but never cached. pIdx is unboxed here,
    // so it must be non-null whenever either caching flag is set.
    if((pCacheItemsWithQuery || pCacheSomePropertiesWithQuery) && 
       (pIdx.intValue() >= pStartIndex)) {
      try {
        GSAItem item = getCachedItem(pRawId.toString());
        // Whether the item was already cached is taken before the lookups below replace it.
        // putItemInCacheInternal is told this value.
        boolean itemInCache = item != null;
        if (item == null)
          item = getAddInProgressItem(pRawId.toString());
        else if (item != null && isCachedItemRemoved(item, false, pTr.getTransaction()))
          item = null;
        if (item == null)
          item = (GSAItem)createItem(pRawId, false, pTr.getTransaction());
        
        GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
        
        // Under the large-transaction memory optimization state stays null. Columns are still read
        // so pColNum keeps its position, but nothing is stored in the cache state.
        if (!(pTr.getUseLargeTransactionMemoryOptimization()))
          state = item.getItemTransactionStateUnchecked(false, pTr.getTransaction(), false);
        
        // The read lock is taken only in locked cache mode. The finally block releases it only if
        // it was actually acquired.
        if((state != null) && isLockedCacheMode())
          locked = state.acquireReadLock();

        if(vp != null) {
          ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
          Integer version = (Integer)verGetter.getObject(pRS, pColNum++);
          if(state != null) {
            // A null version column is stored as 0 in the transaction state.
            if(version == null)
              state.mVersion = 0;
            else
              state.mVersion = version.intValue();
            item.setPropertyValueInCache(state, vp, version);
          }
        }
        
        if (getSubTypeProperty() != null && pSubTypeValueSet) {
          if (state != null)
            item.setPropertyValueInCache(state, getSubTypeProperty(), pSubTypeValue);
        }
        
        // Columns are read by position, so this list and its skip rules must match the order
        // addPropertiesToQuery (or the caller's extra properties) used to build the SELECT. With
        // two id columns, a subtype and a version, the first property here is read from column 5.
        GSAPropertyDescriptor[] props = pCacheSomePropertiesWithQuery ?
                   (GSAPropertyDescriptor[]) pExtraProperties.toArray(new GSAPropertyDescriptor[pExtraProperties.size()]) :
                   getDefaultProperties();
        int numProps = (props == null) ? 0 : props.length;
        
        // In disabled cache mode no property columns were selected, so none are read.
        if (isDisabledCacheMode()) {
          numProps = 0;
        }
        
        for(int j = 0; j < numProps; j++) {
          GSAPropertyDescriptor prop = props[j];
          if(! isDefaultCacheableProperty(prop))
            continue;
          
          // don't process the version property, which we already processed.
          // when we add the properties to the query, order is important
          // make sure our query adding code adds the properties in the same position
          // as we expect here
          
          // Also skip the subtype property since we've already processed that
          // from the result set.
          if(getSubTypeProperty() != null && getSubTypeProperty().equals(prop)) {
            continue;
          }
          
          if((vp != null) && (vp.equals(prop)))
            continue;

          if(pCacheSomePropertiesWithQuery)
            item.addPrecachedProperty(prop);
          
          ResultSetGetter[] ngetters = prop.getResultSetGetters();
          
          // if the prop is a combo property, this will handle getting all
          // the data out of the result set and into an
          // id
          RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
          if(desc != null) {
            Object value;
            // A reference to a GSA item takes one column per id part. The parts are combined into
            // an id and cached in string form. Other descriptors use a single column.
            if(desc instanceof GSAItemDescriptor) {
              Object[] vals = new Object[ngetters.length];
              for(int a = 0; a < ngetters.length; a++)
                vals[a] = ngetters[a].getObject(pRS, pColNum++);
              value = ((GSAItemDescriptor)desc).generateGSAId(vals);
              if(value != null) {
                value = value.toString();
              }
            } else {
              value = ngetters[0].getObject(pRS, pColNum++);
            }
            if(state != null)                                 
              item.setPropertyValueInCache(state, prop, value);
          } else  {
            // Plain properties are converted from their column form before caching.
            Object value = ngetters[0].getObject(pRS, pColNum++);
            if(state != null)                                                 
              item.setPropertyValueInCache(state, prop, prop.rawToReal(value));
          }
        }
        // The type is updated only after all cached values are set, and only when the subtype
        // column was actually read.
        if (getSubTypeProperty() != null && pSubTypeValueSet)
          updateItemType(item);
        
        item = (GSAItem)putItemInCacheInternal(pRawId.toString(), item, 
                                               state, pTr.getTransaction(), 
                                               new Boolean(itemInCache));
      } finally {
        if(locked && (state != null))
          state.releaseReadLock();
      }
    }
  }

  //--------------------------------------------------------------------

  /**
   * Runs a single query on the given connection within the current
   * GSA transaction.
   */

  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, 
                                        int pStartIndex, int pEndIndex, Connection pConnection) 
    throws SQLException, RepositoryException {
    // Uses the caller's connection and the current GSA transaction, with no query options.
    return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, 
                              pConnection, null, getGSATransaction(), null);
  } // executeSingleQuery

  //--------------------------------------------------------------------
  /**
   * Runs a single query on a connection of the current transaction,
   * starting a transaction first if needed.
   */

  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, 
                                        int pEndIndex) 
    throws RepositoryException {
    GSATransaction gtr = null;
    Transaction tr = null;
    Connection c = null;
    try {
      tr = getGSARepository().ensureTransaction();
      gtr = getGSATransaction();
      c = getConnection(gtr);
      return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, c, null, gtr, null);
    } catch (SQLException exp) {
      throw new RepositoryException(exp);
    } finally {
      // The connection is closed before any commit. The commit runs only when tr is null,
      // including when ensureTransaction itself threw.
      close(gtr, c);
      if (tr == null)
        getGSARepository().commitTransaction();
    }
  } // executeSingleQuery


  //--------------------------------------------------------------------
  /**
   * Same as above, with the given query options.
   */

  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, 
                                        int pEndIndex, QueryOptions pOptions) 
    throws RepositoryException {
    GSATransaction gtr = null;
    Transaction tr = null;
    Connection c = null;
    try {
      tr = getGSARepository().ensureTransaction();
      gtr = getGSATransaction();
      c = getConnection(gtr);
      return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, c, null, gtr, pOptions);
    } catch (SQLException exp) {
      throw new RepositoryException(exp);
    } finally {
      close(gtr, c);
      if (tr == null)
        getGSARepository().commitTransaction();
    }
  } // executeSingleQuery


  //--------------------------------------------------------------------

  boolean getCacheItemsWithQuery(QueryOptions pOptions) {
    // The query option overrides the descriptor default only when it was set explicitly. This
    // method returns the uncached-items value as is.
    if(pOptions != null && pOptions.isUncachedItemsSet())
      return pOptions.getUncachedItems();

    return getDefaultUncachedItemQueries();
  }

  //--------------------------------------------------------------------

  void addPropertiesToQuery(SQLQuery pQuery) {
    GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
    Builder builder = getBuilder();
    GSAPropertyDescriptor[] props = getDefaultProperties();
    int numProps = (props == null) ? 0 : props.length;

    if (isDisabledCacheMode()) {
      numProps = 0;
    }
    
    // The version column always comes before the other properties and is added even in disabled
    // cache mode, matching the order attemptToCacheItem reads it in.
    if(vp != null) {
      pQuery.addProperty(new PropertyExpression(builder, vp));
    }

    // The skip rules below must stay identical to those in attemptToCacheItem, which reads these
    // columns back by position. Adding or dropping a column on one side only shifts every later
    // value into the wrong property.
    for(int j = 0; j < numProps; j++) {
      GSAPropertyDescriptor prop = props[j];
      boolean isSubTypeProperty = false;
      if (getSubTypeProperty() != null && prop.equals(getSubTypeProperty()))
        isSubTypeProperty = true;
      
      boolean isVersionProperty = false;
      if (getVersionProperty() != null && prop.equals(getVersionProperty()))
        isVersionProperty = true;
      
      if(!isDefaultCacheableProperty(prop) ||
         isSubTypeProperty ||
         isVersionProperty)
        continue;

      pQuery.addProperty(new PropertyExpression(builder, prop));
    }
  } // addPropertiesToQuery

  void addPropertyToQuery(SQLQuery pQuery, GSAPropertyDescriptor pPropertyDescriptor) {
    Builder builder = getBuilder();
    if(pPropertyDescriptor != null) {
      pQuery.addProperty(new PropertyExpression(builder, pPropertyDescriptor));
    }
  } // addPropertyToQuery

  boolean isDefaultCacheableProperty(GSAPropertyDescriptor pProp) {
    if(!pProp.isCacheable())
      return false;

    if(pProp.getTable() == null || pProp.getTable().isMultiTable())
      return false;

    // Id and id-part properties are excluded because their values already come from the leading id
    // columns. Multi-table properties cannot come from one column of the row.
    if(pProp == getIdProperty() || pProp == getVersionProperty() ||
       pProp.getIdPartIndices() != null)
      return false;

    return true;
  } // isDefaultCacheableProperty


  //----------------------------------------------------------------------

  /*  
   *  Runs a query version of COUNT(*) to get an integer count of items matching the query.
   */
  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return executeCountQuery(pQuery, null);
  }


  //----------------------------------------------------------------------

  /*  
   *  Runs a query version of COUNT(*) to get an integer count of items matching the query.
   */
  public int executeCountQuery(Query pQuery, Object[] pParameterValues) throws RepositoryException {
    if(isLoggingDebug()) 
      debug("itemDesc.executeCountQuery(desc=" + getItemDescriptorName() + ")\n {{" + pQuery + "}}", 2);

    Clause queryClause = null;
    // Any query that is not a Clause is reported as a RepositoryException rather than a
    // ClassCastException.
    try {
      queryClause = (Clause)pQuery;
    } catch(ClassCastException cce) {
      throw new RepositoryException(cce);
    }

    if ( ( !(queryClause.isRQLFilterApplied()) ) && ( !(queryClause instanceof SqlPassthroughQuery) ) ) {
      Builder builder = getBuilder();

      Clause fq = getFilterQuery();
      if(fq != null) {
        Query[] pieces = new Query[] { queryClause, fq };
        queryClause = (Clause)builder.createAndQuery(pieces);
        // The flag stops the RQL filter from being ANDed in a second time if this clause is
        // evaluated again.
        queryClause.setRQLFilterApplied(true);
      }  
    }
    boolean oldContextFilterApplied = queryClause.isContextFilterApplied();
    queryClause = applyContextFilters(queryClause);
    
    // The derived context-membership property is translated only when the context filter was newly
    // applied by the call above.
    if (!oldContextFilterApplied && isContextMembershipEnabled() && 
        getContextMembershipProperty()!=null && getContextMembershipProperty().isDerived()) {
      RepositoryPropertyDescriptor contextMemProp = getContextMembershipProperty();
      if (contextMemProp instanceof DerivedPropertyDescriptor) {
        TranslationContext context = 
          DerivedProperties.translateQuery(queryClause, getBuilder(), pParameterValues);
          queryClause = (Clause)context.getQuery();
      } 
    }
    Connection c = null;
    SQLQuery sq = null;
    ResultSet rs = null;
    GSATransaction tr = getGSATransaction();
    try {
      c = getConnection(tr);
      // Split and direct-SQL queries cannot be turned into a single COUNT. The full id list is
      // fetched instead and duplicates are removed, so an id returned by several pieces is counted
      // once.
      if((getSplitQueries() && queryClause.isSplit()) || (queryClause instanceof DirectSqlQuery)) {
        Collection<GSAId> answer = executeQuery(queryClause, null, 0, -1, c, pParameterValues, tr, null);
        Iterator<GSAId> it = answer.iterator();
        HashSet<GSAId> idcleaner = new HashSet<GSAId>();
        while(it.hasNext())
          idcleaner.add(it.next());
        answer = idcleaner;
        int num = answer.size();
        if(isLoggingDebug())
          debug("split count: " + queryClause + ", num=" + num, 2);
        return num;
      } else {
        sq = new SQLQuery(this, queryClause);
        sq.setCountOnly(true);
        sq.setParameterValues(pParameterValues);
        rs = sq.executeQuery(c);
        // A COUNT query returns exactly one row, so the result of next() is not checked.
        rs.next();
        int num = rs.getInt(1);
        if(isLoggingDebug())
          debug("count: " + queryClause + ", num = " + num, 2);
        return num;
      }
    }  catch (SQLTransactionRollbackException rbe) {
      throw new RepositoryRollbackException(rbe);
    }  catch(SQLException sqle) {
      throw new RepositoryException(sqle);
    } finally {
      close(rs, sq, c, tr);
    }
  }
  //--------------------------------------------------------------------

  /**
   * Clears the back references that the values of the given properties
   * of an item hold to that item.
   * @param pId - the id of the item
   * @param pDescs - the properties whose values are processed
   */
  
  public void clearReferencesToItem(GSAId pId, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {
    RepositoryItem item = getGSARepository().getItemForUpdate(pId.toString(),
                                                              getItemDescriptorName());
    // A missing item has no references to clear.
    if(item == null) {
      return;
    }
    
    for(int i = 0; i < pDescs.length; i++) {
      Object o = item.getPropertyValue(pDescs[i].getName());
      GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)pDescs[i];
      GSAPropertyDescriptor manyToOneIdProperty = gpd.getManyToOneIdProperty();
      GSAPropertyDescriptor manyToOneMultiProperty = gpd.getManyToOneMultiProperty();

      // For map values with a many-to-one multi property, both the back reference to the item and
      // the map key stored on each value are cleared.
      if((manyToOneMultiProperty != null) && (o instanceof Map)) {
        Iterator<Map.Entry<Object,RepositoryItem>> it = ((Map<Object,RepositoryItem>)o).entrySet().iterator();
        while(it.hasNext()) {
          Map.Entry<Object,RepositoryItem> entry = it.next();
          RepositoryItem v = entry.getValue();
          Utils.clearReferenceToValue(v, manyToOneIdProperty, item, false);
          Utils.clearReferenceToValue(v, manyToOneMultiProperty, entry.getKey(), true);
        }
      } else {
        Iterator<Object> it = Utils.getMultiValuedIterator(o);
        while(it.hasNext()) {
          RepositoryItem v = (RepositoryItem)it.next();
          Utils.clearReferenceToValue(v, manyToOneIdProperty, item, true);
        }
      }
    }
  }
  
  //--------------------------------------------------------------------

  /**
   * Removes the items referenced by the given properties of an item.
   */
  public void removeReferencedItems(GSAId pId, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {
    // All references are gathered from the item before any of them is removed.
    RepositoryItem[] cdItems = collectReferencedItemsForRemoval(pId, pDescs);
    removeReferencedItems(cdItems);
  }

  //--------------------------------------------------------------------

  /**
   * Collects referenced items for removal for a given item.
   * @param pId - the id of the item that is being removed
   * @param pDescs - the properties whose referenced items are collected
   */
  protected RepositoryItem[] collectReferencedItemsForRemoval(GSAId pId, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {
    
    RepositoryItem item = getGSARepository().getItemForUpdate(pId.toString(), 
                                                              getItemDescriptorName());
    // A missing item yields null, which removeReferencedItems treats as nothing to remove.
    if(item == null) {
      return null;
    }

    List<Object> objList = new ArrayList<Object>();
    for(int i = 0; i < pDescs.length; i++) {
      Object o = item.getPropertyValue(pDescs[i].getName());
      if(o != null) {
        if(o instanceof RepositoryItem) {
          objList.add(o);
        } else {
          // Multi-valued values are followed only when the property has a component item
          // descriptor. Null entries are skipped, and any other value type fails the whole
          // collection.
          if (pDescs[i].getComponentItemDescriptor()!=null) {
            RepositoryItem[] refs;
            if(o instanceof Collection) {
              Collection<RepositoryItem> c = (Collection<RepositoryItem>)o;
              refs = (RepositoryItem[])c.toArray(new RepositoryItem[0]);
            } else if(o instanceof RepositoryItem[]) {
              refs = (RepositoryItem[])o;
            } else if(o instanceof Map) {
              Map<Object,RepositoryItem> m = (Map<Object,RepositoryItem>)o;
              refs = (RepositoryItem[])m.values().toArray(new RepositoryItem[0]);
            } else {
              throw (new RepositoryException("Invalid property value: " + o));
            }
    
            for(int j = 0; j < refs.length; j++) {
              Object ref = refs[j];
              if(ref != null) {
                objList.add(ref);
              }
            }
          }
        }
      }
    }
    RepositoryItem[] returnArray = (RepositoryItem[])objList.toArray(new RepositoryItem[0]); 
    return returnArray;
  } // collectReferencedItemsForRemoval


  //--------------------------------------------------------------------
  
  protected void removeReferencedItems(RepositoryItem[] pItems) 
    throws RepositoryException {

    if(pItems == null) {
      return;
    }
    for(int i = 0; i < pItems.length; i++) {
      Utils.removeItem(pItems[i]);
    }
  }

  //--------------------------------------------------------------------
  
  /**
   * Creates a new item for each given property that refers to an item
   * descriptor and sets it in the item's cache.
   * @param pItem - the item to process
   * @param pDescs - the properties to create items for
   */
  protected void createReferencedItems(GSAItem pItem, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {

    for(int i = 0; i < pDescs.length; i++) {
      RepositoryItemDescriptor desc = pDescs[i].getPropertyItemDescriptor();
      if (desc!=null) {
        // Each new item is created in the repository of the property's own descriptor. It is set
        // only in pItem's cache state, through setPropertyValueInCache.
        MutableRepositoryItem newItem = ((MutableRepository)(desc.getRepository())).createItem(desc.getItemDescriptorName());
        pItem.setPropertyValueInCache(pDescs[i], newItem);
      }
    }
  }
}
