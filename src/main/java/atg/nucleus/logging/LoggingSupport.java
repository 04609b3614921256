/*
 * Routes every logging call, level check and level change to one held ApplicationLogging, and
 * returns that same logger from getLoggingForVlogging so the inherited vlog methods check and log
 * through it too. The logger is built from the class name by default or passed to the constructor,
 * and setApplicationLogger can swap it later. Trace calls reach it only when it implements
 * TraceApplicationLogging.
 */
package atg.nucleus.logging;

/**
 * A base for helper objects that are not components but log through one:
 * every logging call goes to the application logger given, which decides
 * the levels.
 */
public class LoggingSupport extends VariableArgumentApplicationLoggingImpl {

  /** The logger the calls go to */
  volatile ApplicationLogging mApplicationLogger;

  /** Logs through a stand-alone logger named after the class. */
  public LoggingSupport() {
    // getClass() gives the runtime class, so a subclass such as LoggingFormatter gets a logger
    // under its own name.
    mApplicationLogger = new ApplicationLoggingImpl(getClass().getName());
  }

  /**
   * @param pLogger the logger the calls go to
   */
  public LoggingSupport(ApplicationLogging pLogger) {
    // The logger must not be null: each non-trace method below calls it directly and would throw
    // NullPointerException.
    mApplicationLogger = pLogger;
  }

  /** @param pLogger the logger the calls go to */
  public void setApplicationLogger(ApplicationLogging pLogger) {
    // The field is volatile, so a logger swapped here is seen by calls on other threads; the same
    // non-null rule holds.
    mApplicationLogger = pLogger;
  }

  /** @return the logger the calls go to */
  public ApplicationLogging getApplicationLogger() {
    return mApplicationLogger;
  }

  /**
   * Returning the held logger ties the inherited vlog level checks to the same levels that
   * isLoggingInfo and the other checks here report.
   */
  @Override
  protected ApplicationLogging getLoggingForVlogging() {
    return mApplicationLogger;
  }

  public boolean isLoggingInfo() { return mApplicationLogger.isLoggingInfo(); }
  public void setLoggingInfo(boolean pLogging) { mApplicationLogger.setLoggingInfo(pLogging); }
  public boolean isLoggingWarning() { return mApplicationLogger.isLoggingWarning(); }
  public void setLoggingWarning(boolean pLogging) { mApplicationLogger.setLoggingWarning(pLogging); }
  public boolean isLoggingError() { return mApplicationLogger.isLoggingError(); }
  public void setLoggingError(boolean pLogging) { mApplicationLogger.setLoggingError(pLogging); }
  public boolean isLoggingDebug() { return mApplicationLogger.isLoggingDebug(); }
  public void setLoggingDebug(boolean pLogging) { mApplicationLogger.setLoggingDebug(pLogging); }

  /**
   * A logger that does not implement TraceApplicationLogging reports false here, and
   * setLoggingTrace below ignores the call for it.
   */
  public boolean isLoggingTrace() {
    return (mApplicationLogger instanceof TraceApplicationLogging) && ((TraceApplicationLogging) mApplicationLogger).isLoggingTrace();
  }

  public void setLoggingTrace(boolean pLogging) {
    if (mApplicationLogger instanceof TraceApplicationLogging) ((TraceApplicationLogging) mApplicationLogger).setLoggingTrace(pLogging);
  }

  public void logInfo(String pMessage) { mApplicationLogger.logInfo(pMessage); }
  public void logInfo(Throwable pThrowable) { mApplicationLogger.logInfo(pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) { mApplicationLogger.logInfo(pMessage, pThrowable); }
  public void logWarning(String pMessage) { mApplicationLogger.logWarning(pMessage); }
  public void logWarning(Throwable pThrowable) { mApplicationLogger.logWarning(pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) { mApplicationLogger.logWarning(pMessage, pThrowable); }
  public void logError(String pMessage) { mApplicationLogger.logError(pMessage); }
  public void logError(Throwable pThrowable) { mApplicationLogger.logError(pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { mApplicationLogger.logError(pMessage, pThrowable); }
  public void logDebug(String pMessage) { mApplicationLogger.logDebug(pMessage); }
  public void logDebug(Throwable pThrowable) { mApplicationLogger.logDebug(pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) { mApplicationLogger.logDebug(pMessage, pThrowable); }
  /**
   * The one-argument forms pass null for the missing part and go through the two-argument logTrace
   * below.
   */
  public void logTrace(String pMessage) { logTrace(pMessage, null); }
  public void logTrace(Throwable pThrowable) { logTrace(null, pThrowable); }

  /**
   * Unlike the other log methods, this one drops the message silently when the logger has no trace
   * support, instead of calling it.
   */
  public void logTrace(String pMessage, Throwable pThrowable) {
    if (mApplicationLogger instanceof TraceApplicationLogging)
      ((TraceApplicationLogging) mApplicationLogger).logTrace(pMessage, pThrowable);
  }
}
