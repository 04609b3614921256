package atg.service.response.output;

/**
 * Thrown when an output customizer cannot write its output.
 */
public class OutputException extends Exception {

  /** Creates the exception without a message. */
  public OutputException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public OutputException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public OutputException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public OutputException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
