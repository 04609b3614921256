package atg.appassembly;

/**
 * Thrown when the application assembler cannot build an application.
 */
public class ApplicationAssemblerException extends Exception {

  /** Creates the exception without a message. */
  public ApplicationAssemblerException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public ApplicationAssemblerException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public ApplicationAssemblerException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public ApplicationAssemblerException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
