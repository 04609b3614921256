package atg.service.datacollection;

import java.io.Serializable;

/**
 * This is a data object that contains information about the mapping
 * between a variable/profile-property and a column.
 *
 */
public class SQLColumnMapping
  implements Serializable
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/datacollection/SQLColumnMapping.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // constants
  //-------------------------------------

  /** The mapped property type is a profile property. **/
  public static final int PROPERTY_TYPE = 1;

  /** The mapped property type is a user context variable. **/
  public static final int VARIABLE_TYPE = 2;

  /**
   * Update method codes run 10 to 12, apart from the type codes 1 and 2. toString turns each into
   * its text suffix, so a new code needs a case there and in both parsers.
   */
  public static final int NO_METHOD = 10;

  public static final int ADD_METHOD = 11;

  public static final int SET_METHOD = 12;

  //-------------------------------------
  // properties
  //-------------------------------------

  /** mapped name **/
  String mName;
  /**
   * Sets the mapped name.
   * @param pName the name of the mapped property/variable
   */
  public void setName(String pName) {
    mName = pName;
  }
  /**
   * Returns the mapped name.
   * @return the name of the mapped property/variable
   */
  public String getName() {
    return mName;
  }

  /** the field name **/    
  String mColumnName;
  /**
   * Sets the column the property/variable is mapped to.
   * @param pColumnName the mapped column
   */
  public void setColumnName(String pColumnName) {
    mColumnName = pColumnName;
  }
  /**
   * Returns the column the property/variable is mapped to.
   * @return the mapped column
   */
  public String getColumnName() {
    return mColumnName;
  }

  /** the type **/    
  int mType;
  /**
   * Sets the type of the mapped property.  This should be one of
   * SQLColumnMapping.PROPERTY_TYPE or SQLColumnMapping.VARIABLE_TYPE.
   * @param pType the type of mapped property
   */
  public void setType(int pType) {
    mType = pType;
  }
  /**
   * Returns the type of the mapped property.  This should be one of
   * SQLColumnMapping.PROPERTY_TYPE or SQLColumnMapping.VARIABLE_TYPE.
   * @return the type of mapped property
   */
  public int getType() {
    return mType;
  }

  /** the update method **/    
  int mUpdateMethod;
  /**
   * Sets the update method of the mapped property.  This should be one of
   * SQLColumnMapping.NO_METHOD, SQLColumnMapping.ADD_METHOD, or
   * SQLColumnMapping.SET_METHOD.
   * @param pUpdateMethod the mapped update method
   */
  public void setUpdateMethod(int pUpdateMethod) {
    mUpdateMethod = pUpdateMethod;
  }
  /**
   * Returns the update method of the mapped property.  This should be one of
   * SQLColumnMapping.NO_METHOD, SQLColumnMapping.ADD_METHOD, or
   * SQLColumnMapping.SET_METHOD.
   * @return the mapped update method
   */
  public int getUpdateMethod() {
    return mUpdateMethod;
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Return a string representation of the mapping.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    // The output uses the parser syntax, so a valid mapping reads back unchanged. For example,
    // variable "visits", column "hits" and ADD_METHOD give "%visits:hits:add". Any type other than
    // VARIABLE_TYPE, including an unset 0, prints without '%'.
    if (mType == VARIABLE_TYPE)
      buf.append('%');
    // A null name or column is appended as the text "null".
    buf.append(mName);
    buf.append(':');
    buf.append(mColumnName);
    switch (mUpdateMethod) {
    case NO_METHOD:
      break;
    case ADD_METHOD:
      buf.append(":add");
      break;
    case SET_METHOD:
      buf.append(":set");
      break;
    default:
      // An unknown code, such as the 0 of a never-set field, prints as ":?0?", which the parsers
      // reject.
      buf.append(":?"+mUpdateMethod+"?");
      break;
    }
    return buf.toString();
  }

}
