package atg.nucleus;

import atg.nucleus.logging.ApplicationLoggingSender;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.TraceLogEvent;
import atg.nucleus.logging.WarningLogEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A component that is also a remote object, exported on an anonymous port
 * when it is made; RmiServer binds it in the RMI registry.  It starts,
 * stops and logs like a GenericService.
 */
public class GenericRMIService extends UnicastRemoteObject implements Service, ApplicationLoggingSender {

  static final long serialVersionUID = 1L;

  transient Nucleus mNucleus;
  transient Configuration mServiceConfiguration;
  boolean mRunning;
  transient String mAbsoluteName;
  final transient List<LogListener> mLogListeners = new CopyOnWriteArrayList<>();
  boolean mLoggingInfo = true;
  boolean mLoggingWarning = true;
  boolean mLoggingError = true;
  boolean mLoggingDebug = false;
  boolean mLoggingTrace = false;

  /**
   * Makes and exports the remote object.
   * @exception RemoteException if it cannot be exported
   */
  public GenericRMIService() throws RemoteException {
    super();
  }

  @Override
  public synchronized void startService(ServiceEvent pEvent) throws ServiceException {
    if (pEvent.getService() == this && !mRunning) {
      mNucleus = pEvent.getNucleus();
      mServiceConfiguration = pEvent.getServiceConfiguration();
      mRunning = true;
      if (mNucleus != null) mAbsoluteName = mNucleus.getAbsoluteName(this);
      doStartService();
    }
  }

  @Override
  public synchronized void stopService() throws ServiceException {
    if (mRunning) {
      mRunning = false;
      doStopService();
    }
  }

  /**
   * Called when the component starts.
   * @exception ServiceException if it cannot start
   */
  public void doStartService() throws ServiceException {
  }

  /**
   * Called when the component stops.
   * @exception ServiceException if it cannot stop cleanly
   */
  public void doStopService() throws ServiceException {
  }

  @Override
  public Nucleus getNucleus() {
    return mNucleus;
  }

  /** @param pNucleus the Nucleus */
  public void setNucleus(Nucleus pNucleus) {
    mNucleus = pNucleus;
  }

  @Override
  public Configuration getServiceConfiguration() {
    return mServiceConfiguration;
  }

  @Override
  public boolean isRunning() {
    return mRunning;
  }

  /** @return the absolute name of this component, or null */
  public String getAbsoluteName() {
    if (mAbsoluteName == null && mNucleus != null) mAbsoluteName = mNucleus.getAbsoluteName(this);
    return mAbsoluteName;
  }

  /**
   * Resolves a name through the Nucleus.
   * @param pName the name
   * @return the component, or null
   */
  public Object resolveName(String pName) {
    return mNucleus == null ? null : mNucleus.resolveName(pName);
  }

  @Override
  public void addLogListener(LogListener pListener) { mLogListeners.add(pListener); }
  @Override
  public void removeLogListener(LogListener pListener) { mLogListeners.remove(pListener); }
  @Override
  public LogListener[] getLogListeners() { return mLogListeners.toArray(new LogListener[0]); }
  @Override
  public int getLogListenerCount() { return mLogListeners.size(); }

  /**
   * Sends an event to the log listeners.
   * @param pEvent the event
   */
  public void sendLogEvent(LogEvent pEvent) {
    for (LogListener l : mLogListeners) l.logEvent(pEvent);
  }

  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pLogging) { mLoggingInfo = pLogging; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pLogging) { mLoggingWarning = pLogging; }
  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pLogging) { mLoggingError = pLogging; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pLogging) { mLoggingDebug = pLogging; }
  public boolean isLoggingTrace() { return mLoggingTrace; }
  public void setLoggingTrace(boolean pLogging) { mLoggingTrace = pLogging; }

  public void logInfo(String pMessage) { logInfo(pMessage, null); }
  public void logInfo(Throwable pThrowable) { logInfo(null, pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) {
    sendLogEvent(new InfoLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }
  public void logWarning(String pMessage) { logWarning(pMessage, null); }
  public void logWarning(Throwable pThrowable) { logWarning(null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) {
    sendLogEvent(new WarningLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }
  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) {
    sendLogEvent(new ErrorLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }
  public void logDebug(String pMessage) { logDebug(pMessage, null); }
  public void logDebug(Throwable pThrowable) { logDebug(null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) {
    sendLogEvent(new DebugLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }
  public void logTrace(String pMessage) { logTrace(pMessage, null); }
  public void logTrace(Throwable pThrowable) { logTrace(null, pThrowable); }
  public void logTrace(String pMessage, Throwable pThrowable) {
    sendLogEvent(new TraceLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }
}
