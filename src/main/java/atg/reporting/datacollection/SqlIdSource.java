package atg.reporting.datacollection;

import atg.nucleus.GenericService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Reserves blocks of ids from a database table that holds, for each id space, the next free
 * id. Reserving a block reads the next free id and moves it on by the block's size in one
 * database transaction; an id space seen for the first time starts at initialId.
 */
public class SqlIdSource extends GenericService {

  private DataSource mDataSource;
  private String mTableName = "dcs_id_source";
  private String mNameColumn = "id_space_name";
  private String mSeedColumn = "seed";
  private long mInitialId = 1;

  /** @param pDataSource the database */
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
  /** @return the database */
  public DataSource getDataSource() { return mDataSource; }

  /** @param pTableName the table of id spaces */
  public void setTableName(String pTableName) { mTableName = pTableName; }
  /** @return the table of id spaces */
  public String getTableName() { return mTableName; }

  /** @param pNameColumn the column of the id space names */
  public void setNameColumn(String pNameColumn) { mNameColumn = pNameColumn; }
  /** @return the column of the id space names */
  public String getNameColumn() { return mNameColumn; }

  /** @param pSeedColumn the column of the next free ids */
  public void setSeedColumn(String pSeedColumn) { mSeedColumn = pSeedColumn; }
  /** @return the column of the next free ids */
  public String getSeedColumn() { return mSeedColumn; }

  /** @param pInitialId the first id of a new id space */
  public void setInitialId(long pInitialId) { mInitialId = pInitialId; }
  /** @return the first id of a new id space */
  public long getInitialId() { return mInitialId; }

  /**
   * Reserves a block of ids.
   * @param pSize the number of ids
   * @param pIdSpace the id space
   * @return the first id of the block; the block runs to it plus pSize - 1
   * @exception SQLException if the table cannot be read or written
   */
  public synchronized long reserveIds(int pSize, String pIdSpace) throws SQLException {
    if (mDataSource == null)
      throw new SQLException("No dataSource set for id source " + getAbsoluteName());
    Connection conn = mDataSource.getConnection();
    boolean autoCommit = conn.getAutoCommit();
    boolean done = false;
    try {
      if (autoCommit)
        conn.setAutoCommit(false);
      long start;
      String select = "SELECT " + mSeedColumn + " FROM " + mTableName + " WHERE " + mNameColumn + " = ? FOR UPDATE";
      try (PreparedStatement ps = conn.prepareStatement(select)) {
        ps.setString(1, pIdSpace);
        try (ResultSet rs = ps.executeQuery()) {
          start = rs.next() ? rs.getLong(1) : -1;
        }
      }
      if (start < 0) {
        start = mInitialId;
        String insert = "INSERT INTO " + mTableName + " (" + mNameColumn + ", " + mSeedColumn + ") VALUES (?, ?)";
        try (PreparedStatement ps = conn.prepareStatement(insert)) {
          ps.setString(1, pIdSpace);
          ps.setLong(2, start + pSize);
          ps.executeUpdate();
        }
      }
      else {
        String update = "UPDATE " + mTableName + " SET " + mSeedColumn + " = ? WHERE " + mNameColumn + " = ?";
        try (PreparedStatement ps = conn.prepareStatement(update)) {
          ps.setLong(1, start + pSize);
          ps.setString(2, pIdSpace);
          ps.executeUpdate();
        }
      }
      if (autoCommit)
        conn.commit();
      done = true;
      if (isLoggingDebug())
        logDebug("Reserved ids " + start + " to " + (start + pSize - 1) + " of " + pIdSpace);
      return start;
    }
    finally {
      try {
        if (autoCommit) {
          if (!done)
            conn.rollback();
          conn.setAutoCommit(true);
        }
      }
      finally {
        conn.close();
      }
    }
  }
}
