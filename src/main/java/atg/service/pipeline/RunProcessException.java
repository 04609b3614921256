package atg.service.pipeline;

/**
 * Thrown when a pipeline chain cannot be run or one of its processors fails.
 */
public class RunProcessException extends PipelineManagerException {

  /** Creates the exception without a message. */
  public RunProcessException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public RunProcessException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public RunProcessException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public RunProcessException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
