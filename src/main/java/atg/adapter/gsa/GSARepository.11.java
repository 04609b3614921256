package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.xml.TemplateParser;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;
import atg.xml.tools.LoggingErrorHandler;
import atg.xml.tools.XMLToDOMParser;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.xml.sax.ErrorHandler;

public class GSARepository extends RepositoryImpl implements MutableRepository, ContentRepository,
        MutableCompositeKeyRepository, Constants, GSAEventListener, LockOwnershipListener,
        SwitchingDataSourceEventListener, DataSourceShutdownListener, LoadBatchRepository, DynamicRepository {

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
    // Capture the enumerated flag before the remapping below, since code 3 is later folded into 12
    // and could no longer be told apart.
    boolean isEnumeratedProperty = (dataTypeInt == 3);
    if (dataTypeInt == -1 || !(dataTypeInt == 12 || dataTypeInt == 6 || dataTypeInt ==
      3 || dataTypeInt == 2 || dataTypeInt == 13 || dataTypeInt == 5
      || dataTypeInt == 0 || dataTypeInt == 9 || dataTypeInt == 10 || dataTypeInt ==
      1 || dataTypeInt == 11)) {
      String[] args = {parentDescriptorName, newPropertyName, dataType};
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_TYPE", args));
    }
    // Map several data types onto the common data type of their backing map.
    if (dataTypeInt == 6 || dataTypeInt == 3 || dataTypeInt == 2 ||
	dataTypeInt == 13 || dataTypeInt == 5) {
      dataTypeInt = 12;
    }
    if (dataTypeInt == 9) {
      dataTypeInt = 10;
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
    boolean status = false;
    Connection conn = null;
    try {
      int mode = isLocalTransactionModeInitialization() ? 1 :
	3;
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

}
