package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.aop.AOPObject;
import atg.nucleus.DynamoEnv;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRootPathProvider;
import atg.repository.dynamic.DynamicRepository;
import atg.service.idgen.IdGenerator;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.LockOwnershipListener;
import atg.xml.XMLFile;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.sql.DataSource;

//--------------------------------------------------------------------------------

public class GSARepository 
  extends RepositoryImpl 
  implements MutableRepository, ContentRepository, MutableCompositeKeyRepository, 
                Constants, GSAEventListener, LockOwnershipListener, 
                SwitchingDataSourceEventListener, 
                DataSourceShutdownListener, LoadBatchRepository, DynamicRepository {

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

  //----------------------------------------
  // Outer join support

  String mOuterJoinSupport;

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


  //----------------------------------------
  //  folder properties:
  //----------------------------------------

  // the content item descriptors of this repository
  GSAItemDescriptor[] mContentItemDescriptors = new GSAItemDescriptor[0];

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

  // Folder item descriptor.
  GSAItemDescriptor mFolderItemDescriptor;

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

}  // end of atg.adapter.gsa.GSARepository
