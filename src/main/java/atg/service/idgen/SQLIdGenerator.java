package atg.service.idgen;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.xml.tools.XMLToolsFactory;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * IdGenerator backed by a table with one row per id space. Ids are reserved from the table in
 * batches of the id space's batch size, in a transaction of their own, and handed out from memory
 * until the batch is used up. Unknown id spaces are created on first use when autoCreate is true.
 */
public class SQLIdGenerator extends GenericService implements IdGenerator {

  /** Name of the id space used when none is given */
  public static final String DEFAULT_ID_SPACE = "__default__";

  //-------------------------------------
  // property: dataSource
  DataSource mDataSource;
  /** Sets the data source that holds the id table. */
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
  /** @return the data source that holds the id table */
  public DataSource getDataSource() { return mDataSource; }

  //-------------------------------------
  // property: transactionManager
  TransactionManager mTransactionManager;
  /** Sets the transaction manager; batches are reserved in a transaction of their own. */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** @return the transaction manager */
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  //-------------------------------------
  // property: XMLToolsFactory
  XMLToolsFactory mXMLToolsFactory;
  /** Sets the XML tools factory. */
  public void setXMLToolsFactory(XMLToolsFactory pXMLToolsFactory) { mXMLToolsFactory = pXMLToolsFactory; }
  /** @return the XML tools factory */
  public XMLToolsFactory getXMLToolsFactory() { return mXMLToolsFactory; }

  //-------------------------------------
  // property: tableName
  String mTableName = "das_id_generator";
  /** Sets the name of the id table. */
  public void setTableName(String pTableName) { mTableName = pTableName; }
  /** @return the name of the id table */
  public String getTableName() { return mTableName; }

  //-------------------------------------
  // property: autoCreate
  boolean mAutoCreate = true;
  /** Sets whether unknown id spaces are created on first use. */
  public void setAutoCreate(boolean pAutoCreate) { mAutoCreate = pAutoCreate; }
  /** @return true if unknown id spaces are created on first use */
  public boolean isAutoCreate() { return mAutoCreate; }

  //-------------------------------------
  // property: createTable
  boolean mCreateTable = true;
  /** Sets whether the id table is created at start when it is missing. */
  public void setCreateTable(boolean pCreateTable) { mCreateTable = pCreateTable; }
  /** @return true if the id table is created at start when it is missing */
  public boolean isCreateTable() { return mCreateTable; }

  //-------------------------------------
  // property: defaultIdSpaceName
  String mDefaultIdSpaceName = DEFAULT_ID_SPACE;
  /** Sets the id space used when none is given. */
  public void setDefaultIdSpaceName(String pName) { mDefaultIdSpaceName = pName; }
  /** @return the id space used when none is given */
  public String getDefaultIdSpaceName() { return mDefaultIdSpaceName; }

  //-------------------------------------
  // property: defaultBatchSize
  int mDefaultBatchSize = 100;
  /** Sets the batch size of id spaces created on first use. */
  public void setDefaultBatchSize(int pSize) { mDefaultBatchSize = pSize; }
  /** @return the batch size of id spaces created on first use */
  public int getDefaultBatchSize() { return mDefaultBatchSize; }

  //-------------------------------------
  // property: defaultSeed
  long mDefaultSeed = 1;
  /** Sets the first id of id spaces created on first use. */
  public void setDefaultSeed(long pSeed) { mDefaultSeed = pSeed; }
  /** @return the first id of id spaces created on first use */
  public long getDefaultSeed() { return mDefaultSeed; }

  /** The ids reserved in memory for one id space: next <= id < limit */
  static class Block {
    IdSpace space;
    long next;
    long limit;
  }

  Map<String, Block> mBlocks = new HashMap<>();

  //-------------------------------------
  /**
   * Creates the id table if it is missing.
   */
  public void doStartService() throws ServiceException {
    if (getDataSource() == null)
      throw new ServiceException("SQLIdGenerator " + getAbsoluteName() + " has no dataSource");
    if (isCreateTable()) {
      try {
        createTableIfMissing();
      }
      catch (SQLException e) {
        throw new ServiceException("Could not create id table " + getTableName(), e);
      }
    }
  }

  void createTableIfMissing() throws SQLException {
    try (Connection c = getDataSource().getConnection()) {
      DatabaseMetaData md = c.getMetaData();
      boolean exists = false;
      for (String name : new String[] { getTableName(), getTableName().toUpperCase(), getTableName().toLowerCase() }) {
        try (ResultSet rs = md.getTables(null, null, name, null)) {
          if (rs.next()) { exists = true; break; }
        }
      }
      if (exists)
        return;
      try (Statement s = c.createStatement()) {
        s.executeUpdate("CREATE TABLE " + getTableName() + " (id_space_name VARCHAR(60) NOT NULL PRIMARY KEY,"
                        + " seed BIGINT NOT NULL, batch_size INTEGER NOT NULL, prefix VARCHAR(10), suffix VARCHAR(10))");
      }
      if (!c.getAutoCommit())
        c.commit();
      if (isLoggingDebug())
        logDebug("created id table " + getTableName());
    }
  }

  //-------------------------------------
  /**
   * Creates an id space in the table, or does nothing if it exists.
   * @param pSpace the id space to create
   * @exception IdGeneratorException if the table cannot be written
   */
  public void addIdSpace(IdSpace pSpace) throws IdGeneratorException {
    if (getIdSpace(pSpace.getName()) != null)
      return;
    runInOwnTransaction(c -> { insertSpace(c, pSpace); return null; });
  }

  void insertSpace(Connection pConnection, IdSpace pSpace) throws SQLException {
    try (PreparedStatement ps = pConnection.prepareStatement(
           "INSERT INTO " + getTableName() + " (id_space_name, seed, batch_size, prefix, suffix) VALUES (?,?,?,?,?)")) {
      ps.setString(1, pSpace.getName());
      ps.setLong(2, pSpace.getSeed());
      ps.setInt(3, pSpace.getBatchSize());
      ps.setString(4, pSpace.getPrefix());
      ps.setString(5, pSpace.getSuffix());
      ps.executeUpdate();
    }
  }

  IdSpace readSpace(Connection pConnection, String pName) throws SQLException {
    try (PreparedStatement ps = pConnection.prepareStatement(
           "SELECT seed, batch_size, prefix, suffix FROM " + getTableName() + " WHERE id_space_name = ?")) {
      ps.setString(1, pName);
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next())
          return null;
        return new IdSpace(pName, rs.getLong(1), rs.getInt(2), rs.getString(3), rs.getString(4));
      }
    }
  }

  /** @return the named id space as the table holds it, or null */
  public IdSpace getIdSpace(String pIdSpace) throws IdGeneratorException {
    return runInOwnTransaction(c -> readSpace(c, pIdSpace));
  }

  //-------------------------------------
  public long generateLongId() throws IdGeneratorException {
    return generateLongId(getDefaultIdSpaceName());
  }

  public synchronized long generateLongId(String pIdSpace) throws IdGeneratorException {
    if (pIdSpace == null)
      pIdSpace = getDefaultIdSpaceName();
    Block b = mBlocks.get(pIdSpace);
    if (b == null || b.next >= b.limit) {
      b = reserveBatch(pIdSpace);
      mBlocks.put(pIdSpace, b);
    }
    return b.next++;
  }

  public String generateStringId() throws IdGeneratorException {
    return generateStringId(getDefaultIdSpaceName());
  }

  public synchronized String generateStringId(String pIdSpace) throws IdGeneratorException {
    long id = generateLongId(pIdSpace);
    IdSpace space = mBlocks.get(pIdSpace == null ? getDefaultIdSpaceName() : pIdSpace).space;
    StringBuilder sb = new StringBuilder();
    if (space.getPrefix() != null)
      sb.append(space.getPrefix());
    sb.append(id);
    if (space.getSuffix() != null)
      sb.append(space.getSuffix());
    return sb.toString();
  }

  /**
   * Moves the id space's seed past pId, and drops the ids held in memory that are not past it.
   */
  public synchronized void reserveIdsUpTo(String pIdSpace, long pId) throws IdGeneratorException {
    Block b = mBlocks.get(pIdSpace);
    if (b != null && b.next <= pId)
      mBlocks.remove(pIdSpace);
    runInOwnTransaction(c -> {
      IdSpace space = lookupOrCreate(c, pIdSpace);
      if (space.getSeed() <= pId) {
        try (PreparedStatement ps = c.prepareStatement(
               "UPDATE " + getTableName() + " SET seed = ? WHERE id_space_name = ?")) {
          ps.setLong(1, pId + 1);
          ps.setString(2, pIdSpace);
          ps.executeUpdate();
        }
      }
      return null;
    });
  }

  IdSpace lookupOrCreate(Connection pConnection, String pIdSpace) throws SQLException, IdGeneratorException {
    IdSpace space = readSpace(pConnection, pIdSpace);
    if (space == null) {
      if (!isAutoCreate())
        throw new IdGeneratorException("No id space named " + pIdSpace + " in " + getTableName());
      space = new IdSpace(pIdSpace, getDefaultSeed(), getDefaultBatchSize(), null, null);
      insertSpace(pConnection, space);
    }
    return space;
  }

  /**
   * Reserves the next batch of an id space in the table.
   */
  Block reserveBatch(String pIdSpace) throws IdGeneratorException {
    return runInOwnTransaction(c -> {
      IdSpace space = lookupOrCreate(c, pIdSpace);
      int batch = Math.max(1, space.getBatchSize());
      try (PreparedStatement ps = c.prepareStatement(
             "UPDATE " + getTableName() + " SET seed = seed + ? WHERE id_space_name = ? AND seed = ?")) {
        ps.setLong(1, batch);
        ps.setString(2, pIdSpace);
        ps.setLong(3, space.getSeed());
        if (ps.executeUpdate() != 1)
          throw new IdGeneratorException("Id space " + pIdSpace + " changed while reserving a batch");
      }
      Block b = new Block();
      b.space = space;
      b.next = space.getSeed();
      b.limit = space.getSeed() + batch;
      if (isLoggingDebug())
        logDebug("reserved ids " + b.next + " to " + (b.limit - 1) + " of id space " + pIdSpace);
      return b;
    });
  }

  interface Work<T> {
    T run(Connection pConnection) throws SQLException, IdGeneratorException;
  }

  /**
   * Runs work on a connection of the data source, in a new transaction when there is a
   * transaction manager (the caller's transaction is suspended), else committing the connection
   * itself.
   */
  <T> T runInOwnTransaction(Work<T> pWork) throws IdGeneratorException {
    TransactionDemarcation td = null;
    boolean rollback = true;
    try {
      if (getTransactionManager() != null) {
        td = new TransactionDemarcation();
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      }
      T result;
      try (Connection c = getDataSource().getConnection()) {
        result = pWork.run(c);
        if (td == null && !c.getAutoCommit())
          c.commit();
      }
      rollback = false;
      return result;
    }
    catch (SQLException e) {
      throw new IdGeneratorException(e);
    }
    catch (TransactionDemarcationException e) {
      throw new IdGeneratorException(e);
    }
    finally {
      if (td != null) {
        try {
          td.end(rollback);
        }
        catch (TransactionDemarcationException e) {
          if (!rollback)
            throw new IdGeneratorException(e);
        }
      }
    }
  }

  public String toString() {
    return getClass().getName() + "[" + getTableName() + "]";
  }
}
