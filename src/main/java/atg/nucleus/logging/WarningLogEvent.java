package atg.nucleus.logging;

/**
 * A log event of level warning.
 */
public class WarningLogEvent extends LogEvent {

  static final long serialVersionUID = 1L;

  /**
   * Creates a warning event.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   * @param pThrowable an optional Throwable
   */
  public WarningLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super(pMessage, pOriginator, pThrowable);
  }

  /**
   * Creates a warning event without a Throwable.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   */
  public WarningLogEvent(String pMessage, String pOriginator) {
    this(pMessage, pOriginator, null);
  }

  /** @return "warning" */
  @Override
  public String getIdentifier() {
    return "warning";
  }
}
