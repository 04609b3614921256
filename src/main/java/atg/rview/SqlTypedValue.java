package atg.rview;

import atg.core.jdbc.PreparedStatementPutter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 
 * This class represents an object with a jdbc type associated
 * with it.  It is -not- meant to be instantiated or inherited
 * from directly.  It is meant to be created on an as needed basis
 * prior to issuing new SQL statements.
 * 
 */

class SqlTypedValue implements ParameterSource {
  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SqlTypedValue.java#3 $$Change: 1174377 $";



  //-------------------------------------
  // Properties
  
  // type
  
  SqlType mType;
  
  /**
   *
   * This property determines the type associated with this value
   **/
  
  public SqlType getType() {
    return mType;
  }
  

  // value
  
  Object mValue;
  
  /**
   *
   * This property determines the value of this SqlTypedValue.
   **/
  
  public Object getValue() {
    return mValue;
  }
  

  // putter
  
  PreparedStatementPutter mPutter;

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new SqlTypedValue of the specified
   * type and value.
   *
   * @param pPutter the putter to use to put the value into the
   * prepared statement
   * @param pType the type this SqlTypedValue should represent
   * @param pValue the value of this object
   **/
  
  public SqlTypedValue(PreparedStatementPutter pPutter, 
		       SqlType pType, Object pValue) {
    mPutter = pPutter;
    mType = pType;
    mValue = pValue;
  }


  //-------------------------------------
  // ParameterSource methods
  
  /**
   * Sets the next parameters of the pStatement PreparedStatement.
   *
   * @param pStatement the PreparedStatement whose parameters we are going to
   *             set
   * @param pIndex the index of the first parameter to set
   * @param pSource the source object containing the values for the parameter
   *             to set
   * @return the number of parameters which were set.
   */
  
  public int setPreparedStatementParameters(PreparedStatement pStatement, int pIndex, Object pSource)
  throws SQLException {
    // Without a SqlType the putter gets only the value. With one, the java.sql.Types code is
    // passed too, which gives the driver a type even when the value is null.
    if (getType() == null) {
      mPutter.setObject(pStatement, pIndex, getValue());
    }
    else {
      mPutter.setObject(pStatement, pIndex, getValue(), getType().getSqlType());
    }
    // Exactly one placeholder is always used, so the next source starts at pIndex + 1. pSource is
    // ignored because the value is already fixed.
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
  throws SQLException {
    // A typed value is already resolved, so pSource is ignored and this instance is returned as
    // the only element.
    return new SqlTypedValue[] {this};
  }
}
