package atg.rview;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/****************************************************************************
 atg.rview.ParameterSource

 An object that implements this interface has the ability to set 
 parameters on a PreparedStatement.
 ****************************************************************************/

interface ParameterSource
{
  /**
   * Implementations must return exactly how many placeholders they filled, and
   * getPreparedStatementParameters must yield those same values in the same order, because
   * ParameterSources moves the next source's starting index forward by that count.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/ParameterSource.java#3 $$Change: 1174377 $";

  // Set parameters on the specified prepared statement. Return 
  // the number of parameters this method assigned to the statement.
  public int setPreparedStatementParameters
    (// A database prepared statement object
     PreparedStatement pStatement, 

     // The parameter index in the prepared statement to begin assignments at.
     int pIndex, 

     // An object that contains data to be assigned 
     // to the prepared statement.
     Object pData
     )
    throws SQLException;

  // Return all of the parameters that would be set if 
  // setPreparedStatementParameters was called with the same data object. 
  public SqlTypedValue[] getPreparedStatementParameters
    (// An object that contains data to be assigned 
     // to the prepared statement.
     Object pData)
    throws SQLException;

}
