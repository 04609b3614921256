/*
 * Presents the rows of an open JDBC ResultSet as an Enumeration of Hashtable rows keyed by
 * upper-cased column names. Rows are read in batches of up to the buffer size into a reused array;
 * hasMoreElements and nextElement trigger a refill once every cached row has been handed out. When
 * a batch comes back short, or reading fails, the result set, statement and connection are closed,
 * with a commit first unless the connection came from a data source. A static initializer
 * registers a property mapper for the row type with DynamicBeans.
 */
package atg.service.util;

import atg.beans.DynamicBeans;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class SQLQueryResults implements Enumeration {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/SQLQueryResults.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  boolean mUseDataSource;
  Connection mConnection;
  Statement mStatement; ResultSet mResultSet;

  ApplicationLogging mLogger;

  /**
   * mCurrentRow is the next index of mRowCache to hand out; mNumCachedRows is how many slots the
   * latest batch filled.
   */
  int mCurrentRow, mNumCachedRows;

  String[] mColumnNames; SQLQueryRow[] mRowCache;

  //--------------------------------------------------------------------------

  static final int HASH_START_SIZE = 17;

  //--------------------------------------------------------------------------

  static {
    DynamicBeans.registerPropertyMapper(SQLQueryRow.class,
                           new SQLQueryRowMapper());
  }

  //--------------------------------------------------------------------------

  public SQLQueryResults(boolean pUseDataSource,
                         Connection pConnection, Statement pStatement,
                         ResultSet pResultSet, ApplicationLogging pLogger,
                         int pBufferSize)
    throws SQLException
  {
    mUseDataSource = pUseDataSource;
    mConnection = pConnection;
    mStatement = pStatement; mResultSet = pResultSet;
    mLogger = pLogger;

    // Column names are read once from the metadata, so the result set must still be open when the
    // constructor runs.
    mColumnNames = getColumnNames();

    // pBufferSize is the batch size: with 3 and a seven-row result, batches of 3, 3 and 1 are
    // read, and the short batch of 1 closes everything.
    mRowCache = new SQLQueryRow[pBufferSize];
    mCurrentRow = 0; mNumCachedRows = 0;
  }

  //--------------------------------------------------------------------------

  String[] getColumnNames()
    throws SQLException
  {
    ResultSetMetaData md = mResultSet.getMetaData();
    int size = md.getColumnCount();

    String[] names = new String[size];
    for (int i=0;i<size;i++) {
      // JDBC column indexes are 1-based; a null name becomes null0, null1 and so on by array
      // index.
      names[i] = md.getColumnName(i+1);
      if (names[i] == null) names[i] = "null"+i;
    }

    return names;
  }

  //--------------------------------------------------------------------------

  public synchronized void close()
    throws SQLException
  {
    // The finally block commits and closes the connection even when closing the result set or
    // statement throws.
    try {
      if (mResultSet != null) {
        mResultSet.close();
        mResultSet = null;
      }
      if (mStatement!= null) {
        mStatement.close();
        mStatement = null;
      }
    } finally {
      if (mConnection != null) {
        commit(mConnection);
        mConnection.close();
        mConnection = null;
      }
    }
  }

  //--------------------------------------------------------------------------

  void commit(Connection pConnection) {
    // Commits only when the connection was not supplied by a data source; a failed commit is
    // ignored because the connection is closed right after.
    if (!mUseDataSource) {
      try {
        pConnection.commit();
      } catch (SQLException exc) {
        //let closing the connection assume responsibility
      }
    }
  }

  //--------------------------------------------------------------------------

  public boolean hasMoreElements() {
    // Refills when every cached row has been returned, then reports whether the new batch has
    // anything left.
    if (mCurrentRow == mNumCachedRows)
      populateCache();
    return mNumCachedRows > mCurrentRow;
  }

  //--------------------------------------------------------------------------

  public synchronized Object nextElement() {
    if (mCurrentRow == mNumCachedRows)
      populateCache();

    // Reached with an empty batch once the result set is exhausted or closed.
    if (mNumCachedRows <= mCurrentRow)
      throw new NoSuchElementException("no such row");
    return mRowCache[mCurrentRow++];
  }

  //--------------------------------------------------------------------------

  synchronized void populateCache() {
    // A null result set means the results were already closed, so there is nothing left to read.
    if (mResultSet == null) return;

    // Guards against refilling while cached rows remain, which would drop rows not yet returned.
    if (mCurrentRow < mNumCachedRows) return;

    try {
      SQLQueryRow row;
      mCurrentRow = 0; mNumCachedRows = 0;
      while ((mNumCachedRows<mRowCache.length)&&mResultSet.next()) {
        // Each row is a new Hashtable, so rows already handed out are not overwritten when an
        // array slot is reused.
        row = mRowCache[mNumCachedRows] = new SQLQueryRow(HASH_START_SIZE);

        for (int i=0;i<mColumnNames.length;i++) {
          Object val = mResultSet.getObject(i+1);
          // Hashtable cannot hold null values, so a null column is simply absent from the row.
          if (val != null)
            row.put(StringUtils.toUpperCase(mColumnNames[i]), val);
          else
            row.remove(mColumnNames[i]);
        }
        if (mLogger.isLoggingDebug())
          mLogger.logDebug("returning row: "+row);
        mNumCachedRows++;
      }

      // A batch smaller than the array means the result set ran out, so resources are released now
      // rather than on a later call.
      if (mNumCachedRows < mRowCache.length)
        close();

    } catch (SQLException exc) {
      // On error the rows read so far in this batch are still returned, and the result set,
      // statement and connection are closed here.
      if (mLogger!=null&&mLogger.isLoggingError())
        mLogger.logError("SQLException getting row: "+mNumCachedRows+": "+exc);
      // A failure while closing is logged and not rethrown, so the rows already read in this batch
      // can still be returned.
      try {
        close();
      } catch (SQLException closeExc) {
        if (mLogger!=null&&mLogger.isLoggingError())
          mLogger.logError("SQLException closing query results: "+closeExc);
      }
    }
  }

  //--------------------------------------------------------------------------

  class SQLQueryRow extends Hashtable {
    SQLQueryRow(int pInitialSize) {
      super(pInitialSize);
    }

    /**
     * Returns the shared column-name array in its original case, while the row keys themselves are
     * upper-cased.
     */
    String[] getNames() { return mColumnNames; }
  }
}
