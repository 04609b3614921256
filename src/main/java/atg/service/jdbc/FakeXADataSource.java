/*
 * Builds XA connections on a plain JDBC driver. getXAConnection loads the configured driver class
 * if one is set, opens one DriverManager connection and wraps it in a FakeXAConnection that is
 * both the XAConnection and its own XAResource. start turns auto-commit off, end and prepare do no
 * work, and commit or rollback act directly on the wrapped connection. Closing the XAConnection
 * closes the driver connection and then tells the connection-event listeners.
 */
package atg.service.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XADataSource over a plain JDBC driver. Each XAConnection holds one driver connection; its
 * XAResource turns auto-commit off when a transaction branch starts and commits or rolls back the
 * connection when the transaction ends (one-phase: prepare only votes).
 */
public class FakeXADataSource implements XADataSource {

  /**
   * Read by getXAConnection: a null driver skips class loading, and a null URL makes
   * getXAConnection throw.
   */
  String mDriver;
  String mURL;
  String mUser;
  String mPassword;
  /**
   * Login timeout and log writer are only stored and returned, never passed to DriverManager.
   */
  int mLoginTimeout;
  PrintWriter mLogWriter;

  /** Sets the JDBC driver class name. */
  public void setDriver(String pDriver) { mDriver = pDriver; }
  /** @return the JDBC driver class name */
  public String getDriver() { return mDriver; }

  /** Sets the JDBC URL. */
  public void setURL(String pURL) { mURL = pURL; }
  /** @return the JDBC URL */
  public String getURL() { return mURL; }

  /** Sets the database user. */
  public void setUser(String pUser) { mUser = pUser; }
  /** @return the database user */
  public String getUser() { return mUser; }

  /** Sets the database password. */
  public void setPassword(String pPassword) { mPassword = pPassword; }
  /** @return the database password */
  public String getPassword() { return mPassword; }

  public XAConnection getXAConnection() throws SQLException {
    // The no-argument form uses the configured user and password.
    return getXAConnection(getUser(), getPassword());
  }

  public XAConnection getXAConnection(String pUser, String pPassword) throws SQLException {
    if (getDriver() != null) {
      try {
        // Loading the class lets a driver that registers itself on load be found by DriverManager.
        Class.forName(getDriver());
      }
      catch (ClassNotFoundException e) {
        throw new SQLException("JDBC driver " + getDriver() + " not found", e);
      }
    }
    if (getURL() == null)
      throw new SQLException("FakeXADataSource has no URL");
    // With a null user the URL-only form is used and pPassword is ignored.
    Connection c = pUser == null ? DriverManager.getConnection(getURL())
      : DriverManager.getConnection(getURL(), pUser, pPassword);
    // Each call opens a new driver connection; nothing is pooled here.
    return new FakeXAConnection(c);
  }

  public PrintWriter getLogWriter() { return mLogWriter; }
  public void setLogWriter(PrintWriter pOut) { mLogWriter = pOut; }
  public void setLoginTimeout(int pSeconds) { mLoginTimeout = pSeconds; }
  public int getLoginTimeout() { return mLoginTimeout; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

  public String toString() {
    return "FakeXADataSource[" + getURL() + "]";
  }

  /**
   * An XAConnection over one driver connection.
   */
  static class FakeXAConnection implements XAConnection, XAResource {
    /**
     * Set to null by close, so getConnection then throws and a second close does nothing.
     */
    Connection mConnection;
    List<ConnectionEventListener> mListeners = new ArrayList<>();
    Xid mXid;
    int mTimeout;

    FakeXAConnection(Connection pConnection) {
      mConnection = pConnection;
    }

    /**
     * This object is its own XAResource, so isSameRM is true only for this same object.
     */
    public XAResource getXAResource() { return this; }

    public Connection getConnection() throws SQLException {
      if (mConnection == null)
        throw new SQLException("XAConnection is closed");
      return mConnection;
    }

    public void close() throws SQLException {
      if (mConnection != null) {
        Connection c = mConnection;
        // Clearing the field before closing leaves the handle closed even if c.close() throws; the
        // listeners are then not told.
        mConnection = null;
        c.close();
        // The loop runs over a copy, so a listener may remove itself inside connectionClosed.
        for (ConnectionEventListener l : new ArrayList<>(mListeners))
          l.connectionClosed(new ConnectionEvent(this));
      }
    }

    public void addConnectionEventListener(ConnectionEventListener pListener) { mListeners.add(pListener); }
    public void removeConnectionEventListener(ConnectionEventListener pListener) { mListeners.remove(pListener); }
    public void addStatementEventListener(StatementEventListener pListener) { }
    public void removeStatementEventListener(StatementEventListener pListener) { }

    // XAResource
    public void start(Xid pXid, int pFlags) throws XAException {
      mXid = pXid;
      try {
        // Once auto-commit is off, statements stay uncommitted until commit or rollback ends the
        // branch.
        if (mConnection.getAutoCommit())
          mConnection.setAutoCommit(false);
      }
      catch (SQLException e) {
        throw xa(e);
      }
    }

    public void end(Xid pXid, int pFlags) { }

    /**
     * Votes XA_OK without writing anything, so nothing is made durable before commit.
     */
    public int prepare(Xid pXid) { return XA_OK; }

    /**
     * pOnePhase is not read: one-phase and two-phase commits both call Connection.commit.
     */
    public void commit(Xid pXid, boolean pOnePhase) throws XAException {
      try {
        mConnection.commit();
      }
      catch (SQLException e) {
        throw xa(e);
      }
      finally {
        // The branch is cleared even when the commit fails.
        mXid = null;
      }
    }

    public void rollback(Xid pXid) throws XAException {
      try {
        mConnection.rollback();
      }
      catch (SQLException e) {
        throw xa(e);
      }
      finally {
        mXid = null;
      }
    }

    public void forget(Xid pXid) { mXid = null; }
    /**
     * Returns an empty array, so recovery finds no branches.
     */
    public Xid[] recover(int pFlag) { return new Xid[0]; }
    public boolean isSameRM(XAResource pOther) { return pOther == this; }
    public int getTransactionTimeout() { return mTimeout; }
    public boolean setTransactionTimeout(int pSeconds) { mTimeout = pSeconds; return true; }

    /**
     * Every driver failure reaches the XA caller as XAER_RMERR, with the SQLException as its
     * cause.
     */
    static XAException xa(SQLException pCause) {
      XAException e = new XAException(XAException.XAER_RMERR);
      e.initCause(pCause);
      return e;
    }
  }
}
