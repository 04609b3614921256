package atg.nucleus.logging;

/**
 * A log event of level error.
 */
public class ErrorLogEvent extends LogEvent {

  static final long serialVersionUID = 1L;

  /**
   * Creates a error event.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   * @param pThrowable an optional Throwable
   */
  public ErrorLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super(pMessage, pOriginator, pThrowable);
  }

  /**
   * Creates a error event without a Throwable.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   */
  public ErrorLogEvent(String pMessage, String pOriginator) {
    this(pMessage, pOriginator, null);
  }

  /** @return "error" */
  @Override
  public String getIdentifier() {
    return "error";
  }
}
