package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.nucleus.Configuration;
import atg.nucleus.NucleusNameResolver;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSource;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.sql.DataSource;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

  /**
   * Repository backed by SQL tables. The static maps below are keyed by the database name as a
   * string, and the HashMap lookups are exact and case-sensitive. That is why Oracle and Microsoft
   * appear under two spellings in the foreign-key maps.
   */
  public class
    GSARepository
      extends RepositoryImpl
        implements
          MutableRepository,
          ContentRepository,
          MutableCompositeKeyRepository,
          Constants,
          GSAEventListener,
          LockOwnershipListener,
          SwitchingDataSourceEventListener,DataSourceShutdownListener,LoadBatchRepository,DynamicRepository {

      /**
       * Whether a START_SERVICE event is still awaited; cleared once a
       * restarted repository is running.
       */
      protected boolean mWaitFor_START_SERVICE_Event = false;

      /**
       * Loaded lazily by getBundle() and cached for the life of the class.
       */
      protected static ResourceBundle sResourceBundle = null;

      /**
       * Known column type information for supported databases,
       * keyed by database name.
       */
      static ServiceMap sDatabaseTableInfos;

      /**
       * Stored procedure helpers keyed by database name, e.g., "solid"
       */
      static Map sStoredProcedureMap;

      /**
       * Map of database type to outer join syntax key ("sql92" or "informix")
       */
      static Map sOuterJoinMap;

      /**
       * Map of database type to SQL string which will return the foreign key constraint
       * names associated with a table.
       */
      static Map sForeignKeyConstraintNameSelectSQLMap;

      /**
       * Map of database type to SQL string used for enabling a foreign key
       * constraint on a table.
       */
      static Map sEnableForeignKeyConstraintTableSQLMap;

      /**
       * Map of database type to SQL string used for disabling a foreign key
       * constraint on a table.
       */
      static Map sDisableForeignKeyConstraintTableSQLMap;

      /**
       * Single-threaded executor used for loading column infos.
       */
      static private ExecutorService sLoadColumnInfosExecutor;

      /**
       * Guards the shared load-batch expiration thread, which starts out null.
       */
      static Object mLoadBatchExpirationLock;

      static LoadBatchExpirationThread mLoadBatchExpirationThread;

      /**
       * Starts as null, so code that adds a repository here has to create the set first.
       */
      public static Set<GSARepository> sDynamicPropertyEnabledRepositories;

      public static Set<GSARepository> sDynamicTypeEnabledRepositories;

      /**
       * Template XML for the dynamic property item descriptor.
       */
      static String mDynamicPropertyXML;

      /**
       * Template XML for the dynamic type item descriptor.
       */
      static String mDynamicTypeXML;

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
        // the idle thread end after 60 seconds, so no thread lingers once the queue drains.
        sLoadColumnInfosExecutor = new ThreadPoolExecutor(0, 1, 60,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>() );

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
       * Synchronized cache of column information.
       */
      Map mColumnInfoCache = Collections.synchronizedMap(new HashMap(10));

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
          d = (GSAItemDescriptor)getValidItemDescriptor(descName);
        }
        catch(RepositoryException re){
        }

        if(d != null){
          Table [] tables = d.getTables();

          // Checking continues after a failed table, so every bad table gets logged, not just the
          // first.
          for(int j = 0; j<tables.length; j++){
            Table t = (Table)(tables[j]);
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
          d = (GSAItemDescriptor)getValidItemDescriptor(descName);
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
          Table t = (Table)(tables[j]);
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
           d = (GSAItemDescriptor)getValidItemDescriptor(descName);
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
}
