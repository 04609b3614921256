package atg.xcl;

/**
 * Thrown when an XCL document cannot be bound to objects, or a bound action fails.
 */
public class XclException extends RuntimeException
{
  /** @param pMessage the message */
  public XclException(String pMessage) {
    super(pMessage);
  }

  /** @param pCause the cause */
  public XclException(Throwable pCause) {
    super(pCause);
  }

  /**
   * @param pMessage the message
   * @param pCause the cause
   */
  public XclException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
