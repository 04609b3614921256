package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.xml.TemplateParser;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.service.idgen.IdGeneratorException;
import atg.service.jdbc.DataSourceShutdownEvent;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.DataSourceShutdownSender;
import atg.service.jdbc.SwitchingDataSource;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.LockOwnershipListener;
import atg.xml.XMLFile;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sql.DataSource;

public class GSARepository extends RepositoryImpl implements MutableRepository, ContentRepository, 
                                                             MutableCompositeKeyRepository, Constants, GSAEventListener,
                                                             LockOwnershipListener,
                                                             SwitchingDataSourceEventListener,
                                                             DataSourceShutdownListener, LoadBatchRepository,
                                                             DynamicRepository
{

  //-------------------------------------
  // property: LockManager
  ClientLockManager mLockManager;

  //-------------------------------------
  // property: EventServer
  GSAEventServer mEventServer;

  protected boolean mWaitFor_START_SERVICE_Event = false;

  //-------------------------------------
  // property: InvalidatorService
  GSAInvalidatorService mInvalidatorService;

  /**
   * Copy-on-write list: the loops in initialize iterate over a snapshot, so callbacks registered
   * concurrently neither disturb them nor cause ConcurrentModificationException.
   */
  private CopyOnWriteArrayList<GSAInitializationCallbacks> mInitializationCallbacks =
    new CopyOnWriteArrayList<GSAInitializationCallbacks>();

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
      td.begin(getTransactionManager(), 4);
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
   * Set by doStopService; nothing in this class sets it back to false.
   */
  boolean mShuttingDown = false;
  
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
      td.begin(getTransactionManager(), 3);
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
      case 1:
      case 2:
        // Types 1 and 2 carry exactly three strings: the source name, the item descriptor name and
        // the item id. Anything else is logged and dropped.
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
                  case 1:
                    desc.invalidateCachedItem(id);
                    break;

                  case 2:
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

      // Type 3 is accepted and ignored. Any other type is logged as an error.
      case 3:
        // nothing to do for this event type
        break;

      default:
        if (isLoggingError())
          logError(format("ERR_UNKNOWN_EVENT_TYPE"));
    }
  }

}
