package atg.core.exception;

/**
 * An unchecked exception that can hold the exception that caused it.
 */
public class ContainerRuntimeException extends RuntimeException implements ContainableException
{
  /**
   * Constructs an exception with a message.
   * @param pMessage the message
   */
  public ContainerRuntimeException(String pMessage) {
    super(pMessage);
  }

  /**
   * Constructs an exception holding a source exception.
   * @param pSourceException the source
   */
  public ContainerRuntimeException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Constructs an exception with a message and a source exception.
   * @param pMessage the message
   * @param pSourceException the source
   */
  public ContainerRuntimeException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  /**
   * Returns the exception this one wraps, or null.
   * @return the source exception
   */
  public Throwable getSourceException() {
    return getCause();
  }
}
