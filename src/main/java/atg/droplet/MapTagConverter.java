package atg.droplet;

import atg.core.util.StringUtils;
import atg.servlet.DynamoHttpServletRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 *
 * This is a TagConverter that is used to convert Maps to Strings, and back.<p>
 *
 * For instance, this class will convert the string: <code> name=Widget,description=Toy </code> into the
 * java.util.Map: <code>  Map m = { String {key=value} : <code> name=Widget </code>, String {key=value} : <code> description=Toy  </code> } </code> <p>
 *
 * With the optional <code>seperator</code> and <code>keyvalueseparator</code> arguments specified, you can modify the delimiters used for each entry and key-value
 * combination, respectively.<p>
 *
 * For example, if <code>seperator="|"</code> and <code>keyvalueseparator=":"</code> are desired,
 * the above the conversion would look like: <code> name:Widget|description:Toy </code><p>
 *
 *
 */
public class MapTagConverter
  implements TagConverter
{

  //-------------------------------------
  // class version
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/droplet/MapTagConverter.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // STATICS
  //-------------------------------------

  //-------------------------------------
  // tag converter attributes
  //-------------------------------------

  /** Seperate key value pairs using this character */
  public static final String SEPERATOR_CHAR = "seperator";
  /** Seperate keys from values using this character    */
  public static final String KEY_VALUE_SEPERATOR = "keyvalueseparator";

  //-------------------------------------
  // PROPERTIES
  //-------------------------------------

  //-------------------------------------
  // separator
  //-------------------------------------

  /** Separate each entry using this character */
  private String mapSeparator = ",";


  //-------------------------------------
  // keyvalueseparator
  //-------------------------------------

  /** Separate keys from their values using this character    */
  private String keyValueSeparator = "=";

  //-------------------------------------
  // tag converter attributes
  //-------------------------------------

  private static final
    TagAttributeDescriptor[] s_tagAttributeDescriptors = {
      new TagAttributeDescriptor
      (KEY_VALUE_SEPERATOR, 
       "The character that separates a key in the map from its value.  "+
       "Defaults to '='.", false, false),
      new TagAttributeDescriptor
      (SEPERATOR_CHAR, "The character that separates entries " +
       "in the map.  Defaults to ','.", true, false)};

  //-------------------------------------
  // Constructors
  //-------------------------------------

  //-------------------------------------
  // Methods
  //-------------------------------------

  /** this is an optional step - you could supply a "null" property instead
   * which would prompt the server to use the name you provide via the nucleus
   * configuration.
   */
  public String getName()
  {
    return "map";
  }

  /**
   * Convert the java.util.Map into a String, using the appropriate delimiter to separate keys from value,
   * conversion pairs from each other, etc.
   * @param pRequest Current servlet request
   * @param pObject The java.util.Map object to convert to a String.
   * @param pAttributes A map of attributes for converter.  The below keys
   * might apply to this converter:
   * <ul>
   *    <li><code>seperator</code> - separates entries in the Map represented by the String.
   *    @see #SEPERATOR_CHAR</li>
   *    <br>
   *    <li><code>keyvalueseparator</code> - separates keys from their values in the Map represented by the String.
   *    @see #KEY_VALUE_SEPERATOR</li>
   *    <br>
   * <p>If no properties are passed in, this converter will use the preset
   * seperator and keyvalueseparators.
   * <br>
   * If either properties are passed in, and either the seperator or keyvalueseparator
   * are not provided in the passed in Properties object,
   * then the preset values for one or both of them will be used.<br>
   * </ul>
   * @see #getSeparatorCharacter
   * @returns A String representation of the input, or null for a null or empty map.
   *
   * @throws TagConversionException if conversion fails.
   */
  public String convertObjectToString(DynamoHttpServletRequest pRequest,
                                     Object pObject,
                                     Properties pAttributes)
    throws TagConversionException
  {
    // Get value of the object
    Map theMap = (Map) pObject;

    // A null or empty map gives null, not an empty string. A non-Map argument fails with
    // ClassCastException at the cast above, not with TagConversionException.
    if (theMap == null || theMap.isEmpty()) return null;

    
    // Keys and values are appended through their string form with no escaping, so a null becomes
    // "null". A key or value containing either separator will not read back as the same entry.
    // Entry order is the map's own iteration order.
    StringBuffer mapString = new StringBuffer();
    Set entries = theMap.entrySet();
    Iterator iter = entries.iterator();

    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      mapString.append(entry.getKey());
      // The attributes are read again for every entry, so both separators stay fixed for the whole
      // call.
      mapString.append(getKeyValueSeparatorCharacter(pAttributes));
      mapString.append(entry.getValue());
      // The separator goes only between entries, never after the last: {a=1, b=2} gives "a=1,b=2".
      if (iter.hasNext()) {
        mapString.append(getSeparatorCharacter(pAttributes));
      }
    }
    
    return mapString.toString();

  }


  /**
   * Convert the input string into a java.util.Map.
   * @param pRequest Current servlet request
   * @param pValue String to Convert.
   * @param pAttributes The additional attributes for use in this converter.
   * The following keys might apply to this converter:
   * <ul>
   *    <li><code>seperator</code> - separates entries in the Map represented by the String.
   *    @see #SEPERATOR_CHAR</li>
   *    <br>
   *    <li><code>keyvalueseparator</code> - separates keys from their values in the Map represented by the String.
   *    @see #KEY_VALUE_SEPERATOR</li>
   *    <br>
   * <p>If no properties are passed in, this converter will use the preset
   * seperator and keyvalueseparators.
   * <br>
   * If either properties are passed in, and either the seperator or keyvalueseparator
   * are not provided in the passed in Properties object,
   * then the preset values for one or both of them will be used.<br>
   * </ul>
   * @see #getSeparatorCharacter
   * @returns The converted java.util.Map.
   *
   * @throws TagConversionException if conversion fails.
   */
  public Object convertStringToObject(DynamoHttpServletRequest pRequest,
                                      String pValue,
                                      Properties pAttributes)
    throws TagConversionException
  {
    
    // Only the whole string is trimmed. In "a=1, b=2" the second key is " b", with its leading
    // space.
    if (pValue != null) pValue = pValue.trim();

    // Null, empty and whitespace-only input return the shared immutable EMPTY_MAP. Any other input
    // returns a new mutable HashMap.
    if (StringUtils.isEmpty(pValue)) {
      return Collections.EMPTY_MAP;
    }
    else {
      Map theNewMap = new HashMap();
      // separators are literal characters, not regular expressions
      String[] entries = pValue.split(Pattern.quote(getSeparatorCharacter(pAttributes)));
      // Quoted for the same reason as the entry separator, so "|" or "." match literally.
      String keyValueSeparator = Pattern.quote(getKeyValueSeparatorCharacter(pAttributes));
      String[] keyValuePair;
      for (int i=0; i<entries.length; i++) {
        // Doubled separators produce empty entries, which are skipped. String.split also drops
        // trailing empty strings, so "a=1,,b=2," yields two entries.
        if (!"".equals(entries[i])) {
          // split drops trailing empties here too. "a=" and "a==" both give one element. "=" gives
          // none and is silently ignored. "=1" gives an empty key.
          keyValuePair  = entries[i].split(keyValueSeparator);
          if (keyValuePair.length==1) {
            // A key with no value maps to "".
            theNewMap.put(keyValuePair[0], "");
          } else if (keyValuePair.length==2) {
            // A repeated key keeps its last value: "a=1,a=2" gives a=2.
            theNewMap.put(keyValuePair[0], keyValuePair[1]);
          } else if (keyValuePair.length>2) {
            // More than one key-value separator in an entry, as in "a=b=c", fails the whole
            // conversion.
            throw new TagConversionException("Bad map entry "+entries[i]);
          } 
        }
      }
      
      return theNewMap;
    }

  }


  //-------------------------------------
  // Utils
  //-------------------------------------

  /**
   * This is a utility method normally called from
   * convertObjectToString and convertStringToObject to extract an appropriate
   * character to use to separate the entries of a map.
   * @param pAttributes - properties for the converter
   * @returns A String containing the character to use for separating entries.
   */
  String getSeparatorCharacter(Properties pAttributes) {
    String separatorChar = null;
    if (pAttributes != null) {
       // containsKey ignores the Properties defaults, so a separator set only as a default is not
       // used. getProperty returns null for a non-String value, which falls back to the preset.
       if (pAttributes.containsKey(SEPERATOR_CHAR)) {
         separatorChar = pAttributes.getProperty(SEPERATOR_CHAR);
       }
       if (separatorChar != null) {
         return separatorChar;
       }
    }
    // Preset entry separator ",". No code shown changes it.
    return mapSeparator;
  }

  /**
   * This is a utility method normally called from
   * convertObjectToString and convertStringToObject to extract an appropriate
   * character to use to separate keys from values.
   * @param pAttributes - properties for the converter
   * @returns A String containing the character to use for separating keys from values.
   */
  String getKeyValueSeparatorCharacter(Properties pAttributes) {
    String separatorChar = null;
    if (pAttributes != null) {
       if (pAttributes.containsKey(KEY_VALUE_SEPERATOR)) {
         separatorChar = pAttributes.getProperty(KEY_VALUE_SEPERATOR);
       }
       if (separatorChar != null) {
         return separatorChar;
       }
    }
    // Preset key-value separator "=".
    return keyValueSeparator;
  }

  //---------------------------------------
  /**
   * Retrieves a list of descriptors which describe the attributes accepted by
   * the tag converter.
   **/
  public TagAttributeDescriptor[] getTagAttributeDescriptors() {
    // Every call returns the same static array instance.
    return s_tagAttributeDescriptors;
  }

}   // MapTagConverter
