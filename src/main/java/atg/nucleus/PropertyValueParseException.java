package atg.nucleus;

/**
 * Thrown by a PropertyValueParser that cannot read a property value.
 */
public class PropertyValueParseException extends Exception {

  static final long serialVersionUID = 1L;

  /**
   * @param pMessage the message
   */
  public PropertyValueParseException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message
   * @param pCause the cause
   */
  public PropertyValueParseException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
