package atg.service.email;

/**
 * Thrown when an e-mail cannot be built, sent or examined.
 */
public class EmailException extends Exception {

  /** Creates the exception without a message. */
  public EmailException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public EmailException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public EmailException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public EmailException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
