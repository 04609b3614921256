package atg.nucleus.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-alone logger that is not a component: it keeps its own logging
 * levels and sends its events to its LogListeners, or prints them to
 * System.out while it has none.
 */
public class ApplicationLoggingImpl extends VariableArgumentApplicationLoggingImpl
  implements ApplicationLoggingSender {

  /** The name that events carry as their originator */
  String mLoggingIdentifier;

  /** Receivers of the events */
  final List<LogListener> mLogListeners = new CopyOnWriteArrayList<>();

  boolean mLoggingInfo = DEFAULT_LOG_INFO_STATUS;
  boolean mLoggingWarning = DEFAULT_LOG_WARNING_STATUS;
  boolean mLoggingError = DEFAULT_LOG_ERROR_STATUS;
  boolean mLoggingDebug = DEFAULT_LOG_DEBUG_STATUS;
  boolean mLoggingTrace = false;

  /** Creates a logger without a name. */
  public ApplicationLoggingImpl() {
  }

  /**
   * Creates a logger whose events carry the given name.
   * @param pLoggingIdentifier the name
   */
  public ApplicationLoggingImpl(String pLoggingIdentifier) {
    mLoggingIdentifier = pLoggingIdentifier;
  }

  /** @return the name that events carry */
  public String getLoggingIdentifier() {
    return mLoggingIdentifier;
  }

  /** @param pLoggingIdentifier the name that events carry */
  public void setLoggingIdentifier(String pLoggingIdentifier) {
    mLoggingIdentifier = pLoggingIdentifier;
  }

  @Override
  protected ApplicationLogging getLoggingForVlogging() {
    return this;
  }

  @Override
  public void addLogListener(LogListener pListener) {
    mLogListeners.add(pListener);
  }

  @Override
  public void removeLogListener(LogListener pListener) {
    mLogListeners.remove(pListener);
  }

  @Override
  public LogListener[] getLogListeners() {
    return mLogListeners.toArray(new LogListener[0]);
  }

  @Override
  public int getLogListenerCount() {
    return mLogListeners.size();
  }

  /**
   * Sends an event to the listeners, or prints it when there are none.
   * @param pEvent the event
   */
  public void sendLogEvent(LogEvent pEvent) {
    if (mLogListeners.isEmpty()) {
      printLogEvent(pEvent);
      return;
    }
    for (LogListener l : mLogListeners) l.logEvent(pEvent);
  }

  /**
   * Prints an event, and the stack trace of its Throwable, to System.out.
   * @param pEvent the event
   */
  public static void printLogEvent(LogEvent pEvent) {
    System.out.println(pEvent);
    if (pEvent.getThrowable() != null) pEvent.getThrowable().printStackTrace(System.out);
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
    sendLogEvent(new InfoLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }
  public void logWarning(String pMessage) { logWarning(pMessage, null); }
  public void logWarning(Throwable pThrowable) { logWarning(null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) {
    sendLogEvent(new WarningLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }
  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) {
    sendLogEvent(new ErrorLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }
  public void logDebug(String pMessage) { logDebug(pMessage, null); }
  public void logDebug(Throwable pThrowable) { logDebug(null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) {
    sendLogEvent(new DebugLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }
  public void logTrace(String pMessage) { logTrace(pMessage, null); }
  public void logTrace(Throwable pThrowable) { logTrace(null, pThrowable); }
  public void logTrace(String pMessage, Throwable pThrowable) {
    sendLogEvent(new TraceLogEvent(pMessage, mLoggingIdentifier, pThrowable));
  }

  @Override
  public String toString() {
    return getClass().getName() + "[" + mLoggingIdentifier + "]";
  }
}
