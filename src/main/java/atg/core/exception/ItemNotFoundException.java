package atg.core.exception;

/**
 * Thrown when a looked-up item does not exist.
 */
public class ItemNotFoundException extends ContainerException
{
  /** Constructs an exception with no message. */
  public ItemNotFoundException() {
    super();
  }

  /**
   * Constructs an exception with a message.
   * @param pMessage the message
   */
  public ItemNotFoundException(String pMessage) {
    super(pMessage);
  }

  /**
   * Constructs an exception holding the exception that caused it.
   * @param pSourceException the source
   */
  public ItemNotFoundException(Throwable pSourceException) {
    super(pSourceException);
  }
}
