package atg.nucleus.logging;

/**
 * A helper object that logs through a component's logger with the vlog
 * methods, formatting its messages only when the level is on.
 */
public class LoggingFormatter extends LoggingSupport {

  /** Logs through a stand-alone logger named after the class. */
  public LoggingFormatter() {
    super();
  }

  /**
   * @param pLogger the logger the calls go to
   */
  public LoggingFormatter(ApplicationLogging pLogger) {
    super(pLogger);
  }
}
