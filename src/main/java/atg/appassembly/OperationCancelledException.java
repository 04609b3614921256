package atg.appassembly;

/**
 * Thrown when an assembly is cancelled through its progress monitor.
 */
public class OperationCancelledException extends ApplicationAssemblerException {

  /** Creates the exception without a message. */
  public OperationCancelledException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public OperationCancelledException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public OperationCancelledException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public OperationCancelledException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
