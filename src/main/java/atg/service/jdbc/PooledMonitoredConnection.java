package atg.service.jdbc;

import atg.service.resourcepool.DelegatingConnection;
import java.sql.Connection;
import java.sql.SQLException;
import javax.sql.XAConnection;

/**
 * A connection handed out by a MonitoredDataSource. It passes all calls to the pooled
 * connection. Closing it gives the connection back to the pool, unless the connection belongs to
 * a transaction: then it stays with the transaction until the transaction ends.
 */
public class PooledMonitoredConnection extends DelegatingConnection {

  MonitoredDataSource mDataSource;
  XAConnection mXAConnection;
  boolean mTransactional;
  boolean mClosed;

  /**
   * @param pDataSource the data source that owns the pooled connection
   * @param pXAConnection the pooled connection
   * @param pTransactional true if the connection belongs to a transaction
   */
  PooledMonitoredConnection(MonitoredDataSource pDataSource, XAConnection pXAConnection, boolean pTransactional) {
    mDataSource = pDataSource;
    mXAConnection = pXAConnection;
    mTransactional = pTransactional;
  }

  /**
   * @return the underlying driver connection
   * @exception SQLException if this handle is closed
   */
  protected Connection getConnection() throws SQLException {
    if (mClosed)
      throw new SQLException("Connection is closed");
    return mXAConnection.getConnection();
  }

  /** @return true if the connection belongs to a transaction */
  public boolean isTransactional() {
    return mTransactional;
  }

  /**
   * Closes this handle: gives the connection back to the pool, or leaves it to its transaction.
   */
  public void close() throws SQLException {
    if (mClosed)
      return;
    mClosed = true;
    if (!mTransactional)
      mDataSource.checkIn(mXAConnection);
  }

  public boolean isClosed() throws SQLException {
    return mClosed || mXAConnection.getConnection().isClosed();
  }

  public String toString() {
    return "PooledMonitoredConnection[" + mXAConnection + (mTransactional ? ", in transaction" : "") + "]";
  }
}
