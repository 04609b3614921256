package atg.service.filter.bean;

/**
 * Thrown when a bean filter cannot filter a bean or one of its properties.
 */
public class BeanFilterException extends Exception {

  /** Creates the exception without a message. */
  public BeanFilterException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public BeanFilterException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public BeanFilterException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public BeanFilterException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
