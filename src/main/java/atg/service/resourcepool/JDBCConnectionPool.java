package atg.service.resourcepool;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedList;
import java.util.logging.Logger;
import javax.sql.DataSource;

/**
 * A pool of JDBC connections opened from a driver and URL. Connections are checked out with a
 * tag (checkOut) or through the DataSource interface, and go back into the pool on checkIn or
 * when the MonitoredConnection handed out is closed. It takes no part in transactions: callers
 * commit their own work unless autoCommit is on.
 */
public class JDBCConnectionPool extends GenericService implements DataSource {

  String mDriver;
  String mURL;
  String mUser;
  String mPassword;
  boolean mAutoCommit;
  boolean mGeneratingMonitoredConnections = true;
  int mMaxPoolSize = 10;
  int mMaxFree = 5;
  long mBlockingTimeout = 30000;

  LinkedList<ResourceObject> mFree = new LinkedList<>();
  int mOpenCount;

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

  /** Sets the auto-commit mode of the connections. */
  public void setAutoCommit(boolean pAutoCommit) { mAutoCommit = pAutoCommit; }
  /** @return the auto-commit mode of the connections */
  public boolean getAutoCommit() { return mAutoCommit; }

  /** Sets whether checked-out resources are MonitoredConnections rather than driver connections. */
  public void setGeneratingMonitoredConnections(boolean pValue) { mGeneratingMonitoredConnections = pValue; }
  /** @return true if checked-out resources are MonitoredConnections */
  public boolean isGeneratingMonitoredConnections() { return mGeneratingMonitoredConnections; }

  /** Sets the highest number of connections open at once. */
  public void setMaxPoolSize(int pSize) { mMaxPoolSize = pSize; }
  /** @return the highest number of connections open at once */
  public int getMaxPoolSize() { return mMaxPoolSize; }

  /** Sets the highest number of idle connections kept open. */
  public void setMaxFree(int pMaxFree) { mMaxFree = pMaxFree; }
  /** @return the highest number of idle connections kept open */
  public int getMaxFree() { return mMaxFree; }

  /** Sets how long, in ms, checkOut waits for a free connection when the pool is full. */
  public void setBlockingTimeout(long pTimeout) { mBlockingTimeout = pTimeout; }
  /** @return how long, in ms, checkOut waits for a free connection */
  public long getBlockingTimeout() { return mBlockingTimeout; }

  /** @return the number of connections checked out */
  public synchronized int getNumActive() { return mOpenCount - mFree.size(); }

  /** @return the number of idle connections */
  public synchronized int getNumFree() { return mFree.size(); }

  //-------------------------------------
  /**
   * Checks out a connection.
   * @param pCheckoutTag a tag naming who checks it out
   * @return the pool entry; its resource is a MonitoredConnection, or the driver connection when
   *   generatingMonitoredConnections is off
   * @exception ResourcePoolException if no connection can be had
   */
  public synchronized ResourceObject checkOut(String pCheckoutTag) throws ResourcePoolException {
    long deadline = System.currentTimeMillis() + getBlockingTimeout();
    while (mFree.isEmpty() && mOpenCount >= getMaxPoolSize()) {
      long wait = deadline - System.currentTimeMillis();
      if (wait <= 0)
        throw new ResourcePoolException("No free connection in " + getAbsoluteName() + " after " + getBlockingTimeout() + " ms");
      try {
        wait(wait);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new ResourcePoolException("Interrupted while waiting for a connection", e);
      }
    }
    Connection c;
    if (!mFree.isEmpty()) {
      c = driverConnection(mFree.removeFirst());
    }
    else {
      c = open();
      mOpenCount++;
    }
    ResourceObject ro = new ResourceObject(null);
    ro.mResource = isGeneratingMonitoredConnections() ? new MonitoredConnection(this, ro, c) : c;
    ro.checkedOut(pCheckoutTag);
    if (isLoggingDebug())
      logDebug("checked out " + c + " for " + pCheckoutTag);
    return ro;
  }

  Connection driverConnection(ResourceObject pResourceObject) {
    Object r = pResourceObject.getResource();
    return r instanceof MonitoredConnection ? ((MonitoredConnection) r).getWrappedConnection() : (Connection) r;
  }

  Connection open() throws ResourcePoolException {
    try {
      if (getDriver() != null)
        Class.forName(getDriver());
      Connection c = getUser() == null ? DriverManager.getConnection(getURL())
        : DriverManager.getConnection(getURL(), getUser(), getPassword());
      c.setAutoCommit(getAutoCommit());
      return c;
    }
    catch (ClassNotFoundException | SQLException e) {
      throw new ResourcePoolException("Could not connect to " + getURL(), e);
    }
  }

  /**
   * Checks a connection back in. Uncommitted work is rolled back.
   * @param pResourceObject the entry that checkOut returned
   * @exception ResourcePoolException if the entry is already checked in
   */
  public synchronized void checkIn(ResourceObject pResourceObject) throws ResourcePoolException {
    Object r = pResourceObject.getResource();
    if (r instanceof MonitoredConnection) {
      if (((MonitoredConnection) r).mClosed)
        throw new ResourcePoolException("Connection already checked in");
      ((MonitoredConnection) r).mClosed = true;
    }
    Connection c = driverConnection(pResourceObject);
    boolean keep = isRunning() && mFree.size() < getMaxFree();
    try {
      if (!c.getAutoCommit())
        c.rollback();
      c.setAutoCommit(getAutoCommit());
    }
    catch (SQLException e) {
      keep = false;
    }
    if (keep)
      mFree.addLast(new ResourceObject(c));
    else {
      mOpenCount--;
      try {
        c.close();
      }
      catch (SQLException e) {
        if (isLoggingWarning())
          logWarning("could not close connection", e);
      }
    }
    notifyAll();
  }

  //-------------------------------------
  public Connection getConnection() throws SQLException {
    try {
      ResourceObject ro = checkOut(null);
      Object r = ro.getResource();
      return r instanceof MonitoredConnection ? (Connection) r : new MonitoredConnection(this, ro, (Connection) r);
    }
    catch (ResourcePoolException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  public Connection getConnection(String pUser, String pPassword) throws SQLException {
    return getConnection();
  }

  /** Closes the idle connections. */
  public synchronized void doStopService() throws ServiceException {
    for (ResourceObject ro : mFree) {
      try {
        driverConnection(ro).close();
      }
      catch (SQLException e) {
      }
    }
    mOpenCount -= mFree.size();
    mFree.clear();
  }

  public PrintWriter getLogWriter() { return null; }
  public void setLogWriter(PrintWriter pOut) { }
  public void setLoginTimeout(int pSeconds) { }
  public int getLoginTimeout() { return 0; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
  public <T> T unwrap(Class<T> pClass) throws SQLException {
    if (pClass.isInstance(this))
      return pClass.cast(this);
    throw new SQLException(getClass().getName() + " does not wrap " + pClass.getName());
  }
  public boolean isWrapperFor(Class<?> pClass) {
    return pClass.isInstance(this);
  }
}
