package atg.nucleus.logging;

import atg.nucleus.GenericService;

/**
 * A GenericService whose log messages go to another logger, the
 * application logger, when one is set: the levels and the events are then
 * that logger's.
 */
public class LogRedirectingGenericService extends GenericService {

  /** The logger the messages go to, or null to log as a GenericService */
  ApplicationLogging mApplicationLogger;

  /** @param pLogger the logger the messages go to, or null */
  public void setApplicationLogger(ApplicationLogging pLogger) {
    mApplicationLogger = pLogger;
  }

  /** @return the logger the messages go to, or null */
  public ApplicationLogging getApplicationLogger() {
    return mApplicationLogger;
  }

  @Override
  public boolean isLoggingInfo() {
    return mApplicationLogger != null ? mApplicationLogger.isLoggingInfo() : super.isLoggingInfo();
  }

  @Override
  public boolean isLoggingWarning() {
    return mApplicationLogger != null ? mApplicationLogger.isLoggingWarning() : super.isLoggingWarning();
  }

  @Override
  public boolean isLoggingError() {
    return mApplicationLogger != null ? mApplicationLogger.isLoggingError() : super.isLoggingError();
  }

  @Override
  public boolean isLoggingDebug() {
    return mApplicationLogger != null ? mApplicationLogger.isLoggingDebug() : super.isLoggingDebug();
  }

  @Override
  public void logInfo(String pMessage, Throwable pThrowable) {
    if (mApplicationLogger != null) mApplicationLogger.logInfo(pMessage, pThrowable);
    else super.logInfo(pMessage, pThrowable);
  }

  @Override
  public void logWarning(String pMessage, Throwable pThrowable) {
    if (mApplicationLogger != null) mApplicationLogger.logWarning(pMessage, pThrowable);
    else super.logWarning(pMessage, pThrowable);
  }

  @Override
  public void logError(String pMessage, Throwable pThrowable) {
    if (mApplicationLogger != null) mApplicationLogger.logError(pMessage, pThrowable);
    else super.logError(pMessage, pThrowable);
  }

  @Override
  public void logDebug(String pMessage, Throwable pThrowable) {
    if (mApplicationLogger != null) mApplicationLogger.logDebug(pMessage, pThrowable);
    else super.logDebug(pMessage, pThrowable);
  }
}
