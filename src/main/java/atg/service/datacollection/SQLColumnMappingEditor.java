package atg.service.datacollection;

import atg.nucleus.PropertyValueParseException;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for SQLColumnMapping objects.
 * The syntax for the property string is:
 * <pre>
 *  [%]variable-or-property-name:column-name[:add|:set]
 * </pre>
 * The optional leading % indicates the mapped name is a variable rather
 * than a profile property.  Profile properties are the default.  The
 * optional trailing :add or :set indicates the column should be incremented
 * or replaced, respectively, when it is updated.  If omitted no method is
 * associated with the update.
 * @keywords property_editor
 */
public class SQLColumnMappingEditor
  extends PropertyEditorSupport
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/datacollection/SQLColumnMappingEditor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // constants
  //-------------------------------------

  public static final char SEPARATOR_CHAR = ':';

  /**
   * Must match the '%' that SQLColumnMapping.toString writes, or getAsText output would no longer
   * parse back as a variable.
   */
  public static final char VARIABLE_INTRODUCER_CHAR = '%';

  // keyword indicating the column should be incremented when it is updated
  public static final String ADD_COLUMN_TAG = "add";

  // keyword indicating the column should be replaced when it is updated
  public static final String SET_COLUMN_TAG = "set";

  //-------------------------------------
  // methods
  //-------------------------------------

  public String getAsText() {
    // Null when no value is set. Otherwise this is the toString text, which parsePropertyValue
    // reads back.
    Object val = getValue ();
    return val == null? null: val.toString ();
  }

  //-------------------------------------

  /**
   * Sets the value from the input String, encoded in the above syntax.
   * @param pValue the String rep of an SQLColumnMapping, formatted above.
   * @exception IllegalArgumentException if there was a parse error in the input.
   */
  public void setAsText(String pValue)
       throws IllegalArgumentException
  {
    // PropertyEditor reports bad text through IllegalArgumentException, so the parse exception is
    // rethrown as one. Only its text is kept, not the exception as cause.
    try {
      Object val = parsePropertyValue (pValue);
      setValue (val);
    }
    catch (PropertyValueParseException exc) {
      throw new IllegalArgumentException (exc.toString ());
    }
  }

  //-------------------------------------
  /**
   * Parse the String contents of the specified mapping string into an
   * SQLColumnMapping.
   * @param pString the value to be parsed.
   * @exception PropertyValueParseException if the parse fails.
   */
  public Object parsePropertyValue(String pString)
       throws PropertyValueParseException
  {
    if (pString == null)
      throw new PropertyValueParseException ("cannot parse a null String");
    if (pString.length () == 0)
      throw new PropertyValueParseException ("cannot parse an empty String");

    SQLColumnMapping scm = new SQLColumnMapping ();

    int idx;
    idx = pString.indexOf (SEPARATOR_CHAR);
    // idx < 1 rejects a missing separator (-1) and an empty name (0). The second test rejects an
    // empty column, as in "count:".
    if (idx < 1 || idx == pString.length () - 1)
      throw new PropertyValueParseException ("invalid mapping: "+pString);

    String col = pString.substring (idx+1);
    // The text after the first separator holds the column and an optional method, split at the
    // last separator. For example, "count:hits:add" gives col "hits:add", methodIdx 4 and column
    // "hits".
    int methodIdx = col.lastIndexOf (SEPARATOR_CHAR);
    // reject a trailing separator with no method after it
    if (methodIdx == col.length () - 1)
      throw new PropertyValueParseException ("invalid mapping: "+pString);
    if (methodIdx == -1)
      scm.setUpdateMethod (SQLColumnMapping.NO_METHOD);
    else {
      if (col.substring (methodIdx+1).equals (ADD_COLUMN_TAG))
        scm.setUpdateMethod (SQLColumnMapping.ADD_METHOD);
      else if (col.substring (methodIdx+1).equals (SET_COLUMN_TAG))
        scm.setUpdateMethod (SQLColumnMapping.SET_METHOD);
      else
        throw new PropertyValueParseException ("only :add and :set methods supported: "+pString);

      // The method is cut off only once it is recognised. With no second separator, all of col is
      // the column.
      col = col.substring (0, methodIdx);
    }
    scm.setColumnName (col);
    // The name always ends at idx. A leading '%' marks a variable and is left out of the name.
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
