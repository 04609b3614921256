package atg.rview;

import atg.core.jdbc.PreparedStatementPutter;
import atg.service.dynamo.LangLicense;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * 
 * This class represents a switch column, mapping string case values
 * to classes and classes back to case values.
 * <p>
 * <b>Implementation note:  This class and all classes
 * within the atg.rview package which implement java.io.Serializable
 * are internal implementation details.  <i>NO OTHER PACKAGE
 * SHOULD DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.</i></b>
 * <i>End of Implementation note.</i>
 * 
 */

class SwitchColumn implements ParameterSource {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SwitchColumn.java#3 $$Change: 1174377 $";

  
  /**
   * Loaded once when the class initialises, for the licensed default locale. A missing bundle
   * makes initialisation fail.
   */
  static ResourceBundle sResources = ResourceBundle.getBundle("atg.rview.RelationalViewResources",
							      LangLicense.getLicensedDefault());

  //-------------------------------------
  // Properties
  
  // putter
  
  PreparedStatementPutter mPutter;

  // baseClass
  
  Class mBaseClass = null;
  
  // caseValueToClass
  
  Dictionary mCaseValueToClass = new Hashtable();


  // classToCaseValue

  Dictionary mClassToCaseValue = new Hashtable();

  // caseType

  static SqlType sStringSqlType = new SqlType(Types.VARCHAR);

  // Is this switch column read only?

  boolean mReadOnly;

  public boolean isReadOnly() {
    return mReadOnly;
  }

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new SwitchColumn with no switch cases.
   *
   * @param pPutter the putter to use to put the value into the
   * prepared statement
   * @param pBaseClass the class used for unmapped case values
   * @param pReadOnly if true, the column value is read only;
   * if false, the value can be written.
   **/

  public SwitchColumn(PreparedStatementPutter pPutter, Class pBaseClass, boolean pReadOnly) {
    mPutter = pPutter;
    mBaseClass = pBaseClass;
    mReadOnly = pReadOnly;
  }
  
  // SwitchColumn methods
  
  /**
   * Add a switch case for the given class with the given
   * string value
   *
   * @param pCaseValue the switch value
   * @param pClass the class
   **/

  public void addSwitchCase(String pCaseValue, Class pClass) {
    // The two maps are updated together. Adding a case value a second time with another class
    // remaps the value, but the first class still maps back to it. A null value or class throws
    // NullPointerException.
    mCaseValueToClass.put(pCaseValue,pClass);
    mClassToCaseValue.put(pClass,pCaseValue);
  }

  /**
   * Gets the class associated with this case value.  If no class
   * is mapped to the value, the base class is returned.
   *
   * @param pValue the case value
   * @return the class associated with this case value, or null
   * if the value is null
   */

  public Class getClassFromCaseValue(String pValue) {
    // A null value gives null, not the base class. Any unmapped non-null value falls back to
    // mBaseClass.
    if (pValue == null) return null;
    Class ret = (Class) mCaseValueToClass.get(pValue);
    return (ret == null ? mBaseClass : ret);
  }

  /**
   * Gets the case value associated with this class.
   *
   * @param pClass the class to be mapped
   * @return the case value associated with this class, or null
   * if there is none
   */

  public String getCaseValueFromClass(Class pClass) {
    if (pClass == null) return null;
    // Lookup is by exact class, so a subclass of a mapped class gets null.
    return (String) mClassToCaseValue.get(pClass);
  }

  String getCaseValue(Object pSource) 
      throws SQLException 
  {
      // pSource must be non-null. Its runtime class picks the case value, which is null for an
      // unmapped class.
      return getCaseValueFromClass(pSource.getClass());
  }

  //-------------------------------------
  // ParameterSource methods
  
  /**
   * Sets the next parameters of the PreparedStatement pStatement.
   *
   * @param pStatement the PreparedStatement whose parameters we are going to
   *             set
   * @param pIndex the index of the first parameter to set
   * @param pSource the source object containing the values for the parameter
   *             to set
   * @return the number of parameters which were set.
   */
  
  public int setPreparedStatementParameters(PreparedStatement pStatement, int pIndex, Object pSource)
	  throws SQLException 
  {
      // One parameter is always set, holding the case value as a string.
      pStatement.setString(pIndex, getCaseValue(pSource));
      return 1;
  }
  
  /**
   * Returns all of the SqlTypedValues associated with the parameters in this
   * statement and its ParameterSources.
   *
   * @param pSource the source object containing the values for the parameters
   *             to set
   * @return the list of SqlTypedValue objects describing the parameters to set
   */
  
  public SqlTypedValue[] getPreparedStatementParameters(Object pSource)
      throws SQLException 
  {
      String caseValue = getCaseValue(pSource);
      // The shared VARCHAR type tells the putter this is a string even when the case value is
      // null.
      SqlTypedValue val = new SqlTypedValue(mPutter, sStringSqlType, caseValue);
      return new SqlTypedValue[] {val};
  }
}
