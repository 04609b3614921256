package atg.service.jdbc;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * A pooling DataSource over an XADataSource that takes part in the transactions of its
 * transactionManager. Inside a transaction, every getConnection hands out the one connection
 * that is enlisted in that transaction; it goes back to the pool when the transaction completes.
 * Outside a transaction, connections are in auto-commit mode and go back to the pool on close.
 */
public class MonitoredDataSource extends GenericService implements DataSource, DataSourceShutdownSender {

  //-------------------------------------
  // property: dataSource
  XADataSource mDataSource;
  /** Sets the XADataSource that makes the connections. */
  public void setDataSource(XADataSource pDataSource) { mDataSource = pDataSource; }
  /** @return the XADataSource that makes the connections */
  public XADataSource getDataSource() { return mDataSource; }

  //-------------------------------------
  // property: transactionManager
  TransactionManager mTransactionManager;
  /** Sets the transaction manager whose transactions the connections take part in. */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** @return the transaction manager */
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  //-------------------------------------
  // property: maxPoolSize
  int mMaxPoolSize = 10;
  /** Sets the highest number of connections open at once. */
  public void setMaxPoolSize(int pSize) { mMaxPoolSize = pSize; }
  /** @return the highest number of connections open at once */
  public int getMaxPoolSize() { return mMaxPoolSize; }

  //-------------------------------------
  // property: maxFree
  int mMaxFree = 5;
  /** Sets the highest number of idle connections kept open. */
  public void setMaxFree(int pMaxFree) { mMaxFree = pMaxFree; }
  /** @return the highest number of idle connections kept open */
  public int getMaxFree() { return mMaxFree; }

  //-------------------------------------
  // property: blockingTimeout
  long mBlockingTimeout = 30000;
  /** Sets how long, in ms, getConnection waits for a free connection when the pool is full. */
  public void setBlockingTimeout(long pTimeout) { mBlockingTimeout = pTimeout; }
  /** @return how long, in ms, getConnection waits for a free connection */
  public long getBlockingTimeout() { return mBlockingTimeout; }

  /** Idle connections */
  LinkedList<XAConnection> mFree = new LinkedList<>();
  /** The connections open, idle or in use */
  List<XAConnection> mOpen = new ArrayList<>();
  /** Set once the service stops; no connection is opened after that */
  boolean mStopped;
  /** The connection enlisted in each transaction */
  Map<Transaction, XAConnection> mTransactionConnections = new HashMap<>();
  List<DataSourceShutdownListener> mShutdownListeners = new ArrayList<>();

  //-------------------------------------
  /** @return the number of connections in use */
  public synchronized int getNumActive() { return mOpen.size() - mFree.size(); }

  /** @return the number of idle connections */
  public synchronized int getNumFree() { return mFree.size(); }

  //-------------------------------------
  public Connection getConnection() throws SQLException {
    Transaction tx = currentTransaction();
    if (tx == null)
      return new PooledMonitoredConnection(this, checkOut(), false);

    XAConnection xac;
    synchronized (this) {
      xac = mTransactionConnections.get(tx);
    }
    if (xac == null) {
      xac = checkOut();
      try {
        if (!tx.enlistResource(xac.getXAResource()))
          throw new SQLException("Transaction " + tx + " refused the connection");
        tx.registerSynchronization(new Release(tx, xac));
      }
      catch (RollbackException e) {
        checkIn(xac);
        throw new SQLTransactionRollbackException("Transaction " + tx + " is marked for rollback", e);
      }
      catch (SystemException | IllegalStateException | SQLException e) {
        checkIn(xac);
        throw e instanceof SQLException ? (SQLException) e : new SQLException(e.toString(), e);
      }
      synchronized (this) {
        mTransactionConnections.put(tx, xac);
      }
      if (isLoggingDebug())
        logDebug("enlisted " + xac + " in " + tx);
    }
    return new PooledMonitoredConnection(this, xac, true);
  }

  public Connection getConnection(String pUser, String pPassword) throws SQLException {
    return getConnection();
  }

  /**
   * @return the active transaction of the current thread, or null
   * @exception SQLTransactionRollbackException if the transaction is already rolled back or
   * marked for rollback
   */
  Transaction currentTransaction() throws SQLException {
    if (getTransactionManager() == null)
      return null;
    try {
      Transaction tx = getTransactionManager().getTransaction();
      if (tx == null)
        return null;
      int status = tx.getStatus();
      if (status == Status.STATUS_MARKED_ROLLBACK || status == Status.STATUS_ROLLEDBACK
          || status == Status.STATUS_ROLLING_BACK)
        throw new SQLTransactionRollbackException("Transaction " + tx + " is marked for rollback");
      if (status != Status.STATUS_ACTIVE)
        return null;
      return tx;
    }
    catch (SystemException e) {
      throw new SQLException(e.toString(), e);
    }
  }

  /**
   * Takes an idle connection, opens a new one, or waits for one when the pool is full.
   */
  synchronized XAConnection checkOut() throws SQLException {
    if (getDataSource() == null)
      throw new SQLException("MonitoredDataSource " + getAbsoluteName() + " has no dataSource");
    if (mStopped)
      throw new SQLException("MonitoredDataSource " + getAbsoluteName() + " is stopped");
    long deadline = System.currentTimeMillis() + getBlockingTimeout();
    while (mFree.isEmpty() && mOpen.size() >= getMaxPoolSize()) {
      long wait = deadline - System.currentTimeMillis();
      if (wait <= 0)
        throw new SQLException("No free connection in " + getAbsoluteName() + " after " + getBlockingTimeout() + " ms");
      try {
        wait(wait);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new SQLException("Interrupted while waiting for a connection", e);
      }
    }
    XAConnection xac;
    if (!mFree.isEmpty())
      xac = mFree.removeFirst();
    else {
      xac = getDataSource().getXAConnection();
      mOpen.add(xac);
    }
    try {
      Connection c = xac.getConnection();
      if (!c.getAutoCommit())
        c.setAutoCommit(true);
    }
    catch (SQLException e) {
      mOpen.remove(xac);
      close(xac);
      notifyAll();
      throw e;
    }
    return xac;
  }

  /**
   * Gives a connection back to the pool, closing it if enough are idle.
   */
  synchronized void checkIn(XAConnection pConnection) {
    boolean keep = isRunning() && mFree.size() < getMaxFree();
    try {
      Connection c = pConnection.getConnection();
      if (!c.getAutoCommit()) {
        c.rollback();
        c.setAutoCommit(true);
      }
    }
    catch (SQLException e) {
      keep = false;
    }
    if (keep)
      mFree.addLast(pConnection);
    else if (mOpen.remove(pConnection))
      close(pConnection);
    notifyAll();
  }

  void close(XAConnection pConnection) {
    try {
      pConnection.close();
    }
    catch (SQLException e) {
      if (isLoggingWarning())
        logWarning("could not close connection", e);
    }
  }

  /**
   * Gives a transaction's connection back to the pool once the transaction has completed.
   */
  class Release implements Synchronization {
    Transaction mTransaction;
    XAConnection mConnection;

    Release(Transaction pTransaction, XAConnection pConnection) {
      mTransaction = pTransaction;
      mConnection = pConnection;
    }

    public void beforeCompletion() { }

    public void afterCompletion(int pStatus) {
      synchronized (MonitoredDataSource.this) {
        mTransactionConnections.remove(mTransaction);
      }
      checkIn(mConnection);
    }
  }

  //-------------------------------------
  public void addDataSourceShutdownListener(DataSourceShutdownListener pListener) {
    synchronized (mShutdownListeners) {
      if (!mShutdownListeners.contains(pListener))
        mShutdownListeners.add(pListener);
    }
  }

  public void removeDataSourceShutdownListener(DataSourceShutdownListener pListener) {
    synchronized (mShutdownListeners) {
      mShutdownListeners.remove(pListener);
    }
  }

  /**
   * Tells the shutdown listeners, then closes every connection, idle or in use, so that a
   * database that closes with its last connection is closed when the program stops.
   */
  public void doStopService() throws ServiceException {
    List<DataSourceShutdownListener> listeners;
    synchronized (mShutdownListeners) {
      listeners = new ArrayList<>(mShutdownListeners);
    }
    DataSourceShutdownEvent ev = new DataSourceShutdownEvent(this);
    for (DataSourceShutdownListener l : listeners)
      l.dataSourceShutdown(ev);
    synchronized (this) {
      mStopped = true;
      for (XAConnection xac : mOpen)
        close(xac);
      mOpen.clear();
      mFree.clear();
    }
  }

  //-------------------------------------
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
