package atg.service.scheduler;

import atg.nucleus.PropertyValueParseException;
import atg.nucleus.PropertyValueParser;

import java.util.Locale;

/**
 * Adds a Locale-aware parse to PropertyValueParser, so localized words and formats in the text are
 * read with the caller's Locale rather than a fixed one.
 */
public interface LocalePropertyValueParser extends PropertyValueParser {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/scheduler/LocalePropertyValueParser.java#3 $$Change: 1174377 $"; 

//-------------------------------------
/**
   * Parse a String and return the value described by it using the Locale provided.
   * <p>
   * @param pString The String to parse.
   * @param pType The requested type for the resultant value.
   * @param pLocale The Locale to use while parsing the String
   * @return An object representing the parsed String.
   * @exception PropertyValueParseException Thrown to indicate that the String couldn't be parsed into the requested type.
   */
  public Object parsePropertyValue(String pString,
           Class  pType,
           Locale pLocale)
    throws PropertyValueParseException;
}
