package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.xml.TemplateParser;
import atg.core.jdbc.JDBCUtils;
import atg.core.jdbc.PreparedStatementPutter;
import atg.core.util.AppServerUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.DynamoEnv;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogListener;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.service.jdbc.DataSourceInfoCache;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.DataSourceShutdownSender;
import atg.service.jdbc.SwitchingDataSource;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.LockOwnershipListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import javax.sql.DataSource;

/**
 * <p>This is an implementation of an ATG repository backed by an RDBMS
 * storage.  This implementation supports both read and write operations,
 * transactions, and distributed caching.
 *
 * <p>Note: if the configured transaction manager and data source do not
 * fit together, an error will be logged and this repository will not
 * be started.
 */
public class GSARepository 
  extends RepositoryImpl
  implements MutableRepository, ContentRepository,
	       MutableCompositeKeyRepository,
	       Constants, GSAEventListener, LockOwnershipListener,
	       SwitchingDataSourceEventListener, DataSourceShutdownListener,
         LoadBatchRepository, DynamicRepository
{

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /**
   * This member is initialized lazily the first time 
   * the method getPreparedStatementPutter() is invoked
   */
  PreparedStatementPutter mPreparedStatementPutter = null;

  /**
   * Used internally to indicate if the PreparedStatement should use the
   * setAsciiStream method or not.  It is turned off for MySQL unless
   * useSetAsciiStream is configured explicitly.
   */
  boolean mUseSetAsciiStream = true;
  
  /**
   * This is set to true when we are adding ourself as a subscriber 
   * to receive events so that we don't add ourselves 
   * more than once. 
   */
  boolean mIsSubscribedListener = false;

  /**
   * mEventServer is the GSAEventServer that this repository is listening to
   */
  GSAEventServer mEventServer;
      
  /**
   * When true, indicates that this repository started before its
   * SwitchingDataSource and waits for the START_SERVICE event
   * before continuing its startup.
   */
  protected boolean mWaitFor_START_SERVICE_Event = false;
  
  /**
   * mInvalidatorService is a reference to the gsa 
   * invalidator service in our nucleus.  It is used to 
   * distribute JMS cache invalidation events.
   */
  GSAInvalidatorService mInvalidatorService;
  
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
  private boolean mInvalidatorWarned = false;
    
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
    try {
      FileInputStream in = new FileInputStream(f);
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
      td.begin(getTransactionManager(), 1);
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

}
