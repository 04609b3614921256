package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.event.GSAEventServer;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.jdbc.JDBCUtils;
import atg.core.jdbc.PreparedStatementPutter;
import atg.nucleus.ServiceMap;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import javax.sql.DataSource;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Repository over a JDBC data source. Database-specific helpers and SQL are looked up by the
 * product name the driver reports. The lookup maps are static, so every instance of this class
 * shares them.
 */
public class GSARepository extends RepositoryImpl
  implements MutableRepository, ContentRepository, MutableCompositeKeyRepository,
             Constants, GSAEventListener, LockOwnershipListener, SwitchingDataSourceEventListener, DataSourceShutdownListener, LoadBatchRepository, DynamicRepository
{
    @Override
    public void setDebugLevel(int pDebugLevel)
      {
        super.setDebugLevel(pDebugLevel);
        setLoggingDebug(isLoggingDebug());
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

    static Map sOuterJoinMap;

    boolean mSimulateTextSearchQueries = false;
    public void setSimulateTextSearchQueries(boolean pSimulateTextSearchQueries){ mSimulateTextSearchQueries = pSimulateTextSearchQueries; }
    public boolean getSimulateTextSearchQueries(){ return mSimulateTextSearchQueries; }
    public boolean isSimulateTextSearchQueries(){ return mSimulateTextSearchQueries; }

    int mSimulateTextSearchQueriesMatchingOperation = 10;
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
      // stays true.
      if ( mEventServer == null )
      {
        mEventServer = (GSAEventServer) resolveName( "/atg/dynamo/server/SQLRepositoryEventServer" );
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
}
