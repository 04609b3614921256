package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.applauncher.dynamo.DynamoServerLauncher;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.CreateProject;
import atg.epub.project.ProjectException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.nucleus.RepositoryRegistryService;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.WorkspaceRepositoryImpl;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.transaction.TransactionManager;

public final class SQLImporter
                extends GenericService
                implements ImportLogger {

  /**
   * Used as the prefix of progress messages. It is set at the start of each phase.
   */
  private String mCurrentPhaseName = "";

  private ImportStatus mStatus = null;

  /**
   * Queued last by every phase to mark the end of input for an ImportControllerThread. Running it
   * throws, so it must never be executed as real work.
   */
  private static final IndependentImportUnit END_QUEUE_INDICATOR = new IndependentImportUnit() {

    public int execute() throws ImportException{
      throw new RuntimeException("Queue end marker implementation. Not meant to be executed.");
    }

  };

  /**
   * Every importer that shares the same ClientLockManager locks this one name. That allows at most
   * one import at a time across them.
   */
  private static final Serializable IMPORT_LOCK_NAME = "SQL_IMPORT_LOCK_NAME";
  /**
   *  This holds the source version information.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/SQLImporter.java#4 $" +"$Change: 1179550 $";
  // command name -------------------------------------------------------------
  String mCommandName = "startSQLImport";
  // ImportParser  ---------------------------------------------------------------
  private ImportParser mImportParser;
  // ImportManifest -----------------------------------------------------------
  private ImportManifest mImportManifest;
  
  /**************************************************************************
   * workspace
   *
   * <p>the workspace to use for version management
   */
  Workspace mWorkspace = null;


  // processCreated
  // true once a project was created for, or found on, the workspace
  boolean mProcessCreated = false;


  // executeFlag
  //
  // set to false by usage()
  boolean mExecuteFlag = true;

  // lastArg
  //
  // the last argument that was checked, (null if the last argument was
  // unmatched) used when reporting unmatched option arguments
  String mLastArg = null;

  // lastPercentComplete
  //
  // the last % value reported by reportPercentComplete().
  // Used to throttle the update reporting.
  int mLastPercentComplete = 0;


  // error fields ---------------------------------------------------------------

  // primary error in a list of exceptions.
  // (the first non null exception that is added)
  RuntimeException mPrimaryRuntimeException = null;
  ImportException mPrimaryImportException = null;

  // List of all exceptions, primary and secondary
  List mExceptions = new ArrayList(5);

  // standalone : boolean
  //
  // true if the loader is being run standalone from a command line
  // as opposed to being called by other code
  boolean mStandalone = false;

  public boolean getStandalone() { return mStandalone; }

  //---------------------------------------------------------------------------

  // debugLevel            : int
  // showTimeFlag          : boolean
  // infoLevel             : int
  //
  // these three properties control the output of info() and dbg()
  // messages.
  //
  // dbg() messages are output if:
  // the loader is not running standalone OR
  // the level is <= debugLevel
  // info() messages are output if:
  // the level is <= infoLevel
  // any other output (warn, error(), etc) is always output.


  int mDebugLevel = 0;

  public void setDebugLevel(int pDebugLevel) {
    mDebugLevel = pDebugLevel;
  }

  public int getDebugLevel() { return mDebugLevel; }

  boolean mShowTimeFlag = true;

  public void setShowTimeFlag(boolean pShowTimeFlag) {
    mShowTimeFlag = pShowTimeFlag;
  }

  public boolean getShowTimeFlag() { return mShowTimeFlag; }

  int mInfoLevel = 1;

  public void setInfoLevel(int pInfoLevel) {
    mInfoLevel = pInfoLevel;
  }

  public int getInfoLevel() { return mInfoLevel; }

  //---------------------------------------------------------------------------

  // dataFileName   : String
  // dataFile       : File
  //
  // dataFileName and dataFile both specify the location of the
  // sql data file to load.
  //
  // dataFileName is a path, which can be absolute or relative to the
  // working directory.
  //
  // dataFile is a java File object.

  String mDataFileName = null;

  /**
   * Sets the name of the XML/SQL data file to be imported. You must either set the
   * {@link #setDataFileName(String) dataFileName} property or the {@link #setDataFile(File) dataFile}
   * property.
   */
  public void setDataFileName(String pDataFileName) {
    mDataFileName = pDataFileName;
  }

  public String getDataFileName() { return mDataFileName; }

  File mDataFile = null;

  /**
   * Sets the XML/SQL data file to be imported. You must either set the
   * {@link #setDataFileName(String) dataFileName} property or the {@link #setDataFile(File) dataFile}
   * property.
   */
  public void setDataFile(File pDataFile) {
    mDataFile = pDataFile;
  }

  public File getDataFile() {
    // An explicitly set File wins. A relative name is resolved against mWorkingDirectoryName. For
    // example, "data.xml" with start dir "/srv" gives "/srv/data.xml". If the working directory is
    // null, File treats the name as if no parent were given.
    if ((mDataFile == null) && (mDataFileName != null)) {
      File f = new File(mDataFileName);

      if (f.isAbsolute()) {
        return f;
      }

      else {
        return new File(mWorkingDirectoryName,mDataFileName);
      }

    }

    else {
      return mDataFile;
    }

  }

  //---------------------------------------------------------------------------

  // workingDirectoryName   : String
  //
  // the startDirectory name for the server

  String mWorkingDirectoryName = null;

  public void setWorkingDirectoryName(String pWorkingDirectoryName) {
    mWorkingDirectoryName = pWorkingDirectoryName;
  }

  public String getWorkingDirectoryName() {
    return mWorkingDirectoryName;
  }

  //---------------------------------------------------------------------------

  // configPath         : String
  //
  // the -configPath argument to pass to the nucleus launcher.
  //
  // default is "."

  String mConfigPath = ".";


  /**
   * Sets the Nucleus configuration path value. The default is ".".
   */
  public void setConfigPath(String pConfigPath) {
    mConfigPath = pConfigPath;
  }

  public String getConfigPath() { return mConfigPath; }

  //---------------------------------------------------------------------------

  // initialServiceName : String
  //
  // the initial service to pass to the nucleus launcher
  //
  // default is /atg/epub/InitialService.

  String mInitialServiceName = "/atg/epub/InitialService";

  /**
   * Sets the Nucleus component to use as an initial service when the
   * import utility starts a Nucleus server. The default is
   * <code>"/atg/epub/InitialService"</code>.
   */
  public void setInitialServiceName(String pInitialServiceName) {
    mInitialServiceName = pInitialServiceName;
  }

  public String getInitialServiceName() { return mInitialServiceName; }

  //---------------------------------------------------------------------------

  // transactionManagerName : String
  //
  // the name of the transaction manager to use
  //
  // default is /atg/dynamo/transaction/TransactionManager

  String mTransactionManagerName = "/atg/dynamo/transaction/TransactionManager";

  /**
   * Sets the path to the TransactionManager component. The default is
   * <code>"/atg/dynamo/transaction/TransactionManager"</code>.
   */
  public void setTransactionManagerName(String pTransactionManagerName) {
    mTransactionManagerName = pTransactionManagerName;

    mTransactionManager = null;
  }

  public String getTransactionManagerName() { return mTransactionManagerName; }

  TransactionManager mTransactionManager = null;

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //---------------------------------------------------------------------------

  // clientLockManagerName : String
  //
  // the name of the ClientLockManager to use
  //
  // default is /atg/dynamo/service/ClientLockManager

  String mClientLockManagerName = "/atg/dynamo/service/ClientLockManager";

  public void setClientLockManagerName(String pClientLockManagerName) {
    mClientLockManagerName = pClientLockManagerName;

    mClientLockManager = null;
  }

  public String getClientLockManagerName() { return mClientLockManagerName; }

  ClientLockManager mClientLockManager = null;

  public void setClientLockManager(ClientLockManager pClientLockManager) {
    mClientLockManager = pClientLockManager;
  }

  public ClientLockManager getClientLockManager() {
    return mClientLockManager;
  }

  //------------------------------------------------------------------------
  /**
   * The registered import listeners, called before and after the import.
   * The Listeners need to implement ImportListener.
   */	
  private Set<ImportListener> mImportListeners = new HashSet<ImportListener>(3); 
  public ImportListener[] getImportListeners() {
    return mImportListeners.toArray(new ImportListener[0]); 
  }

  public void setImportListeners(ImportListener[] pImportListeners) {
    // Each change is made while holding the set's lock. getImportListeners() returns a copied
    // array, not the set itself.
    synchronized(mImportListeners) {
      mImportListeners.clear();
    }
    for (int i = 0; (pImportListeners != null) && (i < pImportListeners.length); i++) {
      ImportListener importListener = pImportListeners[i];
      synchronized(mImportListeners) {
        mImportListeners.add(importListener);
      }
    }
  }
  
  public void addImportListener(ImportListener pListener) {
    synchronized(mImportListeners) {
      mImportListeners.add(pListener);
    }
  }
  
  public void removeImportListener(ImportListener pListener) {
    synchronized(mImportListeners) {
      mImportListeners.remove(pListener);
    }
  }
  
  //------------------------------------------------------------------------
  // maxCheckoutThreadCount                    : int
  // maxAddUpdateThreadCount                   : int
  // maxBidirectionalPropertyUpdateThreadCount : int
  // transactionBatchSize                      : int
  // importSQLQueueSize                        : int
  //
  // the thread counts control the number of threads used in each
  // import phase, default is 10.
  //
  // transactionBatchSize is an integer that controls the size of each
  // transactional batch. default is 1000.
  //
  // importSQLQueueSize is an integer that controls the size of the queue that holds
  // SQLs read from the import XML before being consumed by the DB writer.

  int mMaxCheckoutThreadCount = 10;

  /**
   * Sets the maximum number of threads to be used for checking out versioned assets being imported.
   * The default is 10.
   */
  public void setMaxCheckoutThreadCount(int pMaxCheckoutThreadCount) {
    mMaxCheckoutThreadCount = pMaxCheckoutThreadCount;
  }

  public int getMaxCheckoutThreadCount() { return mMaxCheckoutThreadCount; }

  int mMaxAddUpdateThreadCount = 10;

  /**
   * Sets the maximum number of threads to use to perform add, update and remove actions.
   * The default is 10.
   */
  public void setMaxAddUpdateThreadCount(int pMaxAddUpdateThreadCount) {
    mMaxAddUpdateThreadCount = pMaxAddUpdateThreadCount;
  }

  public int getMaxAddUpdateThreadCount() { return mMaxAddUpdateThreadCount; }

  int mMaxBidirectionalPropertyUpdateThreadCount = 10;

 /**
  * Sets the maximum number of threads to use for updating properties for that are bidirectional.
  * The default is 10.
  * 
  * @param pMaxBidirectionalPropertyUpdateThreadCount  set the number of threads
  */
  public void setMaxBidirectionalPropertyUpdateThreadCount(int pMaxBidirectionalPropertyUpdateThreadCount) {
    mMaxBidirectionalPropertyUpdateThreadCount = pMaxBidirectionalPropertyUpdateThreadCount;
  }

  public int getMaxBidirectionalPropertyUpdateThreadCount() {
    return mMaxBidirectionalPropertyUpdateThreadCount;
  }

/**
 * Sets the number of SQLS that go into a single transaction per thread.
 * Its applicable for the add, update and remove phase.
 * The default is 1000. (-1 means import items in a single transaction per thread).
 * @param pTransactionBatchSize set the batch size
 */
  int mTransactionBatchSize = 1000;

  public void setTransactionBatchSize(int pTransactionBatchSize) {
    mTransactionBatchSize = pTransactionBatchSize;
  }

  public int getTransactionBatchSize() { return mTransactionBatchSize; }

  int mImportSQLQueueSize = 1000;

/**
 * Sets the number of SQL statements thats on the queue before actually being consumed by the 
 * SQL DB writer. The default is 1000.
 * Values below 1 mean an unbounded queue.
 * @param pImportSQLQueueSize set the queue size.
 */
  public void setImportSQLQueueSize(int pImportSQLQueueSize) {
    mImportSQLQueueSize = pImportSQLQueueSize;
  }

  public int getImportSQLQueueSize() { return mImportSQLQueueSize; }

  //---------------------------------------------------------------------------

  // deleteAllFlag : boolean
  //
  // controls whether the loader deletes all items of the affected
  // repositories before importing
  //
  // default is false.

  boolean mDeleteAllFlag = false;

/**
 * Sets the setting that triggers all items in the repository to be deleted when the import starts.
 * @param pDeleteAllFlag Triggers all items in the repository to be deleted when the import starts. 
 * The default is false.
 */
  public void setDeleteAllFlag(boolean pDeleteAllFlag) {
    mDeleteAllFlag = pDeleteAllFlag;
  }

  public boolean getDeleteAllFlag() { return mDeleteAllFlag; }


  boolean mFlushRepositoryCachesFlag = true;

/**
 * Sets the flushRepositoryCachesFlag property. The default is true.
 */
  public void setFlushRepositoryCachesFlag(boolean pFlushRepositoryCachesFlag) {
    mFlushRepositoryCachesFlag = pFlushRepositoryCachesFlag;
  }

  public boolean getFlushRepositoryCachesFlag() { return mFlushRepositoryCachesFlag; }

  

  // workspaceName : String
  //
  // the workspace into which the data file will be loaded, if the
  // workspace does not exist this program creates a new workspace.
  //
  // default is null

  String mWorkspaceName = null;

/**
 * Sets the Workspace into which the data file is loaded. It is created if it does not exist.
 */
  public void setWorkspaceName(String pWorkspaceName) {
    mWorkspaceName = pWorkspaceName;

    mWorkspace = null;
  }

  public String getWorkspaceName() { return mWorkspaceName; }

  //---------------------------------------------------------------------------

  // processName : String
  //
  // if set, this specifies the name of a process (project) in the
  // versionEditing repository to create in order to provide a
  // publishing context in which to perform the import operation.
  //
  // the project is not checked in for publishing.
  //
  // it is null by default.

  String mProcessName = null;


/**
 * Used for the name of a CPS project that is created in the versionEditing repository
 * in order to provide a context in which to perform the import.
 * The default is null which means no project is created.
 * The project is not checked in.
 */
  public void setProcessName(String pProcessName) {
    mProcessName = pProcessName;
  }

  public String getProcessName() { return mProcessName; }

  //---------------------------------------------------------------------------

  // workflowName : String
  //
  // the name of the workflow to use if a project is being created.
  // the default is /Common/commonWorkflow.wdl.
  // This parameter is ignored if a project is not being used.

  String mWorkflowName = "/Common/commonWorkflow.wdl";

  /**
   * Sets the workflow name to use if a project is being created. If not set
   * it uses the standard "/Common/commonWorkflow.wdl" workflow. 
   * This parameter is ignored if a project is not created.
   */
  public void setWorkflowName(String pWorkflowName) {
    mWorkflowName = pWorkflowName;
  }

  public String getWorkflowName() { return mWorkflowName; }
  //---------------------------------------------------------------------------
  //workflow activityId
  // serves no purpose unless a project is created.
  
  String mActivityId = null;
/**
 * Sets the Activity in a workflow to associate with the CPS project associated with the 
 * -project parameter. Default is null.
 */
  public void setActivityId(String pActivityId) {
    mActivityId = pActivityId;
  }

  public String getActivityId() { return mActivityId; }
  //---------------------------------------------------------------------------

  // branchName : String
  //
  // the branch to use when creating new workspaces

  String mBranchName = "main";

  /**
   * Sets the branch to use when creating a new workspace. The
   * default is branch "main". This parameter is only meaningful if
   * a new workspace is created (ie. this value is ignored if
   * a workspace with the familiar name already exists.)
   */
  public void setBranchName(String pBranchName) {
    mBranchName = pBranchName;
  }

  public String getBranchName() { return mBranchName; }

  //---------------------------------------------------------------------------
  // Flag to enable or disable the calculation of database statistics for an Oracle database.
  //The default is true.
  //The actual execution is delegated to the atg.adapter.gsa.Utils.buildDatabaseStats method.

  boolean mBuildDBStats = true;

  public void setBuildDBStats(boolean buildDBStats){
    mBuildDBStats = buildDBStats;
  }

  public boolean getBuildDBStats(){
    return mBuildDBStats;
  }

  //---------------------------------------------------------------------------

  // checkinFlag : boolean
  //
  // controls whether the loader checks in the workspace in which all
  // data is created.
  //
  // default is "true".

  boolean mCheckinFlag = true;

  public void setCheckinFlag(boolean pCheckinFlag) {
    mCheckinFlag = pCheckinFlag;
  }

  public boolean getCheckinFlag() { return mCheckinFlag; }

  //---------------------------------------------------------------------------

  // checkinComment : String
  //
  // the comment to use when checking in data

  String mCheckinComment = "SQL import";

/**
 * The default is "SQL import". Comment to use for the workspace
 * check in.
 */
  public void setCheckinComment(String pCheckinComment) {
    mCheckinComment = pCheckinComment;
  }

  public String getCheckinComment() { return mCheckinComment; }

  //---------------------------------------------------------------------------

  // username : String
  //
  // the username to credit for checkins

  String mUsername = "admin";
  String mImportListenerNamesString;


  /**
   * Username to use on workspace checkin. The default is "admin".
   */
  public void setUsername(String pUsername) {
    mUsername = pUsername;
  }

  public String getUsername() { return mUsername; }
  
  
  /**
   * A comma separated list of import listener components. Each component must implement
   * the ImportListener interface.The ImportLiseners are called by the Importer around the
   * DB importer. This allows things like setting constraints in the database, building Oracle stats etc
   * to be implemented.
   */
  public void setImportListenerNamesString(String pImportListenerNamesString) {
    mImportListenerNamesString = pImportListenerNamesString;
  }
  
  public String getImportListenerNamesString() {
    return mImportListenerNamesString;
  }
  
  //---------------------------------------------------------------------------

  // versionManagerName : String
  //
  // the component path to use for the version manager

  String mVersionManagerName = "/atg/epub/version/VersionManagerService";

/**
 * Sets the path of the version manager service used in versioned imports. The
 * default is "/atg/epub/version/VersionManagerService".
 */
  public void setVersionManagerName(String pVersionManagerName) {
    mVersionManagerName = pVersionManagerName;

    mVersionManager = null;
  }

  public String getVersionManagerName() { return mVersionManagerName; }

  VersionManager mVersionManager = null;

  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
  }

  public VersionManager getVersionManager() {
    return mVersionManager;
  }

  //---------------------------------------------------------------------------

  // repositoryName : String
  //
  // the path of the default repository to import to. if a repository is
  // specified in the data file, that repository will be used
  // regardless of this setting.
  //
  // the default is null but this may be set by callers so that the
  // data file doesn't need to be edited with a repository tag for
  // each statement.
  //
  // if set and no repository object is set, initialize() resolves
  // this path to the repository.

  String mRepositoryName;

  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  public String getRepositoryName() { return mRepositoryName; }

  Repository mRepository = null;

  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  public Repository getRepository() { return mRepository; }

  //---------------------------------------------------------------------------

  // repositoryRegistryName : String
  //
  // the component path of the RepositoryRegistry service

  String mRepositoryRegistryName = "/atg/registry/ContentRepositories";

  /**
   * Sets the path of the RepositoryRegistryService.
   * The default it "/atg/registry/ContentRepositories".
   */
  public void setRepositoryRegistryName(String pRepositoryRegistryName) {
    mRepositoryRegistryName = pRepositoryRegistryName;
  }

  public String getRepositoryRegistryName() { return mRepositoryRegistryName; }

  RepositoryRegistryService mRepositoryRegistry = null;

  public void setRepositoryRegistry(RepositoryRegistryService pRepositoryRegistry) {
    mRepositoryRegistry = pRepositoryRegistry;
  }

  public RepositoryRegistryService getRepositoryRegistry() {
    return mRepositoryRegistry;
  }

  //---------------------------------------------------------------------------

  // reserveIdsFlag : boolean
  //
  // This determines if generated ids should be reserved with the id-generator.
  // The default is true.
  // 

  boolean mReserveIdsFlag = true;

  /**
   * Controls whether the ids generated during the import are reserved
   * with the id-generator.
   * The default is "true".
   */
  public void setReserveIdsFlag(boolean pReserveIdsFlag) {
    mReserveIdsFlag = pReserveIdsFlag;
  }

  public boolean getReserveIdsFlag() { return mReserveIdsFlag; }

  private DataFeeder mDataFeeder;
  
  /**
   * If the data is not coming as a file, the data can be specified via a DataFeeder implementation.
   * @return the DataFeeder
   */
  public DataFeeder getDataFeeder() {
    return mDataFeeder;
  }

  /**
   * If the data is not coming as a file, the data can be specified via a DataFeeder implementation.
   * @param pDataFeeder - the data feeder implementation
   */
  public void setDataFeeder(DataFeeder pDataFeeder) {
    mDataFeeder = pDataFeeder;
  }
  
  
  // Utils -------------------------------------------------------------------
  
  ParserFactory mParserFactory = new ParserFactoryImpl();
  private Map mPreImportCheckedOutItems;

  public void setParserFactory(ParserFactory pParserFactory) {
    mParserFactory = pParserFactory;
  }

  public ParserFactory getParserFactory() {
    return mParserFactory;
  }

  public SQLImporter() {

  }

  public static void main(String[] argv) {
    
    /// create a new instance and configure it ...................................
    SQLImporter sqlImporter = new SQLImporter();
    sqlImporter.mStandalone = true;

    int status = 1;

    try {

      // Expands the raw arguments before they are parsed.
      DynamoServerLauncher.expandCommandLineArgs(argv);
      
      sqlImporter.parseArguments(argv);
  
      sqlImporter.dbg("args: " + java.util.Arrays.asList(argv), 2);
  
      
      // usage() clears mExecuteFlag, for example on -help, a bad value or no arguments. This
      // returns before anything starts. The finally block still exits with status 1.
      if (sqlImporter.mExecuteFlag == false) return;
  
      try {
        sqlImporter.verifyProperties();
      }
      catch (ImportException de) {
        System.out.println("[error] " + de.getMessage());
        // A failed property check prints the error and the usage. It is not rethrown, so the mExecuteFlag
        // check below ends the run.
        sqlImporter.usage(false);
      }
  
      sqlImporter.dbg(sqlImporter, 1);
  
      if (sqlImporter.mExecuteFlag == false) return;
      
      // Nucleus must be started and fully initialized before execute(), because initialize()
      // resolves every service by name.
      sqlImporter.startNucleus();
  
      System.out.println("");
  
      Nucleus.getGlobalNucleus().waitForInitialization();
  
      
      sqlImporter.execute();

      sqlImporter.info("shutting down", 1);

      Nucleus n = Nucleus.getGlobalNucleus();
      if (n != null) n.stopService();

      // Reached only when execute() returned normally. Every other path exits with status 1.
      status = 0;
  
    } catch (Throwable t) {
      t.printStackTrace();
      // Prints the other recorded errors, skipping the one just printed.
      for(Iterator i = sqlImporter.mExceptions.iterator(); i.hasNext(); ) {
        Exception e = (Exception)i.next();
        if (e != t) e.printStackTrace();
      }
      return;
    } finally {
      // Runs on every path, including the early returns, so the process always ends here with the
      // status.
      System.exit(status);
    }
  }
  
/**
 * Initializes the needed services and runs the import.
 * Returns true if no errors were recorded.
 */
  public boolean execute() throws ImportException {
    dbg("execute()", 1);

    // Components are resolved first, and then the import runs.
    initialize();
    doImport();
    // True only when no error was recorded. Embedded callers rely on this, because doImport throws
    // only in standalone mode.
    return mExceptions.isEmpty();
  }

  public void initialize() throws ImportException {
    dbg("initialize()", 1);

    // Errors from a previous run on this instance are discarded first.
    resetErrors();

    Nucleus nuke = Nucleus.getGlobalNucleus();

    // throwError always throws, so nuke is never null past this point.
    if (nuke == null) throwError(RConstants.SQLIM_NO_NUCLEUS);
    
    // Injected components are kept. A name is resolved only when no object is set. The name
    // setters clear the cached object so the new name takes effect.
    if (mTransactionManager == null) {
      
      Object o = nuke.resolveName(mTransactionManagerName);
      
      if (o instanceof TransactionManager) {
        mTransactionManager = (TransactionManager) o;
      } else {
        throwError(RConstants.SQLIM_NO_TM, mTransactionManagerName);
      }
    }

    if (mClientLockManager == null) {
      
      Object o = nuke.resolveName(mClientLockManagerName);
      
      if (o instanceof ClientLockManager) {
        mClientLockManager = (ClientLockManager) o;
      } else {
        throwError(RConstants.SQLIM_NO_CLM, mClientLockManagerName);
      }
    }


    
    if (mRepositoryName != null && mRepository == null) {

      Object o = nuke.resolveName(mRepositoryName);

      if (o instanceof Repository) {
        mRepository = (Repository) o;
      } else {
        throwError(RConstants.SQLIM_NO_REPO, mRepositoryName);
      }

    }

    // A version manager is needed only for versioned imports, that is, with a workspace name, a
    // workspace object or a process name.
    if (
        (mWorkspaceName != null) ||
        (mWorkspace != null) ||
        (mProcessName != null)) {

      if (mVersionManager == null) {
        
        Object o = nuke.resolveName(mVersionManagerName);

        if (o instanceof VersionManager) {
          mVersionManager = (VersionManager) o;
        } else {
          throwError(RConstants.SQLIM_NO_VM, mVersionManagerName);
        }

      }

    }

	

  }


  //---------------------------------------------------------------------------
  //
  // properties management methods
  //
  //---------------------------------------------------------------------------

  // checkArg()
  //
  // lookup argument and set lastArg if found. Return true if the
  // argument was found. This method maintains the lastArg property so
  // usage() knows the last processed argument.

  boolean checkArg(
      String pArgument,
      String pCandidate) {

    // mLastArg is reset on every check. After a failed chain of checks it is null, so usage(true)
    // complains only about an option that did match but lacked a valid value.
    mLastArg = null;

    String arg = ("-" + pArgument);

    // Option names match without regard to case. For example, "-FILE" matches "file".
    if (arg.equalsIgnoreCase(pCandidate)) {
      mLastArg = pArgument;
      return true;
    } else {
      return false;
    } 
  } 

  // parseArguments
  //
  // loop over the arguments and set the matching properties

  public void parseArguments(String[] pArgs) {

    // no args? print usage
    int num = (pArgs == null) ? 0 : pArgs.length;
    if (num == 0) {
      usage();
      return;
    }

    for (int i=0; i < num; ++i) {

      String arg = pArgs[i];

      // -cmd <name> -----------------------------------------

      if (checkArg("cmd", arg)) {
        // An option that needs a value but comes last calls usage(), which stops execution.
        // Parsing of any remaining arguments continues.
        if (i == num - 1) usage(); else mCommandName = pArgs[++i];
      }

      // -configPath <path> ----------------------------------

      else if (checkArg("configPath", arg)) {
        if (i == num - 1) usage(); else {
          setConfigPath(pArgs[++i]);
        }
      }


      // -startDir <dir> --------------------------------------

      else if (checkArg("startDir", arg)) {
        if (i == num - 1) usage(); else {
          setWorkingDirectoryName(pArgs[++i]);
        }
      }

      // -file <name> (-f)----------------------------------

      else if (checkArg("file", arg) || checkArg("f", arg)) {
        if (i == num - 1) usage(); else {
          setDataFileName(pArgs[++i]);
        }
      }

      // -v (and -d)--------------------------------------

      else if (checkArg("d", arg)) {
        setDebugLevel(getDebugLevel() + 1);
      }

      else if (checkArg("v", arg)) {
        setInfoLevel(getInfoLevel() + 1);
      }

      // -help -------------------------------------------
      else if (checkArg("help", arg) || checkArg("usage", arg)) {
        usage(false);
      }

      // -batchSize <number> -----------------------------
      else if (checkArg("batchSize", arg)) {
        if (i == num - 1) usage(); else {
          String val = pArgs[++i];
          try {
            int size = Integer.parseInt(val);
            // Accepts sizes of 1 or more, or exactly -1. usage() does not throw, so the value is
            // still stored. The run stops anyway, because mExecuteFlag is now false.
            if ((size < 1) && (size != -1)) {
              usage(RConstants.SQLIM_INVALID_BATCH_SIZE, new Integer(size));
            }
            setTransactionBatchSize(size);
          } catch (NumberFormatException nfe) {
            usage(RConstants.SQLIM_INVALID_BATCH_SIZE, val);
          }
        }
      }

      // -queueSize <number> -----------------------------
      else if (checkArg("queueSize", arg)) {
        if (i == num - 1) usage(); else {
          String val = pArgs[++i];
          try {
            int size = Integer.parseInt(val);
            if ((size < 1) && (size != -1)) {
              usage(RConstants.SQLIM_INVALID_QUEUE_SIZE, new Integer(size));
            }
            setImportSQLQueueSize(size);
          } catch (NumberFormatException nfe) {
            usage(RConstants.SQLIM_INVALID_QUEUE_SIZE, val);
          }
        }
      }

      // -repository <path> --------------------------------------

      else if (checkArg("repository", arg) || checkArg("r", arg)) {
        if (i == num - 1) usage(); else {
          setRepositoryName(pArgs[++i]);
        }
      }

      // -deleteAll --------------------------------------

      else if (checkArg("deleteAll", arg)) {
        setDeleteAllFlag(true);
      }

      // -transactionManager <name> ----------------------------------

      else if (checkArg("transactionManager", arg)) {
        if (i == num - 1) usage(); else {
          setTransactionManagerName(pArgs[++i]);
        }
      }

      // -bidirectionalUpdateThreadCount <number> -----------------------------
      else if (checkArg("bidirectionalUpdateThreadCount", arg)) {
        if (i == num - 1) usage(); else {
          String val = pArgs[++i];
          try {
            int size = Integer.parseInt(val);
            // Thread counts must be at least 1.
            if (size < 1) {
              usage(RConstants.SQLIM_INVALID_THREAD_COUNT_SIZE, new Integer(size));
            }

            setMaxBidirectionalPropertyUpdateThreadCount(size);
          } catch (NumberFormatException nfe) {
            usage(RConstants.SQLIM_INVALID_THREAD_COUNT_SIZE, val);
          }
        }
      }

      // -versionManager <path> ----------------------------------

      else if (checkArg("versionManager", arg)) {
        if (i == num - 1) usage(); else {
          setVersionManagerName(pArgs[++i]);
        }
      }

      // -workspace <name> ----------------------------------

      else if (checkArg("workspace", arg)) {
        if (i == num - 1) usage(); else {
          setWorkspaceName(pArgs[++i]);
        }
      }

      // -noWorkspace --------------------------------------

      else if (checkArg("noworkspace", arg)) {
        // Unlike setWorkspaceName, this clears only the name and keeps any workspace object
        // already set.
        mWorkspaceName = null;
      }

      // -process <name> ----------------------------------

      else if (checkArg("process", arg)) {
        if (i == num - 1) usage(); else {
          setProcessName(pArgs[++i]);
        }
      }

      // -project<name> ----------------------------------

      else if (checkArg("project", arg)) {
        // -project and -process are synonyms. Both set processName.
        if (i == num - 1) usage(); else {
          setProcessName(pArgs[++i]);
        }
      }

      // -workflow <name> ----------------------------------

      else if (checkArg("workflow", arg)) {
        if (i == num - 1) usage(); else {
          setWorkflowName(pArgs[++i]);
        }
      }

      // startSQLimport -activity <name> ----------------------------------

      else if (checkArg("activity", arg)) {
        if (i == num - 1) usage(); else {
          setActivityId(pArgs[++i]);
        }
      }	      
      
      // -branch <name> ----------------------------------

      else if (checkArg("branch", arg)) {
        if (i == num - 1) usage(); else {
          setBranchName(pArgs[++i]);
        }
      }

      // -noCheckin --------------------------------------

      else if (checkArg("nocheckin", arg)) {
        setCheckinFlag(false);
      }

      // -noDBStats --------------------------------------

      else if (checkArg("noDBStats", arg)) {
        setBuildDBStats(false);
      }

     // -checkoutThreadCount <number> -----------------------------
      else if (checkArg("checkoutThreadCount", arg)) {
        if (i == num - 1) usage(); else {
          String val = pArgs[++i];
          try {
            int size = Integer.parseInt(val);
            if (size < 1) {
              usage(RConstants.SQLIM_INVALID_CHECKOUT_THREAD_COUNT, new Integer(size));
            }

            setMaxCheckoutThreadCount(size);
          } catch (NumberFormatException nfe) {
            usage(RConstants.SQLIM_INVALID_CHECKOUT_THREAD_COUNT, val);
          }
        }
      }

      // -addUpdateThreadCount <number> -----------------------------
      else if (checkArg("addUpdateThreadCount", arg)) {
        if (i == num - 1) usage(); else {
          String val = pArgs[++i];
          try {
            int size = Integer.parseInt(val);
            if (size < 1) {
              usage(RConstants.SQLIM_INVALID_ADD_UPDATE_THREAD_COUNT, new Integer(size));
            }

            setMaxAddUpdateThreadCount(size);
          } catch (NumberFormatException nfe) {
            usage(RConstants.SQLIM_INVALID_ADD_UPDATE_THREAD_COUNT, val);
          }
        }
      }  

      // -checkinComment --------------------------------------

      else if (checkArg("checkinComment", arg)) {
        if (i == num - 1) usage(); else {
          setCheckinComment(pArgs[++i]);
        }
      }

      // -username --------------------------------------

      else if (checkArg("username", arg)) {
        if (i == num - 1) usage(); else {
          setUsername(pArgs[++i]);
        }
      }
      // -listeners --------------------------------------

      else if (checkArg("listeners", arg)) {
        if (i == num - 1) usage(); else {
          setImportListenerNamesString(pArgs[++i]);
        }
      }
      
      // -noReserveIds --------------------------------------

      else if (checkArg("noReserveIds", arg)) {
        setReserveIdsFlag(false);
      }


      // unrecognized usage
      else {
        usage(RConstants.SQLIM_ARG_UNRECOGNIZED, arg);
      }
    }

  }

/**
 * 
 * Basic properties check. 
 * Can't use both a project and deleteAll. 
 * Must provide either a workspace or a process name
 * Must provide a dataFileName or a dataFeeder
 */
  void verifyProperties() throws ImportException {
    // A project cannot be combined with deleteAll.
    if (
        (getProcessName() != null) &&
        (getDeleteAllFlag())) {

      String projectArg = "project";
      String noDeleteAllArg = "deleteAll";

      Object[] args = {
          projectArg,
          noDeleteAllArg
      };

      throwError(
          RConstants.SQLIM_CANNOT_USE_ARGUMENTS_TOGETHER,
          args, null);

    }

    if (
        (getWorkspaceName() == null) &&
        (getProcessName() == null)) {

      throwError(RConstants.SQLIM_MUST_SPECIFY_PROCESS_PROJECT_OR_WORKSPACE);
    }


    if ((getDataFileName() == null) && (getDataFeeder() == null)) {
      throwError(RConstants.SQLIM_SPECIFY_DATA_FILE);
    }

    // When a DataFeeder is set, the data file is not checked. getInputStream() prefers the feeder
    // as well.
    if (getDataFeeder() == null) {
      File f = getDataFile();

      if (f.exists() == false) {
        throwError(RConstants.SQLIM_DATA_FILE_MISSING, f);
      }

      if (f.canRead() == false) {
        throwError(RConstants.SQLIM_DATA_FILE_UNREADABLE, f);
      }
    }
  }
  
  void verifyAndAddListenerComponents() throws ImportException {
    if(getImportListenerNamesString() != null) {
      // Splits on commas without trimming, so " /a/B" is resolved with its leading space. Any name
      // that does not resolve to an ImportListener aborts the import.
      String[] compNames = getImportListenerNamesString().split(",");
      Collection<ImportListener> listeners = new HashSet<ImportListener>(compNames.length);
      for(int i = 0;i<compNames.length;i++) {
        String name = compNames[i];
        Object comp = Nucleus.getGlobalNucleus().resolveName(name);
        if(comp == null) throwError(RConstants.SQLIM_LISTENER_COMPONENT_NOT_FOUND, name);
        
        if(!(comp instanceof ImportListener)) {
          throwError(RConstants.SQLIM_LISTENER_COMPONENT_NOT_CORRECT_TYPE, name);
        }
        listeners.add((ImportListener)comp);
      }
      // Listeners are added to the registered set, so listeners set through properties stay.
      // Repeated imports do not duplicate them because the set removes repeats.
      mImportListeners.addAll(listeners);
    }
  }

  //---------------------------------------------------------------------------
  //
  // bootup
  //
  //---------------------------------------------------------------------------

  public void startNucleus() {
    dbg("startNucleus()", 1);

    // Nucleus receives the config path first and then the initial service option.
    String[] nucleusArgs = {
        getConfigPath(),
        "-initialService",
        mInitialServiceName,
    };

    Nucleus.startNucleus(nucleusArgs);
  }



  /**
   * Reset all the the error indicators for the current call.
   */
  private void resetErrors() {
    mPrimaryRuntimeException = null;
    mPrimaryImportException = null;
    mExceptions.clear();
  }

  private void throwPrimaryError() throws ImportException, RuntimeException {
    // At most one primary field is ever set, because the addError methods set one only while both
    // are still null.
    if (mPrimaryRuntimeException != null) {
      throw mPrimaryRuntimeException;
    }
    if (mPrimaryImportException != null){
      throw mPrimaryImportException;
    }
    
  }

  /**
   * Add an error to the internal list of exceptions and set this to 
   * the primary error if there hasn't yet been a primary error
   * 
   * @param pRuntimeException - a <code>RuntimeException</code> instance
   * 
   * @return - true if the passsed in exception is the primary error
   */
  
  private boolean addError(RuntimeException pRuntimeException) {
    mExceptions.add(pRuntimeException);
    
    // The first error of either kind becomes the primary one. Later errors are only appended to
    // mExceptions.
    if (mPrimaryImportException == null && mPrimaryRuntimeException == null) {
      mPrimaryRuntimeException = pRuntimeException;
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Add an error to the internal list of exceptions and set this to 
   * the primary error if there hasn't yet been a primary error.
   * The Exception is wrapped up as an <code>ImportException</code>.
   * 
   * @param pException - a <code>Exception</code> instance
   * 
   * @return - true if the passsed in exception is the primary error
   */
  
  private boolean addError(Exception pException) {
    if(pException instanceof ImportException) {
      // Whatever the type, the recorded entry is a new ImportException wrapping pException.
      // Overload resolution picks addError(ImportException) at compile time.
      return addError(new ImportException(pException));
    }
    
    return addError(new ImportException(pException));
  }
  
  private boolean addError(ImportException pImportException) {
    mExceptions.add(pImportException);
    if (mPrimaryImportException == null && mPrimaryRuntimeException == null) {
      mPrimaryImportException = pImportException;
      return true;
    } else {
      return false;
    }
    
  }
  
  private void addErrors(Collection pExceptions) {
    for(Iterator it = pExceptions.iterator();it.hasNext();) {
      Throwable e = (Throwable)it.next();
      // RuntimeExceptions are checked first so they keep their own type. Other Exceptions go
      // through the wrapping overload. Anything else, such as an Error, is wrapped directly.
      if (e instanceof RuntimeException) {
        addError((RuntimeException)e);
      } else if (e instanceof Exception) {
        addError((Exception)e);
      } else if (e instanceof ImportException) {
        addError((ImportException)e);
      } else {
        addError(new ImportException(e));
      }
    }
  }
  
  /**
   * Log any exceptions that were accumulated during execution.
   */
  private void logErrors() {
    for(Iterator it =mExceptions.iterator();it.hasNext();) {
      Throwable e = (Throwable)it.next();
      logError(e);
    }
  }

  // reportProperties()
  //
  // print all of the configuration information to a string for use in
  // toString().
  //
  // this method appends all of the bean properties and their values to
  // the buffer. note the value type must explicitly support printing in
  // an meaningful way if that value is not going to be useless.
  //
  // this method is only called from toString() at this time

  private void reportProperties(StringBuffer pBuffer) {

    if (pBuffer == null) throw new IllegalArgumentException("null buffer");

    Exception error = null;

    try {

      // Introspection stops at Object, so the inherited getClass property is not listed.
      BeanInfo bi = Introspector.getBeanInfo(getClass(), Object.class);

      PropertyDescriptor props[] = bi.getPropertyDescriptors();

      if ((props == null) || (props.length == 0)) {
        pBuffer.append("-no properties-");
        return;
      }

      // A TreeMap sorts the properties by name for toString().
      SortedMap values = new TreeMap();

      for (int i=0; i < props.length; ++i) {

        PropertyDescriptor pd = props[i];
        Method getter = pd.getReadMethod();
        String name = pd.getName();
        // Every readable property's getter is called. getDataFile() therefore reports the resolved
        // path, not the raw name.
        Object value = getter.invoke(this);
        values.put(name, value);
      }

      Iterator i = values.entrySet().iterator();

      while (i.hasNext()) {
        Map.Entry e = (Map.Entry) i.next();
        String name =(String) e.getKey();
        Object value = e.getValue();
        pBuffer.append(" - " + name + ": " + value + '\n');
      }

    } catch (IntrospectionException e) {
      error = e;
    } catch (IllegalAccessException e) {
      error = e;
    } catch (InvocationTargetException e) {
      error =e;
    }

    if (error != null) {
      pBuffer.append("--unable to get property info--\n");
      StringWriter s = new StringWriter();
      PrintWriter out = new PrintWriter(s);
      error.printStackTrace(out);
      out.close();
      pBuffer.append(s);
    }
  }

  //---------------------------------------------------------------------------
  //
  // real import code ...
  //
  //---------------------------------------------------------------------------


  void doImport() throws ImportException {
    dbg("doImport()", 1);

    verifyProperties();
    verifyAndAddListenerComponents();
    
    //  Parse the input file -----------------------------------------------------

    InputStream in = null;

    long startTime = System.currentTimeMillis();
    long endTime = 0;
    
    NumberFormat nf = NumberFormat.getInstance();
    ClientLockManager lockManager = getClientLockManager();
    boolean writeAcquired = false;
    boolean readAcquired = false;
    try {
      //  Acquire the exclusive import lock -----------------------------------------
      try {
      	// Takes the import lock in two steps: a read lock, waiting up to 5000 ms, and then a
      	// conversion to a write lock. Only the write lock makes the import exclusive. If the wait
      	// times out, throwError throws before readAcquired is set, so the finally block has
      	// nothing to release.
      	lockManager.acquireReadLock(IMPORT_LOCK_NAME, Thread.currentThread(), 5000L);
      } catch (TimeExceededException e) {
        throwError(RConstants.SQLIM_CANNOT_ACQUIRE_EXCLUSIVE_LOCK);
      }
      readAcquired = true;
      // The result is kept in writeAcquired so the finally block releases the lock level this
      // thread actually holds. A write lock is released as a write lock. A read lock that could
      // not be converted is released as a read lock.
      writeAcquired = lockManager.convertReadToWrite(IMPORT_LOCK_NAME, Thread.currentThread());
      if(!writeAcquired) {
        throwError(RConstants.SQLIM_CANNOT_ACQUIRE_EXCLUSIVE_LOCK);
      }
      in = getInputStream();
      mImportParser = createImportParser();
      mStatus = newImportStatus();
    
      preparePublishingContext();
  
      info("parsing input data", 1);
    
      mImportManifest = mImportParser.parseFirstPass(in, mStatus,mRepository instanceof GenericService ? 
          ((GenericService)mRepository).getAbsoluteName() : null,mWorkspace);
  
      info("importing " + nf.format(mImportManifest.getTotalOperationCount()) + " items.", 1);
      
      callPreImportListeners(mImportManifest);
      
      // The first pass is done with this stream. Later passes call getInputStream() again and read
      // the data from the start. A failure to close it is recorded but does not stop the import.
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        addError(e);
      } catch (RuntimeException e) {
        addError(e);
      }
      
      // Failing to build statistics is recorded as an error, but the import goes on.
      try {
        buildDatabaseStats(mImportManifest);
      } catch (RepositoryException ex) {
        addError(ex);
      }
      
      //  Delete all existing items -	if flag is true -------------------------------
      deleteAll();
     
      //Get a list of items that are already checkedout. 
      populatePreImportCheckedOutItems();
      
      //checkout all target items.
      doCheckouts(1);
    
      // The phases form a chain. Each phase starts only if the previous one ended in neither
      // FAILED nor CANCELED. After a failure, the later phases, id commits, listeners and checkin
      // are all skipped.
      if (mStatus.getState() == ImportState.FAILED || mStatus.getState() == ImportState.CANCELED) {
        info(
          mStatus.getState() == ImportState.FAILED ? "batch checkouts failed, exception trace follows" : "import cancelled",
            1);
      } else {
      	// Each phase gets a fresh status, so the committed count and the state start from zero.
      	// Reusing the old status would carry over the previous phase's counts and its finished
      	// state.
      	mStatus = newImportStatus();
        doCheckouts(2);
      }
      
      if (mStatus.getState() == ImportState.FAILED || mStatus.getState() == ImportState.CANCELED) {
        info(
            mStatus.getState() == ImportState.FAILED ? "batch checkouts failed, exception trace follows" : "import cancelled",
              1);
      } else {
        mStatus = newImportStatus();
        doAddUpdateRemoves();
      }
      
      if (mStatus.getState() == ImportState.FAILED || mStatus.getState() == ImportState.CANCELED) {
        info(
            mStatus.getState() == ImportState.FAILED ? "add/update/remove phase 1 failed, exception trace follows" : "import cancelled",
              1);
      } else {
        mStatus = newImportStatus();
        flushRepositoryCaches();
        doBidirectionalProperties();
      }
      
      if (mStatus.getState() == ImportState.FAILED || mStatus.getState() == ImportState.CANCELED) {
        info(
            mStatus.getState() == ImportState.FAILED ? "add update failed, exception trace follows" : "import cancelled",
              1);
      } else {
  
        dbg("committing new ids with the id-generators.", 1);
        // New ids are committed only after every phase has succeeded.
        mImportManifest.commitNewIds();
        
        callPostImportListeners(mImportManifest);
        
        // The end time is taken before checkIn, so the reported duration excludes the checkin, as
        // the log message says.
        endTime = System.currentTimeMillis();
        
        checkIn(mImportManifest.getTotalOperationCount());
        
        flushRepositoryCaches();
        // show total elapsed time
        long duration = ((endTime - startTime) / 1000);
        // Formats whole seconds as h:mm:ss. For example, 3725 s gives "1:02:05".
        String durationString = String.format("%d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 60));
        
        info(
            "imported " + nf.format(mImportManifest.getTotalOperationCount()) + " items in " + durationString + " hh:mm:ss (excluding checkin)",
            1);
        
        if(mImportManifest.getTotalOperationCount() > 0) {
          // This works out to items per second. For example, 5000 items in 250 s gives 20.
          double rate = (1000.0 * mImportManifest.getTotalOperationCount())/(duration * 1000);
          DecimalFormat df = new DecimalFormat("#,###,###,###,###.##"); 
          String rateString = df.format(rate);
        
          info("imported " + nf.format(mImportManifest.getTotalOperationCount()) + " items at "+rateString + " items/second",1);
        }
      }
    } catch (IOException e) {
      addError(e);
    } catch (RuntimeException e) {
      addError(e);
    } catch (ProjectException e) {
      addError(e);
    } catch (VersionException e) {
      addError(e);
    } catch (ImportException e) {
      addError(e);
    } catch (DeadlockException e) {
      addError(e);
    } catch (LockManagerException e) {
      addError(e);
    } catch(InterruptedException e) {
      addError(e);
    } finally {
      try {
        // Releases whichever lock level was reached, whether the import succeeded or failed. It
        // has to run before the stream is closed, because a close failure would jump past a
        // release that came after it.
        if (writeAcquired) {
          lockManager.releaseWriteLock(IMPORT_LOCK_NAME, Thread.currentThread());
        } else if (readAcquired) {
          lockManager.releaseReadLock(IMPORT_LOCK_NAME, Thread.currentThread());
        }
        if (in != null) in.close();
        // Resetting this flag lets the next doImport call on this instance create its project
        // again. It also lets that call look up its workspace again.
        mProcessCreated = false;
      } catch (IOException e) {
        addError(e);
      } catch (RuntimeException e) {
        addError(e);
      } catch(LockManagerException e) {
        addError(e);
      } finally {
        // A standalone run rethrows the first recorded error so that main prints it and exits with
        // status 1. Embedded callers get no exception here. They see failure only as a false
        // result from execute().
        if(mStandalone) {
          throwPrimaryError();
        } else if(isLoggingError()) {
          logErrors();
        }
      }
        
      
    }
  }


  private void populatePreImportCheckedOutItems() throws ImportException {
    Collection<String> repositories = mImportManifest.getAffectedRepositories();
    mPreImportCheckedOutItems = new HashMap();
    for (Iterator i = repositories.iterator(); i.hasNext();) {
      Object repoPath = i.next();
      // Affected repositories are held as paths. "" + repoPath turns each one into the String that
      // resolveName needs.
      Object repo = Nucleus.getGlobalNucleus().resolveName("" + repoPath);
      if (repo instanceof VersionRepository) {
        VersionRepository verRep = (VersionRepository) repo;
        try {
          mPreImportCheckedOutItems.put(verRep, Utils.separateHistoryIDAndVersionNumber(verRep.getVersionIDsInLine(mWorkspace, false)));
        } catch (RepositoryException ex) {
          throw new ImportException(ex);
        }
      }
    }
  }

  private void buildDatabaseStats(ImportManifest pImportManifest) throws RepositoryException{
    if(!mBuildDBStats) return;

    Collection repositories = pImportManifest.getAffectedRepositories();
    Collection resolvedReps = new HashSet();

    for (Iterator i = repositories.iterator(); i.hasNext();) {
      Object repoPath = i.next();
      Object repo = Nucleus.getGlobalNucleus().resolveName("" + repoPath);
      resolvedReps.add(repo);
    }

    atg.adapter.gsa.Utils.buildDatabaseStats(resolvedReps);
  }

  /**
   * Every phase status starts RUNNING and reports back through this importer's logging.
   */
  private ImportStatus newImportStatus() {
    ImportStatus status = new ImportStatus();
    status.setState(ImportState.RUNNING);
    status.setLogger(this);
    return status;
  }

  /**
   * Iterates over registered listeners and calls the importStarted method.
   *
   * @param pImportManifest an <code>ImportManifext</code> instance
   */
  private void callPreImportListeners(ImportManifest pImportManifest) {
    for(Iterator<ImportListener> iter = mImportListeners.iterator();iter.hasNext();) {
      ImportListener listener = iter.next();
      if(listener instanceof GenericService) {
        info("calling importStarted() method on listener service '"+((GenericService)listener).getAbsoluteName()+"'",1);
      } else {
        info("calling importStarted() method on listener '"+listener+"'",1);
      }
      listener.importStarted(pImportManifest);
    }
  }
  
  
  /**
   * Iterates over registered listeners and calls the importEnded method.
   *
   * @param pImportManifest an <code>ImportManifext</code> instance
   */
  private void callPostImportListeners(ImportManifest pImportManifest) {
    for(Iterator<ImportListener> iter = mImportListeners.iterator();iter.hasNext();) {
      ImportListener listener = iter.next();
      if(listener instanceof GenericService) {
        info("calling importEnded() method on listener service '"+((GenericService)listener).getAbsoluteName()+"'",1);
      } else {
        info("calling importEnded() method on listener '"+listener+"'",1);
      }
      listener.importEnded(pImportManifest);
    }
  }
  
  /**
   * Returns the data feeder's input stream, or if no data feeder is
   * supplied, opens the data file.
   *
   * @return - the input stream
   *
   * @throws FileNotFoundException if the datafile is not found.
   */
  protected InputStream getInputStream() throws FileNotFoundException {
    // The feeder's stream is returned as is. A data file is wrapped in a buffered stream.
    if (mDataFeeder != null) return mDataFeeder.getInputStream();
    File f = getDataFile();
    InputStream in = new FileInputStream(f);
    in = new BufferedInputStream(in);
    return in;
  }
  
  //---------------------------------------------------------------------------
  // Does a batch checkout of all versioned items given in the import manifest
  // @param pPhase determines the phase in which this method called.
  // <dl>
  // <dt> pPhase
  // <dd> 1 - 1st phase
  // <dd> 2 - 2nd phase, run with a single checkout thread
  // </dl>
  //---------------------------------------------------------------------------

  private void doCheckouts(int pPhase) throws ImportException, InterruptedException {

    info("checking out versioned items in batch phase " + pPhase, 1);

    mCurrentPhaseName = "Phase " + pPhase + " of 4";

    mLastPercentComplete = 0;
    
    int queueSize = getImportSQLQueueSize();
    // A queue size of 0 or less gives an unbounded queue. Any other value caps how many units can
    // wait in memory for the worker threads.
    BlockingQueue<IndependentImportUnit> checkoutSQLQueue = queueSize <= 0 ? new LinkedBlockingQueue<IndependentImportUnit>() : new LinkedBlockingQueue<IndependentImportUnit>(queueSize);
    int transactionBatchSize = getTransactionBatchSize();
    ImportControllerThread checkoutController = new ImportControllerThread(
        checkoutSQLQueue,
        pPhase == 2 ? 1 : getMaxCheckoutThreadCount(),
        transactionBatchSize,
        getTransactionManager(),
        mStatus,
        END_QUEUE_INDICATOR,
        "SQL_IMPORTER_BATCH_CHECKOUT_THREAD_GROUP"
      );

    try {

      checkoutController.start();

      Collection<String> repositories = mImportManifest.getAffectedRepositories();

      // Stops at the next repository as soon as the state leaves RUNNING, for example when a
      // worker has marked the import FAILED or CANCELED.
      for (Iterator i = repositories.iterator(); ((mStatus.getState() == ImportState.RUNNING) && i.hasNext());) { 
        Object repoPath = i.next();
        Object repo = Nucleus.getGlobalNucleus().resolveName("" + repoPath);

        if (repo instanceof VersionRepository) {

          VersionRepository verRep = (VersionRepository) repo;

          dbg("doCheckouts() VersionRepository : " + verRep.getAbsoluteName() + ')', 1);

          // Debug level 3 or higher also turns on debug logging in each version repository.
          // deleteAll does the same for GSA repositories at level 2 or higher.
          if (mDebugLevel > 2)
            verRep.setLoggingDebug(true);

          // Has the shape descriptor name → (item id → version). A repository with no entry in the
          // snapshot is treated as having nothing checked out.
          Map<String, Map<String, Integer>> existingCheckouts = (Map) mPreImportCheckedOutItems.get(verRep);
          if(existingCheckouts == null) existingCheckouts = Collections.EMPTY_MAP;

          // iterate over the descriptors in the data

          Map<String, Collection<String>> itemDescToIDsMap = mImportManifest.getAffectedRepositoryIDs(repoPath + "");
          Set<String> itemDescs = itemDescToIDsMap.keySet();
          Iterator<String> descIter = itemDescs.iterator();
          while(descIter.hasNext() && mStatus.getState() == ImportState.RUNNING) {
            String descName = descIter.next();
            Collection<String> IDs = itemDescToIDsMap.get(descName);
            Map<String, Integer> idToVersionMap = existingCheckouts.get(descName);
            Set<String> existingIDs = idToVersionMap == null ? Collections.EMPTY_SET : idToVersionMap.keySet();
            // Copies the ids into a new list before removing the ones already checked out, so the
            // collection held by the manifest is left unchanged.
            if(!existingIDs.isEmpty()) {
              List<String> tempIDs = new ArrayList<String>();
              tempIDs.addAll(IDs);
              IDs = tempIDs;
              IDs.removeAll(existingIDs);
            }
            VersionItemDescriptor desc = verRep.getVersionDescriptor(descName);
            List list = null;
            if (IDs instanceof List) {
              list = (List) IDs;
            }
            else {
              list = new ArrayList(IDs);
            }
            int lastIndex = 0; 
            // This check comes after the list is built, but it still runs before any unit is
            // queued for this descriptor. The finally block still queues the end marker.
            if (desc == null) {
               throw (
                 new ImportException(
                   ResourceUtil.getMessage("ERR_NO_SUCH_VERSIONED_DESCRIPTOR", new Object[] { repoPath, descName })));
            }
            // Splits the ids into sublists of at most batchSize. For example, 250 ids with
            // batchSize 100 give [0,100), [100,200) and [200,250). 200 ids give exactly two
            // batches. An empty list gives none, because the first end (100) is not below 0 + 100.
            int batchSize = BatchCheckoutSQL.getMaxIDCountAllowed(desc);
            int totalListSize = list.size();
            for(int end=batchSize;(mStatus.getState() == ImportState.RUNNING) && (end<(totalListSize+batchSize));end +=batchSize){
              List subList = list.subList(lastIndex,end>totalListSize ? totalListSize : end );
              lastIndex = end;
              // The last argument is FALSE in phase 1 and TRUE in phase 2. It is the only
              // per-batch difference between the two checkout phases.
              BatchCheckoutSQL checkoutSQL = new BatchCheckoutSQL(subList, desc, mWorkspace,pPhase == 1 ? Boolean.FALSE : Boolean.TRUE);
              Utils.putIntoQueue(mStatus, checkoutSQLQueue, checkoutSQL);
            }
          }
          
        } else {
          // Repositories that are not version repositories are skipped with a warning instead of
          // failing the import.
          warn( "doCheckouts() ignoring" + repo + ". Its not a VersionRepository");
        }
      }
    } catch (RepositoryException e) {
      throw new ImportException(e);
    } finally {
      Utils.putIntoQueue(mStatus, checkoutSQLQueue, END_QUEUE_INDICATOR);
      // Waits for the workers. The loop ends only when the status leaves RUNNING, and reports
      // progress once a second while it waits.
      while(mStatus.getState() == ImportState.RUNNING) {
        try {
          reportPercentComplete();
          Thread.sleep(1000);
        } catch(InterruptedException e) {
          // An interrupt during the wait becomes an ImportException.
          throw new ImportException(e);
        }
      }
      if(mStatus.getState() == ImportState.FAILED) {
        addErrors(mStatus.getErrors());
      } else {
      	reportPercentComplete();
      }
    }
  } 

  // doAddUpdateRemoves
  //
  // runs the second parse pass, which performs the add/update/remove SQLs.

  private void doAddUpdateRemoves() throws ImportException, FileNotFoundException, InterruptedException {
    parseAndRunSQLs(2);    
  }
  
  private void doBidirectionalProperties() throws ImportException, FileNotFoundException, InterruptedException {
    parseAndRunSQLs(3);
  }
  
  private void parseAndRunSQLs(int pPhase) throws ImportException, FileNotFoundException, InterruptedException {

    mLastPercentComplete = 0;
    // The phase name is pPhase + 1. Phase 2 shows as "Phase 3 of 4" and phase 3 as "Phase 4 of 4",
    // because checkout phases 1 and 2 come first.
    mCurrentPhaseName = "Phase " + (pPhase+1) + " of 4"; // 3 = 4th phase, for bidirectional properties
    info("performing add/update/removes phase " + pPhase, 1);
    
    int queueSize = getImportSQLQueueSize();
    BlockingQueue<IndependentImportUnit> SQLQueue = queueSize <= 0 ? new LinkedBlockingQueue<IndependentImportUnit>() : new LinkedBlockingQueue<IndependentImportUnit>(queueSize);
    int transactionBatchSize = getTransactionBatchSize();
    ImportControllerThread SQLController = new ImportControllerThread(
        SQLQueue,
        pPhase == 3 ? getMaxBidirectionalPropertyUpdateThreadCount() : getMaxAddUpdateThreadCount(),
        transactionBatchSize,
        getTransactionManager(),
        mStatus,
        END_QUEUE_INDICATOR,
        "SQL_IMPORTER_ADD_UPDATE_REMOVE_THREAD_GROUP"
    );
    
    try {
      dbg("parseAndRunSQLs(" + pPhase + ")", 1);
  
      SQLController.start();
      
      switch(pPhase){
        // Each pass calls getInputStream() again: once for the first pass and once each here,
        // three times in all. A DataFeeder must therefore return a stream over the full data on
        // every call.
        case 2: mImportParser.parseSecondPass(getInputStream(), mStatus, SQLQueue, mImportManifest); break;
        case 3: mImportParser.parseThirdPass(getInputStream(), mStatus, SQLQueue, mImportManifest); break;
        default:
          throw new RuntimeException("Invalid input parameter pPhase '" + pPhase + "'");
      }
    } finally {
      // The end marker is queued in finally, so the controller threads see the end of input even
      // when parsing threw. Then this loop polls once a second, reporting progress, and ends only
      // when the state leaves RUNNING.
      Utils.putIntoQueue(mStatus, SQLQueue, END_QUEUE_INDICATOR);
      while(mStatus.getState() == ImportState.RUNNING) {
        try {
          reportPercentComplete();
          Thread.sleep(1000);
        } catch(InterruptedException e) {
          throw new ImportException(e);
        }
      }
      // On failure, the errors collected by the workers are copied into this importer's list.
      // Otherwise the final percentage is reported.
      if(mStatus.getState() == ImportState.FAILED) {
        addErrors(mStatus.getErrors());
      } else {
      	reportPercentComplete();
      }
      // Clears the progress prefix once the pass has ended.
      mCurrentPhaseName = null;
    }    
  }

  // deleteAll()
  //
  // delete all items of the affected GSA repositories

  private void deleteAll() throws ImportException {

    if (mDeleteAllFlag) {

      info("deleting existing data", 1);
      Collection repositories = mImportManifest.getAffectedRepositories();
      List toDelete = new ArrayList(repositories.size());
      for (Iterator i = repositories.iterator(); i.hasNext(); ) {

        Object repoPath = i.next();
        Object repo = Nucleus.getGlobalNucleus().resolveName("" + repoPath);
        if (repo instanceof GSARepository) {

          GSARepository gsa = (GSARepository) repo;
          dbg("adding GSA to deleteAll list: " + gsa.getAbsoluteName() + ')', 1);

          if (mDebugLevel > 1)
            gsa.setLoggingDebug(true);

          toDelete.add(gsa);
        }
        else {
          dbg("deleteAll ignoring" + repo, 1);
        }

      }

      if (toDelete.size() > 0) {

        try {   
          // Only GSA repositories are cleared. Other affected repositories are skipped.
          atg.adapter.gsa.Utils.deleteAllItems(toDelete);
        } catch (RepositoryException e) {
          throw new ImportException(e);
        }

      }

    }

  }

  
  
  //---------------------------------------------------------------------------
  //
  // utility ...
  //
  //---------------------------------------------------------------------------
  
  private ImportParser createImportParser() {
    return getParserFactory().createImportParser();
  }

  public void flushRepositoryCaches() {
    Collection r = mImportManifest.getAffectedRepositories();
    for (Iterator iter = r.iterator(); iter.hasNext(); ) {
      String repoPath = (String) iter.next();
      Repository repo = (Repository) Nucleus.getGlobalNucleus().resolveName(repoPath);
      // Only RepositoryImpl instances have caches flushed. This runs before the bidirectional
      // phase and again after checkin.
      if (repo instanceof RepositoryImpl) {
        dbg("flushing: " + repo, 1);
        atg.repository.RepositoryImpl repoImpl = (RepositoryImpl) repo;
        repoImpl.invalidateCaches();
      }
    }
  }
  
  // reportPercentComplete
  //
  // called regularly while the import phases run to update the
  // percentage complete. the total operations count is
  // retrieved from the importManifest and counter are the
  // operations committed so far.
  
  // the lastPercentComplete count keeps track of the percentage at which 
  // this value was last reported.
  //This avoid doing more work than is necessary.

  public synchronized void reportPercentComplete() {
    // Reports the current phase with its name as the prefix. The polling loops of every phase call
    // this.
    reportPercentComplete(mCurrentPhaseName);
  }

  void reportPercentComplete(Object pPrefix) {

    // The total comes from the manifest, but the counter comes from the current phase's status.
    // The percentage therefore restarts at 0 for each phase.
    int total = mImportManifest.getTotalOperationCount();
    int counter = mStatus.getCommittedCount();

    // With no operations there is nothing to report, and this also avoids a division by zero.
    if (total == 0) return;

    // Uses integer percent. For example, 37 committed of 400 gives 9.
    int percentComplete = (counter * 100) / total;
    
    // Nothing is printed unless the value has changed since the last report.
    if(percentComplete == mLastPercentComplete) return;
    
    //Do the work only if we are going to log something. with a lower infoLevel than the one currently set.

    String pct = (pPrefix + ": " + String.valueOf(percentComplete) + '%');

    // At info level 3 or higher, every change is printed.
    if (mInfoLevel >= 3) {
      info(pct, 3);
      mLastPercentComplete = percentComplete;
    } else if (mInfoLevel == 2) {
      info(".." + pct, 2);
      // Level 2 prints compact "..N%" entries and starts a new line at multiples of 20.
      if (percentComplete % 20 == 0) {
        // new line every 20%
        info("\n", 2, false);
      }
      mLastPercentComplete = percentComplete;
    } else if (mInfoLevel == 1) {
      // for lowest levels just print % increments every 10%
      int delta = percentComplete - mLastPercentComplete;
      // Level 1 prints only after a gain of at least 10 points. For example, going from 0 to 9
      // prints nothing, and reaching 12 prints "12%". At level 0 nothing is printed.
      if (delta >= 10) {
        info(pct, 1);
        mLastPercentComplete = percentComplete;
      }
    }
  }


  // preparePublishingContext
  //
  // ensure that the CPS project is created (if given with a -project
  // or -process option.
  // mWorkspace is created (-workspace, -noworkspace options), and
  // a report makes sure that the workspace is pointing at a branch
  // that contains at least the target object defs and deploy targets
  // required to write to the pubing repositories.

  void preparePublishingContext() throws VersionException, ProjectException, ImportException {

    // project creation

    if (!mProcessCreated && (getProcessName() != null)) {
      // Creating a project replaces mWorkspaceName with the name it returns, so the workspace
      // lookup below uses that name.
      mWorkspaceName = CreateProject.createProcess (
          getProcessName(),
          getWorkflowName(),
          getActivityId(),
          getUsername()
          );
      // Marks the project as created, so a repeated call in the same run does not create a second
      // one, and so checkIn leaves the workspace unchecked.
      mProcessCreated = true;
      dbg("preparePublishingContext() created project: " + getProcessName(), 1);
      info("created project: " + getProcessName(), 1);
    }

    // Any value other than exactly "false", including an unset property, turns on two things:
    // resolving the deployment initial service and running the pre-checkin validations below.
    String checkDeployTargetsProperty = System.getProperty("atg.check.deploy.targets");
    if(!"false".equals(checkDeployTargetsProperty)){
      Nucleus n =  Nucleus.getGlobalNucleus();
      // resolve the deployment Initial service before the deploy targets are checked
      n.resolveName("/atg/epub/deployment/Initial");      
    }
    
    mWorkspace = mVersionManager.getWorkspaceByName(mWorkspaceName);

    // A missing workspace is created on mBranchName. The branch setting matters only in this case.
    if (mWorkspace == null) {
      Branch branch = mVersionManager.getBranchByName(mBranchName);
      mWorkspace = mVersionManager.createWorkspace(mWorkspaceName, branch);
      dbg("preparePublishingContext() created: " + mWorkspace, 1);
      info("created new workspace: " + mWorkspace, 1);
    }
    else if (!mProcessCreated) {
      // An existing workspace that is already checked in is rejected, unless this run created the
      // project.
      if (mWorkspace.isCheckedIn()) {
        throwError(RConstants.SQLIM_WORKSPACE_CHECKED_IN, mWorkspace.getName());
      }
      dbg("preparePublishingContext() found: " + mWorkspace, 1);
      info("found existing workspace: " + mWorkspace, 1);
    }
    
    if(!"false".equals(checkDeployTargetsProperty)){
      CreateProject.performPreCheckinValidations( mWorkspace, null);
    }
    
    String checkExistingProjectProperty = System.getProperty("atg.check.existing.project.workspace");
    // When a project already owns the workspace, checkin is left to that project. Setting the
    // system property to "false" turns this lookup off.
    if(!"false".equals(checkExistingProjectProperty) && CreateProject.getAssociatedProject(mWorkspaceName) != null) {
      // a project already owns this workspace, so it is not checked in here
      mProcessCreated = true;
    }
      

    dbg("preparePublishingContext() prepared: " + mWorkspace, 1);
  }

  // checkIn : String
  //
  // check in the workspace, using the checkinComment and username
  // properties.
  
  void checkIn(int pWorksaceAssetCount) throws ImportException {

    if (
        (mWorkspace != null) &&
        (mCheckinFlag == true)) {

      // Checks in only when no project owns the workspace and the workspace is still open.
      if ((mWorkspace.isCheckedIn() == false) && (mProcessCreated == false)) {

        boolean success = false;
        TransactionDemarcation dtm = new TransactionDemarcation();

        try {

          dtm.begin(getTransactionManager());

          info("checkIn: " + mWorkspace, 1);

          // Above the version manager's optimization threshold, the WorkspaceRepositoryImpl
          // overload that takes the asset count is used.
          if(mWorkspace instanceof WorkspaceRepositoryImpl && 
              getVersionManager().getWorkspaceOptimizationThresholdAssetCount() < pWorksaceAssetCount) {
            ((WorkspaceRepositoryImpl)mWorkspace).checkInAll(mUsername, mCheckinComment,pWorksaceAssetCount);
          } else {
            mWorkspace.checkInAll(mUsername, mCheckinComment);
          }



          success = true;

        } catch (VersionException e) {
          throw new ImportException(e);
        } catch (TransactionDemarcationException e) {
          throw new ImportException(e);
        } finally {
          try {
            // success is true only if checkInAll returned normally. Its negation is passed as
            // end()'s rollback flag, so a failed checkin is rolled back.
            if (dtm != null) dtm.end(!success);
          } catch (TransactionDemarcationException e) {
            throw new ImportException(e);
          }
        }
      }
    }
  }




  //---------------------------------------------------------------------------
  //
  // usage and output
  //
  //---------------------------------------------------------------------------

  // usage(error, resource arg)
  void usage(String pCode, Object pResourceArg) {
    printError(pCode, pResourceArg);
    usage(true);
  }
  
  // usage()
  //
  // called when there is an error with the input arguments
  
  void usage() {
    usage(true);
  }

  // usage(boolean)
  //
  // prints the usage; if complain is true the last argument is
  // also reported as invalid
  
  void usage(
      boolean pComplain) {

    // Any call stops execution, including a plain -help.
    mExecuteFlag = false;

    String moduleAndServerString =
      "  -help               print this usage message and exit\n" +
      "  -m <module-name>    must precede all other options if present. Supply multiple\n" +
      "                      -m options in order to start more than one module.\n" +
      "  -s <server-name>    if present, -s must precede all other options besides -m.\n"+
      "\n";

    String commonString =
             "  These options control the messages printed by the utility:\n" +
             "\n" +
             "   -v         be more verbose, can be specified multiple times\n" +
             "              to increase the level of detail\n" +
             "\n";

    String importUsage =
        "Usage: " + mCommandName + " -file <data-file> {-workspace <workspace-name> | -project <project-name>} [options]\n" +
        "\n" +
        "  This utility imports repository data from a data file previously created\n" +
        "  with the startSQLRepository utility.\n" +
        "\n" +
        "  The file argument along with either a workspace or a project argument is required. All other arguments are optional.\n" +
        "\n" +
          moduleAndServerString +
        "  -file <data-file>    name of the data file to import data from. The name is\n" +
        "                       either an absolute path or a path relative to the current\n" +
        "                       directory.\n" +
        "\n" +
        "  -repository <path>   Nucleus component path of the repository to import into.\n" +
        "                       Any add-item/update-item/remove-item tags that don't have a\n" +
        "                       repository attribute will be imported into this repository.\n" +
        "\n" +
        "  -batchSize <size>    the number of items to be committed in each transactional\n" +
        "                       batch. A larger number tends to improve the speed of the\n" +
        "                       import, but also requires more memory and a larger\n" +
        "                       transaction log in the database. The default is 1000. (-1\n" +
        "                       means import items in a single transaction per thread).\n"+
        "\n" +
        "  The following options determine how the import utility interacts with the\n" +
        "  versioning system.\n" +
        "\n" +
        "  -project <name>              name of a project to create. This option is only\n" +
        "                               available if the Publishing module is also started.\n" +
        "                               If a project is created it will not be checked in.\n" +
        "                               Cannot be used with -workspace.\n" +
        "\n" +
        "  -workflow <name>             (optional) The name of the workflow to use with the\n"+
        "                               project specified in the -project argument. The default\n" +
        "                               is the \"/Common/commonWorkflow.wdl\" workflow. This option\n" +
        "                               is only available if the Publishing module is also started.\n" +
        "\n" + 
        "  -activity <ID>               (optional) The ID of the activity to associate with the\n"+
        "                               project specified in the -project argument. The default\n" +
        "                               value is null.\n"+
        "\n" +
        "  -workspace <name>            name of the workspace to use. The workspace is\n" +
        "                               created if it does not already exist. The default\n" +
        "                               is: \"import\". Cannot be used with -project.\n" +
        "\n" +
        "  -checkinComment <txt>        comment to use when checking in imported data. The\n" +
        "                               default is: \"import\".\n" +
        "\n" +
        "  -username <name>             username to use when checking in imported data. The\n" +
        "                               default is: \"SQLImport\".\n" +
        "\n" +
        "  -nocheckin                   this specifies that the import should not checkin\n" +
        "                               imported data. This allows multiple imports or other\n" +
        "                               versioned operations to use the same workspace and\n" +
        "                               be checked in together. Only valid with -workspace.\n" +
        "\n" +
        "  -noDBStats                   this specifies that the database statistics should not be\n" +
        "                               build before and after an import for Oracle Database.\n" +
        "                               Building database statisics before and after a large imports\n" +
        "                               is likely to improve current and subsequent import performance.\n" +
        "\n" +        
        "  -versionManager <path>       component path of version manager to use for versioned imports.\n" +
        "                               This option should not be specified unless your version\n" +
        "                               manager is running in a non-standard location.\n" +
        "\n" +
        "  The following options determine how the import utility behaves when interacting with the databases.\n" +
        "\n" +
        "  -checkoutThreadCount <size>  maximum number of threads to use to checkout versioned assets.\n" +
        "                               This size should depends on the database resources available.\n" +
        "                               Too many threads can cause databases to become unresponsive to\n" +
        "                               other applications using the same database. Default is 10.\n" +
        "\n" +
        "  -addUpdateThreadCount <size>  maximum number of threads to use for add-update operations.\n" +
        "                               This size should depend on the database resources available. \n" +
        "                               Too many threads can cause databases to become unresponsive to\n" +
        "                               other applications  using the same database. Default is 10.\n" +
        "\n" +
        "  The following options determine what external code this import utility calls during the import process.\n" +
        "\n" +
        "  -listeners <path>            comma separated nucleus paths of components that implement\n" +
        "                               atg.adapter.gsa.sqlimport.ImportListener interface. Custome code\n" +
        "                               can be called to influence the import process using these components.\n" +
        "                               For example, one could implement a listener to rebuild Oracle dbstats\n" +
        "                               before or after an import or disable or enable certain database indexes.\n" +
        "                               Listener /atg/commerce/catalog/custom/CatalogUpdateService can be used to\n" +
        "                               run after an import to update catalog properties in batch on the imported data.\nn" +
            commonString;

    // Names the option left in mLastArg only when complaining. Unrecognized arguments were already
    // reported, and mLastArg is null for them.
    if (pComplain && (mLastArg != null)) printError(RConstants.SQLIM_ARG_VALUE_INVALID, mLastArg);

    System.out.println(importUsage);

    String undoc =
    "\n" +
    "-- undocumented options --\n" +
    " -branch <name>                      name of the branch to use, default is \"main\".\n" +
    " -transactionManager <tm>            the transaction manager to use\n" +
    " -repositoryRegistry <rs>            the repository registry service to use\n" +
    " -noReserveIds                       If id-generator should not be asked to reserve any new ids generated during import\n" +
    " -queueSize <size>                   the size of the queue that holds the SQLs before execution. Too high a size can cause memory\n" +
    "                                     issues if the database is not fast enough in executing the SQLs.\n" +
    " -f                                  synonym for -file\n" +
    " -r                                  synonym for -repository\n" +
    " -d                                  turn on debugging, can be specified multiple\n" +
    "                                     times to increase the level of detail\n" +
    "\n"+
    "-bidirectionalUpdateThreadCount      No of threads of use for updating bidirectional properties.\n" +
    "\n";

    // Undocumented options are shown only when -d comes before -help. With "-help -d", the debug
    // level is still 0 when usage prints.
    if (mDebugLevel >= 1) {
      System.out.println(undoc);
    }

  }


  //---------------------------------------------------------------------------
  //
  // logging info ...
  //
  //---------------------------------------------------------------------------

  // info(message, level)
  //
  // if message level is <= infoLevel the message is output
  // after any time information is prepended

  public void info(Object pMsg, int pLevel) {
    info(pMsg, pLevel, true);
  }

  // info(message, level, adorn)

  void info(Object pMsg, int pLevel, boolean pAdorn) {

    // Only messages at or below infoLevel are shown. The default is 1, and each -v raises it by
    // one.
    if (pLevel <= mInfoLevel) {

      StringBuffer b = new StringBuffer();

      if (pAdorn) {
        b.append("[info");
        if (mShowTimeFlag) {
          b.append('@').append(new java.sql.Timestamp(System.currentTimeMillis()));
        }
        b.append("] ");
      }

      b.append(pMsg);

      if (pAdorn) b.append('\n');

      // Standalone runs print to stdout. Embedded runs go to the service log, and only if info
      // logging is on.
      if (mStandalone) {
        System.out.println(b);
      } else if(isLoggingInfo()) {
        logInfo(b + "");
      }


    }

  }

  // warn
  //
  // always output warning messages (adorned with [warn] prefix and
  // time information), to stdout when standalone, else to the log.

  public void warn(Object pMsg) {
    warn(pMsg, true);
  }

  void warn(Object pMsg, boolean pAdorn) {

    StringBuffer b = new StringBuffer();

    if (pAdorn) {
      b.append("[warn");
      if (mShowTimeFlag) {
        b.append('@').append(new java.sql.Timestamp(System.currentTimeMillis()));
      }
      b.append("] ");
    }

    b.append(pMsg);

    if (pAdorn) b.append('\n');

    if (mStandalone) {
      System.out.println(b);
    } else if(isLoggingWarning()) {
      logWarning(b + "");
    }
  }

  // dbg
  //
  // if the level is <= debugLevel or the loader is not running
  // standalone, this message is output prefixed with [dbg] and
  // time if enabled.

  public void dbg(Object pMsg, int pLevel) {
    
    // When embedded, the level check is bypassed, so isLoggingDebug() alone decides. When
    // standalone, only debugLevel decides.
    if (pLevel <= mDebugLevel || !mStandalone) {

      StringBuffer b = new StringBuffer();

      b.append("[dbg");

      if (mShowTimeFlag) {
        b.append('@').append(new java.sql.Timestamp(System.currentTimeMillis()));
      }

      b.append("] ");

      b.append(pMsg);


      if (mStandalone) {
        System.out.println(b);
      } else if(isLoggingDebug()) {
        logDebug(b + "");
      }
    }

  }

  //---------------------------------------------------------------------------
  //
  // error handling...
  //
  //---------------------------------------------------------------------------

  // throwError(code)
  //
  // throws an ImportException
  void throwError(String pCode) throws ImportException {
    throwError(pCode, null, null);
  }


  // throwError(code, arg)
  //
  // throws an ImportException given an error code and a single argument
  void throwError(String pCode, Object pResourceArg) throws ImportException {
    // A single argument becomes a one-element array for message formatting.
    Object[] args = {pResourceArg};
    throwError(pCode, args, null);
  }


  // throwError
  //
  // lookup error, format, wrap in ImportException and throw

  void throwError(String pCode, Object[] pResourceArgs, Throwable pThrowable) throws ImportException {

    // A null code is rejected, because the message is looked up by code.
    if (pCode == null) throw new IllegalArgumentException();

    String msg = ResourceUtil.format(pCode, pResourceArgs);

    ImportException ie = new ImportException(msg, pThrowable);
    // The code is attached to the exception so callers can tell errors apart without parsing the
    // message.
    ie.setErrorCode(pCode);

    throw ie;
  }


  // printError(code)
  //
  // called when not throwing an exception
  void printError(String pCode) {
    printError(pCode, null, null);
  }


  // printError
  void printError(String pCode, Object pResourceArg) {
    Object[] args = {pResourceArg};
    printError(pCode, args, null);
  }
  
  void printError(String pCode, Object pResourceArg, Throwable pThrowable) {
    Object[] args = {pResourceArg};
    printError(pCode, args, pThrowable);
  }


  // printError(code, args, throws)
  //
  // this is mainly for cmdline users. don't use this for
  // exception-able code. the properties are already printed to
  // stdout so there's no need to output the toString() contents.
  void printError(
      String pCode,
      Object[] pResourceArgs,
      Throwable pThrowable) {

    if (pCode == null) throw new IllegalArgumentException();

    String msg = ResourceUtil.format(pCode, pResourceArgs);

    System.out.println("[error] " + msg);

    if (pThrowable != null) {
      pThrowable.printStackTrace(System.out);
    }

  }


  // toString

  public String toString() {

    StringBuffer b = new StringBuffer(400);

    b.append("-- SQL Data Loader --\n");

    reportProperties(b);

    return b.toString();
  }

}
