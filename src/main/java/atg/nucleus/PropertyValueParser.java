package atg.nucleus;

/**
 * Reads a property value of some class from its text in a .properties file.
 */
public interface PropertyValueParser {

  /**
   * Parses the value.
   * @param pValue the text
   * @param pClass the class the value must have
   * @return the value
   * @exception PropertyValueParseException if the text cannot be read
   */
  public Object parsePropertyValue(String pValue, Class pClass)
    throws PropertyValueParseException;
}
