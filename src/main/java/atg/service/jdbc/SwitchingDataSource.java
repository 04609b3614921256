package atg.service.jdbc;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import javax.sql.DataSource;

/**
 * A DataSource that hands out the connections of one of several named data sources and can be
 * switched to another: prepareSwitch tells the listeners which data source comes next, switchDataSource
 * makes it current. Listeners hear the start of this service too.
 */
public class SwitchingDataSource extends GenericService implements DataSource {

  Map<String, DataSource> mDataSources = new LinkedHashMap<>();
  volatile String mCurrentDataSourceName;
  String mNextDataSourceName;
  boolean mAccessBeforeStart;
  List<SwitchingDataSourceEventListener> mListeners = new ArrayList<>();

  /** Sets the data sources by name. */
  public void setTargetDataSources(Map<String, DataSource> pDataSources) {
    mDataSources = new LinkedHashMap<>(pDataSources);
  }

  /** @return the data sources by name */
  public Map<String, DataSource> getTargetDataSources() { return mDataSources; }

  /** Sets the name of the data source in use. */
  public void setInitialDataSourceName(String pName) { mCurrentDataSourceName = pName; }

  /** @return the name of the data source in use */
  public String getCurrentDataSourceName() { return mCurrentDataSourceName; }

  /** @return the name of the data source a prepared switch goes to, or null */
  public String getNextDataSourceName() { return mNextDataSourceName; }

  /** @return the data source in use */
  public DataSource getCurrentDataSource() {
    return mCurrentDataSourceName == null ? null : mDataSources.get(mCurrentDataSourceName);
  }

  /** Sets whether connections may be taken before this service has started. */
  public void setAccessBeforeStart(boolean pAccess) { mAccessBeforeStart = pAccess; }
  /** @return true if connections may be taken before this service has started */
  public boolean isAccessBeforeStart() { return mAccessBeforeStart; }

  //-------------------------------------
  /** Adds a listener. */
  public synchronized void addSwitchingDataSourceEventListener(SwitchingDataSourceEventListener pListener) {
    if (!mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  /** Removes a listener. */
  public synchronized void removeSwitchingDataSourceEventListener(SwitchingDataSourceEventListener pListener) {
    mListeners.remove(pListener);
  }

  /** @return true if the listener is registered */
  public synchronized boolean hasListener(SwitchingDataSourceEventListener pListener) {
    return mListeners.contains(pListener);
  }

  void send(SwitchingDataSourceEvent pEvent) {
    List<SwitchingDataSourceEventListener> listeners;
    synchronized (this) {
      listeners = new ArrayList<>(mListeners);
    }
    for (SwitchingDataSourceEventListener l : listeners)
      l.sendEvent(pEvent);
  }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    if (mCurrentDataSourceName == null && !mDataSources.isEmpty())
      mCurrentDataSourceName = mDataSources.keySet().iterator().next();
    if (getCurrentDataSource() == null)
      throw new ServiceException("SwitchingDataSource " + getAbsoluteName() + " has no data source named " + mCurrentDataSourceName);
    send(new SwitchingDataSourceEvent(this, SwitchingDataSourceEvent.START_SERVICE, mCurrentDataSourceName,
                                      getCurrentDataSource(), null, false));
  }

  /**
   * Prepares a switch to the named data source and tells the listeners.
   * @param pName the data source to switch to
   * @param pEvents the items to invalidate with the switch, or null for all
   */
  public void prepareSwitch(String pName, SelectiveCacheInvalidationEvent[] pEvents) throws SQLException {
    DataSource ds = mDataSources.get(pName);
    if (ds == null)
      throw new SQLException("No data source named " + pName);
    mNextDataSourceName = pName;
    send(new SwitchingDataSourceEvent(this, SwitchingDataSourceEvent.PREPARE_SWITCH, pName, ds, pEvents, false));
  }

  /**
   * Makes the prepared data source current and tells the listeners.
   */
  public void switchDataSource() throws SQLException {
    if (mNextDataSourceName == null)
      throw new SQLException("No switch prepared");
    mCurrentDataSourceName = mNextDataSourceName;
    mNextDataSourceName = null;
    send(new SwitchingDataSourceEvent(this, SwitchingDataSourceEvent.SWITCH, mCurrentDataSourceName,
                                      getCurrentDataSource(), null, false));
  }

  //-------------------------------------
  public Connection getConnection() throws SQLException {
    if (!isRunning() && !isAccessBeforeStart())
      throw new SQLException("SwitchingDataSource " + getAbsoluteName() + " is not started");
    DataSource ds = getCurrentDataSource();
    if (ds == null && mCurrentDataSourceName == null && !mDataSources.isEmpty())
      ds = mDataSources.values().iterator().next();
    if (ds == null)
      throw new SQLException("SwitchingDataSource " + getAbsoluteName() + " has no current data source");
    return ds.getConnection();
  }

  public Connection getConnection(String pUser, String pPassword) throws SQLException {
    return getConnection();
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
