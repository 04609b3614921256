package atg.core.util;

import atg.nucleus.PropertyValueParser;

/**
 * This class can be used as a property value parser.
 * It takes a list of "key=value" pairs separated by commas
 * and produces an OrderedProperties object containing
 * these keys and values, in the order they appeared.
 */
public class OrderedPropertiesPropertyValueParser
  implements PropertyValueParser
{
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/util/OrderedPropertiesPropertyValueParser.java#3 $$Change: 1174377 $";

  /**
   * Called to parse a value string into an object of
   * type OrderedProperties.
   *
   * <p>The input string should be a list of keys and values
   * separated by commas, e.g. "foo=bar,wink=nod".
   **/
  public Object parsePropertyValue(String pValue, Class pClass)
  {
    OrderedProperties p = new OrderedProperties();

    // Pieces come from StringUtils.splitStringAtCharacterWithQuoting, split at commas.
    String[] pairs = StringUtils.splitStringAtCharacterWithQuoting(pValue, ',');
    for (int i = 0; i < pairs.length; i++) {
      String pair = pairs[i];
      int ix = pair.indexOf('=');

      // A piece with no '=' is skipped. Only the first '=' splits, so "a=b=c" gives key "a" and
      // value "b=c"; the key is trimmed, the value is not.
      if (ix >= 0) {
        String key = pair.substring(0, ix).trim();
        String value = pair.substring(ix+1);
        // A repeated key replaces the value but keeps its first position, since new instances
        // order by add.
        p.put(key, value);
      }
    }
    return p;
  }
}
