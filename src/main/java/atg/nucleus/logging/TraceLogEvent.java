package atg.nucleus.logging;

/**
 * A log event of level trace.
 */
public class TraceLogEvent extends LogEvent {

  static final long serialVersionUID = 1L;

  /**
   * Creates a trace event.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   * @param pThrowable an optional Throwable
   */
  public TraceLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super(pMessage, pOriginator, pThrowable);
  }

  /**
   * Creates a trace event without a Throwable.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   */
  public TraceLogEvent(String pMessage, String pOriginator) {
    this(pMessage, pOriginator, null);
  }

  /** @return "trace" */
  @Override
  public String getIdentifier() {
    return "trace";
  }
}
