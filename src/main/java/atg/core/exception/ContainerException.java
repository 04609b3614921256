package atg.core.exception;

/**
 * A checked exception that can hold the exception that caused it (its source exception).
 */
public class ContainerException extends Exception implements ContainableException
{
  /** Constructs an exception with no message. */
  public ContainerException() {
    super();
  }

  /**
   * Constructs an exception with a message.
   * @param pMessage the message
   */
  public ContainerException(String pMessage) {
    super(pMessage);
  }

  /**
   * Constructs an exception holding a source exception; the message is the source's.
   * @param pSourceException the source
   */
  public ContainerException(Throwable pSourceException) {
    super(pSourceException == null ? null : pSourceException.getMessage(), pSourceException);
  }

  /**
   * Constructs an exception with a message and a source exception.
   * @param pMessage the message
   * @param pSourceException the source
   */
  public ContainerException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  /**
   * Returns the exception this one wraps, or null.
   * @return the source exception
   */
  public Throwable getSourceException() {
    return getCause();
  }

  /**
   * Returns the class name and message, followed by the source exception if there is one.
   * @return the string form
   */
  @Override
  public String toString() {
    Throwable src = getSourceException();
    if (src == null || src == this) return super.toString();
    return super.toString() + " (source: " + src + ")";
  }
}
