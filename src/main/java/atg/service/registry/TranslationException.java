package atg.service.registry;

/**
 * Thrown when a registry translator cannot translate a value.
 */
public class TranslationException extends Exception {

  /** Creates the exception without a message. */
  public TranslationException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public TranslationException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public TranslationException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public TranslationException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
