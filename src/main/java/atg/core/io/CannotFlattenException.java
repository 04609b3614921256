package atg.core.io;

/**
 * Thrown by a Flatten serializer that cannot Flatten an object.
 */
public class CannotFlattenException extends Exception
{
  /** Constructs an exception with no message. */
  public CannotFlattenException() {
    super();
  }

  /**
   * Constructs an exception with a message.
   * @param pMessage the message
   */
  public CannotFlattenException(String pMessage) {
    super(pMessage);
  }
}
