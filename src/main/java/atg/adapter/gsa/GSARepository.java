package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.externalcache.GSAExternalCacheManager;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.warming.CacheWarmingRepositoryInfo;
import atg.adapter.gsa.warming.CacheWarmingService;
import atg.adapter.gsa.xml.GSAExportDescriptor;
import atg.adapter.gsa.xml.TemplateParser;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.aop.AOPObject;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.jdbc.JDBCUtils;
import atg.core.jdbc.PreparedStatementPutter;
import atg.core.util.AppServerUtils;
import atg.core.util.DateDoodads;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Configuration;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.nucleus.logging.LogListener;
import atg.repository.CompositeKey;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryMapper;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.ContentRootPathProvider;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dynamic.DynamicPropertyAllocator;
import atg.repository.dynamic.DynamicRepository;
import atg.repository.dynamic.DynamicTypeEvent;
import atg.repository.dynamic.DynamicTypeEventListener;
import atg.repository.nucleus.RepositoryGroupContainer;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.jdbc.DataSourceInfoCache;
import atg.service.jdbc.DataSourceShutdownEvent;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.DataSourceShutdownSender;
import atg.service.jdbc.SwitchingDataSource;
import atg.service.jdbc.SwitchingDataSourceEvent;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.LockOwnershipListener;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.xml.XMLFile;
import atg.xml.XMLFileEntityResolver;
import atg.xml.XMLFileException;
import atg.xml.tools.LoggingErrorHandler;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;
import org.xml.sax.ErrorHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.servlet.Servlet;
import javax.sql.DataSource;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 *  <p>This is an implementation of the Dynamo Item Repository Interface,
 *  which allows the Dynamo APIs to treat RDBMS tables as data stores
 *  managed by a Repository.
 *
 *  <p>Several classes have been introduced into this component to
 *  provide the implementation-specific intelligence to wrap
 *  the Dynamo APIs around a RDBMS schema.
 *
 * <p>
 * Repository over a JDBC data source. Database-specific helpers and SQL are looked up by the
 * product name the driver reports. The lookup maps are static, so every instance of this class
 * shares them.
 *
 * <p>
 * Implementation of the MutableRepository, MutableCompositeKeyRepository and
 * ContentRepository interfaces.
 *
 * <p>
 * <p>This is an implementation of an ATG repository backed by an RDBMS
 * storage.  This implementation supports both read and write operations,
 * transactions, and distributed caching.
 *
 * <p>Note: if the configured transaction manager and data source do not
 * fit together, an error will be logged and this repository will not
 * be started.
 *
 * <p>
 * This repository class is used to implement user defined repository items.
 * <p/>
 *
 * <p>
 * @beaninfo
 *   description: An implementation of the repository interfaces that stores
 *   data in a relational database management system. Provides controls for
 *   data source configuration, caching policy, table layout, and dynamic
 *   typing and dynamic properties.
 *
 * <p>
 * Repository backed by SQL tables. The static maps below are keyed by the database name as a
 * string, and the HashMap lookups are exact and case-sensitive. That is why Oracle and Microsoft
 * appear under two spellings in the foreign-key maps.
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


  //----------------------------------------
  // folder methods:

  /**
   * Implementation of ContentRepository.getFolders.  
   **/
  public ContentRepositoryFolder[] getFolders(String[] pIds)
    throws RepositoryException
  {
    // With no folder item descriptor or a null id array the result is an empty array, never null;
    // otherwise it has one entry per id, in the same order.
    if ((mFolderItemDescriptor == null) || (pIds == null)) 
      return new ContentRepositoryFolder[0];
    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pIds.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getFolder(pIds[i]);
    return items;
  }

  /**
   * Implementation of ContentRepository.getFolderByPath.  
   **/
  public ContentRepositoryFolder getFolderByPath(String pPath)
    throws RepositoryException
  {
    // Without a folder item descriptor every path lookup yields null instead of throwing.
    if (mFolderItemDescriptor == null) 
      return null;
    return (ContentRepositoryFolder) mFolderItemDescriptor.getItemByPath(pPath);
  } 

  /**
   * Implementation of ContentRepository.getFoldersByPath.  
   **/
  public ContentRepositoryFolder[] getFoldersByPath(String[] pPaths)
    throws RepositoryException
  {
    // With no folder item descriptor or a null path array the result is an empty array; otherwise
    // it has one entry per path, and entries may be null.
    if ((mFolderItemDescriptor == null) || (pPaths == null)) 
      return new ContentRepositoryFolder[0];
    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pPaths.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getFolderByPath(pPaths[i]);
    return items;
  } 

  //----------------------------------------
  // schema output methods:

  /**
   * Generates sql statements in the appropriate order (important
   * when using referential integrity).
   * @param pOut prints the created SQL strings.
   * @param pDatabaseName name of the database -- necessary for finding 
   * table mapping information.
   * @return created sql
   **/
  public String outputSQL(PrintWriter pOut, String pDatabaseName) 
    throws RepositoryException
  {
    // A null database name selects the repository's own database for the table mapping lookup.
    if (pDatabaseName == null) pDatabaseName = getDatabaseName();
    String[] descriptorNames = getItemDescriptorNames();
    OutputSQLContext sqlContext = new OutputSQLContext(pOut);
    StringBuffer buffer = new StringBuffer();
    DatabaseTableInfo dti = getDatabaseTableInfo(pDatabaseName);
    int length = descriptorNames.length;
    GSAItemDescriptor[] itemDescriptors = new GSAItemDescriptor[length];
    int i;
    for (i = 0; i < length; i++) 
      itemDescriptors[i] = (GSAItemDescriptor) getItemDescriptor(descriptorNames[i]);
    // The loops below reuse the original name count, so this sort must return an array of the same
    // length.
    itemDescriptors = sortItemDescriptorsForOutput(itemDescriptors);
    // output dropSQL, then sql
    if (itemDescriptors.length != 0) {
      // Drops run in reverse of the creation order, so tables that depend on others are dropped
      // before the tables they reference.
      for (i = length - 1; i >= 0; i--) 
        buffer.append(itemDescriptors[i].generateDropSQL(sqlContext, dti));
      // The drop pass leaves state in the shared context; clearing it keeps that state out of the
      // create pass.
      sqlContext.clear();
      for (i = 0; i < length; i++) 
        buffer.append(itemDescriptors[i].generateSQL(sqlContext, dti));
    }
    // With a null writer the SQL is only returned, which is how generateSQL builds it without
    // printing.
    if (pOut != null) {
      pOut.print(buffer);
      pOut.flush();
    }
    return buffer.toString();
  }


  
  /**
   * Generates the SQL for the default database without printing it.
   * @return SQL that defines this database
   */
  public String generateSQL() throws RepositoryException {
    return outputSQL(null, null);
  }

  /**
   * Only the six listed values are accepted; any other value is reported on stderr and the
   * previous setting is kept. A null argument throws NullPointerException.
   */
  public void setOuterJoinSupport(String pOuterJoinSupport) {
    if (! (pOuterJoinSupport.equals("jdbc") ||
           pOuterJoinSupport.equals("plus-equals") ||
           pOuterJoinSupport.equals("star-equals") ||
           pOuterJoinSupport.equals("sql92") ||
           pOuterJoinSupport.equals("informix") ||
           pOuterJoinSupport.equals("none"))) {      
      System.err.println("invalid type specified for property: outerJoinSupport");
      return;
    }
    mOuterJoinSupport = pOuterJoinSupport;
  }

  public String getOuterJoinSupport() {
    // An explicitly set value always wins; detection from the database name runs only while none
    // has been set.
    if (mOuterJoinSupport == null) initOuterJoinSupport();
    return mOuterJoinSupport;
  }

  static Map sOuterJoinMap;

  /**
   * Derives the outer join style from the database name. An exact key match is tried first, then a
   * substring match on the lowercased name. The static map must be filled before the first call.
   */
  private void initOuterJoinSupport() {
    String databaseName = getDatabaseName();
    String outerJoinType = (String) sOuterJoinMap.get(databaseName);
    if (outerJoinType == null) {
      databaseName = databaseName.toLowerCase();
      for (Iterator iter = sOuterJoinMap.keySet().iterator(); iter.hasNext(); ) {
        String key = (String) iter.next();
        // Keys are matched as substrings of the lowercased name, so a key "oracle" matches a name
        // such as "Oracle Thin".
        if (databaseName.indexOf(key) == -1) continue;
        outerJoinType = (String) sOuterJoinMap.get(key);
        // hack to allow Oracle 8i, 9i outer join support to be selected via database version
        if (key.toLowerCase().equals("oracle")) {
          String databaseVersion = getDatabaseVersion();
          if (databaseVersion != null) {
            databaseVersion = databaseVersion.toLowerCase();
            if (databaseVersion.startsWith("oracle8i")) {
              outerJoinType = "plus-equals";
            }
            else if (databaseVersion.startsWith("oracle9i")) {
              outerJoinType = "sql92";
            }
            // else oracle version is unknown.  keep map entry for
            // outerJoinType
          }
        }
        // The first matching key ends the search. When several keys match, map iteration order
        // decides the result.
        break;
      }
    }
    // With no match the repository falls back to "none" and logs how to set the property
    // explicitly.
    if (outerJoinType == null) {
      mOuterJoinSupport = "none";
      if (isLoggingWarning())
        logWarning("unable to determine outer join support for database type: " +
                   getDatabaseName() + ". Please specify type with property: outerJoinSupport");
    }
    else {
      mOuterJoinSupport = outerJoinType;
      if (isLoggingDebug()) 
        logDebug("defaulting property: outerJoinSupport to value: " + mOuterJoinSupport);
    }    
  }

  //----------------------------------------
  // whether wildcards are escaped:

  boolean mEscapeWildcards = true;

  public void setEscapeWildcards(boolean pEscapeWildcards) {
    mEscapeWildcards = pEscapeWildcards;
  }

  public boolean getEscapeWildcards() {
    return mEscapeWildcards;
  }
  
  public boolean isEscapeWildcards() {
    return mEscapeWildcards;
  }
  

  //----------------------------------------
  // character used if wildcards are escaped:

  char mWildcardEscapeCharacter = '\\';

  public void setWildcardEscapeCharacter(char pWildcardEscapeCharacter) {
    mWildcardEscapeCharacter = pWildcardEscapeCharacter;
  }

  public char getWildcardEscapeCharacter() {
    return mWildcardEscapeCharacter;
  }


  //----------------------------------------
  // path separator:

  String mPathSeparator = "/";

  /**
   * Set the path separator used by pathToView() and viewToPath() methods.
   * @beaninfo description: The path separator used by pathToView() and viewToPath() methods
   **/
  public void setPathSeparator(String pPathSeparator) {
    // A separator must be at most one character; null or longer strings are rejected before the
    // field changes.
    if ((pPathSeparator == null) || (pPathSeparator.length() > 1))
      throw new IllegalArgumentException("Invalid path separator: " + pPathSeparator);
    mPathSeparator = pPathSeparator;
  }

  /**
   * Get the path separator used  used by pathToView() and viewToPath() methods
   * @beaninfo expert: true
   *           description: Gets the path separator used by pathToView() and viewToPath() methods
   **/
  public String getPathSeparator() {
    return mPathSeparator;
  }


  //----------------------------------------
  // flag for loading column infos into table at startup
  boolean mLoadColumnInfosAtStartup = true;

  /**
   * Sets the load-column-infos-at-startup flag.
   */
  public void setLoadColumnInfosAtStartup(boolean pLoadColumnInfosAtStartup) {
    mLoadColumnInfosAtStartup = pLoadColumnInfosAtStartup;
  }

  /**
   * Returns the load-column-infos-at-startup flag.
   */
  public boolean isLoadColumnInfosAtStartup() {
    return mLoadColumnInfosAtStartup;
  }

  // flag for loading column infos into table in a separate thread
  boolean mLoadColumnInfosInSeparateThread = true;

  /**
   * Sets the load-column-infos-in-separate-thread flag.
   */
  public void setLoadColumnInfosInSeparateThread(boolean pLoadColumnInfosInSeparateThread) {
    mLoadColumnInfosInSeparateThread = pLoadColumnInfosInSeparateThread;
  }

  /**
   * Returns the loadColumnInfosInSeparateThread flag.
   */
  public boolean isLoadColumnInfosInSeparateThread() {
    return mLoadColumnInfosInSeparateThread;
  }

  public void setContentItemDescriptors(GSAItemDescriptor[] pContentItemDescriptors) {
    mContentItemDescriptors = pContentItemDescriptors;
  }

  public GSAItemDescriptor[] getContentItemDescriptors() {
    return mContentItemDescriptors;
  }

  /**
   * Add a content item descriptor.
   * @param pNewDesc the new item descriptor
   */
  public synchronized void addContentItemDescriptor(GSAItemDescriptor pNewDesc) {
    // Copy-on-write: a new array replaces the old one, so callers holding the previous array never
    // see it change. No check is made for duplicate descriptors.
    GSAItemDescriptor[] nv = new GSAItemDescriptor[mContentItemDescriptors.length+1];
    for (int i = 0; i < mContentItemDescriptors.length; i++)
      nv[i] = mContentItemDescriptors[i];
    nv[mContentItemDescriptors.length] = pNewDesc;
    mContentItemDescriptors = nv;
  }

  // content root path provider
  ContentRootPathProvider mContentRootPathProvider;

  public void setContentRootPathProvider(ContentRootPathProvider pContentRootPathProvider) {
    mContentRootPathProvider = pContentRootPathProvider;
  }

  public ContentRootPathProvider getContentRootPathProvider() {
    return mContentRootPathProvider;
  }

  public void setFolderItemDescriptor(GSAItemDescriptor pFolderItemDescriptor) {
    mFolderItemDescriptor = pFolderItemDescriptor;
  }

  public GSAItemDescriptor getFolderItemDescriptor() {
    return mFolderItemDescriptor;
  }
  
  //----------------------------------------
  //  subscriber properties:
  //----------------------------------------
  // Subscriber item descriptor and repository
  
  GSARepository mSubscriberRepository;

  public void setSubscriberRepository(GSARepository pSubscriberRepository) {
    mSubscriberRepository = pSubscriberRepository;
  }

  /**
   * Resolves the shared subscriber repository once and caches it. If it cannot be found, this
   * repository acts as its own subscriber repository and an error is logged.
   */
  public GSARepository getSubscriberRepository() {
    
    if (mSubscriberRepository == null) {
      mSubscriberRepository = (GSARepository) 
        resolveName("/atg/dynamo/service/jdbc/SQLRepository");
      if (mSubscriberRepository == null) {
        mSubscriberRepository = this;
        if (isLoggingError())
          logError("Unable to find the default subscriber repository: " +
                   "/atg/dynamo/service/jdbc/SQLRepository.  You should configure " +
                   "all repositories in the cluster ought to use the have the same " +
                   "subscribeRepository property value.");
      }
      else if (mSubscriberRepository instanceof AOPObject)
        mSubscriberRepository = 
          (GSARepository) ((AOPObject) mSubscriberRepository).getInvocationHandler().getTarget();
    }
    
    return mSubscriberRepository;
  }

  GSAItemDescriptor mSubscriberItemDescriptor;

  void setSubscriberItemDescriptor(GSAItemDescriptor pSubscriberItemDescriptor) {
    // The subscriber descriptor lives only on the subscriber repository, so other repositories
    // forward reads and writes to it.
    if (getSubscriberRepository() != this) 
      getSubscriberRepository().setSubscriberItemDescriptor(pSubscriberItemDescriptor);
    else
      mSubscriberItemDescriptor = pSubscriberItemDescriptor;
  }

  GSAItemDescriptor getSubscriberItemDescriptor() {
    if (getSubscriberRepository() != this) 
      return getSubscriberRepository().getSubscriberItemDescriptor();
    return mSubscriberItemDescriptor;
  }

  boolean mLoadSubscribersOnStartup = true;

  public boolean getLoadSubscribersOnStartup() {
    return mLoadSubscribersOnStartup;
  }

  public void setLoadSubscribersOnStartup(boolean pLoad) {
    // The stored subscriber descriptor is cleared only on a false-to-true change; other
    // transitions leave it alone.
    boolean turningOnSubscribers = ((! mLoadSubscribersOnStartup) && pLoad);
    mLoadSubscribersOnStartup = pLoad;
    if (turningOnSubscribers) 
      setSubscriberItemDescriptor(null);
  }


  //----------------------------------------
  // automatically generate attributes: 
  //----------------------------------------

  boolean mComputeChecksumAndLength = true;

  public void setComputeChecksumAndLength(boolean pComputeChecksumAndLength) {
    mComputeChecksumAndLength = pComputeChecksumAndLength;
  }

  public boolean getComputeChecksumAndLength() {
    return mComputeChecksumAndLength;
  }

  // Create a GSAAdminServlet instead of the default AdminServlet
  protected Servlet createAdminServlet() {
    return new GSAAdminServlet(this, this, getNucleus(), getTransactionManager());
  }

  GSAItemDescriptor mDefaultItemDescriptor;

  public void setDefaultItemDescriptor(GSAItemDescriptor pDefaultItemDescriptor) {
    mDefaultItemDescriptor = pDefaultItemDescriptor;
    // Also makes this descriptor's name the default view. Passing null clears the field but leaves
    // the view name as it was.
    if (pDefaultItemDescriptor != null) 
      setDefaultViewName(pDefaultItemDescriptor.getItemDescriptorName());
  }

  public GSAItemDescriptor getDefaultItemDescriptor() {
    // Without an explicit default, the first descriptor name is used. The result is not cached,
    // and a lookup failure or an empty repository yields null.
    if (mDefaultItemDescriptor == null) {
      String[] names = getItemDescriptorNames();
      if ((names == null) || (names.length == 0)) return null;
      try {
        return getValidItemDescriptor(names[0]);
      }
      catch (RepositoryException exc) {
        return null;
      }
    }
    else {
      return mDefaultItemDescriptor;
    }
  }

  //----------------------------------------
  // misc

  XMLFile[] mDefinitionFiles;

  /**
   * Sets the array of xml repository definition files.
   */
  public void setDefinitionFiles(XMLFile[] pDefinitionFiles) {
    mDefinitionFiles = pDefinitionFiles;
    // New definition files must be parsed again, so the first-pass flag is reset.
    setParsedFirstPass(false);
  }

  public XMLFile[] getDefinitionFiles() {
    return mDefinitionFiles;
  }

  protected XMLToolsFactory mXMLToolsFactory;

  public void setXMLToolsFactory(XMLToolsFactory pXMLToolsFactory) {
    mXMLToolsFactory = pXMLToolsFactory;
  }

  public XMLToolsFactory getXMLToolsFactory() {
    return mXMLToolsFactory;
  }

  XMLToDOMParser mXMLToDOMParser;

  public XMLToDOMParser getXMLToDOMParser() {
    // Created lazily on first use, so the XML tools factory must be set by then.
    if (mXMLToDOMParser == null) {
      mXMLToDOMParser = mXMLToolsFactory.createXMLToDOMParser();
      mXMLToDOMParser.setEntityResolver(new XMLFileEntityResolver());
    }
    return mXMLToDOMParser;
  }

  //----------------------------------------
  // property to control storage of transient items in database

  boolean mStoreTransientItems = true;

  public void setStoreTransientItems(boolean pStoreTransientItems) {
    mStoreTransientItems = pStoreTransientItems;
  }

  public boolean getStoreTransientItems() {
    return mStoreTransientItems;
  }

  //----------------------------------------

  Class[] mUserPropertyDescriptors;

  public void setUserPropertyDescriptors(Class[] pUserPropertyDescriptors) {
    mUserPropertyDescriptors = pUserPropertyDescriptors;
    // initialize all classes used as user property descriptors
    if (mUserPropertyDescriptors != null) {
      try {
        for (int i = 0; i < mUserPropertyDescriptors.length; i++) {
          Class cl = mUserPropertyDescriptors[i];
          // Loading with initialize=true runs each class's static initializers now rather than on
          // first use. A ClassNotFoundException ends the loop, so later classes in the array are
          // not initialized here.
          Class.forName(cl.getName(), true, cl.getClassLoader());
        }
      }
      catch (ClassNotFoundException exc) {
        // do nothing.  
      }
    }
  }

  public Class[] getUserPropertyDescriptors() {
    return mUserPropertyDescriptors;
  }

  DataSource mDataSource;

  //----------------------------------------

  public void setDataSource(DataSource pDataSource) {
    mDataSource = pDataSource;
  }

  public DataSource getDataSource() {
    return mDataSource;
  }


  //----------------------------------------

  // property: whether the repository cache is restored from the cache
  // restore file on restart

  boolean mRestoreCacheOnRestart = false;

  /**
   * Sets whether the repository cache is restored from the cache restore file on restart.
   */
  public void setRestoreCacheOnRestart(boolean pRestoreCacheOnRestart) {
    mRestoreCacheOnRestart = pRestoreCacheOnRestart;
  }

  public boolean getRestoreCacheOnRestart() {
    return mRestoreCacheOnRestart;
  }

  File mCacheRestoreFile;

  public void setCacheRestoreFile(File pCacheRestoreFile) {
    mCacheRestoreFile = pCacheRestoreFile;
  }

  public File getCacheRestoreFile() {
    return mCacheRestoreFile;
  }

  //----------------------------------------

  boolean mDisableItemCachesAtStartup = false;

  public void setDisableItemCachesAtStartup(boolean pDisableItemCachesAtStartup) {
    mDisableItemCachesAtStartup = pDisableItemCachesAtStartup;
  }

  public boolean getDisableItemCachesAtStartup() {
    return mDisableItemCachesAtStartup;
  }

  //----------------------------------------

  protected boolean mDisableQueryCachesAtStartup = false;

  public void setDisableQueryCachesAtStartup(boolean pDisableQueryCachesAtStartup) {
    mDisableQueryCachesAtStartup = pDisableQueryCachesAtStartup;
  }

  public boolean getDisableQueryCachesAtStartup() {
    return mDisableQueryCachesAtStartup;
  }

  //----------------------------------------

  boolean mLocalTransactionModeInitialization = true;

  public void setLocalTransactionModeInitialization(boolean pLocalTransactionModeInitialization) {
    mLocalTransactionModeInitialization = pLocalTransactionModeInitialization;
  }

  public boolean getLocalTransactionModeInitialization() {
    return mLocalTransactionModeInitialization;
  }

  public boolean isLocalTransactionModeInitialization() {
    return mLocalTransactionModeInitialization;
  }

  //----------------------------------------

  boolean mAutoCommitInitialization = true;

  public void setAutoCommitInitialization(boolean pAutoCommitInitialization) {
    mAutoCommitInitialization = pAutoCommitInitialization;
  }

  public boolean getAutoCommitInitialization() {
    return mAutoCommitInitialization;
  }

  public boolean isAutoCommitInitialization() {
    return mAutoCommitInitialization;
  }

  boolean mSetAutoCommit = false;

  /**
   * Sets the setAutoCommit property.
   */
  public void setSetAutoCommit(boolean pSetAutoCommit) {
    mSetAutoCommit = pSetAutoCommit;
  }

  /**
   * gets the setAutoCommit property.
   */
  public boolean getSetAutoCommit() {
    return mSetAutoCommit;
  }

  public boolean isSetAutoCommit() {
    return mSetAutoCommit;
  }

  boolean mUseTransactionsForCachedReads = false;

  public void setUseTransactionsForCachedReads(boolean pUseTransactionsForCachedReads) {
    mUseTransactionsForCachedReads = pUseTransactionsForCachedReads;
  }

  public boolean getUseTransactionsForCachedReads() {
    return mUseTransactionsForCachedReads;
  }

  //----------------------------------------
  // Metadata Query parameters

  String mMetaDataSchemaPattern = null;

  /**
   *  schema pattern used to retrieve column information.
   */
  public void setMetaDataSchemaPattern(String pMetaDataSchemaPattern) {
    mMetaDataSchemaPattern = pMetaDataSchemaPattern;
  }

  public String getMetaDataSchemaPattern() {
    return mMetaDataSchemaPattern;
  }

  //----------------------------------------

  String mMetaDataCatalogName;

  public void setMetaDataCatalogName(String pMetaDataCatalogName) {
    mMetaDataCatalogName = pMetaDataCatalogName;
  }

  public String getMetaDataCatalogName() {
    return mMetaDataCatalogName;
  }

  //----------------------------------------

  String[] mSafeSQLTypes = null;

  public void setSafeSQLTypes(String[] pSafeSQLTypes) {
    mSafeSQLTypes = pSafeSQLTypes;
  }

  public String[] getSafeSQLTypes() {
    return mSafeSQLTypes;
  }

  //----------------------------------------
  // schema info cache: JDBC types per table column, kept in a properties file

  boolean mSchemaInfoCacheLoaded = false;
  Properties mSchemaInfoCache;

  Properties getSchemaInfoCache() {
    // Loaded at most once. The flag is set before reading, so a missing or unreadable file is not
    // retried and null is returned from then on.
    if (! mSchemaInfoCacheLoaded) {
      mSchemaInfoCacheLoaded = true;
      File f = getSchemaInfoCacheFile();
      InputStream inStr = null;
      try {
        if (f.exists()) {
          mSchemaInfoCache = new Properties();
          inStr = new FileInputStream(getSchemaInfoCacheFile());
          mSchemaInfoCache.load(inStr);
        }
      }
      catch (IOException exc) {
        if (isLoggingWarning())
          logWarning("Unable to read schema info cache file: " + f + ": " + exc);
        // A partly read file is discarded rather than used.
        mSchemaInfoCache = null;
      }
      finally {
        if (inStr != null) 
          try {
            inStr.close();
          } catch (IOException e) {}
      }
    }
    return mSchemaInfoCache;
  }

  /**
   * Removes both the file and the in-memory copy. The loaded flag stays set, so later
   * getSchemaInfoCache calls return null instead of rereading.
   */
  void invalidateSchemaInfoCache() {
    getSchemaInfoCacheFile().delete();
    mSchemaInfoCache = null;
  }

  File getSchemaInfoCacheFile() {
    // For example, with atg.dynamo.home "/dyn" and repository "Foo" this gives
    // "/dyn/data/schemaInfoCache/Foo.properties". Without that property the path is relative to
    // the working directory.
    String dh = DynamoEnv.getProperty("atg.dynamo.home");
    String file = "data" + File.separator + "schemaInfoCache" +
      File.separator +  getRepositoryName() + ".properties";
    if (dh != null) return new File(dh, file);
    else return new File(file);
  }

  void saveSchemaInfoCache() {
    File f = getSchemaInfoCacheFile();
    // The old file is removed first, so an early return below leaves no cache file rather than a
    // stale one.
    if (f.canWrite())
      f.delete();

    Properties p = new Properties();
    String[] descNames = getItemDescriptorNames();  
    if (descNames == null)
      return;

    for (int i = 0; i < descNames.length; i++) {
      try {
        GSAItemDescriptor d = getValidItemDescriptor(descNames[i]);
        Table[] tables = d.getTables();
        for (int j = 0; j < tables.length; j++) {
          GSAPropertyDescriptor[] pds = tables[j].getPropertyDescriptors();
          if (pds != null) {
            for (int k = 0; k < pds.length; k++) {
              // The cache is written only when every column's JDBC types are known. One unknown
              // property, or one failing descriptor, aborts the whole save.
              if (! pds[k].isJDBCTypesKnown()) return;
              int[] types = pds[k].getJDBCTypes();
              // Types are joined with commas under the key "table.property"; for example, types
              // {12, 4} on column NAME of table T give "T.NAME=12,4".
              StringBuffer sb = new StringBuffer(20);
              for (int l = 0; l < types.length; l++) {
                sb.append(types[l]);
                if (l != types.length-1)
                  sb.append(",");
              }
              p.setProperty(tables[j].getName() + "." + pds[k].getName(), 
                            sb.toString());
            }
          }
        }
      }
      catch (RepositoryException re) {
        return;
      }
    }
    OutputStream outStr = null;
    try {
      // Creates the schemaInfoCache directory on first save.
      f.getParentFile().mkdirs();
      outStr = new FileOutputStream(f);
      p.save(outStr, "# SchemaInfoCache - auto generated");
      outStr.close();
    }
    catch (IOException exc) {
      if (isLoggingError())
        logError("Unable to save the schema info cache to file: " + f + ": " + exc);
    }
  }

  //----------------------------------------
   
  boolean mUpdateSchemaInfoCache = false;

  public void setUpdateSchemaInfoCache(boolean pUpdateSchemaInfoCache) {
    mUpdateSchemaInfoCache = pUpdateSchemaInfoCache;
  }

  public boolean getUpdateSchemaInfoCache() {
    return mUpdateSchemaInfoCache;
  }

  //----------------------------------------
  // IdGenerator property

  IdGenerator mIdGenerator;

  public void setIdGenerator(IdGenerator pIdGenerator) {
    mIdGenerator = pIdGenerator;
  }

  public IdGenerator getIdGenerator() {
    return mIdGenerator;
  }

  //----------------------------------------
  // lock manager property:
  //----------------------------------------

  ClientLockManager mLockManager;

  public void setLockManager(ClientLockManager pLockManager) {
    mLockManager = pLockManager;
    // Registers this repository for lock ownership callbacks from the supplied manager.
    if (pLockManager != null)
      pLockManager.addLockOwnershipListener(this);
  }
  
  public ClientLockManager getLockManager() {
    // Without a configured manager a default one is created on first use and registered the same
    // way, so ownership callbacks always reach this repository.
    if (mLockManager == null) {
      // create default client lock manager
      mLockManager = createDefaultLockManager();
      // Adds "this" as an ownership callback recipient.
      if (mLockManager != null)
        mLockManager.addLockOwnershipListener(this);
    }
    return mLockManager;
  }

  //----------------------------------------

  long mLockTimeout = 0l;

  /** 
   * The current lock timeout.
   **/
  public void setLockTimeout(long pLockTimeout) {
    mLockTimeout = pLockTimeout;
  }

  public long getLockTimeout() {
    return mLockTimeout;
  }

    @Override
    public void setDebugLevel(int pDebugLevel)
      {
        super.setDebugLevel(pDebugLevel);
        boolean debug = isLoggingDebug();
        super.setLoggingDebug(!debug);
        setLoggingDebug(debug);
      }

    @Override
    public boolean isLoggingDebug()
      {
        return super.isLoggingDebug();
      }
      
   // A switch to turn on/off a warning that tells user that a non-nullable column was found in the database to be nullable.
   boolean mLogNullableTimestampWarning = false;
   /**
    * The warning is reported only when warning logging is on and the switch is set.
    */
   public boolean isLogNullableTimestampWarning(){ return isLoggingWarning() && mLogNullableTimestampWarning;}
   public void setLogNullableTimestampWarning(boolean pLogNullableTimestampWarning){ mLogNullableTimestampWarning = pLogNullableTimestampWarning; }
  
    /**
     * Sets debugging on or off. At higher debug levels the flag is also
     * passed on to the transaction manager and the data source.
     */
    @Override
    public void setLoggingDebug(boolean pLoggingDebug)
      {
        // Returns at once when the flag is unchanged, so the transaction manager and data source
        // are only touched on a real change.
        if(isLoggingDebug() == pLoggingDebug)
          return;
        super.setLoggingDebug(pLoggingDebug);
        // Autoboxed to Boolean because DynamicBeans sets the property reflectively as an Object.
        Object truthVal = isLoggingDebug();
        // From level 6 the transaction manager follows the flag. From level 10 the data source SQL
        // logging follows it too. A target without the property is skipped with a debug message,
        // not an error.
        if(getDebugLevel() >= 6)
          {
            TransactionManager tmgr = getTransactionManager();
            if(tmgr != null)
              try {
                DynamicBeans.setPropertyValue(tmgr, "loggingDebug", truthVal);
            } 
            catch(PropertyNotFoundException pnfe) {
              if(isLoggingDebug())
                logDebug("tran mgr does not have loggingDebug property");
            } 

          }
        if(getDebugLevel() >= 10)
          {
            DataSource ds = getDataSource();
            if(ds != null)
              try {
                DynamicBeans.setPropertyValue(ds, "loggingSQLInfo", truthVal);
                DynamicBeans.setPropertyValue(ds, "loggingSQLDebug", truthVal);
            } 
            catch(PropertyNotFoundException pnfe) {
              if(isLoggingDebug())
                logDebug("DataSource does not have debug properties");
            } 
          }
      }
      
    PreparedStatementPutter mPreparedStatementPutter = null;
    public void setPreparedStatementPutter(PreparedStatementPutter pPreparedStatementPutter){ mPreparedStatementPutter = pPreparedStatementPutter; }
    
    public PreparedStatementPutter getPreparedStatementPutter(){
      // Built once from the current flags and database name, then cached. Later changes to the
      // useSet* flags have no effect unless the putter is reset with
      // setPreparedStatementPutter(null). The first call may open a connection through
      // getDatabaseName.
      if ( mPreparedStatementPutter == null )
        mPreparedStatementPutter = new PreparedStatementPutter(getUseSetObject(),
            getUseSetBinaryStream(), getUseSetAsciiStream(), getUseSetUnicodeStream(),
            getUseSetCharacterStream(),
            JDBCUtils.isMssql(getDatabaseName() ));
      return mPreparedStatementPutter;
    }
    
    boolean mUseSetObject             = false;
    public void setUseSetObject(boolean pUseSetObject){ mUseSetObject = pUseSetObject; }
    public boolean getUseSetObject()  { return mUseSetObject; }
    public boolean isUseSetObject()   { return mUseSetObject; }
    
    boolean mUseSetBinaryStream             = true;
    public void setUseSetBinaryStream(boolean pUseSetBinaryStream){ mUseSetBinaryStream = pUseSetBinaryStream; }
    public boolean getUseSetBinaryStream()  { return mUseSetBinaryStream; }
    public boolean isUseSetBinaryStream()   { return mUseSetBinaryStream; }
    
    boolean mUseSetAsciiStream              = true;
    public void setUseSetAsciiStream(boolean pUseSetAsciiStream){ mUseSetAsciiStream = pUseSetAsciiStream; }
    public boolean getUseSetAsciiStream()   { return mUseSetAsciiStream; }
    public boolean isUseSetAsciiStream()    { return mUseSetAsciiStream; }
    
    boolean mUseSetUnicodeStream            = false;
    public void setUseSetUnicodeStream(boolean pUseSetUnicodeStream){ mUseSetUnicodeStream = pUseSetUnicodeStream; }
    public boolean getUseSetUnicodeStream() { return mUseSetUnicodeStream; }
    public boolean isUseSetUnicodeStream()  { return mUseSetUnicodeStream; }
    
    boolean mUseSetCharacterStream          = false;
    public void setUseSetCharacterStream(boolean pUseSetCharacterStream){ mUseSetCharacterStream = pUseSetCharacterStream; }
    public boolean getUseSetCharacterStream()  { return mUseSetCharacterStream; }
    public boolean isUseSetCharacterStream()   { return mUseSetCharacterStream; }
    
    /**
     * Determines whether the DISTINCT SQL keyword is used for includes queries.
     */
    private boolean mUseDistinctForIncludesQueries = true;
    public void setUseDistinctForIncludesQueries(boolean pUseDistinctForIncludesQueries){ mUseDistinctForIncludesQueries = pUseDistinctForIncludesQueries; }
    public boolean getUseDistinctForIncludesQueries() { return mUseDistinctForIncludesQueries; }
    
    /**
     * Determines whether the DISTINCT SQL keyword is used for includes-any queries.
     */
    private boolean mUseDistinctForIncludesAnyQueries = true;
    public void setUseDistinctForIncludesAnyQueries(boolean pUseDistinctForIncludesAnyQueries){ 
      mUseDistinctForIncludesAnyQueries = pUseDistinctForIncludesAnyQueries; 
    }
    public boolean getUseDistinctForIncludesAnyQueries() { return mUseDistinctForIncludesAnyQueries; }
    
    /**
     * Determines whether the DISTINCT SQL keyword is used for includes-item queries.
     */
    private boolean mUseDistinctForIncludesItemQueries = true;
    public void setUseDistinctForIncludesItemQueries(boolean pUseDistinctForIncludesItemQueries){ 
      mUseDistinctForIncludesItemQueries = pUseDistinctForIncludesItemQueries; 
    }
    public boolean getUseDistinctForIncludesItemQueries() { return mUseDistinctForIncludesItemQueries; }
    
    /**
     * This tells repository how large it is okay to have IN clauses.
     */
    private int mMaxSqlInClauseSize = 999;
    public void setMaxSqlInClauseSize(int pMaxSqlInClauseSize){ mMaxSqlInClauseSize = pMaxSqlInClauseSize; }
    public int getMaxSqlInClauseSize() { return mMaxSqlInClauseSize; }

    // Alternate names for item descriptors, mapped to the names used for retrieving
    // the descriptor.
    Properties mItemDescriptorAliases = new Properties();
    public void setItemDescriptorAliases(Properties pItemDescriptorAliases){ mItemDescriptorAliases = pItemDescriptorAliases; }
    public Properties getItemDescriptorAliases() { return mItemDescriptorAliases; }

    @Override
    public RepositoryItemDescriptor getItemDescriptor(String pName)
                                    throws RepositoryException
      {
        // A null name yields null rather than an exception.
        if ( pName == null )
          return null;

        // make sure the repository definition is parsed before looking up the descriptor
        if( !getParsedFirstPass() ) parseFirstPass();

        RepositoryItemDescriptor id = super.getItemDescriptor(pName);
        if ( id == null )
        {
          String alias = mItemDescriptorAliases.getProperty(pName);
          // Aliases are followed recursively until a descriptor is found or no alias exists. Only
          // an alias that maps to itself is stopped here.
          if ( alias != null && !alias.equals(pName) )
          {
            id = getItemDescriptor( alias );
          }
        }
        return id;
      }

    @Override
    public RepositoryItemDescriptor getItemDescriptor(
                RepositoryItemDescriptor pDesc)
                                    throws RepositoryException
      {
        // Resolves by name, so a descriptor from any source maps to this repository's descriptor
        // of the same name. pDesc must not be null.
        return getItemDescriptor(pDesc.getItemDescriptorName());
      }

    /**
     * Returns the RepositoryView for the given item descriptor name.
     */
    @Override
    public RepositoryView getView(String pName) throws RepositoryException
      {
        // Unlike getItemDescriptor, this does not force parseFirstPass before the lookup.
        RepositoryView view = super.getView( pName );
        if ( view == null )
        {
          String alias = mItemDescriptorAliases.getProperty(pName);
          if ( alias != null && !alias.equals(pName) )
          {
            view = getView( alias );
          }
        }
        return view;
      }

    boolean mUseDatabaseQueries = true;
    public void setUseDatabaseQueries(boolean pUseDatabaseQueries){ mUseDatabaseQueries = pUseDatabaseQueries; }
    public boolean getUseDatabaseQueries(){ return mUseDatabaseQueries; }

    boolean mLocaleSensitiveSorting = false;
    public void setLocaleSensitiveSorting(boolean pLocaleSensitiveSorting){ mLocaleSensitiveSorting = pLocaleSensitiveSorting; }
    public boolean getLocaleSensitiveSorting() { return mLocaleSensitiveSorting; }
    public boolean isLocaleSensitiveSorting() { return mLocaleSensitiveSorting; }

    /**
     * Static, so one table-info map is shared by all repositories in the VM.
     */
    static ServiceMap sDatabaseTableInfos;
    public void setDatabaseTableInfos( ServiceMap pDatabaseTableInfos )
    {
      // Merges into the shared map. Existing keys are overwritten and entries are never removed. A
      // null argument is ignored.
      if ( pDatabaseTableInfos != null )
      {
        Enumeration e = pDatabaseTableInfos.keys();
        while ( e.hasMoreElements() )
        {
          Object key = e.nextElement();
          sDatabaseTableInfos.put( key, pDatabaseTableInfos.get(key) );
        }
      }
    }
    public ServiceMap getDatabaseTableInfos(){ return sDatabaseTableInfos; }

    String mDatabaseName = null;
    public String getDatabaseName()
    {
      // Cached after the first successful read. With no connection, "solid" is returned but not
      // cached, so the next call tries again. A SQLException caches "solid" for good.
      if ( mDatabaseName == null )
      { 
        Transaction t = null;
        Connection c = null;
        try {
          t = ensureTransaction();
          c = getConnection();
          if (c == null)
          {
            return "solid";
          }
          mDatabaseName = c.getMetaData().getDatabaseProductName();
        }
        catch ( SQLException exc )
        {
          mDatabaseName = "solid";
        }
        finally {
          // Runs on the early return as well. A transaction is committed here only when
          // ensureTransaction returned null.
          close( c );
          if ( t == null )
            commitTransaction();
        }
      }
      return mDatabaseName;
    }
    public void setDatabaseName(String pName)
    {
      // A null or blank name clears the cache, so the next read asks the database again.
      if ( pName == null || pName.trim().length() == 0 )
        mDatabaseName = null;
      else
        mDatabaseName = pName;
    }
    
    String mDatabaseVersion = null;
    public String getDatabaseVersion()
    {
      // Same caching rules as getDatabaseName: a missing connection is retried, a SQLException
      // caches "solid".
      if ( mDatabaseVersion == null )
      { 
        Transaction t = null;
        Connection c = null;
        try {
          t = ensureTransaction();
          c = getConnection();
          if (c == null)
          {
            return "solid";
          }
          mDatabaseVersion = c.getMetaData().getDatabaseProductVersion();
        }
        catch ( SQLException exc )
        {
          mDatabaseVersion = "solid";
        }
        finally {
          close( c );
          if ( t == null )
            commitTransaction();
        }
      }
      return mDatabaseVersion;
    }

    static Map sStoredProcedureMap;

    StoredProcedureHelper mStoredProcedureHelper = null;
    public StoredProcedureHelper getStoredProcedureHelper()
    {
      if ( mStoredProcedureHelper == null )
      {
        String databaseName = getDatabaseName();
        // Tried first with the exact product name. If that fails, the name is lowercased and the
        // first map key contained in it wins. For example, "Oracle" matches a key "oracle". When
        // several keys match, the map's iteration order decides.
        StoredProcedureHelper sph = (StoredProcedureHelper) sStoredProcedureMap.get( databaseName );
        if ( sph == null )
        {
          // fall back to the first key contained in the lower-cased database name
          databaseName = databaseName.toLowerCase();
          for ( Iterator iter = sStoredProcedureMap.keySet().iterator(); iter.hasNext(); )
          {
            String key = (String) iter.next();
            if ( databaseName.indexOf(key) != -1 )
            {
              sph = (StoredProcedureHelper) sStoredProcedureMap.get( key );
              break;
            }
          }
        }
        if ( sph == null )
        {
          // SINGLETON is the fallback when no key matches.
          sph = StoredProcedureHelper.SINGLETON;
        }
        mStoredProcedureHelper = sph;
        try
        {
          mStoredProcedureHelper.initialize();
        }
        catch ( RepositoryException exc )
        {
          if ( isLoggingError() )
          {
            Object[] args = { databaseName };
            logError( format("ERR_PROCEDURE_HELPER_INIT",args), exc );
          }
          // After a failed initialize this call returns null, and the field is set to SINGLETON.
          // The next call therefore returns SINGLETON without calling initialize again. The logged
          // name is lowercased if the substring search ran.
          mStoredProcedureHelper = StoredProcedureHelper.SINGLETON;
          return null;
        }
      }
      return mStoredProcedureHelper;
    }

    public DatabaseTableInfo getDatabaseTableInfo()
    {
      String databaseName = getDatabaseName();
      return getDatabaseTableInfo(databaseName);
    }

    public DatabaseTableInfo getDatabaseTableInfo(String pDatabaseName)
    {
      DatabaseTableInfo ti = null;
      if ( sDatabaseTableInfos != null )
      {
        // Same lookup as the stored-procedure helper: exact name first, then the first key
        // contained in the lowercased name.
        ti = (DatabaseTableInfo) sDatabaseTableInfos.get( pDatabaseName );
      }
      if ( ti == null )
      {
        String databaseName = pDatabaseName.toLowerCase();
        for ( Enumeration e=sDatabaseTableInfos.keys(); e.hasMoreElements(); )
        {
          String key = (String) e.nextElement();
          if ( databaseName.indexOf( key ) != -1 )
          {
            ti = (DatabaseTableInfo) sDatabaseTableInfos.get( key );
            break;
          }
        }
      }
      if ( ti == null )
      {
        if ( isLoggingWarning() )
          logWarning( format("ERR_NO_DATABASE_TABLE_INFO",pDatabaseName) );

        // placeholder to eliminate NPEs on request
        ti = new DatabaseTableInfo();
      }
      return ti;
    }

    String mSQLLowerFunction = "lower";
    public void setSQLLowerFunction(String pSQLLowerFunction){ mSQLLowerFunction = pSQLLowerFunction; }
    public String getSQLLowerFunction(){ return mSQLLowerFunction; }

    String mSQLMaxFunction = "max";
    public void setSQLMaxFunction(String pSQLMaxFunction){ mSQLMaxFunction = pSQLMaxFunction; }
    public String getSQLMaxFunction(){ return mSQLMaxFunction; }

    String mSQLMinFunction = "min";
    public void setSQLMinFunction(String pSQLMinFunction){ mSQLMinFunction = pSQLMinFunction; }
    public String getSQLMinFunction(){ return mSQLMinFunction; }

    boolean mHandleRangesInMemory = false;
    public void setHandleRangesInMemory(boolean pHandleRangesInMemory){ mHandleRangesInMemory = pHandleRangesInMemory; }
    public boolean getHandleRangesInMemory(){ return mHandleRangesInMemory; }
    public boolean isHandleRangesInMemory(){ return mHandleRangesInMemory; }

    String mTruncateTableSQL = null;
    public void setTruncateTableSQL(String pTruncateTableSQL){ mTruncateTableSQL = pTruncateTableSQL; }
    /**
     * Setting null restores this default on the next read. {0} is the table slot.
     */
    public String getTruncateTableSQL(){ 
      // Lazily load the default template.
      if (mTruncateTableSQL == null)
      {
        mTruncateTableSQL = "DELETE FROM {0}";
      }
      return mTruncateTableSQL; 
    }

    String mGatherDatabaseTableStatisticsSQL = null;
    public void setGatherDatabaseTableStatisticsSQL(String pGatherDatabaseTableStatisticsSQL){ 
      mGatherDatabaseTableStatisticsSQL = pGatherDatabaseTableStatisticsSQL; 
    }
    public String getGatherDatabaseTableStatisticsSQL()
    { 
      // Lazily load the default template.
      if (mGatherDatabaseTableStatisticsSQL == null)
      {
        // Named parameters fix the slots: {0} is the owner, {1} the table. Setting null restores
        // this default.
        mGatherDatabaseTableStatisticsSQL = "{call DBMS_STATS.GATHER_TABLE_STATS (\n" +
          "ownname => '{0}', \n" +
          "tabname => '{1}', \n" +
          "cascade => true, \n" +
          "estimate_percent => dbms_stats.auto_sample_size, \n" +
          "method_opt=>'for all indexed columns size 1', \n" +
          "granularity => 'ALL') }";
      }
      return mGatherDatabaseTableStatisticsSQL; 
    }
    
    String mGatherDatabaseSchemaStatisticsSQL = null;
    public void setGatherDatabaseSchemaStatisticsSQL(String pGatherDatabaseSchemaStatisticsSQL){ 
      mGatherDatabaseSchemaStatisticsSQL = pGatherDatabaseSchemaStatisticsSQL; 
    }
    public String getGatherDatabaseSchemaStatisticsSQL()
    { 
      // Lazily load the default template.
      if (mGatherDatabaseSchemaStatisticsSQL == null)
      {
        // Schema-wide variant: only {0}, the owner, is filled.
        mGatherDatabaseSchemaStatisticsSQL = "{call DBMS_STATS.GATHER_SCHEMA_STATS (\n" +
          "ownname => '{0}', \n" +
          "cascade => true, \n" +
          "estimate_percent => dbms_stats.auto_sample_size, \n" +
          "method_opt=>'for all columns size auto', \n" +
          "granularity => 'ALL') }";
      }
      return mGatherDatabaseSchemaStatisticsSQL; 
    }
    
    File mTruncateRepositorySQLFile;
    public void setTruncateRepositorySQLFile(File pTruncateRepositorySQLFile){ mTruncateRepositorySQLFile = pTruncateRepositorySQLFile; }
    public File getTruncateRepositorySQLFile(){ return mTruncateRepositorySQLFile; }

    String mForeignKeyConstraintNameSelectSQL = null;
    public void setForeignKeyConstraintNameSelectSQL(String pForeignKeyConstraintNameSelectSQL){ mForeignKeyConstraintNameSelectSQL = pForeignKeyConstraintNameSelectSQL; }
    public String getForeignKeyConstraintNameSelectSQL()
    {
      // Exact database-name match only, with no substring fallback as there is for table info.
      // When no entry exists the result is null, and null is not cached, so the map is consulted
      // again on each call.
      if ( mForeignKeyConstraintNameSelectSQL == null )
      {
        String databaseName = getDatabaseName();
        String selectSQL = (String) sForeignKeyConstraintNameSelectSQLMap.get(databaseName);
        mForeignKeyConstraintNameSelectSQL = selectSQL;
      }
      return mForeignKeyConstraintNameSelectSQL; 
    }

    static Map sForeignKeyConstraintNameSelectSQLMap;

    String mEnableForeignKeyConstraintTableSQL = null;
    public void setEnableForeignKeyConstraintTableSQL(String pEnableForeignKeyConstraintTableSQL) { 
      mEnableForeignKeyConstraintTableSQL = pEnableForeignKeyConstraintTableSQL; 
    }
    public String getEnableForeignKeyConstraintTableSQL()
    {
      // Same exact-name lookup and null rule as getForeignKeyConstraintNameSelectSQL.
      if ( mEnableForeignKeyConstraintTableSQL == null )
      {
        String databaseName = getDatabaseName();
        String selectSQL = (String) sEnableForeignKeyConstraintTableSQLMap.get(databaseName);
        mEnableForeignKeyConstraintTableSQL = selectSQL;
      }
      return mEnableForeignKeyConstraintTableSQL; 
    }

    static Map sEnableForeignKeyConstraintTableSQLMap;

    String mDisableForeignKeyConstraintTableSQL = null;
    public void setDisableForeignKeyConstraintTableSQL(String pDisableForeignKeyConstraintTableSQL){ 
      mDisableForeignKeyConstraintTableSQL = pDisableForeignKeyConstraintTableSQL; 
    }
    public String getDisableForeignKeyConstraintTableSQL()
    {
      // Same exact-name lookup and null rule as getForeignKeyConstraintNameSelectSQL.
      if ( mDisableForeignKeyConstraintTableSQL == null )
      {
        String databaseName = getDatabaseName();
        String selectSQL = (String) sDisableForeignKeyConstraintTableSQLMap.get(databaseName);
        mDisableForeignKeyConstraintTableSQL = selectSQL;
      }
      return mDisableForeignKeyConstraintTableSQL; 
    }

    static Map sDisableForeignKeyConstraintTableSQLMap;

    boolean mSimulateTextSearchQueries = false;
    public void setSimulateTextSearchQueries(boolean pSimulateTextSearchQueries){ mSimulateTextSearchQueries = pSimulateTextSearchQueries; }
    public boolean getSimulateTextSearchQueries(){ return mSimulateTextSearchQueries; }
    public boolean isSimulateTextSearchQueries(){ return mSimulateTextSearchQueries; }

    int mSimulateTextSearchQueriesMatchingOperation = QueryBuilder.CONTAINS;
    public void setSimulateTextSearchQueriesMatchingOperation(int pSimulateTextSearchQueriesMatchingOperation){ 
      mSimulateTextSearchQueriesMatchingOperation = pSimulateTextSearchQueriesMatchingOperation; 
    }
    public int getSimulateTextSearchQueriesMatchingOperation(){ return mSimulateTextSearchQueriesMatchingOperation; }

    String mDefaultTextSearchStringFormat;
    public void setDefaultTextSearchStringFormat(String pDefaultTextSearchStringFormat){
      mDefaultTextSearchStringFormat = pDefaultTextSearchStringFormat; 
    }
    public String getDefaultTextSearchStringFormat(){ return mDefaultTextSearchStringFormat; }

    boolean mIsSubscribedListener = false;
    GSAEventServer mEventServer;
    public void setEventServer(GSAEventServer pEventServer){ mEventServer = pEventServer; }
    public GSAEventServer getEventServer()
    {
      // With no server configured, the default nucleus path is resolved and this repository
      // registers as its listener. A server given through the setter is registered on the first
      // get. Replacing the server after that does not register again, since the subscribed flag
      // stays true. While Nucleus stops, a server that never ran is not created: null.
      if ( mEventServer == null )
      {
        mEventServer = (GSAEventServer) resolveName( "/atg/dynamo/server/SQLRepositoryEventServer" );
        if ( mEventServer == null )
          return null;
        mEventServer.addEventListener( this );
        mIsSubscribedListener = true;
      }
      if ( !mIsSubscribedListener )
      {
        mEventServer.addEventListener( this );
        mIsSubscribedListener = true;
      }
      return mEventServer;
    }

    boolean mAutoUpdateSubscribers = true;
    public void setAutoUpdateSubscribers(boolean pAutoUpdateSubscribers){ mAutoUpdateSubscribers = pAutoUpdateSubscribers; }
    public boolean getAutoUpdateSubscribers(){ return mAutoUpdateSubscribers; }
    public boolean isAutoUpdateSubscribers(){ return mAutoUpdateSubscribers; }

    /**
     * This flag indicates GSA query optimizer is used or not.
     * <P>
     * The optimizer is used by default.
     */
    boolean mOptimizeQueriesFlag = true;
    public void setOptimizeQueriesFlag( boolean pOptimizeQueriesFlag ){ mOptimizeQueriesFlag = pOptimizeQueriesFlag; }
    public boolean getOptimizeQueriesFlag(){ return mOptimizeQueriesFlag; }

    boolean mSynchronousInvalidationEvents = false;
    public void setSynchronousInvalidationEvents(boolean pSynchronousInvalidationEvents){ mSynchronousInvalidationEvents = pSynchronousInvalidationEvents; }
    public boolean getSynchronousInvalidationEvents(){ return mSynchronousInvalidationEvents; }
    public boolean isSynchronousInvalidationEvents(){ return mSynchronousInvalidationEvents; }

    // whether to test for the presence of tables for repository definitions
    boolean mCheckTables = false;
    public void setCheckTables(boolean pCheckTables){ mCheckTables = pCheckTables; }
    public boolean getCheckTables(){ return mCheckTables; }
    public boolean isCheckTables(){ return mCheckTables; }
    
    // whether to check for duplicate items in repository definitions
    boolean mCheckItemAmbiguousExistence = false;  
    public void setCheckItemAmbiguousExistence(boolean pCheckItemAmbiguousExistence){ mCheckItemAmbiguousExistence = pCheckItemAmbiguousExistence; }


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
      String name = it.next();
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

  
  /**
   * @beaninfo attribute: setter
   */
  public void setInvalidatorService(GSAInvalidatorService pInvalidatorService) {
    // Clearing the warned flag lets the getter check and warn about the newly set service.
    mInvalidatorService = pInvalidatorService;
    mInvalidatorWarned = false;
  }
  
  /**
   * Lazy resolver.
   * @beaninfo attribute: getter
   */
  public GSAInvalidatorService getInvalidatorService() {
    // Once a warning has been logged, this getter returns null until setInvalidatorService is
    // called again, even if a disabled service was resolved. The flag is only set when warning
    // logging is on; with it off, whatever was resolved is returned, enabled or not.
    if( mInvalidatorWarned )
      return null;
    if( mInvalidatorService == null )
      mInvalidatorService = 
                        (GSAInvalidatorService)
                          resolveName("/atg/dynamo/service/GSAInvalidatorService");
    if( isLoggingWarning() && !mInvalidatorWarned ) {
      if( mInvalidatorService == null ) {
        logWarning("Unable to resolve component: /atg/dynamo/service/GSAInvalidatorService needed to distribute JMS cache invalidation");
        mInvalidatorWarned = true; 
      } 
      else if( !mInvalidatorService.getEnabled() ) {
        logWarning("The GSAInvalidatorService is not enabled for jms cache invalidation events.  Service: " + 
                    mInvalidatorService.getAbsoluteName() );
        mInvalidatorWarned = true;
      }
    }
    return mInvalidatorService;
  }
    
  /**
   * mShuttingDown is set to true while our service is being 
   * stopped, and cleared again when the service starts.
   */
  boolean mShuttingDown = false;
      
  /**
   * mGSACacheClientManager is resolved from 
   * /atg/dynamo/service/GSACacheClientManager and is 
   * used for DistributedHybrid cache invalidation.
   */
  GSACacheClientManager mGSACacheClientManager;
  
  /**
   * @beaninfo attribute: setter
   */
  public void setGSACacheClientManager(GSACacheClientManager pGSACacheClientManager) {
    mGSACacheClientManager = pGSACacheClientManager;
    mGSACacheClientManagerWarned = false;
  }
  
  /**
   * @beaninfo attribute: getter
   */
  public GSACacheClientManager getGSACacheClientManager() {
    // Unlike getInvalidatorService, the warned flag here only suppresses repeat warnings and never
    // forces a null return. Resolution is retried on every call while the field is null.
    if( mGSACacheClientManager == null )
      mGSACacheClientManager = 
                        (GSACacheClientManager)
                          resolveName("/atg/dynamo/service/GSACacheClientManager");
    if(isLoggingWarning() && !mGSACacheClientManagerWarned ) {
      if( mGSACacheClientManager == null ) {
        logWarning("Unable to resolve component: /atg/dynamo/service/GSACacheClientManager needed to do DistributeHybrid cache invalidation");
        mGSACacheClientManagerWarned = true;
      }
    }
    return mGSACacheClientManager;
  }
  private boolean mGSACacheClientManagerWarned = false;
  
  
  /**
   * The query transaction cache cutoff size.
   */
  int mQueryTransactionCacheCutoffSize = 1000;
  
  public int getQueryTransactionCacheCutoffSize() { 
    return mQueryTransactionCacheCutoffSize;
  }

  public void setQueryTransactionCacheCutoffSize(int pQueryTransactionCacheCutoffSize) { 
    mQueryTransactionCacheCutoffSize = pQueryTransactionCacheCutoffSize;
  }
  
  private static ExecutorService sLoadColumnInfosExecutor;
  /**
   * Captures whatever the static holds when the instance is created; later changes to the static
   * do not reach this instance.
   */
  private ExecutorService mLoadColumnInfosExecutor = sLoadColumnInfosExecutor;
  private boolean mDisableMultithreadStartup;
  
  public void setLoadColumnInfosExecutor(ExecutorService pLoadColumnInfosExecutor)
  {
    mLoadColumnInfosExecutor = pLoadColumnInfosExecutor;
  }
  
  public ExecutorService getLoadColumnInfosExecutor()
  {
    return mLoadColumnInfosExecutor;
  }

  public void setDisableMultithreadStartup(boolean pDisableMultithreadStartup)
  {
    mDisableMultithreadStartup = pDisableMultithreadStartup;
  }
  
  public boolean isDisableMultithreadStartup()
  {
    return mDisableMultithreadStartup;
  }

  /**
   * The absolute name under which this repository is addressed
   * in distributed cache invalidation messages.
   */
  String mInvalidationAbsoluteName;
  
  /**
   * Get the absolute name used in distribution messages.
   * 
   * @return the absolute name
   */
  public String getInvalidationAbsoluteName(){
    return mInvalidationAbsoluteName;
  }
  
  /**
   * Set the absolute name used in distribution messages.
   * 
   * @beaninfo
   */
  public void setInvalidationAbsoluteName(String pInvalidationAbsoluteName){
    mInvalidationAbsoluteName = pInvalidationAbsoluteName;
  }
  
  /**
   * Update the value of the invalidationAbsoluteName, using the configured
   * foreignRepositorySuffix (preferred) or the foreignRepositoryMapper.
   * 
   */
  public void updateInvalidationAbsoluteName() {
    // When both are set the suffix takes precedence, as the else-if chain below shows.
    if( getForeignRepositorySuffix()!=null
        && getForeignRepositoryMapper()!=null) 
      logWarning("Both properties 'foreignRepositorySuffix' and "+
          "'foreignRepositoryMapper' have been set. Property "+
          "'foreignRepositoryMapper' will be ignored");
    
    // A configured value is never overwritten, and once derived it stays set, so a later restart
    // reuses it rather than deriving it again.
    if (getInvalidationAbsoluteName()==null) {
      String strInvAbsName=getAbsoluteName();
      
      if (getForeignRepositorySuffix()!=null){
        // The suffix is stripped only when the name ends with it. For example, "/x/Catalog_prod"
        // with suffix "_prod" gives "/x/Catalog"; otherwise the absolute name is used unchanged.
        if( strInvAbsName.endsWith(getForeignRepositorySuffix()) ) {
          strInvAbsName = strInvAbsName.substring(0, 
              strInvAbsName.length() - getForeignRepositorySuffix().length() );
        }
      } else if (getForeignRepositoryMapper()!=null){  
        String strReverse = getForeignRepositoryMapper().
                getReverseMappedRepositoryPath(strInvAbsName);
        // Without a reverse mapping the plain absolute name is kept.
        if (strReverse!=null){
          strInvAbsName = strReverse;
        }
     } else if (isAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName() && 
         (getName()!=null) 
         && (-1 !=getName().indexOf("_")))
           {
        //If there is an underscore in the repository name, and autoRemove is true
        //remove the suffix automatically starting at the underscore
        int idxLastUnderscore = strInvAbsName.lastIndexOf("_");          
        // Only the text after the last underscore is removed, e.g. "/x/Catalog_a_b" becomes
        // "/x/Catalog_a".
        strInvAbsName=strInvAbsName.substring(0, idxLastUnderscore);
      }
        
      if (isLoggingDebug())
        logDebug("Setting invalidationAbsoluteName to "+strInvAbsName);
      setInvalidationAbsoluteName(strInvAbsName);
    }    
  }
  
  private DataSourceInfoCache mDataSourceInfoCache;

  public void setDataSourceInfoCache(DataSourceInfoCache pDataSourceInfoCache)
  {
    mDataSourceInfoCache = pDataSourceInfoCache;
  }

  public DataSourceInfoCache getDataSourceInfoCache()
  {
    return mDataSourceInfoCache;
  }
  
  private boolean mDisableDataSourceInfo;

  public void setDisableDataSourceInfo(boolean pDisableDataSourceInfo) {
    mDisableDataSourceInfo = pDisableDataSourceInfo;
  }

  public boolean isDisableDataSourceInfo() {
    return mDisableDataSourceInfo;
  }

  /***************
   * Callbacks notified at the beginning and at the end of doStartService().
   * Related: getInitializationCallbacks(), removeInitializationCallbacks(),
   * addInitializationCallbacks()
   *
   **************/
  private CopyOnWriteArrayList<GSAInitializationCallbacks> mInitializationCallbacks
    = new CopyOnWriteArrayList<GSAInitializationCallbacks>();
  public void setInitializationCallbacks( GSAInitializationCallbacks[] pInitializationCallbacks ){
    // Passing null clears every callback.
    mInitializationCallbacks.clear();
    if( pInitializationCallbacks != null )
      mInitializationCallbacks.addAll(Arrays.asList(pInitializationCallbacks));
  }
  public GSAInitializationCallbacks[] getInitializationCallbacks(){
    // Returns a new array; changing it does not change the registered callbacks.
    return mInitializationCallbacks.toArray(new GSAInitializationCallbacks[0]);
  }
  public void addInitializationCallbacks(GSAInitializationCallbacks pCallbacks ) {
    mInitializationCallbacks.add(pCallbacks);
  }
  public void removeInitializationCallbacks(GSAInitializationCallbacks pCallbacks) {
    mInitializationCallbacks.remove(pCallbacks);
  }
  
  /**
   * Determine whether to use the "solid date" getter, decided lazily
   * from the database name.
   */
  Boolean mUseSolidDateGetter;
  protected boolean isUseSolidDateGetter() {
    // Decided once from the database name and cached; a later change of database is not rechecked.
    if (mUseSolidDateGetter==null) {
      boolean isSolid = JDBCUtils.isSolid(getDatabaseName());
      mUseSolidDateGetter = new Boolean(isSolid);
    }
    return mUseSolidDateGetter;
  }
  
  //-------------------------------------
  // begin ServiceImpl overrides
  //-------------------------------------

  /**
   * Initializes the GSARepository service by making sure that this component has been 
   * configured correctly, and checking the cache manager for this repository.
   */
  public void doStartService() {
    // CopyOnWriteArrayList iterates over a snapshot, so a callback added during this loop is not
    // called in it.
    for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks ){
      callbacksCur.beginDoStartService(this);
    }

    try {
      AppServerUtils.checkForTransactionManagerMismatch(getTransactionManager(),getDataSource());
    } catch (IllegalStateException exc) {
      Class tmClass=(getTransactionManager()==null)?
                      null:getTransactionManager().getClass();
      Class dsClass=(getDataSource()==null)?
                      null:getDataSource().getClass();
      
      if (isLoggingError())
        logError(format("ERR_INVALID_TM_DS_COMBO", 
                        String.valueOf(tmClass), String.valueOf(dsClass))
                 );
      // The repository is not started: none of the initialization below runs.
      return;
    }

    // Runs before the no-database branch, so the invalidation name is set in every mode that gets
    // past the transaction manager check.
    updateInvalidationAbsoluteName();
    
    if (DynamoEnv.isAvoidingDatabaseAccess()) {
      // We don't want to read in any items from DB since no DB access
      // is permitted: just read in its not-cached items defined in xml files.
      try {
        readXMLFiles();
      }
      catch (IOException e) {
        logError(e);
      }
      catch (RepositoryException e) {
        logError(e);
      }
      // In no-database mode only the XML-defined items are read; listeners, subscribers and cache
      // restore are never set up, and read errors are only logged.
      return;
    }
    else {
      if (isStartBeforeSwitchingDataSource()) {
        //we started before the SwitchingDataSource so 
        // wait for the START_SERVICE event
        // before starting our initialization.
        mWaitFor_START_SERVICE_Event = true;
        return;
      }
      else{
        mShuttingDown = false;
  
        // Missing configuration is only logged; startup continues regardless.
        if (getXMLToolsFactory() == null) {
          if (isLoggingError()) {
            logError("Property XMLToolsFactory has not been configured.");
          }
        }
        if (getTransactionManager() == null) {
          if (isLoggingError()) {
            logError("Property transactionManager has not been configured.");
          }
        }
  
        // resolve the subscriber item descriptors of the dynamic
        // property and type item descriptors
        if (getDynamicPropertiesEnabled()) {
          GSAItemDescriptor dynamicPropDesc = getDynamicPropertyItemDescriptor();
          if (dynamicPropDesc != null) {
            if (getDynamicTypeRepository() == this) {
              // Called for its side effect of resolving the subscriber descriptor; the result is
              // discarded.
              dynamicPropDesc.getSubscriberItemDescriptor();
            }
          }
        }
        if (getDynamicTypesEnabled()) {
          GSAItemDescriptor dynamicTypeDesc = getDynamicTypeItemDescriptor();
          if (dynamicTypeDesc != null) {
            if (getDynamicTypeRepository() == this) {
              dynamicTypeDesc.getSubscriberItemDescriptor();
            }
          }
        }

        // The result is ignored; startup carries on even if initialization failed.
        initializeTransactionally();
        
        if (isLoadColumnInfosAtStartup()) {
          if (isLoggingDebug()) logDebug("Loading column infos at startup.");
          
          if (isLoadColumnInfosInSeparateThread() && !isDisableMultithreadStartup()) {
            // The executor must be set when column infos are loaded in a separate thread, since it
            // is dereferenced here; startup then continues without waiting for the load.
            getLoadColumnInfosExecutor().execute(new Runnable() {
              public void run() { loadColumnInfos(); }
            });
          } else {
            // Synchronous path: startup blocks until all column infos are loaded.
            loadColumnInfos();
          }
        }
        
        else {
          if (isLoggingDebug()) logDebug("Skipping load of column info at startup.");
        }
        

      
      
        if (usesLockedCacheMode()){
           getLockManager().setLogWarningWhenUnavailable(true);
        }

        if (getDynamicTypesEnabled()) {
          try {
            GSAItemDescriptor dynamicTypeDesc = getDynamicTypeItemDescriptor();
            
            // Subscribing before loading means the explicit load may repeat work the subscription
            // already did.
            if ((getLoadDynamicTypesOnStartup()) && (dynamicTypeDesc != null)) {
              
              if (getDynamicTypeRepository() == this)
                dynamicTypeDesc.subscribe();
              
              loadDynamicTypes(); // If the type is subscribing this should be redundant
            }
          }
          catch (RepositoryException exc) {
            // A failed dynamic type load is logged but does not stop startup.
            if (isLoggingError())
              logError (format("ERR_DYN_TYPE_LOAD_ERR", null), exc);
          }
        }
        if (getDynamicPropertiesEnabled()) {
          try {
            GSAItemDescriptor dynamicPropDesc = getDynamicPropertyItemDescriptor();
            
            if ((getLoadDynamicPropertiesOnStartup()) && (dynamicPropDesc != null)) {
              
              if (getDynamicPropertyRepository() == this)
                dynamicPropDesc.subscribe();
              
              loadDynamicProperties(); // If the type is subscribing this should be redundant
            }
          }
          catch (RepositoryException exc) {
            if (isLoggingError())
              logError (format("ERR_DYN_PROP_LOAD_ERR", null), exc);
          }
        }
        initSubscribers();
        checkInvalidationService();
        addDistributedHybridCacheModeItemDescriptors();
  
        if (mEventServer != null && !mIsSubscribedListener) {
          mEventServer.addEventListener(this);
        }
        
        if (getDataSource() instanceof DataSourceShutdownSender) {
          ((DataSourceShutdownSender) getDataSource()).addDataSourceShutdownListener(this);
          if(isLoggingDebug())
            logDebug("added ourselves as a listener to our datasource shutdown ");
        }
        // The subscriber repository is dereferenced here, so it must be non-null by this point.
        if (getSubscriberRepository().getDataSource() instanceof DataSourceShutdownSender) {
          ((DataSourceShutdownSender) getSubscriberRepository().getDataSource()).addDataSourceShutdownListener(this);
          if(isLoggingDebug())
            logDebug("added ourselves as a listener to the subscriber rep datasource shutdown ");
        }
        // Add ourselves as event listeners if we need to record changes
        // caused by datasource switching.
        DataSource ds = getDataSource();
        if( ds instanceof SwitchingDataSource ) {
          SwitchingDataSource sds = 
            (SwitchingDataSource)ds;
          // Checking first keeps repeated starts from registering this repository twice.
          if( !sds.hasListener(this) ) {
            SwitchingDataSourceEventListener l = 
              (SwitchingDataSourceEventListener)this;
            sds.addSwitchingDataSourceEventListener(l);
          }
          if( getCacheSwitchHot() ) {
            setCheckItemAmbiguousExistence(true);
          }
        }
              
        // Cache restore comes after all listeners are registered.
        if (getRestoreCacheOnRestart()) {
          restoreCache();
        }
        
        
        /* workaround for mysql and utf-8 character set mismatch */
        if( getServiceConfiguration() 
            instanceof atg.nucleus.PropertyConfiguration ) 
        {
          atg.nucleus.PropertyConfiguration configuration = 
            (atg.nucleus.PropertyConfiguration)getServiceConfiguration();
          Object valueInPropertiesFile = null;
          if( configuration.getProperties() != null ) {
            valueInPropertiesFile = 
              configuration.getProperties().getProperty("useSetAsciiStream");
          }
          // An explicit useSetAsciiStream in the properties file always wins; only when it is
          // absent and the database is MySQL is the ascii stream setter turned off.
          if( valueInPropertiesFile == null  
              && JDBCUtils.isMySQL(getDatabaseName()) ) 
          {
            mUseSetAsciiStream = false;
            // A putter built before this point is dropped and rebuilt at once, so the cached
            // putter is not reused with the earlier setting.
            if( mPreparedStatementPutter != null ) {
              setPreparedStatementPutter(null);
              this.getPreparedStatementPutter();
            }
          }
        }
          
      }
    }
    // End callbacks run only when startup reaches this point. The early returns after a
    // transaction manager mismatch, in no-database mode, or while waiting for the
    // SwitchingDataSource skip them, though begin callbacks already ran.
    for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks ){
      callbacksCur.endDoStartService(this);
    }

  }
  
  /**
   * When this repository is not attached to a nucleus, names are
   * resolved through the version repository wrapper if there is one;
   * otherwise the lookup of the super class is used.
   */
  public Object resolveName(String pName) {
    // Only a repository without a nucleus delegates to the version repository wrapper; with no
    // wrapper, the super class lookup is still used.
    if (getNucleus() == null) {
      GSARepository wra = getVersionRepositoryWrapper();
      if (wra != null) {
        return wra.resolveName(pName);
      }
    }
    return super.resolveName(pName);
  }

  /**
   * If the cache restore file has been specfied it will 
   * be overwritten with the data export xml containing 
   * the current caches.
   */
  public void writeCacheForRestore() {
    if (isLoggingDebug()) logDebug("writing out cache to be restored on next start-up");
    File f = getCacheRestoreFile();
    // Without a configured file nothing is written, and this is logged only at debug level.
    if (f == null) {
      if (isLoggingDebug()) logDebug("property: cacheRestoreFile not set. Unable to complete writing cache out");
      return;
    }
    // construct the xml file
    StringBuffer cacheDump = new StringBuffer(MessageFormat.format(TemplateParser.XML_FILE_HEADER, "UTF-8"));
    cacheDump.append(dumpCachesForReload(null));
    cacheDump.append(TemplateParser.XML_FILE_FOOTER);

    FileOutputStream out = null;
    try {
      // FileOutputStream truncates an existing file, so the previous dump is replaced, not
      // appended to.
      out = new FileOutputStream(f);
      out.write(cacheDump.toString().getBytes());
      if (isLoggingDebug()) logDebug("completed writing out cache");
    }
    catch (FileNotFoundException fnfe) {
      if (isLoggingError()) logError("unable to write restorable cache out", fnfe);
    }
    catch (IOException ie) {
      if (isLoggingError()) logError("unable to write restorable cache out", ie);
    }
    finally {
      // A failure while closing is ignored.
      if (out != null) try { out.close(); } catch (IOException ie) {}
    }
  }

  /**
   * If the cache restore file has been specfied it will 
   * be loaded into the appropriate caches.
   */
  public void restoreCache() {
    if (isLoggingDebug()) logDebug("reading in cache saved out at last shut-down");
    File f = getCacheRestoreFile();
    // A missing file is not an error; startup simply begins with empty caches.
    if ((f == null) || (!f.exists())) {
      if (isLoggingDebug()) logDebug("unable to restore cache from file: file doesn't exist.");
      return;
    }
    // load the saved xml into the caches
    FileInputStream in = null;
    try {
      in = new FileInputStream(f);
      // What the template parser writes to this buffer is never read.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(out); 
      TemplateParser.addToTemplate(in, null,
          getXMLToDOMParser(), this, 0, pw);
    }
    catch (RepositoryException re) {
      if (isLoggingError()) logError("problem restoring cache from file", re );
    }
    catch (FileNotFoundException fnfe) {
      if (isLoggingError()) logError("problem restoring cache from file", fnfe );
    }
    catch (IOException ie) {
      if (isLoggingError()) logError("problem restoring cache from file", ie );
    }
    finally {
      if (in != null) try { in.close(); } catch (IOException ie) {}
    }
    if (isLoggingDebug()) logDebug("completed restoring cache saved out at last shut-down");
  }

  //-------------------------------------
  // end ServiceImpl overrides
  //-------------------------------------

  

  /**
   * This method is called to 
   * create a ClientLockManager in the case that a 
   * locked distributed cache mode is configured without supplying
   * a ClientLockManager explicitly.
   * @return the ClientLockManager, or null if it could not be started
   */
  ClientLockManager createDefaultLockManager() {
    ClientLockManager lm = new ClientLockManager();

    // copy our loglisteners
    LogListener[] ls = getLogListeners();
    if (ls != null) {
      for (int i = 0; i < ls.length; i++) {
        // The lock manager logs through the same listeners as this repository.
        lm.addLogListener(ls[i]);
      }
    }

    // since logging state is indicated by booleans,
    // we have to explicitly set that we needs logs
    lm.setLoggingDebug(isLoggingDebug());
    lm.setLoggingInfo(isLoggingInfo());
    lm.setLoggingError(isLoggingError());
    lm.setLoggingWarning(isLoggingWarning());

    // we also need to create a dummy service event to start
    // the lock manager
    ServiceEvent ev = new ServiceEvent(this,lm,getNucleus(),null);
    
    try {
      lm.startService(ev);
    }
    catch (ServiceException exc) {
      if (isLoggingError())
        logError("Failed to create default lock manager: " + exc);
      // Callers get null when the lock manager cannot be started and must check for it.
      lm = null;
    }
    return lm;
  }

  
  //-------------------------------------
  /**
   * Performs operations that may affect the structure of the
   * underlying repository in a transaction.
   **/
  //-------------------------------------
  protected boolean initializeTransactionally() {
    boolean retval;
    TransactionDemarcation td = new TransactionDemarcation();    
    
    try {
      // transaction mode 1
      td.begin(getTransactionManager(), TransactionDemarcation.NOT_SUPPORTED);
      retval = initialize();
    }
    catch (TransactionDemarcationException tde) {
      if (isLoggingError()) {
        logError(tde);
      }
      // A failure to begin the transaction makes the method return false without calling
      // initialize().
      retval = false;
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(tde);
        // If ending the transaction fails, false is returned even when initialize() succeeded.
        return false;
      }
    }
    return retval;
  }


  /**
   * Static sets are shared by every repository instance. This class only removes itself from them
   * on stop, and either set may be null.
   */
  public static Set <GSARepository> sDynamicPropertyEnabledRepositories;
  public static Set <GSARepository> sDynamicTypeEnabledRepositories;
  
  /**
   * <p>Initialize the repository, using the set properties.
   *
   * <p>The following steps are carried out:
   * check the wildcard escape support of the database, parse the XML files, disable
   * caches if configured, load the operation elements, check the tables, determine
   * the cross references, initialize the ID generator and check the stored procedure helper.
   * The initialization callbacks are notified along the way.
   **/
  protected boolean initialize() {
    // preInitialize runs before any database access or XML parsing.
    for(GSAInitializationCallbacks callbacksCur : mInitializationCallbacks) {
      callbacksCur.preInitialize(this);
    }

    // Single-element array used as a mutable error counter; each failing step adds one, and the
    // method reports success only when it is still zero at the end.
    final int[] errorCount = new int[1];
    errorCount[0] = 0;

    if (isLoggingDebug()) {
      logDebug(format("INFO_STARTUP_BEGIN", "Generic SQL Adapter"));
    }

    // force the instantiation of the PreparedStatementPutter
    setPreparedStatementPutter(null);
    getPreparedStatementPutter();

    Connection c = null;
    try {
      c = getDataSource().getConnection();
      if (!c.getMetaData().supportsLikeEscapeClause())
    	  setEscapeWildcards(false);
      // Escaping stays on only if the driver supports the LIKE escape clause and, on MySQL, the
      // configured escape character differs from the database's own search-string escape.
      if (isEscapeWildcards() && JDBCUtils.isMySQL(getDatabaseName()) && 
    		  Character.toString(getWildcardEscapeCharacter()).equals(c.getMetaData().getSearchStringEscape())){
    	  if (isLoggingDebug())
    	    logDebug("Setting escape wildcards to false. Default DB wildcard is " +
    	      c.getMetaData().getSearchStringEscape());
    	  setEscapeWildcards(false);
      }
    } 
    catch (SQLException sqle) {
      // A failure while probing escape support is only logged and not counted, so startup goes on
      // with the current escape setting.
      error(sqle);
    }
    finally {
      try {
        if (c != null)
          c.close();
      } catch (SQLException sqle) {
        error(sqle);
      }
    }

    // A fresh list must exist before the definition files are parsed. Its argument arrays are
    // replayed below, after cache and text-search setup and the preDatabaseInitialization
    // callbacks.
    setLoadOperationElementsArgs(new ArrayList<Object[]>());
    
    // Definition files are read only when no version repository wrapper is set.
    if (getVersionRepositoryWrapper() == null){
      try 
      {
        if (isLoggingDebug())
          logDebug("parsing XML files: " + getXMLFilesAsString(getDefinitionFiles()));
        // A false result counts as one error, but the remaining steps still run.
        if (!readXMLFiles())
          errorCount[0]++;
        if (isLoggingDebug())
          logDebug("XML parsing complete: " + getXMLFilesAsString(getDefinitionFiles()));
      }
      catch (RepositoryException exc) {
        errorCount[0]++;
        if (isLoggingError())
          logError(format("ERR_PARSING_TEMPLATE", (Object)exc.toString()), exc);
      }
      catch (IOException exc) {
        errorCount[0]++;
        if (isLoggingError())
          logError(format("ERR_UNABLE_TO_READ_TEMPLATE_FILE", (Object)exc.toString()), exc);
      }
    }
    
    try {
      // 'i' disables item caches and 'q' disables query caches, each controlled by its own startup
      // flag.
      if (getDisableItemCachesAtStartup()) {
        disableCaches('i');
      }
      if (getDisableQueryCachesAtStartup()) {
        disableCaches('q');
      }
    }
    catch (RepositoryException exc) {
      errorCount[0]++;
      if (isLoggingError())
        logError(format("ERR_PARSING_TEMPLATE", (Object)exc.toString()));
    }

    // A configured default text search format takes precedence. The database table info is
    // consulted only when none is set.
    if (getDefaultTextSearchStringFormat() == null)
    {
      String format = getDatabaseTableInfo().getTextSearchStringFormat();
      setDefaultTextSearchStringFormat(format);
    }

    for(GSAInitializationCallbacks callbacksCur : mInitializationCallbacks) {
      callbacksCur.preDatabaseInitialization(this);
    }
    
    // Each operation element that fails is logged but not counted as an error. The list is then
    // set to null so it is not replayed.
    if (getLoadOperationElementsArgs() != null){
      for (Object[] opsArgs : getLoadOperationElementsArgs()){
        try
        {
          TemplateParser.loadOperationElements(opsArgs);
        }
        catch(RepositoryException e)
        {
          logError(e);
        }
      }
      setLoadOperationElementsArgs(null);
    }
    
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      try {
        c = getConnection();
        // A table check that returns false counts as an error, while an SQLException here is only
        // logged.
        if (!checkTables(c))
          errorCount[0]++;
      } 
      catch (SQLException sqle) {
        error(sqle);
      } finally {
        // c was already closed above and is reassigned to a new connection inside the transaction.
        close(c);
      }
    }
    catch (TransactionDemarcationException tde)
    {
      if(isLoggingError()){
        logError(tde);
      }
      
      for(GSAInitializationCallbacks callbacksCur : mInitializationCallbacks) {
        callbacksCur.postInitialize(this, false);
      }
      
      return false;
    } finally{
      try {
        td.end();
      }
      catch(TransactionDemarcationException tde){
        if (isLoggingError()){
          logError(tde);
        }
        
        // A return inside finally replaces any return already pending from the try or catch.
        // Callbacks can therefore receive postInitialize(false) here as well as from the catch
        // above.
        for(GSAInitializationCallbacks callbacksCur : mInitializationCallbacks) {
          callbacksCur.postInitialize(this, false);
        }
        
        return false;
      }
    }
    
    if (isLoggingDebug ()) {
      debug ("== GSA Template ==\n" + getTemplateString(), 6);
    }

    // Cross references are determined after the tables are checked and before the ID generator is
    // initialized.
    determineCrossReferences();

    try {
      if (!initializeIdGenerator()) {
        errorCount[0]++;
        if (isLoggingError())
          logError(format("ERR_INITIALIZING_ID_GENERATOR"));
      }
      else {
        // Print out some diagnostic code
        if (isLoggingDebug())
          debug(String.valueOf(getIdGenerator()), 6);
      }
    }
    catch (IdGeneratorException ie) {
      errorCount[0]++;
      if (isLoggingError())
        logError(format("ERR_INITIALIZING_ID_GENERATOR"), ie);
    }

    // A missing stored procedure helper fails initialization without a log message of its own.
    if (getStoredProcedureHelper() == null)
      errorCount[0]++;


    if (isLoggingInfo()) {
      logInfo(format("INFO_STARTUP_END", "Generic SQL Adapter"));
    }

    // Every path that reaches here notifies the callbacks with the same success flag that the
    // method returns.
    for(GSAInitializationCallbacks callbacksCur : mInitializationCallbacks) {
      callbacksCur.postInitialize(this, errorCount[0] == 0);
    }
    
    return errorCount[0] == 0;
  }
  
  /**
   * True if the repository is shutting down, false otherwise.
   * @return boolean
   */
  public boolean isShuttingDown(){
    return mShuttingDown;
  }

  /**
   * Null gives "null" and an empty array gives "". For files a.xml and b.xml the result is "a.xml,
   * b.xml".
   */
  String getXMLFilesAsString(XMLFile[] pFiles)
  {
    if (pFiles == null)
      return "null";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pFiles.length; i++) {
      sb.append(pFiles[i].getXMLFileName());
      if (i != pFiles.length -1)
        sb.append(", ");
    }
    return sb.toString();
  }

  /**
   * Unregister listeners, subscriptions and cache client registrations
   * when the service is stopped.
   **/
  @Override
  public void doStopService() {
    // Set first so that isShuttingDown reports true during the rest of the teardown.
    mShuttingDown = true;
    mWaitFor_START_SERVICE_Event = false;
    
    // Unregister the external caches from cache batching
    removeExternalCacheBatching();

    // The cache is written for restore after external caches leave cache batching and before
    // subscriptions are dropped.
    if (getRestoreCacheOnRestart()) {
      writeCacheForRestore();
    }

    // Tell subscription servers we're not around anymore
    removeSubscribers();

    if (mLockManager != null) {
      mLockManager.removeLockOwnershipListener(this);
    }

    removeDistributedHybridCacheModeItemDescriptors();

    if (getDataSource() instanceof DataSourceShutdownSender) {
      ((DataSourceShutdownSender)getDataSource()).removeDataSourceShutdownListener(this);
    }

    DataSource ds = getDataSource();
    if (ds instanceof SwitchingDataSource) {
      SwitchingDataSource sds = (SwitchingDataSource)ds;
      // Removal is attempted only when this repository is actually registered as a listener.
      if (sds.hasListener(this)) {
        SwitchingDataSourceEventListener l = this;
        sds.removeSwitchingDataSourceEventListener(l);
      }
    }
    if (sDynamicTypeEnabledRepositories != null)
    {
      sDynamicTypeEnabledRepositories.remove(this);
    }
    if (sDynamicPropertyEnabledRepositories != null)
    {
      sDynamicPropertyEnabledRepositories.remove(this);
    }
  }

  /**
   * Adds the listeners on database tables, after removing any existing ones.
   **/
  public synchronized void addTableInvalidationListeners()
  {
    // Existing listeners are removed first, so repeated calls do not register them twice.
    removeTableInvalidationListeners();
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null) {
      return;
    }
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {}
      if (d != null) {
        d.addTableInvalidationListeners();
      }
    }
    
  }

  /**
   * Removes the listeners on database tables.
   **/
  public void removeTableInvalidationListeners()
  {
    String[] descriptorNames = getItemDescriptorNames();
      if (descriptorNames == null) {
        return;
      }
      for (int i = 0; i < descriptorNames.length; i++) {
        String descName = descriptorNames[i];
        GSAItemDescriptor d = null;
        try {
          d = getValidItemDescriptor(descName);
        }
        catch (RepositoryException re) {}
        if (d != null) {
          d.removeTableInvalidationListeners();
        }
      }
  }

  boolean mSubscribed = false;
  static Object mLoadBatchExpirationLock;
  static LoadBatchExpirationThread mLoadBatchExpirationThread;

  protected void initSubscribers()
  {
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
      return;
    for (int i = 0; i < descriptorNames.length; i++)
    {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {}
      if (d != null) {
        d.initSubscribers();
      }
    }
    // Set even when some descriptors could not be found. removeSubscribers and checkSubscriptions
    // only act while this flag is true.
    mSubscribed = true;
  }

  protected void checkInvalidationService()
  {
    if (mInvalidatorService == null)
      return;
    if (!mInvalidatorService.getEnabled())
      return;

    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
      return;

    // Only the component at the default absolute path counts as the default invalidator service.
    boolean isDefaultInvalidatorService = true;

    if (! ("/atg/dynamo/service/GSAInvalidatorService".equals(mInvalidatorService.getAbsoluteName())))
        isDefaultInvalidatorService = false;
    
    for (int i = 0; i < descriptorNames.length; i++)
    {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {}
      if (d != null) {
        if ((d.isDistributedJMSCacheMode()) && !isDefaultInvalidatorService) {
            logWarning("The GSAInvalidatorService is not the default GSAInvalidatorService component. " +
                    "distributedJMS cache mode can't work in a cross-cluster setup.  Service: " +
                    mInvalidatorService.getAbsoluteName());
          // One warning is enough, so the loop stops at the first distributedJMS descriptor.
          // Nothing is disabled.
          break;
        }
      }
    }

  }

  void addDistributedHybridCacheModeItemDescriptors()
  {
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
      return;
    for (int i = 0; i < descriptorNames.length; i++)
    {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {}
      if (d != null) {
        // Descriptors that are not in distributed hybrid cache mode are skipped
        if (d.isDistributedHybridCacheMode()) {
          GSAItemDescriptor baseDescriptor = d.getBaseDescriptor();
          if (baseDescriptor != d) {
            // d is a child descriptor. We need to make sure the client manager has baseDescriptor.
            // If the base descriptor is not set to hybrid mode, we'll just set its cache mode.
            // Otherwise it is registered with the client manager.
            if (!baseDescriptor.isDistributedHybridCacheMode()) {
              // A base switched to hybrid mode here is not registered with the manager in this
              // step.
              baseDescriptor.setCacheMode("distributedHybrid");
            }
            else {
              GSACacheClientManager manager = getGSACacheClientManager();
              if (manager != null)
                manager.addItemDescriptor(baseDescriptor);
            }
          }
          else {
            // d is not a child descriptor, so it is registered itself.
            GSACacheClientManager manager = getGSACacheClientManager();
            if (manager != null)
              manager.addItemDescriptor(d);
          }
        }
      }
    }
  }

  void removeDistributedHybridCacheModeItemDescriptors()
  {
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
      return;
    for (int i = 0; i < descriptorNames.length; i++)
    {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {}
      if (d != null) {
        // Descriptors that are not in distributed hybrid cache mode are skipped
        if (d.isDistributedHybridCacheMode()) {
          GSAItemDescriptor baseDescriptor = d.getBaseDescriptor();
          // For a child, the base is removed from the manager whatever the base's own cache mode
          // is.
          if (baseDescriptor != d) {
            // d is a child descriptor. We need to make sure the client manager does not have baseDescriptor.
            GSACacheClientManager manager = getGSACacheClientManager();
            if (manager != null)
              manager.removeItemDescriptor(baseDescriptor);
          }
          else {
            // d is not a child descriptor, so it is removed itself.
            GSACacheClientManager manager = getGSACacheClientManager();
            if (manager != null)
              manager.removeItemDescriptor(d);
          }
        }
      }
    }
  }


  /**
   * Returns true as soon as one descriptor uses locked cache mode. Returns false when there are no
   * descriptors.
   */
  boolean usesLockedCacheMode()
  {
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
      return false;
    for (int i = 0; i < descriptorNames.length; i++) {
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descriptorNames[i]);
      } catch (RepositoryException re) {
      }
      if (d != null) {
        if (d.isLockedCacheMode()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The flag is cleared before any work is done, so a second call returns at once. This covers a
   * data source shutdown followed by doStopService. The names are not null-checked here because
   * mSubscribed is only set after initSubscribers found a non-null name array.
   */
  void removeSubscribers() {
    if (!mSubscribed)
      return;
    mSubscribed = false;

    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      String[] descriptorNames = getItemDescriptorNames();
      for (int i = 0; i < descriptorNames.length; i++) {

        try
        {
          GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(descriptorNames[i]);
          if (desc.isDistributedCacheMode()) {
            desc.unsubscribe();
          }
        }
        catch (RepositoryException e)
        {
          // A failed unsubscribe is logged and the loop goes on with the next descriptor.
          if (isLoggingError())
            logError(format("ERR_COULD_NOT_UNSUBSCRIBE", descriptorNames[i]), e);
        }
      }
    }
    catch (TransactionDemarcationException tde)
    {
      if (isLoggingError())
        logError(tde);
    }
    finally{
      try{
        td.end();
      }
      catch(TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(tde);
      }
    }
  }

  public void removeExternalCacheBatching()
  {
    GSAExternalItemCache extCache;
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
      return;
    for (int i = 0; i < descriptorNames.length; i++)
    {
      String descName = descriptorNames[i];
      RepositoryItemDescriptor itemDesc = null;
      try
      {
        itemDesc = getItemDescriptor(descName);
      } catch (RepositoryException exc)
      {
      }
      // The instanceof test also rejects a null descriptor.
      if (itemDesc != null && itemDesc instanceof GSAItemDescriptor)
      {
        GSAItemDescriptor gsaDesc = (GSAItemDescriptor) itemDesc;
        ItemCache itemCache = gsaDesc.getItemCache();
        if (itemCache != null)
        {
          extCache = itemCache.getExternalItemCache();
          if (extCache != null)
          {
            CacheBatchContext.unregisterCacheBatchListener(extCache);
          }
        }
      }
    }
  }

  /**
   * Distinct cache modes in first-seen order. For example, descriptors in simple, locked and
   * simple modes give {"simple", "locked"}.
   */
  public String[] getUsedCacheModes()
  {
    ArrayList<String> listUsed = new ArrayList<String>();

    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
    {
      // Returns an empty array rather than null when there are no descriptors.
      return new String[0];
    } else
    {
      for (int i = 0; i < descriptorNames.length; i++)
      {
        String descName = descriptorNames[i];
        GSAItemDescriptor d = null;
        try
        {
          d = getValidItemDescriptor(descName);
        } catch (RepositoryException re)
        {
        }
        if (d != null)
        {
          String strCacheMode = d.getCacheMode();
          if (strCacheMode != null)
          {
            if (!listUsed.contains(strCacheMode))
            {
              listUsed.add(strCacheMode);
            }
          }

        }
      }
    }
    return (listUsed.toArray(new String[]{}));
  }

  /**
   * Does nothing unless subscribed. A RepositoryException stops the check at the first failing
   * descriptor.
   */
  public void checkSubscriptions()
    throws RepositoryException
  {
    if (!mSubscribed) 
      return;

    String[] descriptorNames = getItemDescriptorNames();
    for (int i = 0; i < descriptorNames.length; i++) {
      GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(descriptorNames[i]);
      if (desc.isDistributedCacheMode()) {
        desc.checkSubscription();
      }
    }
  }

  /**
   * Listen for data source shutdown events
   **/
  @Override
  public void dataSourceShutdown(DataSourceShutdownEvent pEvent)
  {
    // Because removeSubscribers clears mSubscribed, a later stop does not unsubscribe again.
    removeSubscribers();
  }

  public void clearWeakTables()
  {
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null)
      return;
    for (int i = 0; i < descriptorNames.length; i++)
    {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try
      {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re)
      {
      }
      if (d != null)
      {
        d.clearWeakTables();
      }
    }
  }
  
  /**
   * Returns the item descriptor with the given name, or throws a
   * RepositoryException if there is none.
   **/
  protected GSAItemDescriptor getValidItemDescriptor(String pName)
    throws RepositoryException
  {
    // The result is cast to GSAItemDescriptor, so a descriptor of another type causes a
    // ClassCastException.
    GSAItemDescriptor descriptor = (GSAItemDescriptor) getItemDescriptor(pName);
    if (descriptor == null) {
      throw new RepositoryException(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", pName));
    }
    return descriptor;
  }
  
  /**
   * Handles cache entry invalidation and removal events for this repository.
   **/
  @Override
  public void receiveEvent(GSAEvent pEvent) {
    int eventType = pEvent.getEventType();

    if (isLoggingDebug() ||
        (mEventServer != null && mEventServer.isLoggingDebug()))
    {
      logDebug("Received event of type " + GSAEvent.getEventTypeName(eventType));
    }

    Object[] data = pEvent.getData();

    switch (eventType) {
      case GSAEvent.INVALIDATE:
      case GSAEvent.REMOVE:
        // INVALIDATE and REMOVE carry exactly three strings: the source name, the item descriptor
        // name and the item id. Anything else is logged and dropped.
        if (data == null || data.length != 3 || !(data[0] instanceof String) ||
            !(data[1] instanceof String) || !(data[2] instanceof String)) {
          if (isLoggingError())
            logError(format("ERR_BAD_EVENT_DATA"));
          return;
        }
        else {
          // A null invalidation name accepts events from any source. Otherwise data[0] must match
          // it exactly, or the event is skipped with only a debug message.
          if (getInvalidationAbsoluteName() == null || getInvalidationAbsoluteName().equals((String)data[0])) {
            try {
              String descname = (String) data[1];
              GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(descname);
              // Events naming a descriptor this repository does not have are ignored without
              // logging.
              if (desc != null) {
                String id = (String) data[2];
                switch (eventType) {
                  case GSAEvent.INVALIDATE:
                    desc.invalidateCachedItem(id);
                    break;

                  case GSAEvent.REMOVE:
                    try {
                      desc.removeItemFromCacheInternal(id, true, false);
                    } catch (RemovedItemException exc) {
                      if (isLoggingDebug()) {
                        logDebug("Received an event to remove an item that is already removed: " + exc);
                      }
                    }
                    break;
                }
              }
            } catch (RepositoryException re) {
              if (isLoggingError())
                logError(format("ERR_HANDLING_INVALIDATE_CACHE_ENTRY"), re);
            } catch (RemovedItemException exc) {
              if (isLoggingError())
                logError(format("ERR_HANDLING_INVALIDATE_CACHE_ENTRY"), exc);
            }
          }
          else if (isLoggingDebug() || 
                  (mEventServer != null && mEventServer.isLoggingDebug()))
          {
            logDebug("Skipping event with id " + (String) data[2] + " because repository name " + 
              (String)data[0] + " does not match");
          }
        }
        break;

      // A NOTICE is accepted and ignored. Any other type is logged as an error.
      case GSAEvent.NOTICE:
        // nothing to do for this event type
        break;

      default:
        if (isLoggingError())
          logError(format("ERR_UNKNOWN_EVENT_TYPE"));
    }
  }

  
  /**
   * Handles a switching data source event.
   */
  public void sendEvent(SwitchingDataSourceEvent pEvent) {
    if (isLoggingDebug())
      logDebug("got DS event: " + pEvent);
    
    // if the start was deferred, 
    // run the start logic on the start event
    if (pEvent.getType() == SwitchingDataSourceEvent.START_SERVICE &&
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
    if (pEvent.getType() != SwitchingDataSourceEvent.PREPARE_SWITCH)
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
    if (pEvent.getType() != SwitchingDataSourceEvent.PREPARE_SWITCH)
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
    case SwitchingDataSourceEvent.PREPARE_SWITCH: {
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
      break;
    case SwitchingDataSourceEvent.SWITCH: {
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
        if (type == SwitchingDataSourceEvent.SWITCH) 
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
      if (type == SwitchingDataSourceEvent.PREPARE_SWITCH) {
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
      else if (type == SwitchingDataSourceEvent.SWITCH) {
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
        if (type == SwitchingDataSourceEvent.PREPARE_SWITCH){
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

        if (type == SwitchingDataSourceEvent.SWITCH) {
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

    if (type == SwitchingDataSourceEvent.PREPARE_SWITCH) {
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
    else if (type == SwitchingDataSourceEvent.SWITCH) {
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


  /**
   * Sets dynamicPropertiesEnabled.
   */
  public void setDynamicPropertiesEnabled(boolean pEnabled) {
    // Only a change of state acts: setting the current value again neither loads nor halts
    // anything.
    boolean enablingDynamicProperties = pEnabled && (!mDynamicPropertiesEnabled);
    boolean disablingDynamicProperties = (!pEnabled) && (mDynamicPropertiesEnabled);

    mDynamicPropertiesEnabled = pEnabled;
    if (enablingDynamicProperties) {
      try {
        loadDynamicProperties();
        if (sDynamicPropertyEnabledRepositories == null) {
          sDynamicPropertyEnabledRepositories = new HashSet<GSARepository>();
        }
        // This set is static and shared by every GSARepository in the JVM; it is created on the
        // first enable.
        sDynamicPropertyEnabledRepositories.add(this);
      }
      catch(RepositoryException exc) {
        if(isLoggingError())
          logError(exc);
      }
    }
    if (disablingDynamicProperties) {
      //then we do inverse.
      try {
        haltDynamicProperties();
        sDynamicPropertyEnabledRepositories.remove(this);
      }
      catch(RepositoryException exc) {
        if(isLoggingError())
          logError(exc);
      }
    }
  }

  /**
   * Dynamic property backing property table add on startup support flag.
   */

  boolean mAddBackingMapPropertiesOnStartup = false;

  /**
   * Returns addBackingMapPropertiesOnStartup.
   * @beaninfo description: Add properties for properties in maps
   */

  public boolean getAddBackingMapPropertiesOnStartup(){
    return mAddBackingMapPropertiesOnStartup;
  }

  /**
   * Sets addBackingMapPropertiesOnStartup.
   */
  public void setAddBackingMapPropertiesOnStartup(boolean pAddBackingMapPropertiesOnStartup){
    mAddBackingMapPropertiesOnStartup = pAddBackingMapPropertiesOnStartup;
  }


  /**
   * Default dynamic property backing table prefix
   */

  String mDefaultBackingMapTablePrefix = null;

  /**
   * Returns defaultBackingMapTablePrefix.
   * @beaninfo description: The prefix used in the name of backing tables created for map properties of
   *      last-resort types.
   */
  public String getDefaultBackingMapTablePrefix() {
    return mDefaultBackingMapTablePrefix;
  }

  /**
   * Sets defaultBackingMapTablePrefix.
   */
  public void setDefaultBackingMapTablePrefix(String pDefaultBackingMapTablePrefix) {
    mDefaultBackingMapTablePrefix = pDefaultBackingMapTablePrefix;    
  }
  
  /**
   * Dynamic property load on startup support flag.
   */

  boolean mLoadDynamicPropertiesOnStartup = true;

  /**
   * Returns loadDynamicPropertiesOnStartup.
   * @beaninfo description: Whether or not dynamic properties should be loaded at startup time.
   */
  
  public boolean getLoadDynamicPropertiesOnStartup(){
    // A version repository wrapper turns off startup loading whatever this flag holds.
    return mLoadDynamicPropertiesOnStartup && getVersionRepositoryWrapper()==null;
  }

  /**
   * Sets loadDynamicPropertiesOnStartup.
   */
  public void setLoadDynamicPropertiesOnStartup(boolean pLoad){
    mLoadDynamicPropertiesOnStartup = pLoad;
  }
  

  /**
   * Dynamic property separator.
   */

  String mDynamicPropertySeparator = "_";

  /**
   * Returns new dynamic property naming separator.
   * @beaninfo description: The string used as a separator when creating the name of
   *  a multi-column dynamic property. 
   */
  public String getDynamicPropertySeparator() {
    return mDynamicPropertySeparator;
  }

  /**
   * Sets the new separator for dynamic property names.
   */
  public void setDynamicPropertySeparator(String pSeparator) {
    mDynamicPropertySeparator = pSeparator;
  }

  /**
   * Dynamic property allocator support.
   */
  DynamicPropertyAllocator mDynamicPropertyAllocator = null;

  /**
   * Returns the dynamic property allocator.
   * @beaninfo description: The dynamic property allocator
   */
  public DynamicPropertyAllocator getDynamicPropertyAllocator() {
    return mDynamicPropertyAllocator;
  }

  public void setDynamicPropertyAllocator(DynamicPropertyAllocator pDynamicPropertyAllocator) {
    mDynamicPropertyAllocator = pDynamicPropertyAllocator;
  }

  /**
   * Dynamic type support.
   */

  private List<RepositoryItemDescriptor> mDynamicTypes = null;
  private Map<String, RepositoryItemDescriptor> mDynamicTypesTable = null;

  /**
   * This methods adds a dynamic item to the list of dynamic item descriptors.
   */
  public synchronized void addDynamicItemDescriptor(RepositoryItemDescriptor pTypeDesc) {
    // Both collections are created on first add. A second descriptor with the same name appends
    // another list entry, while the map keeps only the latest.
    if (mDynamicTypes == null)
      mDynamicTypes = new ArrayList<RepositoryItemDescriptor>(5);
    mDynamicTypes.add(pTypeDesc);

    if (mDynamicTypesTable == null)
      mDynamicTypesTable = new HashMap<String, RepositoryItemDescriptor>();
    mDynamicTypesTable.put(pTypeDesc.getItemDescriptorName(), pTypeDesc);
    // This gives a way to monitor the added dynamic subtypes in real-time.
    notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.SUBTYPE_ADDED,
				     pTypeDesc.getItemDescriptorName()));
  }

  /**
   * This method removes a dynamic item descriptor from the list of dynamic item descriptors
   * and from the map of dynamic item descriptors (indexed by name).
   */
  public synchronized void removeDynamicItemDescriptor(RepositoryItemDescriptor pTypeDesc) {
    // The removal event is sent even if the descriptor was never registered.
    if (mDynamicTypes != null)
      mDynamicTypes.remove(pTypeDesc);
    if (mDynamicTypesTable != null)
      mDynamicTypesTable.remove(pTypeDesc.getItemDescriptorName());
    // This gives a way to monitor the removed dynamic subtypes in real-time.
    notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.SUBTYPE_REMOVED,
				     pTypeDesc.getItemDescriptorName()));
  }

  /**
   * This method returns a list of dynamic item descriptors.
   */
  public List<RepositoryItemDescriptor> getDynamicItemDescriptors() {
    // Returns null until a descriptor has been added, and a copy afterwards, so changes by callers
    // do not reach the repository.
    if (mDynamicTypes == null) {
      return null;
    } else {
      return new ArrayList<RepositoryItemDescriptor>(mDynamicTypes);
    }
  }

  /**
   * This method returns a table of dynamic item descriptors.
   */
  public Map<String, RepositoryItemDescriptor> getDynamicTypesTable() {
    // Same contract as the list: null before any add, otherwise a copy.
    if (mDynamicTypesTable == null) {
      return null;
    } else {
      return new HashMap<String, RepositoryItemDescriptor>(mDynamicTypesTable);
    }
  }


  /**
   * this method returns non dynamic item descriptors from the item descriptors list.
   */
  public List<RepositoryItemDescriptor> getNonDynamicItemDescriptors () {
    // Descriptors are matched by name, so any descriptor sharing a name with a dynamic one is
    // treated as dynamic.
    List<RepositoryItemDescriptor> dynamicDescs = getDynamicItemDescriptors();
    Map<String, RepositoryItemDescriptor> dynamicDescMap =
      new HashMap<String, RepositoryItemDescriptor>();

    if (dynamicDescs != null)
      for (int i = 0; i < dynamicDescs.size(); i++) {
        RepositoryItemDescriptor itemDesc = dynamicDescs.get(i);
        if (itemDesc != null)
          dynamicDescMap.put(itemDesc.getItemDescriptorName(), itemDesc);
      };

    String[] itemDescNames = getItemDescriptorNames();
    List<RepositoryItemDescriptor> nonDynamicDescs = new ArrayList<RepositoryItemDescriptor>();

    for (int i = 0; i < itemDescNames.length; i++) {
      String name = itemDescNames[i];
      if (dynamicDescMap.get(name) == null) {
        RepositoryItemDescriptor desc = null;
        try {
          desc = getItemDescriptor(name);
        } catch (RepositoryException exc) {
          if (isLoggingError())
            logError(exc);
        };
        if (desc != null)
          nonDynamicDescs.add(desc);
      };
    };

    return nonDynamicDescs;
  }

  public boolean isItemDescriptorDynamic (String pItemDescriptorName) {
    // Returns false while dynamic types are disabled, even if descriptors were registered.
    if (getDynamicTypesEnabled()
        && mDynamicTypesTable != null) {
      return (mDynamicTypesTable.get(pItemDescriptorName) != null);
    } else {
      return false;
    }
  }

  /**
   * 
   * @beaninfo
   *          description: For keeping track of dynamic property changes.
   */
  String mDynamicPropertyRepositoryName = "/atg/repository/dynamic/DynamicMetadataRepository";

  /**
   * Cache of the resolved metadata descriptor; set only from non-null lookups.
   */
  GSAItemDescriptor mDynamicPropertyItemDescriptor;

  public void setDynamicPropertyRepositoryName(String pDynamicPropertyRepositoryName) {
    mDynamicPropertyRepositoryName = pDynamicPropertyRepositoryName; 
  }

  public String getDynamicPropertyRepositoryName() {
    return mDynamicPropertyRepositoryName;
  }

  public GSARepository getDynamicPropertyRepository() {
    // An empty name, as a properties file gives it, configures none too.
    if ( mDynamicPropertyRepositoryName == null || mDynamicPropertyRepositoryName.length() == 0 )
      return null;

    // A configured name that does not resolve to a GSARepository throws IllegalArgumentException;
    // a null name returns null.
    Object dynamicRepository = resolveName(mDynamicPropertyRepositoryName);
    if (dynamicRepository == null || !(dynamicRepository instanceof GSARepository)) {
      throw new IllegalArgumentException
        (format("ERR_DYN_PROP_REPO_INVALID", mDynamicPropertyRepositoryName));
    };

    return (GSARepository)dynamicRepository;
  }

  public void setDynamicPropertyItemDescriptor(GSAItemDescriptor pDynamicPropertyItemDescriptor) {
    mDynamicPropertyItemDescriptor = pDynamicPropertyItemDescriptor;
  }

  
  /**
   * Flag for updating the dynamic descriptors on a data source switch.
   * @beaninfo description: For keeping track of dynamic property changes.
   */
  boolean mUpdateDynamicDescriptorsOnSwitch = true;
  public boolean getUpdateDynamicDescriptorsOnSwitch() {
    return mUpdateDynamicDescriptorsOnSwitch;
  }
  public void setUpdateDynamicDescriptorsOnSwitch(boolean pEnabled) {
    mUpdateDynamicDescriptorsOnSwitch = pEnabled;
  }

  //-------------------------------------------------------------------------

  /**
   * Loads the dynamic property descriptors of the item descriptors in this repository.
   * @throws RepositoryException
   */
  public void loadDynamicProperties() throws RepositoryException {
    loadDynamicProperties(false);
  }
  
  public void loadDynamicProperties(boolean pUsePreloaded) throws RepositoryException {
    //If dynamic properties is not enabled do not do anything.
    if (!getDynamicPropertiesEnabled()) {
      return;
    }

    boolean isSelectiveLoad = false;
    String[] itemDescNames = null;
    //If this a selective cache invalidation load
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicProperties != null) {
      isSelectiveLoad = true;
      Set<String> tempDescNames = new HashSet<String>();
      //Get the main repository for dynamic properties
      GSARepository dynamicPropertyRepository = getDynamicPropertyItemDescriptor().getGSARepository();

      // Keys are metadata item ids and values are the owning item descriptor name, or null when
      // not yet resolved. A missing item, repository or descriptor name abandons the selective
      // path and reloads every descriptor. Items of other repositories are skipped but, unlike in
      // haltDynamicProperties, stay in the map.
      for (String nextID : mNewOrUpdatedDynamicProperties.keySet()) {
        if (mNewOrUpdatedDynamicProperties.get(nextID) != null) {
          tempDescNames.add(mNewOrUpdatedDynamicProperties.get(nextID));
        }
        else {
          RepositoryItem propDataItem = dynamicPropertyRepository.getItem(nextID, getDynamicPropertyItemDescriptor().
              getItemDescriptorName());

          if (propDataItem == null) {
            isSelectiveLoad = false;
            break;
          }
          String repositoryName = (String) propDataItem.getPropertyValue("repository");
          if (repositoryName == null) {
            isSelectiveLoad = false;
            break;
          }
          if (!repositoryName.equals(getAbsoluteName())) {
            continue;
          }
          String parentDescName = (String) propDataItem.getPropertyValue("item_descriptor");          
          //Without an item descriptor name fall back to loading all item descriptors.
          if (parentDescName == null) {
            isSelectiveLoad = false;
            break;
          }

          tempDescNames.add(parentDescName);          
        }
      }

      // With an empty change map the selective path stays on and yields a zero-length array, so
      // only the subtype reloads below run.
      if (isSelectiveLoad) {
        itemDescNames = tempDescNames.toArray(new String[tempDescNames.size()]);
      }
    }
    if (!isSelectiveLoad) {
      itemDescNames = getItemDescriptorNames();
    }

    if (itemDescNames != null) {
      List<String> rootTypesReloaded = null;
      // Values of mNewOrUpdatedDynamicSubTypes are item descriptor names. Each is reloaded once,
      // then recorded so the main loop skips every descriptor whose root descriptor has that name.
      if((mNewOrUpdatedDynamicSubTypes!=null) && (!mNewOrUpdatedDynamicSubTypes.isEmpty())) {
        rootTypesReloaded = new ArrayList<String>();
        for (String itemName : mNewOrUpdatedDynamicSubTypes.values()) {
          GSAItemDescriptor itemDesc = (GSAItemDescriptor)getItemDescriptor(itemName);
          if (itemDesc == null) {
            continue;
          }
          //If we already loaded this root tree no need to do it again
          if (rootTypesReloaded.contains(itemName)) {
            continue;
          }
          itemDesc.loadDynamicProperties(pUsePreloaded);
          if (isSelectiveLoad){
            // In a selective load the names identify only the descriptor named on the metadata
            // item, so its subtypes are reloaded explicitly; a full load reaches them through the
            // descriptor name list.
            if (itemDesc.getSubTypeDescriptors().length > 0){
              for (GSAItemDescriptor childDesc : itemDesc.getSubTypeDescriptors()) {
                if (isLoggingDebug()) {
                  logDebug("Loading dynamic properties of item " + childDesc.getItemDescriptorName());
                }
                childDesc.loadDynamicProperties(pUsePreloaded);
              }
            }
          }
          rootTypesReloaded.add(itemName);
        }
      }
      for (int i = 0; i < itemDescNames.length; i++) {
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)getItemDescriptor(itemDescNames[i]);
        if (itemDesc == null) {
          continue;
        }
        if (isLoggingDebug()) {
          logDebug("Loading dynamic properties of item " + itemDesc.getItemDescriptorName());
        }
        // Skipping here relies on the root's earlier load having covered this descriptor; a
        // descriptor without a root descriptor is never skipped.
        if (
            //If we already loaded this item's root descriptor don't do it
            (rootTypesReloaded!=null) && 
            (itemDesc.getRootDescriptor()!=null) &&
            (rootTypesReloaded.contains(itemDesc.getRootDescriptor().getItemDescriptorName()))) {
          continue;
        }
        // Inherited properties come in before this descriptor loads its own.
        itemDesc.inheritDynamicPropertiesFromParent();
        itemDesc.loadDynamicProperties(pUsePreloaded);
        if (isSelectiveLoad){
          if (itemDesc.getSubTypeDescriptors().length > 0){
            for (GSAItemDescriptor childDesc : itemDesc.getSubTypeDescriptors()) {
              if (isLoggingDebug()) {
                logDebug("Loading dynamic properties of item " + childDesc.getItemDescriptorName());
              }
              childDesc.loadDynamicProperties(pUsePreloaded);
            }
          }
        }
      }
    }
    // Preloaded metadata is used once: it is cleared after each load completes, so later loads
    // query again. If a load throws, these lines are skipped and the preloaded data stays.
    mPreloadedDynamicPropertyItemsSet = false;
    mPreloadedDynamicPropertyItems = null;
  }
  
  //-------------------------------------------------------------------------

  /**
   * Halts the dynamic property descriptors of the item descriptors in this repository.
   * @throws RepositoryException
   */
  public void haltDynamicProperties() throws RepositoryException {
    //If dynamic properties is not enabled do not do anything.
    if (!getDynamicPropertiesEnabled()) {
      return;
    }
    boolean isSelectiveHalt = false;
    String[] itemDescNames = null;
    //If this a selective cache invalidation load
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicProperties != null) {
      isSelectiveHalt = true;
      List<String> tempDescNames = new ArrayList<String>();

      //Get the main repository for dynamic properties
      GSARepository dynamicPropertyRepository = getDynamicPropertyItemDescriptor().getGSARepository();
      //get a snapshot of the repository items that are changed/created/deleted.
      Map<String, String> tempMap = new HashMap<String, String>(mNewOrUpdatedDynamicProperties);

      // The loop walks a snapshot because its body removes entries from
      // mNewOrUpdatedDynamicProperties and rewrites others; iterating the live map while doing
      // that would throw ConcurrentModificationException. Entries for other repositories are
      // dropped, and resolved ids get their descriptor name cached, so a later load skips the
      // lookup.
      for (String nextID : tempMap.keySet()) {
        //If the descriptor name is already known there is no need to query the repository
        if (tempMap.get(nextID) != null) {
          tempDescNames.add(tempMap.get(nextID));
        }
        else {
          //Else get the repository item for this dynamic property.
          RepositoryItem propDataItem = dynamicPropertyRepository.getItem(nextID, getDynamicPropertyItemDescriptor()
              .
              getItemDescriptorName()
              );
          //If the repository item is not found fall back to halting all item descriptors.
          if (propDataItem == null) {
            isSelectiveHalt = false;
            break;
          }
          //get its repository name. Then check if it is the same as this repository name.
          String repositoryName = (String) propDataItem.getPropertyValue("repository");
          if (repositoryName == null) {
            isSelectiveHalt = false;
            break;
          }
          if (!repositoryName.equals(getAbsoluteName())) {
            mNewOrUpdatedDynamicProperties.remove(nextID);
            continue;
          }
          String parentDescName = (String) propDataItem.getPropertyValue("item_descriptor");
          //Without an item descriptor name fall back to halting all item descriptors.
          if (parentDescName == null) {
            isSelectiveHalt = false;
            break;
          }
          tempDescNames.add(parentDescName);
          mNewOrUpdatedDynamicProperties.put(nextID, parentDescName);
        }

      }
      if (isSelectiveHalt) {
        itemDescNames = tempDescNames.toArray(new String[tempDescNames.size()]);
      }
    }
    if (!isSelectiveHalt) {
      itemDescNames = getItemDescriptorNames();
    }
    
    if(itemDescNames != null) {
      for (int i = 0; i < itemDescNames.length; i++) {
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)getItemDescriptor(itemDescNames[i]);
        if (itemDesc == null) {
          continue;
        }
        if (isLoggingDebug()) {
          logDebug("Halting dynamic properties of item " + itemDesc.getItemDescriptorName());
        }
        itemDesc.haltDynamicProperties();
        if (isSelectiveHalt){
          if (itemDesc.getSubTypeDescriptors().length > 0) {
            for (GSAItemDescriptor childDesc : itemDesc.getSubTypeDescriptors()) {
              if (isLoggingDebug()) {
                logDebug("Halting dynamic properties of item " + childDesc.getItemDescriptorName());
              }
              childDesc.haltDynamicProperties();
            }
          }
        }
      }
    }
  }
  
  //-------------------------------------------------------------------------
  // Preloading mechanism for dynamic property metadata

  // preloaded dynamic property metadata items
  Map<String, List<RepositoryItem>> mPreloadedDynamicPropertyItems = null;

  // flag for whether dynamic property items have been preloaded
  boolean mPreloadedDynamicPropertyItemsSet = false;

  // template XML for the dynamic property metadata item descriptor
  static String mDynamicPropertyXML;

  /**
  * Returns true if the dynamic property metadata has been preloaded
  * by a previous call to preloadDynamicPropertyData().
  */
  public boolean dynamicPropertiesPreloaded(){
    return mPreloadedDynamicPropertyItemsSet;
  }

  /**
  * Returns the preloaded dynamic property metadata items for the given
  * item descriptor name.
  * @return the preloaded dynamic property metadata items, or null if they
  *         have not been preloaded
  */
  public List<RepositoryItem> getPreloadedDynamicPropertyItemsForDescriptor(String pDescriptorName) {
    List<RepositoryItem> result =  null;
    // Null when nothing was preloaded or no preloaded item names this descriptor.
    if(mPreloadedDynamicPropertyItemsSet && mPreloadedDynamicPropertyItems != null){
      result = mPreloadedDynamicPropertyItems.get(pDescriptorName);
    }
    return result;
  }

  
  /**
  * Preloads the dynamic property data for the item types in this
  * repository, using a connection from the given data source.
  * If the dynamic properties are not enabled, this method does nothing.
  */
  void preloadDynamicPropertyData(DataSource pDataSource) throws RepositoryException {
    // If dynamic properties are not enabled, do nothing
    if (!getDynamicPropertiesEnabled())
      return;

    GSAItemDescriptor propDataDesc = getDynamicPropertyItemDescriptor();
    // Preloading requires the metadata descriptor and its repository; either missing throws.
    if(propDataDesc == null){
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }
    GSARepository propDataRep = propDataDesc.getGSARepository();
    if(propDataRep == null){
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }

    // Load all of the dynamic property items (of all types) belonging to this repository
    RepositoryItem[] propItems = null;
    DataSource source = pDataSource;
    Connection c = null;

    // Set up an empty new Map
    Map<String, List<RepositoryItem>> itemMap = new HashMap<String, List<RepositoryItem>>();
    try{
      c =  source.getConnection();
      propItems = getAllDynamicPropertyDataItemsUncached(propDataDesc, c);  

      // Add all of the loaded dynamic property metadata items to the map
      if (propItems != null) {
        for (RepositoryItem item : propItems) {
          // Items without an item_descriptor value are left out of the map.
          String itemDescName = (String)item.getPropertyValue("item_descriptor");
          if (itemDescName != null) {
            List<RepositoryItem> itemList = itemMap.get(itemDescName);
            if (itemList == null) {
              itemList = new ArrayList<RepositoryItem>(); 
              itemMap.put(itemDescName, itemList);
            }
            itemList.add(item);
          }
        }
      }
    }
    catch(SQLException exc){
      if(isLoggingError())
         logError(exc);
    }
    finally{
      // The connection is opened here and always closed here, even if the query fails.
      if(c != null){
        try{
          c.close();
        }
        catch(SQLException exc){
          if(isLoggingError())
             logError(exc);
        }
      }
    }
    // The preload counts as done only when at least one item carried an item descriptor name. With
    // no items, or after a SQLException, the previous preload state is left as it was.
    if(itemMap.size() > 0){
      mPreloadedDynamicPropertyItems = itemMap;
      mPreloadedDynamicPropertyItemsSet = true;
    }
  }


  /*
* Returns the non-removed dynamic property metadata items of this repository,
* loaded on the specified connection, or null if there are none.
*/
  MutableRepositoryItem[] getAllDynamicPropertyDataItemsUncached(GSAItemDescriptor pPropDataDesc,
      Connection pConnection) throws RepositoryException, SQLException {
    RepositoryView propDataView = pPropDataDesc.getRepositoryView();
    QueryBuilder qb = propDataView.getQueryBuilder();

    // Query for the non-removed items whose repository property matches this repository's name
    String repositoryName = getRepositoryNameForDynamicTypesAndProperties();

    // Only metadata items that belong to this repository and are not marked removed are selected.
    QueryExpression repConst = qb.createConstantQueryExpression(repositoryName);
    QueryExpression removedConst = qb.createConstantQueryExpression(Boolean.FALSE);
    QueryExpression repExp = qb.createPropertyQueryExpression("repository");
    QueryExpression removedExp = qb.createPropertyQueryExpression("removed");
    Query repCompare = qb.createComparisonQuery(repExp, repConst, QueryBuilder.EQUALS);
    Query removedCompare = qb.createComparisonQuery(removedExp, removedConst, QueryBuilder.EQUALS);
    Query[] andElements = new Query[] {repCompare, removedCompare};
    Query propDataQuery = qb.createAndQuery(andElements);

    // Load all of the repository items which satisfy this query on the specified connection
    RepositoryItem[] propDataItems = 
        pPropDataDesc.loadQuery(propDataQuery,
                                new QueryOptions(0, RepositoryView.END_INDEX_ALL, null, null),
                                null,
                                null,
                                pConnection);
    // An empty result is reported as null rather than a zero-length array.
    if(propDataItems == null || propDataItems.length == 0){
      return null;
    }
    else{
      // The cast succeeds only when the array returned by loadQuery has runtime type
      // MutableRepositoryItem[].
      return (MutableRepositoryItem[])propDataItems;
    }
  }

 
  public GSAItemDescriptor getDynamicPropertyItemDescriptor() {
    // If we are avoiding database access
    if (DynamoEnv.isAvoidingDatabaseAccess())
        return null;

    GSAItemDescriptor desc = null;
    String errors = null;

    GSARepository r=null;
    try {
      r = getDynamicPropertyRepository();
      // With no metadata repository name configured, the descriptor is looked up and created in
      // this repository.
      if(r == null){
        r = this;
      }
      desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_prop");
      if (desc == null ){
         // A descriptor already known to the metadata repository is reused instead of adding the
         // template here.
         if (getDynamicPropertyRepository() != null && getDynamicPropertyRepository().getDynamicPropertyItemDescriptor() != null){
           return getDynamicPropertyRepository().getDynamicPropertyItemDescriptor();
        }
      // The template is added at most once per repository instance. After the first success the
      // cached descriptor is returned.
      if (mDynamicPropertyItemDescriptor == null) {
        // Locks on the repository whose template is changed, so callers that share that repository
        // serialize while adding to it.
        synchronized (r) {
        // getBytes uses the platform default charset to encode the template XML.
        ByteArrayInputStream in = new ByteArrayInputStream(mDynamicPropertyXML.getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        PrintWriter pw = new PrintWriter(out);
        desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_prop");
        // Add the dynamic property item descriptor to the repository's template
        TemplateParser.addToTemplate(in, null,
                                     r.getXMLToDOMParser(),
                                     r,
                                     3,
                                     pw);
        desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_prop");
        if (desc == null && r.isLoggingError())
          r.logError("Can't find item-descriptor: das_gsa_dynamic_prop");
          
        }
        } else {
          return mDynamicPropertyItemDescriptor;
        }
                
      }
    }catch (IOException exc) {
      errors=exc.toString();
    } catch (RepositoryException exc) {
      errors=exc.toString();
    }
    // Errors are logged on the repository that holds the descriptor, which may differ from this
    // one.
    if(errors!=null && r.isLoggingError()){
        r.logError(errors);
      }

       // Only a non-null result is cached, so a failed attempt is retried on the next call.
       if(desc!=null){
       mDynamicPropertyItemDescriptor=desc;
       }
    return desc; // might well be null
}

  
  
  boolean mDynamicTypesEnabled = false;

  public boolean getDynamicTypesEnabled() {
    return mDynamicTypesEnabled;
  }


  /**
   * Sets whether this repository loads and handles dynamic type information.
   *
   * <p>dynamic types is disabled by default.
   */
  public void setDynamicTypesEnabled(boolean pEnabled){
    // Both flags are computed from the old value before it is overwritten, so calling the setter
    // again with the current value neither reloads nor halts anything.
    boolean enablingDynamicTypes = pEnabled && !mDynamicTypesEnabled;
    boolean disablingDynamicTypes = !pEnabled && mDynamicTypesEnabled;
    mDynamicTypesEnabled = pEnabled;
    if(enablingDynamicTypes){
      try{
      //register dynamic subtypes
      loadDynamicTypes();
      //register this repository as dynamic type enabled
      if(sDynamicTypeEnabledRepositories == null){
        sDynamicTypeEnabledRepositories = new HashSet<GSARepository>();
      }
      sDynamicTypeEnabledRepositories.add(this);
      //load dynamic properties if enabled
      if(getDynamicPropertiesEnabled()){
        loadDynamicProperties();
      }
      }catch(RepositoryException exc){
        // A failed load is only logged. The flag stays enabled, and the repository is not added to
        // sDynamicTypeEnabledRepositories because the exception skips that add.
        if(isLoggingError()){
          logError(exc);
        }
      }
    }
    if(disablingDynamicTypes){
      try{
        haltDynamicTypes();
        // The repository is removed from the shared set only if halting did not throw.
        sDynamicTypeEnabledRepositories.remove(this);
      }catch(RepositoryException exc){
        if(isLoggingError()){
          logError(exc);
        }
      }
    }
  }

  boolean mLoadDynamicTypesOnStartup = true;

  public boolean getLoadDynamicTypesOnStartup(){
    // Dynamic types are never loaded at startup while a version repository wrapper is present,
    // whatever the flag says.
    return mLoadDynamicTypesOnStartup && getVersionRepositoryWrapper() == null;
  }

  public void setLoadDynamicTypesOnStartup(boolean pLoad){
    mLoadDynamicTypesOnStartup = pLoad;
  }

  /**
   * When this is null, getDynamicTypeRepository returns null and the type descriptor is looked up
   * or created in this repository.
   */
  String mDynamicTypeRepositoryName = "/atg/repository/dynamic/DynamicMetadataRepository";
  GSAItemDescriptor mDynamicTypeItemDescriptor;
  /**
   * This is static, so one template is shared by every repository instance that creates the type
   * descriptor.
   */
  static String mDynamicTypeXML;

  public void setDynamicTypeRepositoryName(String pDynamicTypeRepositoryName){
    mDynamicTypeRepositoryName = pDynamicTypeRepositoryName;
  }

  public String getDynamicTypeRepositoryName(){
    return mDynamicTypeRepositoryName;
  }

  /**
   * Gets returns the type data repository.  Returns null if no type data
   * repository name is configured.
   * @return the type data repository or null
   * @throws IllegalArgumentException mDynamicTypeRepositoryName is not valid
   */
  public GSARepository getDynamicTypeRepository(){
    // An empty name, as a properties file gives it, configures none too.
    if(mDynamicTypeRepositoryName == null || mDynamicTypeRepositoryName.length() == 0){
      return null;
    }
    // An unresolvable name, or one resolving to something other than a GSARepository, throws. This
    // method returns null only when no name is configured.
    Object dynamicRepository = resolveName(mDynamicTypeRepositoryName);
    if(dynamicRepository != null && dynamicRepository instanceof GSARepository){
      return (GSARepository)dynamicRepository;
    }
    throw new IllegalArgumentException(format("ERR_DYN_TYPE_REPO_INVALID", mDynamicTypeRepositoryName));
  }

  public void setDynamicTypeItemDescriptor(GSAItemDescriptor pDynamicTypeItemDescriptor){
    mDynamicTypeItemDescriptor = pDynamicTypeItemDescriptor;
  }

  /**
   * Returns the item descriptor for the type storage
   * @return the type storage item descriptor
   */
  public GSAItemDescriptor getDynamicTypeItemDescriptor(){
    if(DynamoEnv.isAvoidingDatabaseAccess()){
      // This method can be called before the DB connection is initialized,
      // so while we are avoiding DB access we do no work here.
      return null;
    }

    GSARepository r = null;
    String errors = null;
    GSAItemDescriptor desc = null;
    // A break out of this labeled block falls through to the logging and caching below. The return
    // statements inside skip both, so a descriptor returned from them is not cached here.
    dymamicLookup: {
          try{
          //first check if one has been configured
          r = getDynamicTypeRepository();
          if(r == null){
              // With no repository configured, the descriptor is looked up or created in this
              // repository.
              r = this;
          }
          desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_type");
          //otherwise we need to create it.
          if(desc == null){
            //check to see if another repository has it
            if(getDynamicTypeRepository() != null && getDynamicTypeRepository().getDynamicTypeItemDescriptor() != null){
              // The configured repository builds or finds its own descriptor. That result is
              // returned without being stored in mDynamicTypeItemDescriptor.
              return getDynamicTypeRepository().getDynamicTypeItemDescriptor();
            }
            //otherwise, time to create it
            if(mDynamicTypeItemDescriptor == null){
              // Creation locks on the target repository, so concurrent callers targeting the same
              // repository add the template one at a time.
              synchronized(r){
                //create inputstream from template
                ByteArrayInputStream in = new ByteArrayInputStream(mDynamicTypeXML.getBytes());
                //create outputstream to discard all of the unnecessary output
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The parser's output is written to this buffer and never read.
                PrintWriter pw = new PrintWriter(out);
                desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_type");
                //call -- look in TemplateParser.addToTemplate
                TemplateParser.addToTemplate(
                    in,
                    null,
                    r.getXMLToDOMParser(),
                    r,
                    3,
                    pw);
                desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_type");
                if(desc == null && r.isLoggingError()){
                  r.logError("Can't find item-descriptor: das_gsa_dynamic_type");
                }
              }
              break dymamicLookup;
            }
            // The lookup found nothing, but a descriptor cached by an earlier call is still
            // returned.
            return mDynamicTypeItemDescriptor;
          }
          }catch(IOException exc){
            errors = exc.toString();
          }catch(RepositoryException exc){
            errors = exc.toString();
          }
    }
    // errors is only set by an exception thrown after r has been assigned, so r is never null when
    // it is logged here.
    if(errors != null && r.isLoggingError()){
      r.logError(errors);
    }
    // A failed lookup never clears a previously cached descriptor.
    if(desc != null){
      mDynamicTypeItemDescriptor = desc;
    }
    return desc;
  }

  /**
   * Loads the dynamic types for this repository from the content repository.
   */
  public void loadDynamicTypes() throws RepositoryException{
    loadDynamicTypes(false);
  }

  /**
   * Loads the dynamic types for this repository from the content repository.
   */
  public void loadDynamicTypes(boolean pUsePreloaded) throws RepositoryException{
    if(!getDynamicTypesEnabled()){
      return;
    }
    List<RepositoryItemDescriptor> nonDynTypes = null;
    // The selective path runs only when the subtype map exists. Otherwise every non-dynamic
    // descriptor is loaded.
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicSubTypes != null)
    {
        // Reload only the item-descriptors for which new/updated dynamic subtypes are received
        nonDynTypes = new ArrayList<RepositoryItemDescriptor>();
        GSARepository dynamicTypesRepository = getDynamicTypeItemDescriptor().getGSARepository();
        for (String nextID : mNewOrUpdatedDynamicSubTypes.keySet())
        {
            // An id whose descriptor name is already known is reloaded directly, without reading
            // its type data item.
            if (mNewOrUpdatedDynamicSubTypes.get(nextID) != null)
            {
                nonDynTypes.add(getItemDescriptor(mNewOrUpdatedDynamicSubTypes.get(nextID)));
                continue;
            }
            RepositoryItem propDataItem = dynamicTypesRepository.getItem(nextID, getDynamicTypeItemDescriptor().getItemDescriptorName());
            // If any entry can't be resolved, the selective list is dropped and every non-dynamic
            // descriptor is processed instead. The break discards whatever was collected so far.
            if (propDataItem == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            String repositoryName = (String)propDataItem.getPropertyValue("repository");
            if (repositoryName == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            // Type items that belong to another repository are skipped without triggering the full
            // fallback.
            if (repositoryName.equals(getAbsoluteName()))
            {
                String rootTypeName = (String)propDataItem.getPropertyValue("root_item_descriptor");
                if (rootTypeName == null)
                {
                    nonDynTypes = getNonDynamicItemDescriptors();
                    break;
                }
                // The same descriptor can be added more than once when several subtypes share a
                // root. Each occurrence is processed.
                nonDynTypes.add(getItemDescriptor(rootTypeName));
            }
        }
    }
    else
    {
        nonDynTypes = getNonDynamicItemDescriptors();
    }

    if(nonDynTypes != null){
      for(int i = 0; i < nonDynTypes.size(); i++){
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)(nonDynTypes.get(i));
        // Null entries in the list are skipped.
        if(itemDesc != null){
          if(isLoggingDebug()){
            logDebug("Loading dynamic subtypes of item " +
              itemDesc.getItemDescriptorName());
          }
          itemDesc.loadDynamicTypes(pUsePreloaded);
        }
      }
    }
    // These items have been processed, so clear the preloaded data.
    mPreloadedDynamicTypeItemsSet = false;
    mPreloadedDynamicTypeItems = null;
  }

  /**
   * Halts the dynamic types of this repository.
   */
  public void haltDynamicTypes() throws RepositoryException{
    if(!getDynamicTypesEnabled()){
      return;
    }
    List<RepositoryItemDescriptor> nonDynTypes = null;
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicSubTypes != null)
    {
        // Halt only the item-descriptors for which new/updated dynamic subtypes are received
        nonDynTypes = new ArrayList<RepositoryItemDescriptor>();
        GSARepository dynamicTypesRepository = getDynamicTypeItemDescriptor().getGSARepository();
        // iterate over a copy, since the map is modified in the loop
        Map<String, String> tempMap = new HashMap<String, String>(mNewOrUpdatedDynamicSubTypes);
        for (String nextID : tempMap.keySet())
        {
            if (tempMap.get(nextID) != null)
            {
                nonDynTypes.add(getItemDescriptor(tempMap.get(nextID)));
                continue;
            }
            RepositoryItem propDataItem = dynamicTypesRepository.getItem(nextID, getDynamicTypeItemDescriptor().getItemDescriptorName());
            if (propDataItem == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            String repositoryName = (String)propDataItem.getPropertyValue("repository");
            if (repositoryName == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            if (repositoryName.equals(getAbsoluteName()))
            {
                String rootTypeName = (String)propDataItem.getPropertyValue("root_item_descriptor");
                if (rootTypeName == null)
                {
                    nonDynTypes = getNonDynamicItemDescriptors();
                    break;
                }
                nonDynTypes.add(getItemDescriptor(rootTypeName));
                // This records the resolved root descriptor name for the id. A later
                // loadDynamicTypes then takes the direct path for this entry and does not have to
                // read the type item again.
                mNewOrUpdatedDynamicSubTypes.put(nextID, rootTypeName);
            }
            else
            { // No longer associated with this repository, remove it from the set.
                mNewOrUpdatedDynamicSubTypes.remove(nextID);
            }
        }
    }
    else
    {
        nonDynTypes = getNonDynamicItemDescriptors();
    }
    if(nonDynTypes != null){
      for(int i = 0; i < nonDynTypes.size(); i++){
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)(nonDynTypes.get(i));
        if(itemDesc != null){
          if(isLoggingDebug()){
            logDebug("Halting dynamic subtypes of item " +
              itemDesc.getItemDescriptorName());
          }
          itemDesc.haltDynamicTypes();
        }
      }
    }
  }

  //***********************************
  // preloaded data variables
  //***********************************
  Map<String, List<RepositoryItem>> mPreloadedDynamicTypeItems = null;
  boolean mPreloadedDynamicTypeItemsSet = false;

  public boolean dynamicTypesPreloaded(){
    return mPreloadedDynamicTypeItemsSet;
  }

  /**
   * The preloaded map goes between item descriptor names and a List of type
   * data items.  This method retrieves the preloaded type data items
   * for the given item descriptor.
   *
   * @param pDescriptorName - the name descriptor.
   * @return List<RepositoryItem> - if no items found,
   * a null List is returned
   */
  public List<RepositoryItem> getPreloadedDynamicTypeItemsForDescriptor(String pDescriptorName){
    List<RepositoryItem> itemList = null;
    // Returns null unless preloading completed with results and the descriptor has an entry.
    if(mPreloadedDynamicTypeItemsSet && mPreloadedDynamicTypeItems != null){
      itemList = mPreloadedDynamicTypeItems.get(pDescriptorName);
    }
    return  itemList;
  }

  /**
   * This method loads in all of the dynamic type data which is to be preloaded.
   */
  void preloadDynamicTypeData(DataSource pDataSource) throws RepositoryException{
    if(!getDynamicTypesEnabled()){
      return;
    }
    // This can be null while database access is being avoided, which turns into the no-storage
    // exception.
    GSAItemDescriptor typeDataDesc = getDynamicTypeItemDescriptor();
    if(typeDataDesc == null){
      throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
    }
    GSARepository typeDataRep = typeDataDesc.getGSARepository();
    if(typeDataRep == null){
      throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
    }
    DataSource source = pDataSource;
    Connection c = null;
    Map<String, List<RepositoryItem>> itemMap = new HashMap<String, List<RepositoryItem>>();
    try{
      // The connection comes from the data source passed in, not from this repository's own data
      // source, and the finally block always closes it.
      c = source.getConnection();
      RepositoryItem[] typeItems = getAllDynamicTypeDataItemsUncached(typeDataDesc, c);
      if(typeItems != null){
        for(RepositoryItem item : typeItems){
          String itemDescName = (String)item.getPropertyValue("item_descriptor");
          // Type items with no item_descriptor value are left out of the preloaded map.
          if(itemDescName != null){
            List<RepositoryItem> itemList = itemMap.get(itemDescName);
            if(itemList == null){
              itemList = new ArrayList<RepositoryItem>();
              itemMap.put(itemDescName, itemList);
            }
            itemList.add(item);
          }
        }
      }
    }catch(SQLException exc){
      if(isLoggingError()){
        logError(exc);
      }
    }finally{
      if(c != null){
        try{
          c.close();
        }catch(SQLException exc){
          if(isLoggingError()){
            logError(exc);
          }
        }
      }
    }
    // An empty or failed query leaves any earlier preloaded map and flag unchanged.
    if(itemMap.size() > 0){
      mPreloadedDynamicTypeItems = itemMap;
      mPreloadedDynamicTypeItemsSet = true;
    }
  }

  MutableRepositoryItem[] getAllDynamicTypeDataItemsUncached(GSAItemDescriptor pTypeDataDesc, Connection pConnection)
  throws RepositoryException, SQLException{
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    QueryBuilder qb = typeDataView.getQueryBuilder();
    String repositoryName = getRepositoryNameForDynamicTypesAndProperties();
    QueryExpression repConst = qb.createConstantQueryExpression(repositoryName);
    QueryExpression removedConst = qb.createConstantQueryExpression(Boolean.FALSE);
    QueryExpression repExp = qb.createPropertyQueryExpression("repository");
    QueryExpression removedExp = qb.createPropertyQueryExpression("removed");
    Query repCompare = qb.createComparisonQuery(repExp, repConst, QueryBuilder.EQUALS);
    Query removedCompare = qb.createComparisonQuery(removedExp, removedConst, QueryBuilder.EQUALS);
    // A type item must satisfy both comparisons to be returned.
    Query[] andElements = new Query[]{repCompare, removedCompare};
    Query typeDataQuery = qb.createAndQuery(andElements);
    // The query starts at the first item, and -1 as the end index places no upper bound on the
    // result.
    QueryOptions options = new QueryOptions(0, RepositoryView.END_INDEX_ALL, null, null);
    RepositoryItem[] typeDataItems = pTypeDataDesc.loadQuery(typeDataQuery, options, null, null, pConnection);
    // An empty result is reported as null rather than as an empty array, so callers must check for
    // null.
    if((typeDataItems == null) || typeDataItems.length == 0){
      return null;
    }
    // This array cast succeeds only when the array returned by loadQuery has a runtime component
    // type of MutableRepositoryItem or a subtype. Otherwise it throws ClassCastException.
    return (MutableRepositoryItem[])typeDataItems;
  }

  String mRepositoryNameForDynamicTypesAndProperties;

  /**
   * Returns the repositoryName which this repository stores its dynamic types
   * and properties under.  This might be different from the repository name
   * if multiple content repositories are sharing a dynamic type repository.
   *
   * @return the name of the repository to use as the first part of a repository query
   */
  public String getRepositoryNameForDynamicTypesAndProperties(){
    // A version repository wrapper's name takes precedence over an explicitly set name.
    if(getVersionRepositoryWrapper() != null){
      return getVersionRepositoryWrapper().getRepositoryNameForDynamicTypesAndProperties();
    }
    if(mRepositoryNameForDynamicTypesAndProperties != null){
      return mRepositoryNameForDynamicTypesAndProperties;
    }
    return getInvalidationAbsoluteName();
  }

  /**
   * Sets the repositoryName which this repository stores its dynamic types
   * and properties under.  This might be different from the repository name
   * if multiple content repositories are sharing a dynamic type repository.
   *
   * @param pName the name to use as the first part of a repository query
   */
  public void setRepositoryNameForDynamicTypesAndProperties(String pName){
    mRepositoryNameForDynamicTypesAndProperties = pName;
  }

  private List<DynamicTypeEventListener> mDynamicTypeChangesListeners;

  /**
   * adds a DynamicTypeEventListener to all dynamic type changes
   */
  public void addDynamicTypeChangeListeners(DynamicTypeEventListener pListener){
    if(mDynamicTypeChangesListeners == null){
      mDynamicTypeChangesListeners = new ArrayList<DynamicTypeEventListener>();
    }
    // Duplicates are not filtered, so a listener added twice is notified twice.
    mDynamicTypeChangesListeners.add(pListener);
  }

  /**
   * remove a listener from the listener list
   */
  public void removeDynamicTypeChangeListeners(DynamicTypeEventListener pListener){
    if(mDynamicTypeChangesListeners != null){
      // This removes only the first occurrence of a listener added more than once.
      mDynamicTypeChangesListeners.remove(pListener);
    }
  }

  /**
   * Notifies all listeners of the dynamic type change
   */
  protected void notifyDynamicTypeChangeListeners(DynamicTypeEvent pEvent){
    if(mDynamicTypeChangesListeners != null){
      // The live listener list is iterated. Adding or removing a listener from inside receiveEvent
      // throws ConcurrentModificationException.
      for(DynamicTypeEventListener nextListener : mDynamicTypeChangesListeners){
        nextListener.receiveEvent(pEvent);
      }
    }
  }
  /**
   * Validate for updateItem/updateRepositoryItem of the das_gsa_dynamic_type (subType) item.
   * 1. repository, type_name, item_descriptor must not be empty; when updates are allowed,
   *    type_name must not name an existing type and item_descriptor must exist.
   * 2. root_item_descriptor, sub_type_num, sub_type_value is not allowed to be updated
   * In case of any error during the above validation, the invalid properties are reset to their old values.
   * If the item has no pending changes, no further validation is done.
   * @param pItem - updated das_gsa_dynamic_type repository item.
   * @exception RepositoryException if the item is not a dynamic sub type, its repository
   * cannot be resolved, or the changes made to the item are invalid
   */
  public void validateUpdatedDynamicSubTypeRepositoryItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (!pItem.getItemDescriptor().getItemDescriptorName().equals(
                getDynamicTypeItemDescriptor().getItemDescriptorName())) {
        throw new RepositoryException("pItem parameter not a dynamic sub type");
    }
    if (pItem instanceof GSAItem) {
        ItemTransactionState state = ((GSAItem) pItem).getItemTransactionState(false);
        Map<RepositoryPropertyDescriptor, Object> changes = state.getPendingChanges();
        // An item with no pending changes passes without any validation. Items that are not
        // GSAItem skip this shortcut.
        if (changes == null || changes.size() == 0) {
            if(isLoggingDebug()) {
                logDebug("No changes found for item - "+pItem);
            }
            return;
        }
    }
    if (pItem instanceof RepositoryChangedItem) {
        RepositoryChangedItem changedItem = (RepositoryChangedItem) pItem;
        boolean isValidUpdate = true;
        Set<String> errors = new HashSet<String>();

        // verify that root_item_descriptor, sub_type_value, sub_type_num have not been changed.
        RepositoryPropertyDescriptor propertyDescriptor = getDynamicTypeItemDescriptor().getPropertyDescriptor("root_item_descriptor");
        Object newValue = changedItem.getPropertyValue("root_item_descriptor");
        Object oldValue = changedItem.getOldPropertyValue(propertyDescriptor);
        // These three properties may never change. Any difference is an error, even when dynamic
        // type updates are allowed.
        if (!(oldValue.equals(newValue))) {
            isValidUpdate = false;
            errors.add("root_item_descriptor");
        }

        propertyDescriptor = getDynamicTypeItemDescriptor().getPropertyDescriptor("sub_type_value");
        newValue = changedItem.getPropertyValue("sub_type_value");
        oldValue = changedItem.getOldPropertyValue(propertyDescriptor);
        if(!(oldValue.equals(newValue))) {
            isValidUpdate = false;
            errors.add("sub_type_value");
        }

        propertyDescriptor = getDynamicTypeItemDescriptor().getPropertyDescriptor("sub_type_num");
        newValue = changedItem.getPropertyValue("sub_type_num");
        oldValue = changedItem.getOldPropertyValue(propertyDescriptor);
        if(!(oldValue.equals(newValue))) {
            isValidUpdate = false;
            errors.add("sub_type_num");
        }

        // verify that repository, type_name, item_descriptor are not empty
        propertyDescriptor = getDynamicTypeItemDescriptor().getPropertyDescriptor("repository");
        String repositoryName = (String) changedItem.getPropertyValue("repository");
        String oldRepositoryName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
        // A null or empty value counts as empty.
        if(StringUtils.isEmpty(repositoryName)) {
            isValidUpdate = false;
            errors.add("repository");
        }

        propertyDescriptor = getDynamicTypeItemDescriptor().getPropertyDescriptor("type_name");
        String itemName = (String) changedItem.getPropertyValue("type_name");
        String oldItemName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
        if(StringUtils.isEmpty(itemName)) {
            isValidUpdate = false;
            errors.add("type_name");
        }

        propertyDescriptor = getDynamicTypeItemDescriptor().getPropertyDescriptor("item_descriptor");
        String itemDescriptor = (String) changedItem.getPropertyValue("item_descriptor");
        String oldItemDescriptor = (String) changedItem.getOldPropertyValue(propertyDescriptor);
        if(StringUtils.isEmpty(itemDescriptor)) {
            isValidUpdate = false;
            errors.add("item_descriptor");
        }

        // Permission is decided by the repository the type belonged to before the change, so the
        // old repository name is resolved here, not the new one.
        Object obj = Nucleus.getGlobalNucleus().resolveName(oldRepositoryName);
        // Only a VersionRepository is accepted. Any other result ends in the no-storage exception
        // below.
        if (obj != null && obj instanceof VersionRepository) {
            GSARepository subTypeRepository = (GSARepository) obj;

            boolean allowChanges = canUpdateDynamicType(subTypeRepository, changedItem);

            if (allowChanges) {
                // if we get here, its ok to allow for dynamic type property changes
                // verify that the repository is valid, item_descriptor exists and type_name is new
                subTypeRepository = null;
                if(!StringUtils.isEmpty(repositoryName)) {
                    obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
                    if(obj != null && obj instanceof VersionRepository) {
                        subTypeRepository = (GSARepository) obj;
                        if (!subTypeRepository.getDynamicTypesEnabled()) {
                             logError("Dynamic Types not enabled for this repository - cant validate item");
                             isValidUpdate = false;
                             errors.add("repository");
                        }
                    }
                    else {
                        isValidUpdate = false;
                        errors.add("repository");
                    }

                    if (subTypeRepository != null) {
                        if(!StringUtils.isEmpty(itemDescriptor)) {
                            // The item_descriptor must name a descriptor that already exists in
                            // the target repository.
                            if(null == subTypeRepository.getItemDescriptor(itemDescriptor)) {
                                isValidUpdate = false;
                                errors.add("item_descriptor");
                            }
                        }
                        if(!StringUtils.isEmpty(itemName)) {
                            // The type_name must not already name a descriptor in the target
                            // repository.
                            if (null != subTypeRepository.getItemDescriptor(itemName)) {
                                isValidUpdate = false;
                                errors.add("type_name");
                            }
                        }
                    }
                }
            }
            else {
                // if we get here, dynamic type updates are not allowed
                // check if anything has changed
                if(!oldRepositoryName.equals(repositoryName)) {
                    isValidUpdate = false;
                    errors.add("repository");
                }
                if(!oldItemDescriptor.equals(itemDescriptor)) {
                    isValidUpdate = false;
                    errors.add("item_descriptor");
                }
                if(!oldItemName.equals(itemName)) {
                    isValidUpdate = false;
                    errors.add("type_name");
                }
            }

            // All offending properties are collected before anything is reset, so one exception
            // reports every one of them. Each listed property is put back to its old value before
            // the exception is thrown.
            if (!isValidUpdate) {
                // reset the changed properties with oldpropertyvalue
                for (String changedProperty : errors) {
                    Object oldProperyValue = changedItem.getOldPropertyValue((RepositoryPropertyDescriptor)changedItem.getItemDescriptor().getPropertyDescriptor(changedProperty));
                    changedItem.setPropertyValue(changedProperty, oldProperyValue);
                }
                StringBuffer sb = new StringBuffer();
                for (String propName : errors) {
                    sb.append(propName);
                    sb.append(", ");
                }
                // This trims the trailing ", ". errors is never empty here, because isValidUpdate
                // only turns false alongside an add. For example, {repository, type_name} gives
                // "repository, type_name, " and then "repository, type_name". HashSet order is
                // unspecified.
                sb.setLength(sb.length()-2);
                String[] args = { sb.toString(), ((RepositoryItem) pItem).getItemDisplayName() } ;
                String errorString = format("ERR_DYN_TYPE_INVALID_UPDATE", args);
                logError(errorString);
                throw new RepositoryException(errorString);
            }
        }
        else {
                throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
        }
    } else {
        // Only a RepositoryChangedItem can supply old values to compare against.
        throw new RepositoryException("Unable to validate changed repository item"+pItem);
    }
  }

  /**
   * Validates the pending changes of a dynamic property item and rejects
   * changes to its key parts.
   **/
  public void validateUpdatedDynamicPropertyRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // The item is matched by the name of its item descriptor, not by descriptor identity.
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals(getDynamicPropertyItemDescriptor().getItemDescriptorName())) ) {
      throw new RepositoryException("pItem parameter not a dynamic property");
    }

    // check as early as possible for a call with no changes
    if (pItem instanceof GSAItem) {
      ItemTransactionState state = ((GSAItem)pItem).getItemTransactionState(false);
      Map<RepositoryPropertyDescriptor,Object> changes = state.getPendingChanges();
      if ((changes==null) || (changes.size()==0)) {
        if (isLoggingDebug()) {
          logDebug("No changes found for item - " + pItem);
        }

        return;
      }
    } // end if

    // Reached by a GSAItem with pending changes and by any other item type. Both must expose old
    // values to be validated.
    if (!(pItem instanceof RepositoryChangedItem)) {
      throw new RepositoryException("Unable to validate changed repository item" + pItem);
    }

    RepositoryChangedItem changedItem =(RepositoryChangedItem)pItem;

    /*
     * changes to the key parts of a dynamic property item
     * (repository, item descriptor, property name, data type)
     * are rejected unless the update is allowed
     */
    boolean isValidUpdate = true;
    // A set, so a key part that is both empty and changed is reported and reverted only once.
    Set<String> errors = new HashSet<String>();

    RepositoryPropertyDescriptor propertyDescriptor = getDynamicPropertyItemDescriptor().getPropertyDescriptor("repository");
    String repositoryName = (String) changedItem.getPropertyValue("repository");
    String oldRepositoryName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
    // An empty key part is recorded whether or not updates are allowed.
    if (StringUtils.isEmpty(repositoryName)) {
      isValidUpdate = false;
      errors.add("repository");
    }

    propertyDescriptor = getDynamicPropertyItemDescriptor().getPropertyDescriptor("property_name");
    String propertyName = (String) changedItem.getPropertyValue("property_name");
    String oldPropertyName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
    if (StringUtils.isEmpty(propertyName)) {
      isValidUpdate = false;
      errors.add("property_name");
    }

    propertyDescriptor = getDynamicPropertyItemDescriptor().getPropertyDescriptor("item_descriptor");
    String itemDescriptor = (String) changedItem.getPropertyValue("item_descriptor");
    String oldItemDescriptorName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
    if (StringUtils.isEmpty(itemDescriptor)) {
      isValidUpdate = false;
      errors.add("item_descriptor");
    }
    // The item is looked up under the old repository name, where the property is defined before
    // this change. Anything that does not resolve to a GSARepository is rejected.
    Object obj  = Nucleus.getGlobalNucleus().resolveName(oldRepositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      throw new RepositoryException (format("ERR_DYN_TYPE_NO_STORAGE", null));
    }

    // collect the names of the properties whose changes are invalid
    GSARepository subTypeRepository = (GSARepository) obj;
    // canUpdateDynamicProperty always returns false in this class, so the else branch runs unless
    // a subclass overrides it.
    boolean allowChanges = canUpdateDynamicProperty(subTypeRepository, pItem, oldItemDescriptorName, oldPropertyName);
    if (allowChanges) {
      try
      {
        this.handleNewDynamicPropertyRepositoryItem(pItem, false);
      }
      catch (RepositoryException re)
      {
        logError(re);
        isValidUpdate = false;
        errors.add("unspecified");
      }
    } // end if
    else {
      // check to see if any of the key parts of the
      // property definition have been changed
      if (StringUtils.isEmpty(repositoryName) || !(repositoryName.equals(oldRepositoryName))) {
        isValidUpdate = false;
        errors.add("repository");
      }
      if (StringUtils.isEmpty(itemDescriptor) || !(itemDescriptor.equals(oldItemDescriptorName))) {
        isValidUpdate = false;
        errors.add("item_descriptor");
      }
      if (StringUtils.isEmpty(propertyName) || !(propertyName.equals(oldPropertyName))) {
        isValidUpdate = false;
        errors.add("property_name");
      }

      RepositoryPropertyDescriptor typePropertyDescriptor = getDynamicPropertyItemDescriptor().getPropertyDescriptor("data_type");
      String dataType = (String) changedItem.getPropertyValue("data_type");
      Object oldValue = changedItem.getOldPropertyValue(typePropertyDescriptor);
      if (StringUtils.isEmpty(dataType) || !(dataType.equals(oldValue))) {
        isValidUpdate = false;
        errors.add("data_type");
      }
    }

    if (!isValidUpdate) {
      // Before throwing, each rejected key part is set back to its old value. The pseudo-name
      // "unspecified" is not a property and is skipped.
      for (String changedProperty : errors) {
        if (!changedProperty.equals("unspecified")) {
          // set the changed property's value back to its old value so we don't bother
          // to update it later
          Object oldProperyValue = changedItem.getOldPropertyValue((RepositoryPropertyDescriptor)changedItem.getItemDescriptor().getPropertyDescriptor(changedProperty));
          changedItem.setPropertyValue(changedProperty, oldProperyValue);
        }
      }

      StringBuffer sb = new StringBuffer();
      for (String propName : errors) {
        sb.append(propName);
        sb.append(", ");
      }
      // Drops the trailing ", ". Every path that clears isValidUpdate also adds to errors, so at
      // least one name is always present. {repository, data_type} gives "repository, data_type" in
      // HashSet order.
      sb.setLength(sb.length() - 2);
      String[] args = {sb.toString(), pItem.getItemDisplayName()};
      String errorString = format("ERR_DYN_PROP_INVALID_UPDATE", args);

      logError(errorString);
      throw new RepositoryException(errorString);
    } // end if

    // Attribute checks run only after the key parts are accepted. Their exceptions leave the
    // item's other changes in place.
    validateDynamicPropertyAttributeMap(changedItem);
    // Index 3 is the same type number that the helpers below treat as enumerated. Such a property
    // needs a non-empty enumeration_order.
    if (pItem.getPropertyValue("data_type").equals(GSAPropertyDescriptor.DATA_TYPE_NAMES[3])) {
      List<String> enumeratedValues = Collections.emptyList();
      obj = pItem.getPropertyValue("enumeration_order");
      if (obj instanceof List) {
        enumeratedValues = (List) obj;
        if (enumeratedValues.isEmpty()) {
          String[] args = {itemDescriptor, propertyName};
          throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", args));
        }
      }
      else {
        // enumeratedValues is still the empty default here, so a missing or non-list
        // enumeration_order always throws.
        if (enumeratedValues.isEmpty()) {
          String[] args = {itemDescriptor, propertyName};
          throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", args));
        }
      }
      updateDynamicPropertyEnumerationProperty(pItem);
    } // end if
  }
  
  /**
   * Checks the default value and the required flag in the attribute map
   * of a dynamic property item against its data type.
   **/
  protected void validateDynamicPropertyAttributeMap
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      logDebug("Validating dynamic property attributes [" + pItem.getRepositoryId() + "]");
    }

    Object attributeMap = pItem.getPropertyValue("attribute_value");
    // A missing or non-map attribute value skips every check in this method.
    if ((attributeMap instanceof Map)) {
      String dataType = (String) pItem.getPropertyValue("data_type");
      int dataTypeInt = GSAPropertyDescriptor.getDataTypeByName(dataType);

      // The default is cast to String in every branch. Data types without a branch accept any
      // default.
      Object defaultValue = ((Map) attributeMap).get("default");
      if (defaultValue != null) {
        if (isLoggingDebug()) {
          logDebug("Validating dynamic property default value [" + defaultValue + "] of type [" + dataType +"]");
        }

        // check to see if the default value is of the correct data type
        boolean defaultMatchesDataType = true;
        if (dataTypeInt == GSAPropertyDescriptor.INT) {
          try
          {
            Integer.parseInt((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == GSAPropertyDescriptor.LONG) {
          try
          {
            Long.parseLong((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == GSAPropertyDescriptor.FLOAT) {
          try
          {
            Float.parseFloat((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == GSAPropertyDescriptor.DOUBLE) {
          try
          {
            Double.parseDouble((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == GSAPropertyDescriptor.TIMESTAMP) {
          try
          {
            DateDoodads.stringDate((String)defaultValue);
          }
          catch (IllegalArgumentException exe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == GSAPropertyDescriptor.DATE) {
          try
          {
            Date date = DateDoodads.stringDate((String)defaultValue);

            // check that there isn't a time component - default date values should not have a time component
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // Any nonzero field among those three rejects the default. A date-only string parses
            // to a time with all of them zero.
            if ((calendar.get(Calendar.HOUR) != 0) || (calendar.get(Calendar.MINUTE) != 0) || (calendar.get(Calendar.SECOND) != 0))
            {
              defaultMatchesDataType = false;
            }
          }
          catch (IllegalArgumentException exe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == GSAPropertyDescriptor.BOOLEAN) {
          // Only "true" or "false" is accepted, in any letter case. Other text such as "yes" or
          // "1" is rejected.
          if ("true".equalsIgnoreCase((String)defaultValue) || "false".equalsIgnoreCase((String)defaultValue)) {
            defaultMatchesDataType = true;
          }
          else {
            defaultMatchesDataType = false;
          }

        }
        if (!defaultMatchesDataType) {
          String[] args = {(String) pItem.getPropertyValue("item_descriptor"), (String) pItem.getPropertyValue("property_name"), (String)defaultValue};
          throw new RepositoryException(format("ERR_DYN_PROP_BAD_DEFAULT_VALUE", args));
        }

      }

      Object obj = ((Map) attributeMap).get("required");
      // Boolean.valueOf is case-insensitive and false for null. A required flag with no default is
      // removed from the map, and the map is written back before the exception.
      if ((Boolean.valueOf((String)obj)) && defaultValue == null) {
        ((Map) attributeMap).remove("required");
        pItem.setPropertyValue("attribute_value", attributeMap);
        String[] args = {(String) pItem.getPropertyValue("item_descriptor"), (String) pItem.getPropertyValue("property_name")};
        throw new RepositoryException(format("ERR_DYN_PROP_NO_DEFAULT_VALUE", args));
      }

      boolean isEnumeratedProperty = dataTypeInt == GSAPropertyDescriptor.ENUMERATED;
      // An enumerated default must be one of the listed values. A null default is not checked.
      if ((isEnumeratedProperty) && (defaultValue != null)) {
        List enumeratedValues = (List) pItem.getPropertyValue("enumeration_order");
        if (!enumeratedValues.contains(defaultValue)) {
          String[] args = {(String) pItem.getPropertyValue("item_descriptor"), (String) pItem.getPropertyValue("property_name")};
          throw new RepositoryException(format("ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES", args));
        }
      }
    }
  }

  /**
   * Brings the code map of an enumerated dynamic property in line with its
   * enumeration order, giving new values fresh codes.
   **/
  protected void updateDynamicPropertyEnumerationProperty
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    String dataType = (String) pItem.getPropertyValue("data_type");
    int dataTypeInt = GSAPropertyDescriptor.getDataTypeByName(dataType);
    boolean isEnumeratedProperty = dataTypeInt == GSAPropertyDescriptor.ENUMERATED;
    if (isEnumeratedProperty) {
      List pEnumeratedValues = (List)pItem.getPropertyValue("enumeration_order");
      Map enumerationLookupMap = (Map) pItem.getPropertyValue("enumeration_value_num");
      if (enumerationLookupMap == null) {
        enumerationLookupMap = new HashMap();
      }
      else {
        // Work on a copy so the item's stored map is not changed until setPropertyValue below.
        enumerationLookupMap = new HashMap(enumerationLookupMap);
      }

      // Codes are never reused. The high-water mark is taken before removed values are dropped, so
      // new values always get codes above every earlier one. For example, {a=1, b=3} with order
      // [b, c] ends as {b=3, c=4}.
      int highWaterMark = 0;
      Iterator<Integer> codeIter = enumerationLookupMap.values().iterator();
      while (codeIter.hasNext()) {
        int code = codeIter.next().intValue();
        if (code > highWaterMark) {
          highWaterMark = code;
        }
      }

      List<String> removedValues = new ArrayList<String>();
      Set<String> retainedValuesSet = new HashSet<String>();
      List<String> addedValues = new ArrayList<String>();
      for (int i = 0; i < pEnumeratedValues.size(); i++) {
        // sort the new values into retained and added ones
        String newValue = (String)pEnumeratedValues.get(i);
        if (enumerationLookupMap.containsKey(newValue)) {
          retainedValuesSet.add(newValue);
        }
        else {
          addedValues.add(newValue);
        }
      }

      // Removed values are found before any added value is put into the map. Added values are not
      // in retainedValuesSet, so doing this after they are put in would mark every new value as removed.
      Iterator<String> oldValueIter = enumerationLookupMap.keySet().iterator();
      while (oldValueIter.hasNext()) {
        String oldValue = oldValueIter.next();
        if (!retainedValuesSet.contains(oldValue)) {
          removedValues.add(oldValue);
        }
      }

      for (int i = 0; i < removedValues.size(); i++) {
        enumerationLookupMap.remove(removedValues.get(i));
      }

      for (int i = 0; i < addedValues.size(); i++) {
        // Pre-increment, so the first code in an empty map is 1.
        enumerationLookupMap.put(addedValues.get(i), ++highWaterMark);
      }

      pItem.setPropertyValue("enumeration_value_num", enumerationLookupMap);

      // delete the stored data that uses the removed enumeration values
      if (removedValues.size() > 0) {
        String repositoryName = (String) pItem.getPropertyValue("repository");
        Object obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
        if ((obj == null) || !(obj instanceof GSARepository)) {
          throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
        }

        GSARepository subTypeRepository = (GSARepository) obj;
        RepositoryItemDescriptor itemDescriptor = subTypeRepository.getItemDescriptor((String) pItem.getPropertyValue("item_descriptor"));
        if (itemDescriptor == null) {
          throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
        }
        String propertyName = (String) pItem.getPropertyValue("property_name");
        DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor) itemDescriptor.getPropertyDescriptor(propertyName);
        ((GSAItemDescriptor)itemDescriptor).deleteDynamicPropertyByData(derivedProp, removedValues);
      } // end if
    }
  }

  /**
   * Whether a dynamic type may be updated; always false here.
   **/
  protected boolean canUpdateDynamicType
    (GSARepository pRepository, RepositoryChangedItem pItem)
    throws RepositoryException
  {
    return false;
  }

  /**
   * Whether the key parts of a dynamic property may be updated; always false here.
   **/
  protected boolean canUpdateDynamicProperty
    (GSARepository pRepository, MutableRepositoryItem pItem, String pOldItemDescriptorName, String pOldPropertyName)
    throws RepositoryException
  {
    return false;
  }

  protected void handleAddDynamicSubTypeRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // check that this item is of the correct
    // type before we do any more work
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_type")) ) {
      throw new RepositoryException("pItem parameter not a dynamic sub type");
    }

    Object obj = pItem.getPropertyValue("item_descriptor");
    if (obj == null) {
      throw new RepositoryException("Invalid Dynamic Type property value : "+obj);
    }

    String parentDescriptorName = (String)obj;
    obj = pItem.getPropertyValue("type_name");
    // A type name must be a non-empty string and not the literal text "null" in any letter case.
    if ((!(obj instanceof String)) || StringUtils.isEmpty((String)obj) || ((String)obj).equalsIgnoreCase("null")) {
      String[] args = {parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_NULL_NAME", args));
    }

    String newSubtypeName = (String)obj;
    obj = pItem.getPropertyValue("repository");
    if (obj == null) {
      String[] args = {"null", parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_BAD_REPOSITORY", args));
    }
    String repositoryName = (String)obj;
    obj =  Nucleus.getGlobalNucleus().resolveName(repositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      String[] args = {repositoryName, parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_BAD_REPOSITORY", args));
    }

    GSARepository repository  = (GSARepository)obj;
    if (!(repository.getDynamicTypesEnabled())) {
      String[] args = {null, repositoryName};
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
    }

    // check that the requested type doesn't exist
    if (repository.getItemDescriptor(newSubtypeName) != null) {
      String[] args = {parentDescriptorName, newSubtypeName};
      throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", args));
    }

    // set the sub-type value if someone hasn't already done so
    if ((obj = pItem.getPropertyValue("sub_type_value")) == null) {
      pItem.setPropertyValue("sub_type_value", newSubtypeName);
    }

    obj = repository.getItemDescriptor(parentDescriptorName);
    if ((obj == null) || !(obj instanceof VersionItemDescriptor)) {
      String[] args = {newSubtypeName, parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_BAD_PARENT", args));
    }

    VersionItemDescriptor parentDescriptor = (VersionItemDescriptor)obj;

    // set the sub-type num if it isn't already set
    if (pItem.getPropertyValue("sub_type_num") == null) {
      // sub_type_num defaults to the parent's next free sub-type option. A caller-set number is
      // kept.
      pItem.setPropertyValue("sub_type_num", parentDescriptor.getNextAvailableSubTypeOption());
    }

    // check that a dynamic sub type with this id already
    // doesn't exist for the parent item descriptor
    if ((obj = pItem.getPropertyValue("id")) instanceof String) {
      String id = (String)obj;
      if (parentDescriptor.getDynamicTypeDataItemById(getDynamicTypeItemDescriptor(), id) != null) {
        String[] args = {parentDescriptor.getItemDescriptorName(), id};
        throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", args));
      }
    }

    if (pItem.getPropertyValue("root_item_descriptor") == null) {
      // The root is the parent's root, or the parent itself when it has no root.
      String rootDescriptorName = (parentDescriptor.getRootDescriptor() != null) ? parentDescriptor.getRootDescriptor().getItemDescriptorName():parentDescriptor.getItemDescriptorName();
      pItem.setPropertyValue("root_item_descriptor", rootDescriptorName);
    }

  }

  protected void handleRemoveDynamicPropertyRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop")) ) {
      throw new RepositoryException("pItem parameter not a dynamic property");
    }

    String repositoryName = (String) pItem.getPropertyValue("repository");
    Object obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      throw new RepositoryException ("Invalid Repository - "+repositoryName);
    }

    GSARepository parentDescriptorRepository = (GSARepository) obj;
    String itemDescriptorName = (String) pItem.getPropertyValue("item_descriptor");
    obj = parentDescriptorRepository.getItemDescriptor(itemDescriptorName);
    if (obj == null) {
      throw new RepositoryException ("Unable to delete dynamic property - no such parent item : "+itemDescriptorName);
    }

    GSAItemDescriptor instanceItemDescriptor = (GSAItemDescriptor)obj;
    String propertyName = (String) pItem.getPropertyValue("property_name");
    // Deletes the stored data of this property in the repository and item descriptor the item
    // names.
    instanceItemDescriptor.deleteDynamicPropertyData(instanceItemDescriptor.getPropertyDescriptor(propertyName));
  }

  protected void handleRemoveDynamicSubTypeRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_type")) ) {
      throw new RepositoryException("pItem parameter not a dynamic sub type");
    }

    String repositoryName = (String)pItem.getPropertyValue("repository");
    Object obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      throw new RepositoryException ("Invalid Repository - "+repositoryName);
    }

    GSARepository descriptorRepository = (GSARepository) obj;
    String itemDescriptorName = (String) pItem.getPropertyValue("type_name");
    obj = descriptorRepository.getItemDescriptor(itemDescriptorName);
    if (obj == null) {
      String[] args = {itemDescriptorName, repositoryName};
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_EXIST", args));
    }

    GSAItemDescriptor instanceItemDescriptor = (VersionItemDescriptor)obj;

    // check if assets exist for this dynamic type
    if (instanceItemDescriptor.hasAssets()) {
      String[] args = {itemDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_ASSETS_EXIST", args));
    }

    // delete dynamic properties for this dynamic type
    GSAItemDescriptor propertyItemDescriptor = getDynamicPropertyItemDescriptor();
    List<RepositoryPropertyDescriptor> subTypeProperties = instanceItemDescriptor.getDynamicProperties();
    if (subTypeProperties != null) {
      for (int i = 0; i < subTypeProperties.size(); i++) {
        // Removes the definition item of each dynamic property of this type. Properties without
        // one are skipped.
        MutableRepositoryItem propDataItem = instanceItemDescriptor.getDynamicPropertyDataItem(propertyItemDescriptor, subTypeProperties.get(i).getName(), false);
        if (propDataItem != null) {
          removeItem(propDataItem.getRepositoryId(), propertyItemDescriptor.getItemDescriptorName());
        }
      }
    }

    // remove the type definition of each child dynamic type, recursively
    GSAItemDescriptor typeItemDescriptor = getDynamicTypeItemDescriptor();
    List<RepositoryItemDescriptor> subTypeList = instanceItemDescriptor.getDynamicSubTypes();
    // If a nested child has assets, the exception comes after this type's property definitions
    // were already removed.
    for (RepositoryItemDescriptor subType : subTypeList) {
      MutableRepositoryItem typeDataItem = instanceItemDescriptor.getDynamicTypeDataItem(typeItemDescriptor, subType.getItemDescriptorName());
      if (typeDataItem != null) {
        // The child's definition item is removed before recursing into it. The recursive call
        // repeats the asset check and property cleanup for each level of nesting.
        removeItem(typeDataItem.getRepositoryId(), typeItemDescriptor.getItemDescriptorName());
        handleRemoveDynamicSubTypeRepositoryItem(typeDataItem);
      }
    }
  }


  /**
   * Validates a dynamic property repository item and sets its backing map.
   * @param pItem the new dynamic property repository item.
   * @param pIsAdd true if the dynamic property was just added.
   * @throws RepositoryException if an error occurs.
   */
  protected void handleNewDynamicPropertyRepositoryItem(MutableRepositoryItem pItem, boolean pIsAdd)
      throws RepositoryException
  {
    if (!pItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop")) {
      throw new RepositoryException("pItem parameter not a dynamic property");
    }
    // Validate the new dymanic property repository item.
    Object obj = pItem.getPropertyValue("property_name");
    String newPropertyName = null;
    // Names must pass the alphanumeric, no-dash check. A null name is rejected with "null" in the
    // message.
    if (obj != null && StringUtils.isAlphaNumOnlyNoDash((String)obj)) {
      newPropertyName = (String)obj;
    } else {
      String[] args = {getDynamicPropertyItemDescriptor().getItemDescriptorName(),
	  obj == null ? "null" : (String)obj};
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", args));
    }
    String dynamicDescriptorsRepositoryName = null;
    GSARepository dynamicDescriptorsRepository = null;
    obj = pItem.getPropertyValue("repository");
    if (obj != null && obj instanceof String) {
      dynamicDescriptorsRepositoryName = (String)obj;
    } else {
      throw new RepositoryException("Invalid Dynamic Property repository property value : " + obj);
    }
    // The repository property holds a Nucleus name. It must resolve to a GSARepository with
    // dynamic properties enabled.
    obj = Nucleus.getGlobalNucleus().resolveName(dynamicDescriptorsRepositoryName);
    if (obj != null && obj instanceof GSARepository) {
      dynamicDescriptorsRepository = (GSARepository)obj;
      if (!dynamicDescriptorsRepository.getDynamicPropertiesEnabled()) {
	throw new RepositoryException("Invalid Dynamic Property repository property value : " + obj);
      }
    } else {
      throw new RepositoryException("Invalid Dynamic Property repository property value : " + dynamicDescriptorsRepositoryName);
    }
    String parentDescriptorName = null;
    obj = pItem.getPropertyValue("item_descriptor");
    if (obj != null && obj instanceof String) {
      parentDescriptorName = (String)obj;
    } else {
      throw new RepositoryException("Invalid Dynamic Property item_descriptor property value : " + obj);
    }
    // The duplicate-name check runs only on add, so an update may keep a name that already exists
    // on the parent descriptor.
    if (pIsAdd) {
      // Check to see if dynamic property is already defined in standard property descriptors, if
      // so throw an exception.
      if (!isValidDynamicPropertyName(dynamicDescriptorsRepository, pItem)) {
	String[] args = {parentDescriptorName, newPropertyName};
	throw new RepositoryException(format("ERR_DYN_PROP_DUPLICATE", args));
      }
    }
    String dataType = null;
    obj = pItem.getPropertyValue("data_type");
    if (obj != null && obj instanceof String) {
      dataType = (String)obj;
    } else {
      throw new RepositoryException("Invalid Dynamic Property type property value : " + obj);
    }
    int dataTypeInt = GSAPropertyDescriptor.getDataTypeByName(dataType);
    // Capture the enumerated flag before the remapping below, since ENUMERATED is later folded into LONG
    // and could no longer be told apart.
    boolean isEnumeratedProperty = (dataTypeInt == GSAPropertyDescriptor.ENUMERATED);
    if (dataTypeInt == -1 || !(dataTypeInt == GSAPropertyDescriptor.LONG || dataTypeInt == GSAPropertyDescriptor.INT || dataTypeInt ==
      GSAPropertyDescriptor.ENUMERATED || dataTypeInt == GSAPropertyDescriptor.DATE || dataTypeInt == GSAPropertyDescriptor.TIMESTAMP || dataTypeInt == GSAPropertyDescriptor.BOOLEAN
      || dataTypeInt == GSAPropertyDescriptor.STRING || dataTypeInt == GSAPropertyDescriptor.FLOAT || dataTypeInt == GSAPropertyDescriptor.DOUBLE || dataTypeInt ==
      GSAPropertyDescriptor.BIG_STRING || dataTypeInt == GSAPropertyDescriptor.BIG_DECIMAL)) {
      String[] args = {parentDescriptorName, newPropertyName, dataType};
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_TYPE", args));
    }
    // Map several data types onto the common data type of their backing map.
    if (dataTypeInt == GSAPropertyDescriptor.INT || dataTypeInt == GSAPropertyDescriptor.ENUMERATED || dataTypeInt == GSAPropertyDescriptor.DATE ||
	dataTypeInt == GSAPropertyDescriptor.TIMESTAMP || dataTypeInt == GSAPropertyDescriptor.BOOLEAN) {
      dataTypeInt = GSAPropertyDescriptor.LONG;
    }
    if (dataTypeInt == GSAPropertyDescriptor.FLOAT) {
      dataTypeInt = GSAPropertyDescriptor.DOUBLE;
    }
    // Find the backing map.
    String backingMapPropertyString = null;
    List<RepositoryPropertyDescriptor> backingMaps = getBackingMaps(dynamicDescriptorsRepository, pItem);
    if (backingMaps != null) {
      // The first backing map in list order whose component type matches wins. GSA descriptors are
      // compared by component data type, and other descriptors by mapping their component class to
      // a type code.
      for (RepositoryPropertyDescriptor propDesc : backingMaps) {
	// Match non-GSA property types using the class.
	if ((propDesc instanceof GSAPropertyDescriptor &&
	    ((GSAPropertyDescriptor)propDesc).getComponentDataType() == dataTypeInt) ||
	    (!(propDesc instanceof GSAPropertyDescriptor) && dataTypeInt ==
	    GSAPropertyDescriptor.getDataTypeByClass(propDesc.getComponentPropertyType()))) {
	  backingMapPropertyString = propDesc.getName();
	  break;
	}
      }
    }
    // If we didn't find one, throw an exception.
    if (backingMapPropertyString == null) {
      String[] args = {parentDescriptorName, newPropertyName, dataType, backingMaps ==
	  null ? "null" : backingMaps.toString()};
      throw new RepositoryException(format("ERR_DYN_PROP_NO_BACKING_MAP", args));
    }
    // backing_map is set before the add-only validation below. A later failure there leaves it set
    // on the item.
    pItem.setPropertyValue("backing_map", backingMapPropertyString);
    // The attribute map and the enumeration values are validated only on add. An update only
    // recomputes backing_map.
    if (pIsAdd) {
      // Get attribute map and validate.
      validateDynamicPropertyAttributeMap(pItem);
      if (isEnumeratedProperty) {
	List<String> enumeratedValues = Collections.EMPTY_LIST;
	obj = pItem.getPropertyValue("enumeration_order");
	// A missing or non-List enumeration_order counts as empty and is rejected below.
	if (obj instanceof List) {
	  enumeratedValues = (List<String>)obj;
	}
	if (enumeratedValues.isEmpty()) {
	  String[] args = {parentDescriptorName, newPropertyName};
	  throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", args));
	}
	updateDynamicPropertyEnumerationProperty(pItem);
      } // if enumerated
    } // if add
  } // handleNewDynamicPropertyRepositoryItem()

  //-------------------------------------
  /**
   * Checks to see if the property is already defined.
   * @param pRepository the repository.
   * @param pItem the dynamic property item.
   * @return true if the property name is not yet defined.
   * @throws RepositoryException if an error occurs.
   */
  protected boolean isValidDynamicPropertyName(GSARepository pRepository, MutableRepositoryItem pItem)
      throws RepositoryException
  {
    String parentDescriptorName = (String)pItem.getPropertyValue("item_descriptor");
    GSAItemDescriptor parentItemDescriptor = (GSAItemDescriptor)pRepository.getItemDescriptor(parentDescriptorName);
    if (parentItemDescriptor != null) {
      // Check property descriptors.
      RepositoryPropertyDescriptor propDesc = parentItemDescriptor.getPropertyDescriptor
	  ((String)pItem.getPropertyValue("property_name"));
      // Returns false when the parent descriptor already has a property of this name. A parent
      // descriptor that is not found is an error, not a valid name.
      if (propDesc != null) {
	return false;
      }
      return true;
    } else {
      throw new RepositoryException("Bad item_type property value : " + parentDescriptorName);
    }
  }

  //-------------------------------------
  /**
   * Return a list of backing maps.
   * @param pRepository the dynamic property repository.
   * @param pItem the dynamic property repository item.
   * @return the backing map list.
   * @throws RepositoryException if an error occurs.
   */
  protected List<RepositoryPropertyDescriptor> getBackingMaps(GSARepository pRepository, RepositoryItem pItem)
      throws RepositoryException
  {
    List<RepositoryPropertyDescriptor> backingMaps = null;
    String parentDescriptorName = (String)pItem.getPropertyValue
	("item_descriptor");
    GSAItemDescriptor parentItemDescriptor = (GSAItemDescriptor)pRepository.getItemDescriptor
	(parentDescriptorName);
    // Null is returned when the parent descriptor is missing or has no backing maps. The caller
    // then reports "null". Otherwise a copy of the descriptor's list is returned.
    if (parentItemDescriptor != null && parentItemDescriptor.getDynamicPropertyBackingMaps() != null)
    {
      backingMaps = new ArrayList<>(parentItemDescriptor.getDynamicPropertyBackingMaps());
    }
    return backingMaps;
  } // getBackingMaps()

  //-------------------------------------
  /**
   * Return a JDBC Connection.
   */
  public Connection getConnection () throws SQLException {
   // Use the connection of the current GSATransaction, if there is one.
    GSATransaction tr = GSATransaction.getGSATransaction(this);
    // Outside a GSATransaction the caller owns the connection. Inside one, the transaction's
    // connection is shared, so connections from here should be released through close(Connection)
    // rather than closed directly.
    if (tr == null) {
      return getDataSource().getConnection();
    }
    // This method will throw an SQLException if necessary:
    return tr.getConnection();
 }

 /** Start a transaction, if necessary, but do not enlist it. This is for
  * read-only, or implied transaction demarcation in the presence of a nontransactional
  * datasource.
  */
  public Transaction ensureTransaction() {
    Transaction t = null;
    try {
      TransactionManager tm = getTransactionManager();
      t = tm.getTransaction();
      // A null return means this call began the transaction and the caller must finish it with
      // commitTransaction. A non-null return is an existing transaction the caller must not
      // commit.
      if (t == null) {
        tm.begin();
        // but return null, meaning we will have to commit it (since none was there before).
        return null;
      }
    } catch (NotSupportedException exc) {
    } catch (SystemException exc) { if (isLoggingError()) logError(exc); }
    return t;
  }


   /** Commit the transaction. For read-only or implied transaction demarcation in the presence of
    *  a nontransactional datasource.
    */
   public void commitTransaction() {

    try {
      // This commits whatever transaction is bound to the current thread, so it should only follow
      // an ensureTransaction call that returned null.
      getTransactionManager().commit();
    } catch (RollbackException exc) {
    } catch (HeuristicMixedException exc) {
    } catch (HeuristicRollbackException exc) {
    } catch (SystemException exc) { if (isLoggingError()) logError(exc); }
  }

  //--------------------------------------------------

  /** This implementation releases the connection back to the
   * context transaction, if there is one, and otherwise closes it.
   */
  public final void close (Connection pConnection) {
    if (pConnection != null) {
      try {
        GSATransaction tr = GSATransaction.getGSATransaction(this);
        // Inside a GSATransaction the connection goes back to the transaction instead of being
        // closed.
        if (tr != null) {
	  tr.closeConnection (pConnection);
	} else
	// no transaction, just close it
	{
	  pConnection.close();
	}
      } catch (SQLException sqle) {
        error (sqle);
      }
    }
  }

  //--------------------------------------------------

  void rollback () {
    if (isLoggingDebug())
      debug("rollback()", 2);
    try {
      // This only marks the current transaction rollback-only. Nothing happens when no transaction
      // manager is configured.
      TransactionManager mgr = getTransactionManager();
      if (mgr != null)
        mgr.setRollbackOnly();
    } catch (SystemException se) {
      error (se);
    }
  }

  int mItemDescriptorIdCounter = 1;
  int mTableIdCounter = 1;
  int mPropertyDescriptorIdCounter = 1;

  /** Generate a new item descriptor id that is unique among all the ids in this
    * repository.
   */
  public synchronized int generateItemDescriptorId () {
    // Counters start at 1, so ids run 1, 2, 3 and so on. Synchronization keeps concurrent callers
    // from getting the same value.
    return mItemDescriptorIdCounter++;
  }

  /** Generate unique id for tables - will not return zero.
   */
  public synchronized int generateTableId () {
    return mTableIdCounter++;
  }

  /** Generate unique id for property descriptors - will not return zero.
   */
  public synchronized int generatePropertyDescriptorId () {
    return mPropertyDescriptorIdCounter++;
  }

  //------------------------------------
  /**
   * This method is responsible for parsing and adding the
   * files given in the definitionFiles property.
   * It returns true if all information was read in correctly.
   **/
  protected boolean readXMLFiles()
    throws IOException, RepositoryException
  {
    // parse the XML definition files that describe the item descriptors
    XMLFile[] files = getDefinitionFiles();
    // No definition files counts as success, while a missing parser counts as failure.
    if (files == null || files.length == 0) {
      return true;
    }
    XMLToDOMParser p = getXMLToDOMParser();
    if (p == null) {
      if (isLoggingError()) logError(format("ERR_NO_PARSER"));

      return false;
    }
    // make sure the group container exists
    getGroupContainer();

    // Every file completes pass 1 before any file gets pass 2. The flag keeps pass 1 from
    // repeating on later calls.
    if (! getParsedFirstPass())
      parseFirstPass ();

    if (isLoggingDebug()) debug("all first passes done", 6);
    ErrorHandler errHandler = new LoggingErrorHandler(this);
    boolean bResult = true;
    // A file that cannot be read marks the result false, but the remaining files are still parsed.
    // IOException from the template parser propagates after the stream is closed.
    for (int i = 0; i < files.length; i++) {
      InputStream in = null;
      try {
        files[i].setErrorHandler(errHandler);
        in = files[i].getAsStream();
        TemplateParser.addToTemplate(in, files[i].getXMLFileName(),
                                     p, this, 2);
      } catch (XMLFileException exc) {
        if (isLoggingError()) logError(format("ERR_UNABLE_TO_READ_TEMPLATE_FILE",
                                              exc.toString()));
        bResult = false;
      } finally {
        try {
          if (in != null)
            in.close();
        } catch (IOException exc) {
        }
      }
    }
    return bResult;
  }

  //------------------------------------
  /**
   * This method is responsible for parsing the files given in the
   * definitionFiles property.
   **/
  void parseFirstPass()
    throws RepositoryException
  {
    // parse the XML definition files that describe the item descriptors
    XMLFile[] files = getDefinitionFiles();
    if (files == null || files.length == 0)
      return;
    XMLToDOMParser p = getXMLToDOMParser();
    if (p == null) {
      return;
    }

    // flag this so it is not done again
    setParsedFirstPass (true);
    ErrorHandler errHandler = new LoggingErrorHandler(this);
    for (int i = 0; i < files.length; i++)  {
      InputStream in = null;
      try {
        files[i].setErrorHandler(errHandler);
        in = files[i].getAsStream();
        TemplateParser.addToTemplate(in, files[i].getXMLFileName(),
                                     p, this, 1);
        if (isLoggingDebug())
          debug("firstPass done: " + files[i], 6);
      } catch (XMLFileException exc) {
        if (isLoggingError()) logError(format("ERR_UNABLE_TO_READ_TEMPLATE_FILE",
                                              exc.toString()));
      } catch (IOException exc) {
        if (isLoggingError()) logError(format("ERR_UNABLE_TO_READ_TEMPLATE_FILE",
                                              exc.toString()));
      } finally {
        try {
          if (in != null)
            in.close();
        } catch (IOException exc) {
        }
      }
    }
  }

  //--------------------------------------------------

  boolean initializeIdGenerator()
    throws IdGeneratorException
  {
    IdGenerator gen = getIdGenerator();
    if (gen == null)
      return false;

    // if the id generator is auto create, we won't bother checking to see
    // if spaces are defined.
    if (gen.isAutoCreate()) {
      // An auto-creating generator makes the id-space checks unnecessary.
      if (isLoggingDebug())
        logDebug("id generator is configured to autoCreate id spaces");

      return true;
    }
    boolean status = true;
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null) return true;

    // Every missing id space is logged rather than stopping at the first one. Descriptors that
    // fail lookup are skipped without affecting the result.
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor (descName);
      } catch (RepositoryException re) {
        if (isLoggingError()) logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME",
                                              descName));
        continue;
      }
      String[] spaceNames = d.getIdSpaceNames();
      for (int j = 0; j < spaceNames.length; j++) {
        if (gen.getIdSpace(spaceNames[j]) == null) {
          if (isLoggingError()) logError(format("ERR_MISSING_ID_SPACE",
                                                spaceNames[j],
                                                descName));
          status = false;
        }
      }
    }
    return status;
  }

  //--------------------------------------------------

 /** This method creates a map of all the table names used by this repository
  *  to the item descriptors that use them, and hands each table the set of
  *  item descriptors that use it.
  */
  void determineCrossReferences()
  {
    Map crossRefs = new HashMap();
    String [] descriptorNames = getItemDescriptorNames();
    String descName;
    Table[] tableObjects;
    GSAItemDescriptor d;
    Table t;
    String name;
    if (descriptorNames == null) return;
    Set s;

    // The first pass gathers every descriptor using each table name. Sets can only be handed out
    // once all descriptors are seen, so the second pass assigns them. Tables with the same name
    // share one Set instance.
    for (int i=0; i<descriptorNames.length; i++) {
      descName = descriptorNames[i];
      try {
        d = getValidItemDescriptor (descName);
      } catch (RepositoryException re) {
        if (isLoggingError()) logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME",
                                              descName));
        // Invalid descriptors are logged and skipped in both passes, so their tables are not
        // cross-referenced.
        continue;
      }
      tableObjects = d.getTables();
      for (int j=0; j<tableObjects.length; j++) {
        t = tableObjects[j];
        name = t.getName();
        Set set = (Set) crossRefs.get(name);
        if (set == null) {
          set = new HashSet(5);
          crossRefs.put(name, set);
        }
        set.add(d);
      }
    }

    for (int i=0; i<descriptorNames.length; i++) {
      descName = descriptorNames[i];
      try {
        d = getValidItemDescriptor (descName);
      } catch (RepositoryException re) {
        if (isLoggingError()) logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME",
                                              descName));
        continue;
      }
      tableObjects = d.getTables();
      for (int j = 0; j < tableObjects.length; j++) {
        t = tableObjects[j];
        name = t.getName();
        s = (Set) crossRefs.get(name);
        t.setItemDescriptors(s);
      }
    }
  }

  long mLastCheckTablesTime = -1L;
  long mCheckTableIntervalMillis = 30000L;

 /** This method clears and repopulates information about database
  * tables and columns, so that we will reflect any changes to the table schema.
  */
  synchronized boolean loadColumnInfos () {
    long now = System.currentTimeMillis();
    // if: (1) we're not the first time through, and
    // (2) it's not yet time to re-verify the tables,
    // then return, and don't re-verify.
    if (mLastCheckTablesTime > 0 &&
        mLastCheckTablesTime + mCheckTableIntervalMillis > now) {
      if (isLoggingDebug())
        debug("loadColumnInfos() skipping time = " + now + " , last check = " +
              mLastCheckTablesTime + ", interval = " + mCheckTableIntervalMillis, 6);
      return false;
    }
    // otherwise, update the time we checked the tables and continue
    else {
      // Clean up the mColumnInfoCache entries and start over.
      if (mLastCheckTablesTime > 0)
        mColumnInfoCache.clear();

      if (isLoggingDebug())
        debug("loadColumnInfos() checking time = " + now + " , last check = " +
              mLastCheckTablesTime + ", interval = " + mCheckTableIntervalMillis, 6);

      // The time is recorded before loading, so a load that fails still waits a full interval
      // before the next attempt.
      mLastCheckTablesTime = now;
    }
    TransactionDemarcation td = null;
    boolean status = true;
    Connection conn = null;
    try {
      int mode = isLocalTransactionModeInitialization() ? TransactionDemarcation.NOT_SUPPORTED :
	TransactionDemarcation.REQUIRED;
      td = new TransactionDemarcation();

      // The loadColumnInfo calls run between begin and end so that they
      // take part in a single transaction.
      td.begin (getTransactionManager(), mode);

      conn = getConnection();
      boolean isSybase = JDBCUtils.isSybase(getDatabaseName());
      // Commit and set auto-commit only under local-transaction initialization, and only when
      // configured to or on Sybase.
      if (isLocalTransactionModeInitialization()) {
        // Commit and reset auto-commit before reading the metadata when
        // configured to, and always on Sybase.
        if (isSetAutoCommit() || isSybase) {
          conn.commit();
          conn.setAutoCommit(getAutoCommitInitialization());
        }
      }
      String [] descriptorNames = getItemDescriptorNames();
      String descName;
      GSAItemDescriptor d;
      Table[] tables;
      Table t;
      if (descriptorNames == null) return false;
      for (int i=0; i<descriptorNames.length; i++) {
        descName = descriptorNames[i];
        d = null;
        try {
          d = getValidItemDescriptor (descName);
        } catch (RepositoryException exc) {
           // ignore exc, d is set to null
        }
        tables = new Table[0];
        if (d != null)
          tables = d.getTables();
        for (int j=0; j<tables.length; j++) {
          t = tables[j];
          try {
            t.loadColumnInfo (conn);
          } catch (SQLException sqle) {
            // Each table gets one retry on a fresh connection. The failed connection is released
            // through close(Connection) first.
            try {
              if (isLoggingWarning())
                logWarning("atg.adapter.gsa.GSARepository->loadColumnInfo : SQLException in "
                        + "Table.loadColumnInfo.  Trying again.", sqle);
              close(conn);
              conn = getConnection();
              t.loadColumnInfo (conn);
            } catch (SQLException sqle2) {
              status = false;
              if (isLoggingError())
                logError (format("ERR_LOAD_COLUMN_INFO",t.getName()), sqle2);
            }
          }
        }
      }

      if (getUpdateSchemaInfoCache() && getSchemaInfoCache() == null)
        saveSchemaInfoCache();

    } catch (TransactionDemarcationException tde) {
      if (isLoggingError()) logError(tde);
      return false;
    } catch (SQLException exc) {
      if (isLoggingError()) logError ("error getting connection in loadColumnInfos: " + exc);
      return false;
    } finally {
      // This always runs, including on the early return when there are no descriptor names, so the
      // connection is released and the demarcation ended.
      close(conn);
      try {
        if (td != null)
          td.end();
      } catch (TransactionDemarcationException exc) {
        if (isLoggingError()) logError(exc);
      }
    }
    return status;
  }

  /**
   * Resets the table check time count to force refreshing the Table column info.
   */
  @Override
  public void addItemDescriptor(RepositoryItemDescriptor pItemDescriptor){
    super.addItemDescriptor(pItemDescriptor);
    // Resetting to -1 makes the next loadColumnInfos call reload columns regardless of the
    // interval.
    mLastCheckTablesTime = -1;
  }

  /**
   * This map is read and cleared by loadColumnInfos under the repository lock. It is wrapped so
   * access from other paths is also synchronized.
   */
  Map mColumnInfoCache = Collections.synchronizedMap(new HashMap(10));


      static
      {
        ServiceMap s = new ServiceMap();
        DatabaseTableInfo dti = new DatabaseTableInfo();
        dti.setVarcharType("VARCHAR");
        dti.setDateType("DATE");
        dti.setDecimalType("NUMERIC");
        dti.setTimestampType("TIMESTAMP");
        dti.setBinaryType("LONG VARBINARY");
        dti.setIntType("INTEGER");
        dti.setLongVarcharType("LONG VARCHAR");

        s.put("solid", dti);

        // Only three column types are set for HSQL; the others keep whatever DatabaseTableInfo
        // starts with.
        dti = new DatabaseTableInfo();
        dti.setLongVarcharType("LONGVARCHAR");
        dti.setVarcharType("VARCHAR");
        dti.setBinaryType("LONGVARBINARY");

        s.put("HSQL Database Engine", dti);

        dti = new DatabaseTableInfo();
        dti.setVarcharType("VARCHAR");
        dti.setLongVarcharType("LONGTEXT");
        dti.setDecimalType("NUMERIC");
        dti.setDateType("DATE");
        dti.setTimestampType("DATETIME");
        dti.setBinaryType("LONGBLOB");
        dti.setIntType("INTEGER");

        s.put("MySQL", dti);

        dti = new DatabaseTableInfo();
        dti.setVarcharType("varchar2");
        dti.setLongVarcharType("CLOB");
        dti.setDateType("date");
        dti.setBinaryType("BLOB");
        dti.setDecimalType("number");
        dti.setTimestampType("DATE");
        dti.setIntType("INTEGER");
        dti.setTextSearchStringFormat("ORACLE_CONTEXT");

        s.put("oracle", dti);

        dti = new DatabaseTableInfo();

        dti.setVarcharType("varchar");
        dti.setLongVarcharType("IMAGE");
        dti.setDecimalType("numeric");
        dti.setDateType("DATETIME");
        dti.setTimestampType("DATETIME");
        dti.setBinaryType("IMAGE");
        dti.setIntType("INTEGER");
        dti.setSeparator("");
        dti.setTextSearchStringFormat("SYBASE_SDS");
        // Sybase and Adaptive Server Enterprise share one DatabaseTableInfo object, so any later
        // change to it applies to both names.
        s.put("sybase", dti);
        s.put("Adaptive Server Enterprise", dti);

        dti = new DatabaseTableInfo();
        dti.setVarcharType("varchar");
        dti.setLongVarcharType("text");
        dti.setDecimalType("NUMERIC");
        dti.setDateType("DATETIME");
        dti.setTimestampType("DATETIME");
        dti.setBinaryType("IMAGE");
        dti.setIntType("NUMERIC");

        s.put("microsoft", dti);

        dti = new DatabaseTableInfo();

        dti.setVarcharType("varchar");
        dti.setLongVarcharType("lvarchar");
        dti.setDecimalType("numeric");
        dti.setDateType("DATETIME YEAR TO FRACTION(3)");
        dti.setTimestampType("DATETIME YEAR TO FRACTION(3)");
        dti.setBinaryType("BYTE");
        dti.setIntType("INTEGER");
        // no "can be null" syntax for Informix
        dti.setCanBeNullSyntax("");
        s.put("informix", dti);

        dti = new DatabaseTableInfo();
        dti.setVarcharType("varchar");
        dti.setLongVarcharType("long varchar");
        dti.setDecimalType("DECIMAL");
        dti.setDateType("DATE");
        dti.setTimestampType("TIMESTAMP");
        dti.setBinaryType("BLOB(1M)");
        dti.setIntType("INTEGER");
        dti.setCanBeNullSyntax("\twith default null");

        s.put("db2", dti);
        // The map is published to the static field only after every entry has been added.
        sDatabaseTableInfos = s;

        // Stored procedure helper
        sStoredProcedureMap = new HashMap(6);
        sStoredProcedureMap.put("solid", StoredProcedureHelper.SINGLETON);
        sStoredProcedureMap.put("MySQL", StoredProcedureHelper.SINGLETON);
        sStoredProcedureMap.put("HSQL Database Engine", StoredProcedureHelper.SINGLETON);
        sStoredProcedureMap.put("oracle", OracleStoredProcedureHelper.SINGLETON);
        sStoredProcedureMap.put("sybase", StoredProcedureHelper.SINGLETON);
        sStoredProcedureMap.put("db2", StoredProcedureHelper.SINGLETON);
        sStoredProcedureMap.put("microsoft", StoredProcedureHelper.SINGLETON);
        sStoredProcedureMap.put("Adaptive Server Enterprise", StoredProcedureHelper.SINGLETON);

        // Outer joins
        sOuterJoinMap = new HashMap(6);
        sOuterJoinMap.put("solid", "sql92");
        sOuterJoinMap.put("MySQL", "sql92");
        sOuterJoinMap.put("HSQL Database Engine", "sql92");
        sOuterJoinMap.put("db2", "sql92");
        sOuterJoinMap.put("oracle", "sql92");
        sOuterJoinMap.put("sybase", "sql92");
        sOuterJoinMap.put("microsoft", "sql92");
        sOuterJoinMap.put("Adaptive Server Enterprise", "sql92");
        sOuterJoinMap.put("informix", "informix");

        // Foreign key constraints
        sForeignKeyConstraintNameSelectSQLMap = new HashMap(3);
        // MySQL maps to an empty string while the Microsoft entries hold null. A get() on the
        // Microsoft names returns the same null as an unknown database, and only containsKey tells
        // them apart.
        sForeignKeyConstraintNameSelectSQLMap.put("MySQL", "");
        // {0} is replaced by the table name inside a quoted literal and upper-cased for the
        // comparison.
        sForeignKeyConstraintNameSelectSQLMap.put("oracle",
         "SELECT CONSTRAINT_NAME FROM USER_CONSTRAINTS WHERE TABLE_NAME=UPPER ( '{0}' ) AND CONSTRAINT_TYPE='R'");
        sForeignKeyConstraintNameSelectSQLMap.put("Oracle",
         "SELECT CONSTRAINT_NAME FROM USER_CONSTRAINTS WHERE TABLE_NAME=UPPER ( '{0}' ) AND CONSTRAINT_TYPE='R'");
        sForeignKeyConstraintNameSelectSQLMap.put("microsoft", null);
        sForeignKeyConstraintNameSelectSQLMap.put("Microsoft SQL Server", null);

        // Enabling foreign key constraints
        sEnableForeignKeyConstraintTableSQLMap = new HashMap(3);
        sEnableForeignKeyConstraintTableSQLMap.put("MySQL", "");
        // {0} is the table and {1} is the constraint name. The Microsoft statements take only the
        // table and act on all of its constraints.
        sEnableForeignKeyConstraintTableSQLMap.put("oracle","ALTER TABLE {0} ENABLE CONSTRAINT {1}");
        sEnableForeignKeyConstraintTableSQLMap.put("Oracle","ALTER TABLE {0} ENABLE CONSTRAINT {1}");
        sEnableForeignKeyConstraintTableSQLMap.put("microsoft","ALTER TABLE {0} WITH CHECK CHECK CONSTRAINT all");
        sEnableForeignKeyConstraintTableSQLMap.put("Microsoft SQL Server","ALTER TABLE {0} WITH CHECK CHECK CONSTRAINT all");

        // Disabling foreign key constraints
        sDisableForeignKeyConstraintTableSQLMap = new HashMap(3);
        sDisableForeignKeyConstraintTableSQLMap.put("MySQL", "");
        sDisableForeignKeyConstraintTableSQLMap.put("oracle","ALTER TABLE {0} DISABLE CONSTRAINT {1}");
        sDisableForeignKeyConstraintTableSQLMap.put("Oracle","ALTER TABLE {0} DISABLE CONSTRAINT {1}");
        sDisableForeignKeyConstraintTableSQLMap.put("microsoft","ALTER TABLE {0} NOCHECK CONSTRAINT all");
        sDisableForeignKeyConstraintTableSQLMap.put("Microsoft SQL Server","ALTER TABLE {0} NOCHECK CONSTRAINT all");

        // At most one worker thread exists, and with an unbounded queue the pool never grows past
        // it, so column-info loads run one at a time in submission order. A core size of 0 lets
        // the idle thread end after 60 seconds; it is a daemon thread, so it keeps no program
        // running until then.
        sLoadColumnInfosExecutor = new ThreadPoolExecutor(0, 1, 60,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
          new ThreadFactory() {
            public Thread newThread(Runnable pRunnable) {
              Thread thread = new Thread(pRunnable, "GSARepository loadColumnInfos");
              thread.setDaemon(true);
              return thread;
            }
          });

        mLoadBatchExpirationLock = new Object();
        mLoadBatchExpirationThread = null;
        sDynamicPropertyEnabledRepositories = null;
        sDynamicTypeEnabledRepositories = null;

        // Dynamic property template
        mDynamicPropertyXML =
          "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">\n<gsa-template>\n   <item-descriptor name=\"das_gsa_dynamic_prop\"\n                    cache-mode=\"distributed\" item-cache-size=\"1000\">\n      <table name=\"das_gsa_dynamic_prop\"\n             type=\"primary\" id-column-name=\"id\">\n         <property name=\"id\" data-type=\"string\"/>\n         <property name=\"property_name\"\n                   data-type=\"string\" display-name=\""
          + getBundle().getString("name") + "\"/>\n"
          + "         <property name=\"item_descriptor\"\n"
          + "                   data-type=\"string\" display-name=\""
          + getBundle().getString("item_descriptor") + "\"/>\n"
          + "         <property name=\"repository\"\n"
          + "                   data-type=\"string\" display-name=\""
          + getBundle().getString("repository") + "\"/>\n"
          + "         <property name=\"data_type\"\n"
          + "                   data-type=\"enumerated\" default=\"string\" display-name=\""
          + getBundle().getString("type") + "\">\n"
          + "           <attribute name=\"useCodeForValue\" value=\"false\"/>"
          + "           <option value=\"int\"/>\n"
          + "           <option value=\"long\"/>\n"
          + "           <option value=\"float\"/>\n"
          + "           <option value=\"double\"/>\n"
          + "           <option value=\"enumerated\"/>\n"
          + "           <option value=\"date\"/>\n"
          + "           <option value=\"timestamp\"/>\n"
          + "           <option value=\"boolean\"/>\n"
          + "           <option value=\"big string\"/>\n"
          + "           <option value=\"string\"/>\n"
          + "         </property>\n"
          + "         <property name=\"backing_map\"\n"
          + "                   data-type=\"string\" hidden=\"true\"/>\n"
          + "         <property name=\"removed\"\n"
          + "                   data-type=\"boolean\" default=\"false\" hidden=\"true\"/>\n"
          + "      </table>\n"
          + "      <table name=\"das_gsa_dyn_prop_enum\"\n"
          + "             type=\"multi\" id-column-name=\"id\"\n"
          + "             multi-column-name=\"enumeration_values\">\n"
          + "         <property name=\"enumeration_value_num\"\n"
          + "                    hidden=\"true\" data-type=\"map\" component-data-type=\"int\"/>\n"
          + "      </table>\n"
          + "      <table name=\"das_gsa_dyn_prop_eorder\"\n"
          + "             type=\"multi\" id-column-name=\"id\"\n"
          + "             multi-column-name=\"seq_num\">\n"
          + "         <property name=\"enumeration_order\"\n"
          + "                   data-type=\"list\" component-data-type=\"string\" display-name=\""
          + getBundle().getString("enumerations") + "\"/>\n"
          + "      </table>\n"
          + "      <table name=\"das_gsa_dyn_prop_attr\"\n"
          + "             type=\"multi\" id-column-name=\"id\"\n"
          + "             multi-column-name=\"attribute_key\">\n"
          + "         <property name=\"attribute_value\"\n"
          + "                   data-type=\"map\" component-data-type=\"string\" display-name=\""
          + getBundle().getString("attributes") + "\"/>\n"
          + "      </table>\n"
          + "  </item-descriptor>\n"
          + "</gsa-template>\n";

        // Dynamic type template
        mDynamicTypeXML =
          "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">\n<gsa-template>\n   <item-descriptor name=\"das_gsa_dynamic_type\"\n                    cache-mode=\"distributed\" item-cache-size=\"1000\">\n      <table name=\"das_gsa_dynamic_type\"\n             type=\"primary\" id-column-name=\"id\">\n         <property name=\"id\" data-type=\"string\"/>\n         <property name=\"type_name\"\n                   data-type=\"string\" display-name=\""
          + getBundle().getString("name") + "\"/>\n"
          + "         <property name=\"item_descriptor\"\n"
          + "                   data-type=\"string\" display-name=\""
          + getBundle().getString("item_descriptor") + "\"/>\n"
          + "         <property name=\"root_item_descriptor\"\n"
          + "                   data-type=\"string\" hidden=\"true\"/>\n"
          + "         <property name=\"repository\"\n"
          + "                   data-type=\"string\" display-name=\""
          + getBundle().getString("repository") + "\"/>\n"
          + "         <property name=\"sub_type_value\"\n"
          + "                   data-type=\"string\" hidden=\"true\"/>\n"
          + "         <property name=\"sub_type_num\"\n"
          + "                   data-type=\"int\" hidden=\"true\"/>\n"
          + "         <property name=\"removed\"\n"
          + "                   data-type=\"boolean\" default=\"false\" hidden=\"true\"/>\n"
          + "      </table>\n"
          + "      <table name=\"das_gsa_dyn_type_attr\"\n"
          + "             type=\"multi\" id-column-name=\"id\"\n"
          + "             multi-column-name=\"attribute_key\">\n"
          + "         <property name=\"attribute_value\"\n"
          + "                   data-type=\"map\" component-data-type=\"string\" display-name=\""
          + getBundle().getString("attributes") + "\"/>\n"
          + "      </table>\n"
          + "  </item-descriptor>\n"
          + "</gsa-template>\n";
      }

    /**
     * Returns the shared map itself, so changes made by callers are seen by this repository.
     */
    Map getColumnInfoCache()
    {
      return mColumnInfoCache;
    }


    // Checks the tables of every valid item descriptor: returns true if
    // table checking is off or all tables pass, false if there is no
    // connection, no descriptors, or any table fails its check
    boolean checkTables(Connection pConnection) {
      // When table checking is off, this returns true before the connection is looked at, so a
      // null connection passes.
      if(!isCheckTables()){
        return true;
      }

      if(pConnection == null){
        if(isLoggingDebug())
          logDebug("checkTables: NULL connection");
        return false;
      }

      boolean success = true;
      String [] descriptorNames = getItemDescriptorNames();

      // An empty name array skips the loop and returns true.
      if(descriptorNames == null)
        return false;

      boolean tableStatus;
      for(int i = 0; i<descriptorNames.length; i++){
        String descName = descriptorNames[i];
        GSAItemDescriptor d = null;

        // A descriptor whose lookup throws is skipped and does not count as a failure.
        try{
          d = getValidItemDescriptor(descName);
        }
        catch(RepositoryException re){
        }

        if(d != null){
          Table [] tables = d.getTables();

          // Checking continues after a failed table, so every bad table gets logged, not just the
          // first.
          for(int j = 0; j<tables.length; j++){
            Table t = (tables[j]);
            tableStatus = t.check(pConnection);
            if(tableStatus){
              if(isLoggingDebug())
                logDebug("table "+t.getName()+" ok.");
            }
            else{
              if(isLoggingError())
                logError(format("ERR_BAD_TABLE", (t==null?"null":t.getName())));

              success = false;
            }
          }
        }
      }

      return success;
    }


    String getTemplateString(){
      GSAItemDescriptor defaultDescriptor = getDefaultItemDescriptor();
      String [] descriptorNames = getItemDescriptorNames();

      if(descriptorNames == null)
        return "(no template defined)";

      StringBuffer b = new StringBuffer(4000);

      for(int i = 0; i<descriptorNames.length; i++){
        String descName = descriptorNames[i];
        GSAItemDescriptor d;

        try{
          d = getValidItemDescriptor(descName);
        }
        catch(RepositoryException re){
          // An invalid name is recorded and the rest of the descriptors are still listed.
          b.append("INVALID DESCRIPTOR NAME: ").append(descName);
          continue;
        }

        // show default descriptor with marker
        if(d == defaultDescriptor)
          b.append("\n\n*DESCRIPTOR*: ").append(descName);
        else
          b.append("\n\nDESCRIPTOR: ").append(descName);

        for(int x = 0; x<d.getIdTypes().length; x++){
          b.append("; idType[").append(x).append("]=");
          b.append(d.getIdTypes()[x].getName());
        }

        b.append("; cacheMode=").append(d.getCacheMode());

        GSAItemDescriptor parent = d.getParentDescriptor();

        if(parent != null)
          b.append("; parent=" + parent.getItemDescriptorName());

        Table [] tables = d.getTables();

        for(int j = 0; j<tables.length; j++){
          Table t = (tables[j]);
          b.append("\n  TABLE: ").append(t.getName());
          GSAPropertyDescriptor [] props = t.getPropertyDescriptors();
          for(int k = 0; k<props.length; k++){
            b.append(props[k]);
          }
        }

        // Property descriptors of the GSA type were already printed table by table above. This
        // section lists only the remaining ones, so none appears twice.
        b.append("\n OTHER PROPERTIES ");
        DynamicPropertyDescriptor [] props = d.getPropertyDescriptors();
        for(int k = 0; k<props.length; k++){
          DynamicPropertyDescriptor prop = props[k];
          if(!(prop instanceof GSAPropertyDescriptor)){
            b.append(props[k]);
          }
        }
      }

      return b.toString();
    }

  /**
   * Determines whether the SwitchingDataSource backing this repository
   * has not been started yet. If so, access before start is enabled on it
   * and true is returned, otherwise false is returned.
   */
 protected boolean isStartBeforeSwitchingDataSource() {
  DataSource dataSource=getDataSource();
  // The instanceof test also rejects null.
  if(dataSource!=null && dataSource instanceof SwitchingDataSource){
   SwitchingDataSource sds=(SwitchingDataSource)dataSource;
   if(!sds.isRunning()){
    if(!sds.isAccessBeforeStart()){
     sds.setAccessBeforeStart(true);
         }
    // Returns true whether or not access-before-start was already enabled. The flag is only ever
    // turned on here, never cleared.
    return true;
   }
  }
  return false;
 }
    //-----------------------------------------
    // Messages
    //-----------------------------------------


    /**
     * Look up a localized message and format with given attachments
     * @param pMsgKey message resource key
     * @param pArgs arguments
     * @return Message, or a placeholder text if the resource key is not found
     */
    public static String format(String pMsgKey, Object[] pArgs) {
      // Only a missing resource is turned into placeholder text. Any other exception from the
      // lookup reaches the caller.
      try{
        ResourceBundle b = GSARepository.getBundle();
        String msg = ResourceUtils.getMsgResource(pMsgKey, getResourceBundleName(),b,pArgs);
        return msg;
      }
      catch(MissingResourceException mre){
        return "no text, ERR_CODE="+pMsgKey;
      }
    }

    /** Look up a localized message with no attachments.
     * @return Message */
    public static String format(String pMsgKey) {
      // The cast selects the array overload. Without it, format(String, Object) would wrap the
      // null in a one-element argument array.
      return format(pMsgKey, (Object[])null);
    }

    public static String format(String pMsgKey, Object pArg){
      Object [] args = new Object[1];
      args[0] = pArg;

      return format(pMsgKey, args);
    }

    public static String format(String pMsgKey, Object pArg1, Object pArg2){
      Object [] args = new Object[2];
      args[0] = pArg1;
      args[1] = pArg2;

      return format(pMsgKey, args);
    }

    /**
     * Return the resource bundle name.
     */
    public static String getResourceBundleName(){
      return("atg.adapter.gsa.GSAResources");
    }

    protected static ResourceBundle getBundle(){
      // This check is not synchronized, so two threads making the first call at the same time may
      // both load the bundle.
      if(sResourceBundle == null)
        sResourceBundle = ResourceUtils.getBundle(getResourceBundleName());

      return(sResourceBundle);
    }

    /**
     * The throwable is logged only when error logging is enabled; otherwise it is dropped.
     */
    private final void error(Throwable pThrowable){
      if(isLoggingError())
        logError(pThrowable);
    }

    protected Transaction currentTransaction(){
      try{
        // Returns null both when there is no current transaction and when the lookup fails, so
        // callers cannot tell these two cases apart.
        return getTransactionManager().getTransaction();
      }
      catch(SystemException exc){
        if(isLoggingError())
          logError(exc.toString());
      }

      return null;
    }


    /**
     * The new instance is built from this service's own configuration and started on its own. Its
     * state is copied in only if it reaches the running state. The removal of hybrid-cache
     * descriptors below has already happened either way, and a failed start does not undo it.
     */
    public boolean restart() throws ServiceException {
         removeDistributedHybridCacheModeItemDescriptors();

         Configuration c = getServiceConfiguration();
       NucleusNameResolver r = new NucleusNameResolver(getNucleus(),getNucleus(),getNameContext(),true);
       GSARepository newRepository = (GSARepository)c.createNewInstance(this);
       c.configureService(newRepository,r,this);
       ServiceEvent ev = new ServiceEvent(this,newRepository,getNucleus(),c);
       newRepository.startService(ev);

       if(newRepository.isRunning()){
        // Invalidating caches, copying state and clearing the flag are done under this
        // repository's lock. Code that synchronizes on this repository therefore sees either the
        // old state or the fully copied one.
        synchronized(this){
          invalidateCaches();
          copyFromOtherRepository(newRepository);
          mWaitFor_START_SERVICE_Event = false;
        } // synchronized

         return true;
       } // if(isRunning) ...
       else
        return false;
    }

    /**
     * 'i' disables item caches and 'q' disables query caches. Descriptors are processed in order,
     * so a failure partway through leaves the earlier ones already disabled.
     */
    private void disableCaches(char pType) throws RepositoryException {
       String [] descriptorNames = getItemDescriptorNames();

       // No descriptor names means nothing to disable and no error.
       if(descriptorNames == null)
        return;

       for(int i = 0; i<descriptorNames.length; i++){
          String descName = descriptorNames[i];
          GSAItemDescriptor d;

          try{
           d = getValidItemDescriptor(descName);
          }
          catch(RepositoryException re){
            // The original exception is replaced by a message naming the descriptor, and its cause
            // is not kept.
            throw new RepositoryException(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME",descName));
          }

          if(pType == 'i')
            d.disableItemCache();
          else if(pType == 'q')
           d.disableQueryCache();
          else{
           // Any type letter other than 'i' or 'q' is rejected, with only the descriptor name as
           // the message.
           throw new RepositoryException(descName);
          }

      } // for
  } // disableCaches


  
  /**
   * Invalidates the cached properties for all items in the repository's
   * GSAItemDescriptor caches.
   */
  @Override
  public void invalidateCaches() {
    String[] descriptorNames = getItemDescriptorNames();
    // The try encloses the whole loop, so a RepositoryException from one descriptor ends
    // invalidation there and later descriptors keep their caches.
    try {
      for (int i = 0; i < descriptorNames.length; i++)
        ((GSAItemDescriptor) getItemDescriptor(descriptorNames[i]))
            .invalidateCaches();
    } catch (RepositoryException exc) {
      ;
    }
  }

  /**
   * Invalidates the cached properties for all items in the repository's
   * GSAItemDescriptor caches. If pGlobal is true, descriptors with the
   * distributed cache mode invalidate globally.
   *
   * @param pGlobal when true the invalidation will be sent to all servers
   */
  @Override
  public void invalidateCaches(boolean pGlobal) {
    String[] descriptorNames = getItemDescriptorNames();
    try {
      for (int i = 0; i < descriptorNames.length; i++) {
        GSAItemDescriptor desc = (GSAItemDescriptor) 
              getItemDescriptor(descriptorNames[i]);
        
        // Only descriptors whose cache mode is "distributed" invalidate globally; every other
        // descriptor is invalidated locally even when pGlobal is true.
        boolean distributed = 
          desc.getCacheMode().equals("distributed");
        
        desc.invalidateCaches(pGlobal && distributed);
      }
    } catch (RepositoryException exc) {
      ;
    }
  }

  /**
   * Invalidates items (and properties) in all external caches used by this GSA
   * implementation.
   */
  public void invalidateExternalCaches() {
    String[] descriptorNames = getItemDescriptorNames();
    for (int i = 0; i < descriptorNames.length; i++)
      try {
        GSAItemDescriptor desc = (GSAItemDescriptor) 
                                       getItemDescriptor(descriptorNames[i]);
        
        desc.invalidateExternalItemCache();
      } catch (RepositoryException exc) {
        ;
      }
  }

  /**
   * Copies the configuration info from the other repository to this repository.
   *
   * @param pOtherRepository the repository to be copied.
   */
  @Override
  public synchronized void copyFromOtherRepository(RepositoryImpl pOtherRepository) {
    // The cast comes before the super call, so passing a repository that is not a GSARepository
    // throws ClassCastException before any state on this instance has changed.
    GSARepository other = (GSARepository) pOtherRepository;
    super.copyFromOtherRepository(pOtherRepository);
    mAutoCommitInitialization = other.mAutoCommitInitialization;
    mAutoUpdateSubscribers = other.mAutoUpdateSubscribers;
    mCheckTableIntervalMillis = other.mCheckTableIntervalMillis;
    mCheckTables = other.mCheckTables;
    setLockManager(other.mLockManager);
    // The array is cloned so that later changes to either repository's array leave the other
    // alone; the descriptor objects inside are still shared.
    mContentItemDescriptors = other.mContentItemDescriptors
        .clone();
    // The database name is not carried over from the other repository; it is left null on this
    // copy.
    mDatabaseName = null;
    mDataSource = other.getDataSource();
    mDefaultItemDescriptor = other.mDefaultItemDescriptor;
    mDefaultTextSearchStringFormat = other.mDefaultTextSearchStringFormat;
    mDisableItemCachesAtStartup = other.getDisableItemCachesAtStartup();
    mDisableQueryCachesAtStartup = other.getDisableQueryCachesAtStartup();
    mEnforceRequiredProperties = other.mEnforceRequiredProperties;
    mCheckStringLengths = other.mCheckStringLengths;
    mEscapeWildcards = other.mEscapeWildcards;
    mEventServer = other.getEventServer();
    mFolderItemDescriptor = other.mFolderItemDescriptor;
    mHandleRangesInMemory = other.mHandleRangesInMemory;
    mIdGenerator = other.getIdGenerator();
    mUseSubQueriesForIncludesItem = other.getUseSubQueriesForIncludesItem();
    mLazyLoadItems = other.getLazyLoadItems();
    mLazyLoadPropertiesThreshold = other.getLazyLoadPropertiesThreshold();
    mLazyLoadPropertiesThresholdSet = other.mLazyLoadPropertiesThresholdSet;
    mLoadItemBatchSize = other.mLoadItemBatchSize;
    mLoadColumnInfosAtStartup = other.mLoadColumnInfosAtStartup;
    mLocaleSensitiveSorting = other.mLocaleSensitiveSorting;
    mLocalTransactionModeInitialization = other.mLocalTransactionModeInitialization;
    mLockTimeout = other.mLockTimeout;
    mMetaDataCatalogName = other.mMetaDataCatalogName;
    mMetaDataSchemaPattern = other.mMetaDataSchemaPattern;
    mOuterJoinSupport = other.mOuterJoinSupport;
    mPathSeparator = other.getPathSeparator();
    // Reset first so that a null source array leaves this copy null rather than holding a stale
    // value.
    mSafeSQLTypes = null;
    if (other.mSafeSQLTypes != null) {
      mSafeSQLTypes = other.mSafeSQLTypes.clone();
    }
    mSetAutoCommit = other.mSetAutoCommit;
    mSimulateTextSearchQueries = other.mSimulateTextSearchQueries;
    mSimulateTextSearchQueriesMatchingOperation = 
      other.mSimulateTextSearchQueriesMatchingOperation;
    mSkipNullProperties = other.mSkipNullProperties;
    mAllowNullValues = other.mAllowNullValues;
    mSQLLowerFunction = other.mSQLLowerFunction;
    mStoreTransientItems = other.getStoreTransientItems();
    mCacheLocality = other.mCacheLocality;
    mExternalCacheManager = other.mExternalCacheManager;
    mStoreWeakPropertiesWithExternalCache = 
      other.mStoreWeakPropertiesWithExternalCache;
    mEnableExternalCacheBatching = other.mEnableExternalCacheBatching;
    mExternalCacheBatchInfoSize = other.mExternalCacheBatchInfoSize;
    mExternalCacheBatchInfoTimeout = other.mExternalCacheBatchInfoTimeout;
    mInvalidateExternalCacheOnFullInvalidate = 
      other.mInvalidateExternalCacheOnFullInvalidate;
    mWarmCacheIfExternal = other.mWarmCacheIfExternal;
    mUseCacheForDelete = other.mUseCacheForDelete;
    mUseDatabaseQueries = other.getUseDatabaseQueries();
    mUseCachedCountQueries = other.getUseCachedCountQueries();
    mUseSetAsciiStream = other.mUseSetAsciiStream;
    mUseSetBinaryStream = other.mUseSetBinaryStream;
    mUseSetCharacterStream = other.mUseSetCharacterStream;
    mUseSetObject = other.mUseSetObject;
    mUseSetUnicodeStream = other.mUseSetUnicodeStream;
    mUseTransactionsForCachedReads = other.mUseTransactionsForCachedReads;
    mWildcardEscapeCharacter = other.mWildcardEscapeCharacter;
    mXMLToDOMParser = other.mXMLToDOMParser;
    mXMLToolsFactory = other.mXMLToolsFactory;
    mDynamicPropertiesEnabled = other.mDynamicPropertiesEnabled;
    mDynamicTypesEnabled = other.mDynamicTypesEnabled;
    mDynamicPropertyAllocator = other.mDynamicPropertyAllocator;
    mDynamicPropertyRepositoryName = other.mDynamicPropertyRepositoryName;
    mDynamicPropertyItemDescriptor = other.mDynamicPropertyItemDescriptor;
    mDynamicTypeRepositoryName = other.mDynamicTypeRepositoryName;
    mDynamicTypeItemDescriptor = other.mDynamicTypeItemDescriptor;
    mLoadDynamicPropertiesOnStartup = other.mLoadDynamicPropertiesOnStartup;
    mLoadDynamicTypesOnStartup = other.mLoadDynamicTypesOnStartup;
    mCheckItemAmbiguousExistence = other.mCheckItemAmbiguousExistence;
    mPrintNull = other.mPrintNull;
    setLoggingDebug(other.isLoggingDebug());
    setLoggingError(other.isLoggingError());
    setLoggingWarning(other.isLoggingWarning());
    setLoggingDebug(other.isLoggingDebug());
  }

  /**
   * Resets the GSA descriptor cross-references of all descriptors to the
   * current repository.
   *
   * @throws RepositoryException
   * @deprecated
   */
  @Deprecated
  public synchronized void resetItemDescriptorGSAReferences()
      throws RepositoryException {
    String[] names = getItemDescriptorNames();
    for (int i = 0; i < names.length; i++) {
      RepositoryItemDescriptor itemDesc = getItemDescriptor(names[i]);
      if (itemDesc instanceof GSAItemDescriptor) {
        ((GSAItemDescriptor) itemDesc).setRepository(this);
      }
    }
  }

  /**
   * Invalidates the cached item belonging to the released lock, the same
   * way as for a released read lock.
   */
  @Override
  public void writeOwnershipReleased(Object pKey) {
    // A released write lock invalidates the cached item exactly as a released read lock does.
    readOwnershipReleased(pKey);
  }

  @Override
  public void readOwnershipReleased(Object pKey) {
    if (pKey instanceof LockKey) {
      LockKey key = (LockKey) pKey;
  
      // Reference equality is checked first as a shortcut; it also lets the key through when both
      // names are null.
      if (key.invalidationAbsoluteName != getInvalidationAbsoluteName()) {
        // A key with a null name never matches a repository with a non-null name, and a key with a
        // different name is ignored, so only locks taken under this repository's invalidation name
        // evict cached items.
        if (key.invalidationAbsoluteName == null
            || !key.invalidationAbsoluteName.equals(getInvalidationAbsoluteName())) {
        
          return;
        }
      }
  
      try {
        GSAItemDescriptor desc = (GSAItemDescriptor) 
                                getItemDescriptor(key.itemDescriptorName);
  
        if (desc != null) {
          desc.invalidateCachedItem(key.repositoryId);
        }
      } catch (RepositoryException exc) {
        ;
      }
    }
  }

  /**
   *
   * Returns a dump of this repository's caches for the given item
   * descriptors, or for all of them if none are given.
   *
   * @param pNames the item descriptor names
   *
   * @see GSAItemDescriptor#dumpCaches for more information
   *
   */
  public String dumpCaches(List pNames) {
    // A null or empty list means all item descriptors; an empty list passed in is filled in place,
    // so the caller's list holds every name afterwards.
    if (pNames == null) pNames = new LinkedList();
    if (pNames.size() == 0) pNames.addAll(Arrays.asList(getItemDescriptorNames()));
      
    // Sized at 2048 characters per name, so 10 names start the buffer at 20480 characters.
    StringBuffer b = new StringBuffer(2048 * pNames.size());

    b.append("--GSA cache dump--\n");

    Iterator i = pNames.iterator();
    while (i.hasNext()) {
      GSAItemDescriptor desc = null;      
      String name = (String) i.next();
      try {
        desc = getValidItemDescriptor(name); 
      } catch (RepositoryException re) {
        ;
      }
      
      // Names that do not resolve to a valid descriptor add no dump, but they still get the
      // blank-line separator.
      if (desc != null) {
        b.append(desc.dumpCaches());
      }
      
      b.append("\n\n");      
    }

    return b.toString();    
  }
  
  /**
   * Returns a dump of this repository's cache in the form of <load-items>
   * templates.
   *
   * @param pNames the item descriptor names
   *
   * @see GSAItemDescriptor#dumpCaches for more information
   *
   */
  public String dumpCachesForReload(List pNames) {
    // As in dumpCaches, an empty list passed in is filled in place with every descriptor name.
    if (pNames == null) pNames = new ArrayList();
    if (pNames.size() == 0) pNames.addAll(Arrays.asList(getItemDescriptorNames()));

    StringBuffer buff = new StringBuffer(1024 * pNames.size());
   
    Map ids = getCachedIds(pNames);    
    
    // Entries come from a HashMap, so the output order does not follow the order of pNames.
    Iterator i = ids.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry) i.next();
      String itemDesc = (String) entry.getKey();
      List idList = (List) entry.getValue();
      
      // Descriptors with no cached ids produce no element at all.
      if (idList == null || idList.isEmpty()) continue;
      
      // For a descriptor named x with cached ids 1, 2 and 3 this writes <load-items
      // item-descriptor="x">1,2,3</load-items> followed by a new line.
      buff.append("<");
      buff.append("load-items");
      buff.append(" ");
      buff.append("item-descriptor");
      buff.append("=\"");
      buff.append(itemDesc);
      buff.append("\">");
      
      Iterator i2 = idList.iterator();
      while (i2.hasNext()) {
        buff.append(i2.next());
        if (i2.hasNext()) {
          buff.append(",");
        }
      }
      
      buff.append("</");
      buff.append("load-items");
      buff.append(">");
      
      buff.append(TemplateParser.NEW_LINE);    
    }
    
    return buff.toString();    
  }
  
  /**
  *
  * Finds and returns a map of item descriptor names and lists of
  * repository item IDs from the repository's cache.
  *
  * @param pNames the item descriptor names
  *
  * @see GSAItemDescriptor#dumpCaches for more information
  *
  */
  public Map<String, List<String>> getCachedIds(List<String> pNames) {
    // Names that do not resolve to a valid descriptor are left out of the map rather than mapped
    // to an empty list.
    Map<String, List<String>> ids = new HashMap<String, List<String>>();

    // An empty list passed in is filled in place with every descriptor name.
    if (pNames == null) pNames = new LinkedList<String>();
    if (pNames.size() == 0) pNames.addAll(Arrays.asList(getItemDescriptorNames()));

    Iterator<String> i = pNames.iterator();
    while (i.hasNext()) {
      GSAItemDescriptor desc = null;
      String name = i.next();
      try {
        desc = getValidItemDescriptor(name);
      } catch (RepositoryException re) {
        ;
      }

      if (desc != null) {
        ids.put(name, desc.getCachedItemIds());
      }
    }

    return ids;
  }

  /**
  *
  * Sorts the given item descriptors in the order for output, as
  * determined by TemplateParser.sortExportList.
  *
  * @param pUnsorted the unsorted array
  *
  */
  protected GSAItemDescriptor[] sortItemDescriptorsForOutput(
                                  GSAItemDescriptor[] pUnsorted) {

    ArrayList sorted = new ArrayList(pUnsorted.length);
    GSAItemDescriptor[] ret = new GSAItemDescriptor[pUnsorted.length];

    for (int i = 0; i < pUnsorted.length; i++) {
      // Descriptors are wrapped as export descriptors because TemplateParser.sortExportList works
      // on those.
      sorted.add(new GSAExportDescriptor(this, 
                 pUnsorted[i].getItemDescriptorName()));
    }

    sorted = TemplateParser.sortExportList(this, sorted, true);

    // An empty sort result yields an empty array. Otherwise exactly pUnsorted.length entries are
    // read back from the sorted list, in sorted order.
    if (sorted.size() != 0) {
      for (int i = 0; i < pUnsorted.length; i++) {
        GSAExportDescriptor exp = (GSAExportDescriptor) sorted.get(i);
        ret[i] = exp.getItemDescriptor();
      }
    } else {
      ret = new GSAItemDescriptor[0];
    }

    return ret;
  }

  /**
   * Synchronized so the lazy lookup of the shared info cache is not done by two threads at once.
   */
  public synchronized String getDataSourceConnectionInfo() {
    if ((getDataSource() != null) && (!isDisableDataSourceInfo())) {
      // The resolved cache is kept after the first successful lookup. A failed lookup leaves the
      // field null, so the next call tries again.
      if (mDataSourceInfoCache == null)
      {
        mDataSourceInfoCache = (DataSourceInfoCache)resolveName("/atg/dynamo/service/jdbc/DataSourceInfoCache");
      }

      // Returns null when the info cache cannot be resolved, just as it does when there is no data
      // source or data source info is disabled.
      if(mDataSourceInfoCache == null) return null;

      return mDataSourceInfoCache.getDataSourceConnectionInfo(getDataSource());
    } else {
      return null;
    }
  }

  /**
   * @return a String that describes the Repository in a user-friendly format.
   */
  @Override
  public String toString() {
    // Adds the absolute name in parentheses after the inherited text, for example
    // "...(/some/Repository)".
    return super.toString() + "(" + getAbsoluteName() + ")";
  }

  /**
   * Enables this repository's foreign key constraints. This will affect all
   * {@link GSAItemDescriptor}s defined in this repository.
   */
  public void enableForeignKeyConstraints() throws RepositoryException {
    enableDisableForeignKeyConstraints(true);
  }

  /**
   * Disables this repository's foreign key constraints. This will affect all
   * {@link GSAItemDescriptor}s defined in this repository.
   */
  public void disableForeignKeyConstraints() throws RepositoryException {
    enableDisableForeignKeyConstraints(false);
  }

  /**
   * Enables or disables this repository's foreign key constraints.
   *
   * @see #enableForeignKeyConstraints
   * @see #disableForeignKeyConstraints
   * @param pEnable true to enable the constraints, false to disable them.
   */
  public void enableDisableForeignKeyConstraints(boolean pEnable) throws RepositoryException {
    // A null name array is treated as no descriptors; an empty array simply skips the loop.
    String[] descriptorNames = getItemDescriptorNames();
    if (descriptorNames == null) return;

    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      // An invalid name throws out of the loop, and the descriptors handled before it keep their
      // new constraint state.
      GSAItemDescriptor d = getValidItemDescriptor(descName);

      if (pEnable) {
        d.enableForeignKeyConstraints();
      } else {
        d.disableForeignKeyConstraints();
      }
    }
  }

  /**
   * Gathers database statistics (if supported) for the given table.
   */
  public void gatherDatabaseTableStatistics(String pTable)
      throws RepositoryException {
    gatherDatabaseStatisticsInternal(pTable);
  }

  /**
   * Gathers database statistics for the whole schema (if supported).
   *
   * @throws RepositoryException
   */
  public void gatherDatabaseSchemaStatistics() throws RepositoryException {
    gatherDatabaseStatisticsInternal(null);
  }

  /**
   * Gathers database statistics (only on Oracle). If pTableName is non-null,
   * it will gather statistics for one table.
   *
   * @param pTableName the table to gather statistics for. If null, statistics
   *          are gathered for the whole schema.
   * @throws RepositoryException
   */
  private void gatherDatabaseStatisticsInternal(String pTableName)
      throws RepositoryException {
    // This does nothing on any database other than Oracle, so the public gather methods return
    // quietly there.
    if (!JDBCUtils.isOracle(getDatabaseName())) {
      return;
    }

    Connection c = null;
    CallableStatement s = null;
    try {
      c = getDataSource().getConnection();
      // The auto-commit state is read before the call, so the commit below happens only when the
      // connection does not commit by itself.
      boolean autoCommit = c.getAutoCommit();
      String userName = c.getMetaData().getUserName();

      String sql = null;
      if (pTableName != null) {
        // table
        sql = getGatherDatabaseTableStatisticsSQL();
        // In the table statement, {0} is replaced with the connection's database user name and {1}
        // with the table name.
        sql = StringUtils.replace(sql, "{0}", userName);
        sql = StringUtils.replace(sql, "{1}", pTableName);
      } else {
        // schema
        sql = getGatherDatabaseSchemaStatisticsSQL();
        // The schema statement takes only the user name, as {0}.
        sql = StringUtils.replace(sql, "{0}", userName);
      }

      if (isLoggingDebug()) logDebug("Gathering database statistics using SQL: "
          + sql);

      s = c.prepareCall(sql);
      s.execute();

      // Without this commit, the call's work would stay uncommitted on a connection that does not
      // auto-commit.
      if (!autoCommit) c.commit();
    } catch (SQLException e) {
      throw new RepositoryException(e);
    } finally {
      // A failure to close the statement is only logged, so the connection below is still closed
      // and the original exception, if any, is not replaced.
      try {
        if (s != null) s.close();
      } catch (SQLException e) {
        if (isLoggingError()) logError(e);
      }

      if (c != null) close(c);
    }
  }
} // end of GSARepository
