package atg.nucleus;

/**
 * Decodes property values that are kept encoded (encrypted, for example)
 * in the configuration.
 */
public interface PropertyValueDecoder {

  /**
   * @param pValue the encoded text
   * @return the decoded text
   */
  public String decode(String pValue);

  /**
   * @param pValue the encoded value
   * @return the decoded value
   */
  public Object decode(Object pValue);
}
