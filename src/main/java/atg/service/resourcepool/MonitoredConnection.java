package atg.service.resourcepool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection checked out of a JDBCConnectionPool. It passes all calls to the pooled connection;
 * closing it checks the connection back into the pool.
 */
public class MonitoredConnection extends DelegatingConnection {

  JDBCConnectionPool mPool;
  ResourceObject mResourceObject;
  Connection mConnection;
  boolean mClosed;

  /**
   * @param pPool the pool that owns the connection
   * @param pResourceObject the pool's entry for this connection
   * @param pConnection the driver connection
   */
  MonitoredConnection(JDBCConnectionPool pPool, ResourceObject pResourceObject, Connection pConnection) {
    mPool = pPool;
    mResourceObject = pResourceObject;
    mConnection = pConnection;
  }

  /** @return the pool's entry for this connection */
  public ResourceObject getResourceObject() {
    return mResourceObject;
  }

  /**
   * @return the driver connection
   * @exception SQLException if this connection was checked in
   */
  protected Connection getConnection() throws SQLException {
    if (mClosed)
      throw new SQLException("Connection is closed");
    return mConnection;
  }

  /** @return the driver connection, even after check-in */
  Connection getWrappedConnection() {
    return mConnection;
  }

  /**
   * Checks the connection back into its pool.
   */
  public void close() throws SQLException {
    if (mClosed)
      return;
    try {
      mPool.checkIn(mResourceObject);
    }
    catch (ResourcePoolException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  public boolean isClosed() throws SQLException {
    return mClosed || mConnection.isClosed();
  }

  public String toString() {
    return "MonitoredConnection[" + mConnection + "]";
  }
}
