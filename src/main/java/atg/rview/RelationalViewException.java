package atg.rview;

/**
 * Thrown when a relational view definition cannot be read or used.
 */
public class RelationalViewException extends Exception {

  /** @param pMessage the message */
  public RelationalViewException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message
   * @param pCause the cause
   */
  public RelationalViewException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
