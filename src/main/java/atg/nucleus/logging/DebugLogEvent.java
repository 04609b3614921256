package atg.nucleus.logging;

/**
 * A log event of level debug.
 */
public class DebugLogEvent extends LogEvent {

  static final long serialVersionUID = 1L;

  /**
   * Creates a debug event.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   * @param pThrowable an optional Throwable
   */
  public DebugLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super(pMessage, pOriginator, pThrowable);
  }

  /**
   * Creates a debug event without a Throwable.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   */
  public DebugLogEvent(String pMessage, String pOriginator) {
    this(pMessage, pOriginator, null);
  }

  /** @return "debug" */
  @Override
  public String getIdentifier() {
    return "debug";
  }
}
