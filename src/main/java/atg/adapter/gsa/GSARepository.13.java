package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.externalcache.GSAExternalCacheManager;
import atg.adapter.gsa.xml.GSAExportDescriptor;
import atg.adapter.gsa.xml.TemplateParser;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.StringUtils;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicPropertyAllocator;
import atg.repository.dynamic.DynamicRepository;
import atg.service.idgen.IdGenerator;
import atg.service.jdbc.DataSourceInfoCache;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.LockOwnershipListener;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.sql.DataSource;

public class GSARepository extends RepositoryImpl
  implements MutableRepository, ContentRepository, MutableCompositeKeyRepository, Constants, GSAEventListener, LockOwnershipListener, SwitchingDataSourceEventListener, DataSourceShutdownListener, LoadBatchRepository, DynamicRepository
{
  boolean mPrintNull = false;
  String mOuterJoinSupport;

  boolean mEscapeWildcards = true;

  /**
   * @beaninfo description: This is the wildcard escape character used for
   *          search suite variables queries. This is used where string queries
   *          are being used on the database in the form <code>LIKE '$(1)%'
   *          ESCAPE 'X'</code> where X is your tag escape character. The
   *          default is backslash, but this may not work in some databases if
   *          the backslash character is used both in your search values and as
   *          the escape character.
   */
  char mWildcardEscapeCharacter = '\\';

  /**
   * @beaninfo description: This is the character used to separate a item
   *          descriptor's name from the item's repository ID. The default
   *          value is "/".
   */
  String mPathSeparator = "/";

  boolean mLoadColumnInfosAtStartup = true;

  /**
   * Starts as an empty array rather than null, so callers can take its length without a null
   * check.
   */
  GSAItemDescriptor[] mContentItemDescriptors = new GSAItemDescriptor[0];
  GSAItemDescriptor mFolderItemDescriptor;
  GSAItemDescriptor mDefaultItemDescriptor;
  protected XMLToolsFactory mXMLToolsFactory;
  XMLToDOMParser mXMLToDOMParser;

  boolean mStoreTransientItems = true;
  DataSource mDataSource;

  /**
   * @beaninfo description: True if the initial item caches should not be
   *          loaded at start-up.
   */
  boolean mDisableItemCachesAtStartup = false;

  protected boolean mDisableQueryCachesAtStartup = false;

  boolean mLocalTransactionModeInitialization = true;

  boolean mAutoCommitInitialization = true;

  boolean mSetAutoCommit = false;

  boolean mUseTransactionsForCachedReads = false;

  String mMetaDataSchemaPattern = null;
  String mMetaDataCatalogName;

  String[] mSafeSQLTypes = null;
  IdGenerator mIdGenerator;
  ClientLockManager mLockManager;

  long mLockTimeout = 0L;

  /**
   * @beaninfo description: true if setObject should be used to set SQL
   *          parameters.
   */
  boolean mUseSetObject = false;

  /**
   * @beaninfo description: true if setBinaryStream should be used to set
   *          SQL parameters.
   */
  boolean mUseSetBinaryStream = true;

  /**
   * @beaninfo description: true if setAsciiStream should be used to set
   *          SQL parameters.
   */
  boolean mUseSetAsciiStream = true;

  /**
   * @beaninfo description: true if setUnicodeStream should be used to set
   *          SQL parameters.
   */
  boolean mUseSetUnicodeStream = false;

  /**
   * @beaninfo description: true if setCharacterStream should be used to set
   *          SQL parameters.
   */
  boolean mUseSetCharacterStream = false;

  /**
   * @beaninfo description: if true, use Database SQL queries for not cached
   *          queries.
   */
  boolean mUseDatabaseQueries = true;

  /**
   * @beaninfo description: if true, use java.text.Collator for in-memory
   *          sorting of String values
   */
  boolean mLocaleSensitiveSorting = false;

  String mDatabaseName = null;

  String mSQLLowerFunction = "lower";

  boolean mHandleRangesInMemory = false;

  /**
   * @beaninfo description: use SQL queries to simulate CONTAINS and MATCHES
   *          queries
   */
  boolean mSimulateTextSearchQueries = false;

  /**
   * @beaninfo description: in case SimulateTextSearchQueries is true, this
   *          property defines the merge operation that is used to combine the
   *          results.
   */
  int mSimulateTextSearchQueriesMatchingOperation = 10;

  /**
   * @beaninfo description: The {@link String#format String.format} to filter a
   *          String for transforming it to a value of a CONTAINS or MATCHES
   *          property expression.
   */
  String mDefaultTextSearchStringFormat;
  GSAEventServer mEventServer;

  /**
   * @beaninfo description: true if subscribers can be updated when items are
   *          modified outside this app server.
   */
  boolean mAutoUpdateSubscribers = true;

  /**
   * @beaninfo description: true if this repository should ensure that its
   *          tables have been created before allowing access to them, if they
   *          haven't been already.
   */
  boolean mCheckTables = false;

  /**
   * @beaninfo description: true if this repository should ensure that an item
   *          can only be present in one table type. Setting this may decrease
   *          performance because it requires checking tables that may not be
   *          loaded for rows that have that item's id.
   */
  boolean mCheckItemAmbiguousExistence = false;

  protected boolean mUseCachedCountQueries = false;

  protected String mCacheLocality = null;

  protected GSAExternalCacheManager mExternalCacheManager = null;

  protected boolean mStoreWeakPropertiesWithExternalCache = true;

  protected boolean mEnableExternalCacheBatching = false;

  protected int mExternalCacheBatchInfoSize = 1000;

  /**
   * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
   */
  protected long mExternalCacheBatchInfoTimeout = 10L * 60L * 1000L;

  protected boolean mInvalidateExternalCacheOnFullInvalidate = true;

  protected boolean mWarmCacheIfExternal = true;

  protected boolean mUseCacheForDelete = false;

  /**
   * @beaninfo description: True if a subquery should be added to queries for
   *          the includesItem SQL value.
   */
  protected boolean mUseSubQueriesForIncludesItem = false;

  /**
   * @beaninfo description: true if items should only be loaded with query
   *          property information loaded, and no more. Item properties will be
   *          loaded independently as needed.
   */
  protected boolean mLazyLoadItems = true;

  protected int mLazyLoadPropertiesThreshold = 400;
  protected boolean mLazyLoadPropertiesThresholdSet = false;


  /**
   * @beaninfo description: number of items to load per data request.
   */
  protected int mLoadItemBatchSize = 200;


  /**
   * @beaninfo description: true if null properties should not be added to item
   *          while creating them by createItem functions.
   * @beaninfo default: true
   * @excluded: true
   */
  boolean mSkipNullProperties = true;

  /**
   * @beaninfo description: If true, allow null values, if false, replace null
   *          values with "" or 0.
   * @beaninfo default: false
   */
  boolean mAllowNullValues = false;

  /**
   * @beaninfo description: True if the repository attempts to enforce required
   *          properties.
   */
  boolean mEnforceRequiredProperties = true;


  /**
   * @beaninfo description: true if the repository attempts to check string
   *          lengths on insert and update.
   * @beaninfo default: false
   */
  boolean mCheckStringLengths = false;

  private DataSourceInfoCache mDataSourceInfoCache;

  boolean mDynamicPropertiesEnabled = false;

  boolean mLoadDynamicPropertiesOnStartup = true;

  DynamicPropertyAllocator mDynamicPropertyAllocator = null;

  String mDynamicPropertyRepositoryName = "/atg/repository/dynamic/DynamicMetadataRepository";
  GSAItemDescriptor mDynamicPropertyItemDescriptor;

  boolean mDynamicTypesEnabled = false;

  boolean mLoadDynamicTypesOnStartup = true;

  String mDynamicTypeRepositoryName = "/atg/repository/dynamic/DynamicMetadataRepository";
  GSAItemDescriptor mDynamicTypeItemDescriptor;

  /**
   * Thirty seconds, in milliseconds.
   */
  long mCheckTableIntervalMillis = 30000L;

  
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
    mContentItemDescriptors = (GSAItemDescriptor[]) other.mContentItemDescriptors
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
      mSafeSQLTypes = (String[]) other.mSafeSQLTypes.clone();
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
}
