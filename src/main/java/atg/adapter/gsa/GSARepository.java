package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.repository.CompositeKey;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryMapper;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.dynamic.DynamicRepository;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;
import atg.service.perfmonitor.PerformanceMonitor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import javax.transaction.Transaction;

/**
 *  <p>This is an implementation of the Dynamo Item Repository Interface,
 *  which allows the Dynamo APIs to treat RDBMS tables as data stores
 *  managed by a Repository.
 *
 *  <p>Several classes have been introduced into this component to
 *  provide the implementation-specific intelligence to wrap
 *  the Dynamo APIs around a RDBMS schema.
 */
public class GSARepository
        extends RepositoryImpl
        implements MutableRepository, ContentRepository, MutableCompositeKeyRepository, Constants, GSAEventListener, LockOwnershipListener, SwitchingDataSourceEventListener, DataSourceShutdownListener, LoadBatchRepository, DynamicRepository {
    //-------------------------------------
    // properties
    //-------------------------------------

    /**
     *  The item descriptors that hold content items.
     */
    GSAItemDescriptor[] mContentItemDescriptors = new GSAItemDescriptor[0];

    /**
     *  The item descriptor that holds content repository folders.
     */
    GSAItemDescriptor mFolderItemDescriptor;

    //-------------------------------------
    /**
     *  Property: ClassVersion
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSARepository.java#5 $$Change: 1196102 $";

    //---------------------------------------------------------------------
    // Global Variables
    //-------------------------------------

    /**
     *  Holds onto the current resources used to get localized messages.
     */
    protected static ResourceBundle sResourceBundle = null;

    //----------------------------------------
    // properties

      /**
       * Flag indicating if the adapter automatically modifies the argument
       * passed to methods like Repository.getItem(String,String) to remove _## absolute names.
       */
      boolean mAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName = true;

      /**
       * Sets the Flag indicating if the adapter automatically modifies the
       * argument passed to methods like Repository.getItem(String,String)
       * to remove absolute name suffix such as _01.
       * The default value is true. 
       * @param pAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName 
       */
      public void setAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName(boolean pAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName)
      {
        // The default is true, so suffixes like _01 are removed from absolute names unless this is
        // turned off.
        mAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName = pAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName;
      }
      /**
       * @return true if the adapter automatically modifies the
       * argument passed to methods like Repository.getItem(String,String)
       * to remove _## absolute names. 
       */
      public boolean isAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName()
      {
        return mAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName;
      }
      
    /**
     * Flag indicating whether to print "null" or leave the property unprinted.
     */
      boolean mPrintNull = false;
    /**
     * Retries mPrintNull.  mPrintNull determining whether to print out "null" or not.
     * @return value of mPrintNull.
     */
    public boolean getPrintNull(){
        // False by default, so null property values are left unprinted.
        return mPrintNull;
    }
    /**
     * Sets mPrintNull.  mPrintNull determining whether to print out "null" or not.
     * @param pPrintNull  Value that is set to mPrintNull.
     */
    public void setPrintNull(boolean pPrintNull){
        mPrintNull = pPrintNull;
    }



    //-------------------------------------
    // Thread-local State
    //-------------------------------------

    /**
     *  Creates a per-thread ThreadLocal to hold logging context.
     */
    private static ThreadLocal sLoggingContextThreadLocal = new ThreadLocal();

    /**
     *  A convenience method for obtaining logging context, provides
     *  context data for logging purposes.
     */
    public static LoggingContext getLoggingContext(boolean pCreate) {
        // Each thread has its own LoggingContext. With pCreate false the result is null until this
        // thread has called with pCreate true, so callers passing false must handle null.
        LoggingContext lc = (LoggingContext)sLoggingContextThreadLocal.get();
        if ((lc == null) && pCreate) {
            lc = new LoggingContext();
            sLoggingContextThreadLocal.set(lc);
        }
        return lc;
    }

    //----------------------------------
    // property: ForeignRepositoryMapper
    //----------------------------------

    /**
     *  Holds value of property ForeignRepositoryMapper.
     */
    protected RepositoryMapper mForeignRepositoryMapper = null;

    /**
     *  Sets new ForeignRepositoryMapper.<p>
     *  This is mechanism to access a foreign repository.
     */
    public void setForeignRepositoryMapper(RepositoryMapper pForeignRepositoryMapper) {
        mForeignRepositoryMapper = pForeignRepositoryMapper;
    }

    /**
     *  Returns value of ForeignRepositoryMapper.<p>
     *  This is mechanism to access a foreign repository.
     */
    public RepositoryMapper getForeignRepositoryMapper() {
        return mForeignRepositoryMapper;
    }


    //----------------------------------
    // property: ForeignRepositorySuffix
    //----------------------------------

    /**
     *  Holds value of property ForeignRepositorySuffix.
     */
    public String mForeignRepositorySuffix = null;

    /**
     *  Sets new ForeignRepositorySuffix.
     */
    public void setForeignRepositorySuffix(String pSuffix) {
        mForeignRepositorySuffix = pSuffix;
    }

    /**
     *  Returns value of ForeignRepositorySuffix.
     */
    public String getForeignRepositorySuffix() {
        return mForeignRepositorySuffix;
    }

    /**
     * The argument arrays of the load operation elements.
     */
    private List<Object[]> mLoadOperationElementsArgs;

    /**
     * Sets the argument arrays of the load operation elements.
     */
    public void setLoadOperationElementsArgs (List<Object[]> pLoadOperationElementsArgs)
    {
      mLoadOperationElementsArgs = pLoadOperationElementsArgs;
    }

    /**
     * Returns the argument arrays of the load operation elements.
     */
    public List<Object[]> getLoadOperationElementsArgs ()
    {
      return mLoadOperationElementsArgs;
    }


    //-------------------------------------
    //-------------------------------------
    //   Repository Interface
    //-------------------------------------
    //-------------------------------------

//------------------------------------------------------------
//  Item Data Methods
//------------------------------------------------------------

    //-------------------------------------
    /**
     *  This method calls <i>getItem(String, defaultViewName)</i>.
     */
    public RepositoryItem getItem(String pId)
            throws RepositoryException {
        // The single-argument lookups use the default view name. removeItem(String) uses the
        // default item descriptor's name instead.
        return getItem(pId,getDefaultViewName());
    }


    //-------------------------------------
    /**
     *  This method returns an <i>RepositoryItem</i> if one
     *  can be found in the database for the given
     *  <i>repositoryId</i> and <i>id descriptor name</i>.
     *  It returns null if none can be found.
     */
    public RepositoryItem getItem(String pId,String pDescriptorName)
            throws RepositoryException {
        if (pId == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
        GSAId id = descriptor.stringToRawId(pId);
        return descriptor.getItem(id, false);
    }

    /**
     *  This method returns an <i>RepositoryItem</i> if one
     *  can be found in the database for the given
     *  <i>id</i> and <i>id descriptor name</i>.
     *  It returns null if none can be found.
     */
    public RepositoryItem getItem(CompositeKey pId,String pDescriptorName) throws RepositoryException
    {
      if (pId == null)
          throw new RepositoryException(format("ERR_NULL_ID"));

      GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
      // A GSAId is used as is. Any other CompositeKey is converted by the descriptor, so keys from
      // other implementations are accepted.
      GSAId gid = (pId instanceof GSAId ? (GSAId) pId : descriptor.generateGSAId(pId));
      return descriptor.getItem(gid, false);
    }


    //-------------------------------------
    /**
     *  This method calls <i>getItems(String[] ids, defaultViewName)</i>.
     */
    public RepositoryItem[] getItems(String[] pIds) throws RepositoryException {
        return getItems(pIds,getDefaultViewName());
    }


    //-------------------------------------
    /**
     *  This method performs a getItems operation without lazy loading.
     *
     *  @return an array of repository items
     *  @param pIds an array of string ids.
     *  @param pDescriptorName -- the descriptor name of the items
     */
    public RepositoryItem[] getItems(String[] pIds,String pDescriptorName) throws RepositoryException {
        return getItems(pIds, pDescriptorName, false);
    }

    /**
     *  This is the equivalent to the above method
     *  <i>RepositoryItem[] getItems(String[] pIds,String pViewName)</i>
     *  except that it also allows you to specify that the items
     *  may be loaded lazily.
     */
    public RepositoryItem[] getItems(String[] pIds, String pDescriptorName,
                                     boolean pAllowLazyLoading) throws RepositoryException
                                     {
        if (pIds == null)
            throw new RepositoryException(format("ERR_NULL_ID"));


        GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
        // Every string id is parsed with the resolved descriptor before the batch lookup. The
        // array keeps the input order and length.
        GSAId[] ids = new GSAId[pIds.length];
        for (int i = 0; i < pIds.length; i++) {
            ids[i] = descriptor.stringToRawId(pIds[i]);
        }
        return getItems(ids,pDescriptorName, pAllowLazyLoading);
    }

    /**
     *  This method performs a getItems
     *  operation, given an array of ids and a descriptor name.
     *
     *  @return an array of repository items
     *  @param pIds an array of repository ids.
     *  @param pDescriptorName -- the descriptor name of the item
     */
    public RepositoryItem[] getItems(CompositeKey[] pIds, String pDescriptorName) throws RepositoryException {
        return getItems(pIds, pDescriptorName, false);
    }


    /**
     * This method performs a getItems operation, given an array of ids and a descriptor name.
     *
     * @return an array of repository items
     * @param pIds an array of repository ids.
     * @param pDescriptorName -- the descriptor name of the item
     */
    public RepositoryItem[] getItems(CompositeKey[] pIds, String pDescriptorName, boolean pAllowLazyLoading)
      throws RepositoryException
    {
        if (pIds == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
        int numIds = pIds.length;
        List gids = new ArrayList(numIds);
        for (int i = 0; i < pIds.length; i++) {
            // Null ids are skipped rather than rejected, so the result can be shorter than the
            // input.
            if (pIds[i] == null)
                continue;
            else if (pIds[i] instanceof GSAId)
                gids.add(pIds[i]);
            else
                gids.add(descriptor.generateGSAId(pIds[i]));
        }
        // This is the same lookup as in getItemsForUpdate, except the second argument is false
        // here and lazy loading is left to the caller.
        Map itemMap = descriptor.getItems(gids, false, true, pAllowLazyLoading);
        // Compact null results
        List results = new ArrayList(numIds);
        for (int i = 0; i < gids.size(); i++) {
            // The returned map is keyed by each GSAId's string form, not by the GSAId object.
            GSAItem item = (GSAItem)itemMap.get(gids.get(i).toString());
            if (item != null)
                results.add(item);
        }
        // Results keep the input order. Null ids and ids with no item are left out, so positions
        // do not line up with pIds. For example, ids {a, null, b} where b is missing give a
        // one-element array.
        GSAItem[] answer = new GSAItem[results.size()];
        // toArray fills the exactly sized GSAItem array and returns it, which is why the cast is
        // valid.
        return (GSAItem[]) results.toArray(answer);
    }

//----------------------------------
//  Item Update Methods
//----------------------------------

    //-------------------------------------
    /**
     *  This method is a convenience method for calling
     *  getItemForUpdate(String id, defaultViewName).
     */
    public MutableRepositoryItem getItemForUpdate(String pId)
            throws RepositoryException {
        return getItemForUpdate(pId,getDefaultViewName());
    }


    //-------------------------------------
    /**
     *  This method is a returns an <i>RepositoryItem</i> if one
     *  can be found in the database for the given
     *  <i>repositoryId</i> and <i>id descriptor name</i>.
     *  It returns null if none can be found.
     */
    public MutableRepositoryItem getItemForUpdate(String pId,String pDescriptorName)
            throws RepositoryException {
        if (pId == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
        GSAId itemId = descriptor.stringToRawId(pId);
        return descriptor.getItemForUpdate(itemId);
    }

    /**
     *  This method is a returns an <i>RepositoryItem</i> if one
     *  can be found in the database for the given
     *  <i>id</i> and <i>id descriptor name</i>.
     *  It returns null if none can be found.
     */
    public MutableRepositoryItem getItemForUpdate(CompositeKey pId,String pDescriptorName)
            throws RepositoryException {
        if (pId == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
        GSAId gid = (pId instanceof GSAId ? (GSAId) pId : descriptor.generateGSAId(pId));
        return descriptor.getItemForUpdate(gid);
    }


    //-------------------------------------
    /**
     *  This method calls <i>getItemsForUpdate(String[] ids, defaultViewName)</i>.
     */
    public MutableRepositoryItem[] getItemsForUpdate(String[] pIds)
            throws RepositoryException {
        return getItemsForUpdate(pIds,getDefaultViewName());
    }

    //-------------------------------------
    /**
     *  This method performs a getItemsForUpdate
     *  operation, given an array of ids and a descriptor name.
     *
     *  @return an array of mutable repository items
     *  @param pIds an array of string ids.
     *  @param pDescriptorName -- the descriptor name of the items
     */
    public MutableRepositoryItem[] getItemsForUpdate(String [] pIds,String pDescriptorName)
            throws RepositoryException {
        if (pIds == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
        GSAId[] ids = new GSAId[pIds.length];
        for (int i = 0; i < pIds.length; i++) {
            ids[i] = descriptor.stringToRawId(pIds[i]);
        }
        return getItemsForUpdate(ids,pDescriptorName);
    }

    /**
     *  This method performs a getItemsForUpdate
     *  operation, given an array of ids and a descriptor name.
     *  Null ids and items that are not found are left out of the result.
     *
     *  @return an array of mutable repository items
     *  @param pIds an array of repository ids.
     *  @param pDescriptorName -- the descriptor name of the items
     */
    public MutableRepositoryItem[] getItemsForUpdate(CompositeKey[] pIds, String pDescriptorName)
            throws RepositoryException {
        if (pIds == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
        int numIds = pIds.length;
        List gids = new ArrayList(numIds);
        for (int i = 0; i < pIds.length; i++) {
            if (pIds[i] == null)
                continue;
            else if (pIds[i] instanceof GSAId)
                gids.add(pIds[i]);
            else
                gids.add(descriptor.generateGSAId(pIds[i]));
        }
        // The second argument is true only here, which is the difference from the read-only
        // getItems. Lazy loading is always off.
        Map itemMap = descriptor.getItems(gids, true, true, false);
        // Compact null results
        List results = new ArrayList(numIds);
        for (int i = 0; i < gids.size(); i++) {
            GSAItem item = (GSAItem)itemMap.get(gids.get(i).toString());
            if (item != null)
                results.add(item);
        }
        GSAItem[] answer = new GSAItem[results.size()];
        return (GSAItem[]) results.toArray(answer);
    }


//----------------------------------
//  Item Creation Methods
//----------------------------------

    // Item Creation Methods
    //-------------------------------------
    /**
     *  Creates a new transient item of the given item descriptor with a
     *  newly generated id. The item is not added to the database by this call.
     */
    public MutableRepositoryItem createItem(String descriptorName)
            throws RepositoryException {
        GSAItemDescriptor descriptor = getValidItemDescriptor(descriptorName);
        Transaction t = null;
        try {
            if (PerformanceMonitor.isEnabled())
                PerformanceMonitor.startOperation("GSA createItem",descriptorName);
            // The descriptor is validated before any transaction work, so an unknown descriptor
            // name fails without touching transactions.
            t = ensureTransaction();
            // AutoKey Generation
            GSAId id = descriptor.getNewId();
            if (descriptor.isLoggingDebug())
                logDebug("createItem(" + descriptorName + ") --> " + id);
            GSAItem item = descriptor.createNewItem(id,t);
            // Writing the subtype value into the cache lets the new item report its subtype before
            // it is ever added to the database.
            if (descriptor.getSubTypeValue() != null) {
                item.setPropertyValueInCache(descriptor.getSubTypeProperty(), descriptor.getSubTypeValue());
            }
            // With getStoreTransientItems false, the new item is tracked only by the caller until
            // it is added.
            if (getStoreTransientItems())
                descriptor.addTransientItem(item);
            // This just means that an item is created,  *NOT*
            // that the item actually is added to the database.
            // That requires an implicit "addItem" call,  as well.
            return item;
        } finally {
            // commitTransaction runs only when t is still null. That covers a null result from
            // ensureTransaction, and also an exception thrown before t is assigned.
            if (t == null)
                commitTransaction();
            if (PerformanceMonitor.isEnabled())
                PerformanceMonitor.endOperation("GSA createItem",descriptorName,this);
        }
    }

    //-------------------------------------
    /**
     *  Creates a new transient item of the given item descriptor with the
     *  given id. A removed item with the same id in the cache is recycled
     *  instead. The item is not added to the database by this call.
     */
    public MutableRepositoryItem createItem(String id, String descriptorName)
            throws RepositoryException {
        GSAItemDescriptor descriptor = getValidItemDescriptor(descriptorName);
        GSAId gid = descriptor.stringToRawId(id);
        // A removed item with this id in the cache is reused instead of creating a new one. A live
        // cached item with this id makes findItemToUndelete throw. The GSAId parsed above is used
        // only when nothing is recycled.
        GSAItem item = findItemToUndelete(descriptor, id);
    	if (item != null)
            return item;
        return createItem(gid, descriptorName);
    }

    /**
     *  Creates a new transient item of the given item descriptor with the
     *  given id. A removed item with the same id in the cache is recycled
     *  instead. The item is not added to the database by this call.
     */
    public MutableRepositoryItem createItem(CompositeKey id, String descriptorName)
            throws RepositoryException {
        if (id == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor descriptor = getValidItemDescriptor(descriptorName);
        GSAId gid = (id instanceof GSAId ? (GSAId) id : descriptor.generateGSAId(id));
        // The cache lookup is keyed by the GSAId's string form. The String overload passes the
        // caller's id string unchanged.
        GSAItem undel = findItemToUndelete(descriptor, gid.toString());
        if (undel != null)
            return undel;
        Transaction t = null;

        try {
            if (PerformanceMonitor.isEnabled())
                PerformanceMonitor.startOperation("GSA createItem",descriptorName);
            t = ensureTransaction();
            GSAItem item = descriptor.createNewItem(gid, t);
            if (descriptor.isLoggingDebug())
                logDebug("createItem(" + descriptorName + ") --> " + gid);
            if (descriptor.getSubTypeValue() != null) {
                item.setPropertyValueInCache(descriptor.getSubTypeProperty(), descriptor.getSubTypeValue());
            }
            if (getStoreTransientItems())
                descriptor.addTransientItem(item);
            // This just means that an item is created,  *NOT*
            // that the item actually is added to the database.
            // That requires an implicit "addItem" call,  as well.
            return item;
        } finally {
            if (t == null)
                commitTransaction();
            if (PerformanceMonitor.isEnabled())
                PerformanceMonitor.endOperation("GSA createItem",descriptorName,this);
        }
    }

    /**
     * If an item matching the given id exists in the cache it will be returned.
     * If so then this method checks to see if the matching item is marked as
     * removed. If so then the same item is recycled. If the matching item is not
     * marked as removed then a RepositoryException is thrown.
     * If an item matching the given id does not exist in the cache, then null is
     * returned.
     */
    protected GSAItem findItemToUndelete(GSAItemDescriptor pDescriptor, String pId) throws RepositoryException {
        // Only the cache is consulted. A null result means no cached item has this id, and the
        // caller goes on to build a fresh item.
        GSAItem item = pDescriptor.getCachedItem(pId, true);
        if (item != null) {
            ItemTransactionState state = item.lookupItemTransactionState();
            // A cached item with no transaction state, or one not marked removed, counts as live,
            // and the else branch refuses to create a second item with the same id.
            if (state != null && state.isRemoved()) {
                // The descriptors are compared by identity, so recreating a removed item under a
                // different descriptor, such as another subtype, takes the changed-type path.
                boolean changedType = (item.getGSAItemDescriptor() != pDescriptor);
                // Recycle the removed item
                state.setRemoved(false);

                // The argument to removeCurrentProperties is true only when the type changes. This
                // runs while the item still has its old descriptor, which is replaced just before
                // returning.
                if (!changedType) {
                    item.removeCurrentProperties(false);
                } else {
                    // If different type
                    item.removeCurrentProperties(true);
                }
                // Both the transaction state and the item are marked transient, so addItem accepts
                // the recycled item the same way it accepts a freshly created one.
                state.setTransient(true);
                item.setTransient(true);
                // If different type, need to update the item's descriptor.
                item.setGSAItemDescriptor(pDescriptor);
                return item;
            } else {
                throw new RepositoryException("createItem called with id of valid item: " +
                                                pDescriptor.getItemDescriptorName() +":" + pId);
            }
        }
        return null;
    }

    //-------------------------------------
    /**
     *  This method adds a transient item of the descriptor <i>descriptorName</i>
     *  to the database through that item descriptor.
     *  The <i>RepositoryException</i> is thrown if the item is null, not
     *  transient, not created with this repository, or of another item
     *  descriptor.
     */
    public RepositoryItem addItem(RepositoryItem pItem,String pDescriptorName) throws RepositoryException {
        if (pItem == null)
            throw new RepositoryException(format("ERR_NULL_ITEM"));
        // The transient check comes before the cast, so a non-transient item of any class is
        // rejected with ERR_ADD_NON_TRANSIENT.
        if (!pItem.isTransient())
            throw new RepositoryException(format("ERR_ADD_NON_TRANSIENT"));

        GSAItem item = null;
        try {
            item = (GSAItem) pItem;
        } catch (ClassCastException cce) {
            throw new RepositoryException(format("ERR_INVALID_ITEM",pItem.getClass().getName()));
        }
        GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
        // Identity comparison means the name must resolve to the item's own descriptor. An item of
        // a subtype is rejected when the supertype's name is passed.
        if (desc != item.getItemDescriptor())
            throw new RepositoryException(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", pDescriptorName));
        return desc.addItem(item);
    }

    /**
     *  This method adds a transient item to the cache of its item
     *  descriptor, but not to the database, so that the normal cache
     *  operations will return this item when queried.
     *  The <i>RepositoryException</i> is thrown
     *  if the item is null, not transient, or was not created using
     *  this repository.
     */
    public RepositoryItem addItemToCache(RepositoryItem pItem) throws RepositoryException {
        if (pItem == null)
            throw new RepositoryException(format("ERR_NULL_ITEM"));
        if (!pItem.isTransient())
            throw new RepositoryException(format("ERR_ADD_NON_TRANSIENT"));

        GSAItem item = null;
        try {
            item = (GSAItem) pItem;
        } catch (ClassCastException cce) {
            throw new RepositoryException(format("ERR_INVALID_ITEM",pItem.getClass().getName()));
        }
        GSAItemDescriptor itemDesc = item.getGSAItemDescriptor();
        // The item is put in the cache right away; nothing is written
        // to the database.
        String id = item.getInternalId();

        // Later steps work on the instance that putItemInCache returns, not necessarily the one
        // passed in.
        item = itemDesc.putItemInCache(id, item, null, null);

        // The null entry for this id is dropped only after the item is in the cache.
        itemDesc.removeNullItem(item.getRawRepositoryId());
        itemDesc.removeTransientItem(id);
        // Clearing the transient flag last means a second addItemToCache or addItem call with the
        // same item fails with ERR_ADD_NON_TRANSIENT.
        item.setTransient(false);
        return item;
    }

    //-------------------------------------
    /**
     *  Hands the item to the addItemOnCommit method of its item
     *  descriptor and returns what that method returns.
     */
    public RepositoryItem addItemOnCommit(MutableRepositoryItem pItem) throws RepositoryException {
        if (pItem == null)
            throw new RepositoryException(format("ERR_NULL_ITEM"));
        // The argument must be a GSAItem. There is no instanceof check here, unlike
        // addItem(RepositoryItem, String).
        return ((GSAItem) pItem).getGSAItemDescriptor().addItemOnCommit((GSAItem) pItem);
    }

    //-------------------------------------
    /**
     *  This method adds the item to the database through
     *  the item descriptor of the item.
     */
    public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
        if (pItem == null)
            throw new RepositoryException(format("ERR_NULL_ITEM"));
        // The item's own descriptor is used, so no descriptor name is needed and no descriptor
        // match is checked.
        return ((GSAItemDescriptor)pItem.getItemDescriptor()).addItem((GSAItem) pItem);
    }


//----------------------------------
//  Item Update Methods
//----------------------------------

    //-------------------------------------
    /**
     *  This method takes a modified repository item and calls
     *  the ItemDescriptor-specific implementation of updateItem.
     *  Items with no item descriptor are skipped.
     */
    public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
        if (pItem == null)
            throw new RepositoryException(format("ERR_NULL_ITEM"));
        // The cast happens before the GSAItem check below. An item with a null descriptor is only
        // logged and the call returns without updating anything.
        GSAItemDescriptor d = (GSAItemDescriptor)pItem.getItemDescriptor();
        if (d == null) {
            if (isLoggingError())
                logError("Item with null item-descriptor encountered in " +
                            "updateItem - skipping this call...");
            return;
        }
        if (pItem instanceof GSAItem)
            d.updateItem((GSAItem) pItem);
        else
            throw new RepositoryException("Attempt to update item not created " +
                                            "with this repository: " + pItem.getClass().toString());
    }

//----------------------------------
//  Item Removal Methods
//----------------------------------

    //-------------------------------------
    /**
     *  This removes an item using the default descriptor.
     */
    public void removeItem(String pId) throws RepositoryException {
        // This uses the default item descriptor's name, so subtype resolution in
        // removeItem(String, String) still applies.
        removeItem(pId, getDefaultItemDescriptor().getItemDescriptorName());
    }

    //-------------------------------------
    /**
     *  This removes an item.
     *  The descriptorName argument indicates which item descriptor
     *  the item will be removed from.
     */
    public void removeItem(String pId,String pDescriptorName) throws RepositoryException {
        if (pId == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
        // When the descriptor has a subtype property, the item is loaded first so that the removal
        // goes to its actual subtype descriptor. If the item is not found, removal still proceeds
        // with the given descriptor and no error is raised.
        if (desc.getSubTypeProperty() != null) {
            GSAId id = desc.stringToRawId(pId);
            GSAItem item = desc.getItem(id, false);
            if (item != null) {
                desc = item.getGSAItemDescriptor();
            }
            removeItemInternal(id, desc);
        } else {
            GSAId id = desc.stringToRawId(pId);
            removeItemInternal(id, desc);
        }
    }

    /**
     * Removes an item, optionally checking first that it exists.
     */
    public void removeItem(String pId,String pDescriptorName, boolean checkForExistent)
      throws RepositoryException
    {
      // Without the existence check, the given item descriptor is used
      // for the removal even if subtypes are available.
      GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
      // On this path the id is not null-checked here, and the given descriptor is used even when
      // the item belongs to a subtype.
      if (!checkForExistent) {
          removeItemInternal(pId, desc);
      } else {
          if (pId == null)
              throw new RepositoryException(format("ERR_NULL_ID"));

          // Get the item to be able to see if it exists.
          GSAId id = desc.stringToRawId(pId);
          GSAItem item = desc.getItem(id, false);
          if (item != null)
          {
              desc = item.getGSAItemDescriptor();
              removeItemInternal(id, desc);
          }
          else
          {
              // Only the existence-checking path reports a missing item. The other removal paths
              // go ahead without checking.
              throw new RepositoryException(format("ERR_ITEM_NOT_EXIST", pId, pDescriptorName));
          }
      }
    }

    //-------------------------------------
    /**
     *  This removes an item.
     *  The descriptorName argument indicates which item descriptor
     *  the item will be removed from.
     */
    public void removeItem(CompositeKey pId,String pDescriptorName) throws RepositoryException {
        if (pId == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
        // This mirrors the String overload. A GSAId key is used as is; any other CompositeKey is
        // converted by the descriptor.
        if (desc.getSubTypeProperty() != null) {
            GSAId gid = (pId instanceof GSAId ? (GSAId) pId : desc.generateGSAId(pId));
            GSAItem item = desc.getItem(gid, false);
            if (item != null) {
                desc = item.getGSAItemDescriptor();
            }
            removeItemInternal(gid,desc);
        } else {
            GSAId gid = (pId instanceof GSAId ? (GSAId) pId : desc.generateGSAId(pId));
            removeItemInternal(gid,desc);
        }
    }

    /**
     * Removes an item, optionally checking first that it exists.
     */
    public void removeItem(CompositeKey pId,String pDescriptorName, boolean checkForExistent)
      throws RepositoryException
    {
      // Without the existence check, the given item descriptor is used
      // for the removal even if subtypes are available.
      GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
      // The CompositeKey overload of removeItemInternal is chosen here, and it converts the key
      // itself.
      if (!checkForExistent) {
          removeItemInternal(pId, desc);
      } else {
          if (pId == null)
              throw new RepositoryException(format("ERR_NULL_ID"));

          // Get the item to be able to see if it exists.
          GSAId gid = (pId instanceof GSAId ? (GSAId) pId : desc.generateGSAId(pId));
          GSAItem item = desc.getItem(gid, false);
          if (item != null)
          {
              desc = item.getGSAItemDescriptor();
              removeItemInternal(gid, desc);
          }
          else
          {
              throw new RepositoryException(format("ERR_ITEM_NOT_EXIST", pId.toString(), pDescriptorName));
          }
      }
    }

    //-------------------------------------
    private void removeItemInternal(String pId,GSAItemDescriptor pDescriptor)
            throws RepositoryException {
       GSAId id = pDescriptor.stringToRawId(pId);
       // Every removal path ends in descriptor.removeItem with the second argument true.
       pDescriptor.removeItem(id,true);
    }

    //-------------------------------------
    private void removeItemInternal(CompositeKey pId, GSAItemDescriptor pDescriptor)
            throws RepositoryException {
       GSAId gid = pId instanceof GSAId ? (GSAId) pId : pDescriptor.generateGSAId(pId);
       pDescriptor.removeItem(gid,true);
    }

    private void removeItemInternal(GSAId pId,GSAItemDescriptor pDescriptor)
            throws RepositoryException {
       pDescriptor.removeItem(pId,true);
    }


    /**
     *  Find the first item descriptor that matches this path. If the
     *  path is found in more than one item descriptor, the item
     *  descriptor found first will be used. Returns null if the path
     *  is not found in any descriptor.
     */
    public ContentRepositoryItem getItemByPath(String pPath) throws RepositoryException
    {
      RepositoryItem item;
      // Only descriptors with no parent, or whose parent is not content, are searched. The first
      // content item found wins, and a match that is not a ContentRepositoryItem is skipped.
      for (int i = 0; i < mContentItemDescriptors.length; i++) {
          GSAItemDescriptor d = mContentItemDescriptors[i];
          if (d.getParentItemDescriptor() == null || ! d.getParentDescriptor().isContent()) {
              item = d.getItemByPath(pPath);
              if (item != null) {
                  if (item instanceof ContentRepositoryItem) {
                      return (ContentRepositoryItem) item;
                  }
              }
          }
      }
      return null;
    }

    public ContentRepositoryItem[] getItemsByPath(String[] pPaths)
      throws atg.repository.RepositoryException
    {
        // A null array gives null. Otherwise the result has one slot per path, in the same order,
        // holding null for paths not found.
        if (pPaths == null) {
            return null;
        }
        ContentRepositoryItem[] items = new ContentRepositoryItem[pPaths.length];
        for (int i=0; i<items.length; i++) {
            items[i] = getItemByPath(pPaths[i]);
        }

        return items;
    }

    public ContentRepositoryFolder getRootFolder()
      throws RepositoryException
    {
        // Without a folder descriptor there are no folders, so both folder lookups return null.
        if (mFolderItemDescriptor == null) {
            return null;
        } else {
            // The root folder is the folder item whose path is just the path separator.
            return (ContentRepositoryFolder)mFolderItemDescriptor.getItemByPath(getPathSeparator());
        }
    }

    public ContentRepositoryFolder getFolder(String pId)
      throws RepositoryException
    {
        if (mFolderItemDescriptor == null) {
            return null;
        }
        GSAId id = mFolderItemDescriptor.stringToRawId(pId);
        return (ContentRepositoryFolder)mFolderItemDescriptor.getItem(id, false);
    }

    // ===========================
    // property: OuterJoinSupport
    String mOuterJoinSupport;
    /** Used to specify what kind of outer join support JDBC driver provides. */
    public static final String OJ_SUPPORT_SQL92        = "sql92";
    /**
     * These are the accepted values for the outer join support setting; "none" is the value for
     * drivers without outer join support.
     */
    public static final String OJ_SUPPORT_JDBC         = "jdbc";
    public static final String OJ_SUPPORT_PLUS_EQUALS  = "plus-equals";
    public static final String OJ_SUPPORT_STAR_EQUALS  = "star-equals";
    public static final String OJ_SUPPORT_INFORMIX     = "informix";
    public static final String OJ_SUPPORT_NONE         = "none";

}
