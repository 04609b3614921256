package atg.service.pipeline;

/**
 * Base of the exceptions a pipeline manager throws.
 */
public class PipelineManagerException extends atg.core.exception.ContainerException {

  /** Creates the exception without a message. */
  public PipelineManagerException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public PipelineManagerException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public PipelineManagerException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public PipelineManagerException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
