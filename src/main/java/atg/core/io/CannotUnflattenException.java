package atg.core.io;

/**
 * Thrown by a Flatten serializer that cannot Unflatten an object.
 */
public class CannotUnflattenException extends Exception
{
  /** Constructs an exception with no message. */
  public CannotUnflattenException() {
    super();
  }

  /**
   * Constructs an exception with a message.
   * @param pMessage the message
   */
  public CannotUnflattenException(String pMessage) {
    super(pMessage);
  }
}
