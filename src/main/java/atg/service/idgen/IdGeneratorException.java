package atg.service.idgen;

/**
 * Thrown when an IdGenerator cannot hand out an id, for example because its id space is
 * unknown or its backing store fails.
 */
public class IdGeneratorException extends Exception {

  /**
   * Creates an exception with a message.
   * @param pMessage the message
   */
  public IdGeneratorException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates an exception with a message and a cause.
   * @param pMessage the message
   * @param pCause the cause
   */
  public IdGeneratorException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  /**
   * Creates an exception wrapping a cause.
   * @param pCause the cause
   */
  public IdGeneratorException(Throwable pCause) {
    super(pCause);
  }
}
