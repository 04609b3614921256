package atg.service.datacollection;

import atg.nucleus.PropertyValueParseException;
import atg.nucleus.PropertyValueParser;

/**
 * Property value parser for SQLColumnMapping objects.
 * The syntax for the property string is:
 * <pre>
 *  [%]variable-or-property-name:column-name[:add|:set]
 * </pre>
 * The optional leading % indicates the mapped name is a variable rather
 * than a profile property.  Profile properties are the default.  The
 * optional trailing :add or :set indicates the column should be incremented
 * or replaced, respectively, when it is updated.  If omitted no method is
 * associated with the update.
 */
public class SQLColumnMappingPropertyValueParser
  implements PropertyValueParser
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/datacollection/SQLColumnMappingPropertyValueParser.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // constants
  //-------------------------------------

  public static final char SEPARATOR_CHAR = ':';

  /**
   * Must match the '%' that SQLColumnMapping.toString writes, or printed mappings would not parse
   * back as variables.
   */
  public static final char VARIABLE_INTRODUCER_CHAR = '%';

  // keyword indicating the column should be incremented when it is updated
  public static final String ADD_COLUMN_TAG = "add";

  // keyword indicating the column should be replaced when it is updated
  public static final String SET_COLUMN_TAG = "set";

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Parse the String contents of the specified mapping string into an
   * SQLColumnMapping.
   * @param pString the value to be parsed.
   * @exception PropertyValueParseException if the parse fails.
   */
  public Object parsePropertyValue(String pString, Class pClass)
    throws PropertyValueParseException
  {
    // This follows SQLColumnMappingEditor.parsePropertyValue step for step. Change both together
    // so the same text gives the same mapping either way.
    if (pString == null)
      throw new PropertyValueParseException ("cannot parse a null String");
    if (pString.length () == 0)
      throw new PropertyValueParseException ("cannot parse an empty String");

    SQLColumnMapping scm = new SQLColumnMapping ();

    int idx;
    idx = pString.indexOf (SEPARATOR_CHAR);
    // Rejects a missing separator, an empty name (separator first) and an empty column (separator
    // last).
    if (idx < 1 || idx == pString.length () - 1)
      throw new PropertyValueParseException ("invalid mapping: "+pString);

    String col = pString.substring (idx+1);
    // For example, "%visits:hits:set" gives col "hits:set" and methodIdx 4, so the column is
    // "hits" with SET_METHOD.
    int methodIdx = col.lastIndexOf (SEPARATOR_CHAR);
    // reject a trailing separator with no method after it
    if (methodIdx == col.length () - 1)
      throw new PropertyValueParseException ("invalid mapping: "+pString);
    if (methodIdx == -1)
      scm.setUpdateMethod (SQLColumnMapping.NO_METHOD);
    else {
      String method = col.substring (methodIdx+1);
      if (method.equals (ADD_COLUMN_TAG))
        scm.setUpdateMethod (SQLColumnMapping.ADD_METHOD);
      else if (method.equals (SET_COLUMN_TAG))
        scm.setUpdateMethod (SQLColumnMapping.SET_METHOD);
      else
        throw new PropertyValueParseException ("only :add and :set methods supported: "+pString);

      col = col.substring (0, methodIdx);
    }
    scm.setColumnName (col);
    // The name always ends at idx. A leading '%' is dropped from it and makes the mapping a
    // variable.
    if (pString.charAt (0) == VARIABLE_INTRODUCER_CHAR) {
      scm.setName (pString.substring (1, idx));
      scm.setType (SQLColumnMapping.VARIABLE_TYPE);
    }
    else {
      scm.setName (pString.substring (0, idx));
      scm.setType (SQLColumnMapping.PROPERTY_TYPE);
    }

    return scm;
  }

}
