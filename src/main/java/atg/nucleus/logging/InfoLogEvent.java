package atg.nucleus.logging;

/**
 * A log event of level info.
 */
public class InfoLogEvent extends LogEvent {

  static final long serialVersionUID = 1L;

  /**
   * Creates a info event.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   * @param pThrowable an optional Throwable
   */
  public InfoLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super(pMessage, pOriginator, pThrowable);
  }

  /**
   * Creates a info event without a Throwable.
   * @param pMessage the message text
   * @param pOriginator the name of the component that logs it
   */
  public InfoLogEvent(String pMessage, String pOriginator) {
    this(pMessage, pOriginator, null);
  }

  /** @return "info" */
  @Override
  public String getIdentifier() {
    return "info";
  }
}
