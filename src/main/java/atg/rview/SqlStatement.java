package atg.rview;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 
 * This class represents an SQL statement.  It is not meant to be
 * instantiated or inherited from directly; it is used by the other
 * classes in this package to store an SQL statement and it's
 * corresponding parameter sources.
 * <p>
 * Instances of this class have the following properties:
 * <ul>
 * <li>A series of SQL text strings and values to be used to
 * generate a JDBC PreparedStatement.
 * <dt>
 * <li>An ordered, extensible list of
 * ParameterSource elements describing how to populate
 * the parameters of the PreparedStatement.
 * </ul>
 *
 * <b>Implementation note: This class and all classes within the
 * atg.rview package which implement java.io.Serializable are
 * internal implementation details.  NO OTHER PACKAGE SHOULD
 * DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.
 * End of Implementation note.</b>
 * 
 */

class SqlStatement implements ParameterSource {
  
  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SqlStatement.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  
  
  /**
   * a StringBuffer that, while building, contains the SQL we
   * are building.  Once we have completed building the SQL, we
   * turn it into a String and set it to ((String) mSQL).
   * Until then, mSQL should be null, and mBuf should have the SQL
   * value.
   */

  StringBuffer mBuf = null;
  
  // sql
  
  String mSQL = null;
  
  /**
   *
   * This property determines the SQL statement for this rowmap.  This equals the
   * value of mBuf.toString().  When the first caller of this method tries to
   * get the SQL statement associated with this SqlStatement, we'll do the
   * job of converting the StringBuffer into a string and set it to mSQL,
   * so that later calls don't have to compute it again.
   **/
  
  public String getSQL() {
    // mSQL caches the buffer's text and appendSQL clears it, so the buffer is turned into a String
    // once per run of appends. With neither field set, the SQL is the empty string.
    if (mSQL == null)
      mSQL = (mBuf == null ? "" : mBuf.toString());
    return mSQL;
  }

  /**
   * Appends pSQL to the string we are building for this SQL statement.
   *
   * @param pSQL the piece of SQL to append to this statement.
   */

  public void appendSQL(String pSQL) {
    // The first append seeds the buffer with any SQL given to the constructor. For example, new
    // SqlStatement("SELECT a") followed by appendSQL(" FROM t") gives "SELECT a FROM t". Clearing
    // mSQL makes the next getSQL rebuild from the buffer.
    if (mBuf == null)
      mBuf = (mSQL == null ? new StringBuffer() : new StringBuffer(mSQL));
    mBuf.append(pSQL);
    mSQL = null;
  }

  // parameters
  
  ParameterSources mParameterSources = new ParameterSources();
  
  /**
   *
   * This property determines the list of parameter sources associated
   * with this SqlStatement.
   * @return the list of parameters for this SqlStatement
   **/
  
  public ParameterSources getParameterSources() {
    return mParameterSources;
  }
  
  /**
   * Sets the ParameterSources associated with this statement to
   * the ParameterSources specified
   *
   * @param pParameterSources the new ParameterSources for this statement.
   */

  void setParameters(ParameterSources pParameterSources) {
    // The list is replaced wholesale and kept as passed, so later addParameterSource calls add to
    // the caller's object.
    mParameterSources = pParameterSources;
  }

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new SqlStatement initialized with
   * a NULL SQL statement.
   **/
  
  public SqlStatement() {
  }
  
  /**
   *
   * This constructor creates a new SqlStatement initialized to the
   * specified SQL (possible including parameters).
   *
   * @param pSQL the String to initialize the SQL string to
   **/
  
  public SqlStatement(String pSQL) {
    mSQL = pSQL;
  }
  
  // SqlStatement methods
  
  /**
   *
   * This method adds the given parameter source to the list of parameter
   * sources defined for this SqlStatement
   *
   * @param pParameter the ParameterSource to add to the list of parameter
   *             sources for this SqlStatement
   **/
  
  public void addParameterSource(ParameterSource pParameter) {
    // The source itself is stored and is only evaluated when parameters are set or collected.
    getParameterSources().addSource(pParameter);
  }
  
  /**
   *
   * This method adds the given parameter source to the list of parameter
   * sources defined for this SqlStatement, populating it with
   * information from the source object.
   *
   * @param pParameter the ParameterSource to add to the list of parameter
   *             sources for this SqlStatement
   * @param pSource the source object containing information to use to
   *             populate the parameter
   **/
  
  public void addParameterSource(ParameterSource pParameter, Object pSource)
  throws SQLException {
    // Unlike the one-argument form, this evaluates the source now against pSource and stores one
    // fixed value per result. A source returning no values adds nothing.
    SqlTypedValue vals[] = pParameter.getPreparedStatementParameters(pSource);
    for (int i = 0; i < vals.length; i++) {
      addParameterSource(vals[i]);
    }
  }
  
  /**
   *
   * This method appends the SQL of the given statement to this
   * SqlStatement and adds all of its parameter sources to the list of
   * parameter sources defined for this SqlStatement.
   *
   * @param pStatement the SqlStatement to append
   **/
  
  public void appendSqlStatement(SqlStatement pStatement) {
    // Text and parameter sources are appended together so placeholders and sources stay in step.
    // The sources are shared with pStatement, not copied.
    appendSQL(pStatement.getSQL());
    ParameterSources sources = pStatement.getParameterSources();
    
    for (int i = 0; i < sources.getSourceCount(); i++) {
      addParameterSource(sources.getSource(i));
    }
  }
  
  /**
   * Return a copy of this SqlStatement, holding the same SQL
   * and the same parameter sources.
   *
   * @return a copy of this SqlStatement
   */

  public SqlStatement copyStatement() {
    // The copy has its own buffer and parameter list, but the ParameterSource objects inside are
    // the same instances as in this statement.
    SqlStatement ret = new SqlStatement();
    ret.appendSqlStatement(this);
    return ret;
  }
  
  /**
   *
   * This method returns a PreparedStatement which can be used to
   * get a set of rows from the RelationalView for this SqlStatement.
   * The statement will be properly populated if you call the
   * method setPreparedStatementParameters() with the parent object for
   * the operation.  The parent object for a Rowmap is no parent, so the "null"
   * value can always be used.
   *
   * @param pConnection the Connection to use to build the PreparedStatement
   *                    from
   * @param pUseCallableStatement a flag determining whether to use a
   *                    CallableStatement
   * @return the PreparedStatement associated with this rowmap statement
   */
  
  public PreparedStatement getPreparedStatement(Connection pConnection,
                                                boolean pUseCallableStatement) throws SQLException {
    // With the flag set, the SQL is prepared as a CallableStatement, which is also a
    // PreparedStatement. The caller owns the returned statement and closes it.
    if (pUseCallableStatement) {
      return getCallableStatement(pConnection);
    } else {
      return pConnection.prepareStatement(getSQL());
    }
  }
  
  /**
   * 
   * This method returns a CallableStatement which can be used to
   * get a set of rows from the RelationalView for this SqlStatement.
   * The statement will be properly populated if you call the
   * method setPreparedStatementParameters() with the parent object for the
   * operation.  The parent object for a Rowmap is null, so the "null"
   * value can always be used.
   *
   * @param pConnection the Connection to use to build the CallableStatement
   *        from
   * @return the CallableStatement associated with this rowmap statement
   */
  
  public CallableStatement getCallableStatement(Connection pConnection)
  throws SQLException
  {
    
    CallableStatement cstmt = pConnection.prepareCall(getSQL());
    return cstmt;
  }
  
  /**
   * Sets the parameters of the PreparedStatement pStatement associated with
   * this ParameterSource. Effectively a simpler form of
   * setPreparedStatementParameters(pStatement, 1, pSource).
   *
   * @param pStatement the PreparedStatement whose parameters we are going to
   *             set
   * @param pSource the source object containing the values used to set the
   *             parameter value
   * @throws SQLException if we get one while retrieving the values
   */
  
  public void setPreparedStatementParameters(PreparedStatement pStatement, Object pSource)
  throws SQLException
  {
    // JDBC parameter indexes start at 1, so this fills from the first placeholder.
    setPreparedStatementParameters(pStatement, 1, pSource);
  }
  
  // ParameterSource methods
  
  /**
   *
   * This method sets the parameters on the given PreparedStatement reflecting
   * the values indicated for each of the ParameterSources associated with this
   * SqlStatementParameter.
   *
   * @param pStatement the statement whose parameters we are going to set
   * @param pIndex the index of the first parameter to set
   * @param pSource the source object containing the values for the parameters
   *             to set
   * @return the number of parameters which were set.
   */
  
  public int setPreparedStatementParameters(PreparedStatement pStatement, int pIndex, Object pSource)
  throws SQLException {
    // The count returned lets a caller chaining several sources add it to pIndex before the next
    // one.
    return getParameterSources().setPreparedStatementParameters(pStatement, pIndex, pSource);
  }
  
  /**
   * Returns all of the SqlTypedValues associated with the parameters in this
   * statement and its ParameterSources.
   *
   * @param pSource the object containing the source information for the
   *             parameters
   * @return the list of TypedValue objects describing the parameters to set
   */
  
  public SqlTypedValue[] getPreparedStatementParameters(Object pSource)
  throws SQLException {
    return getParameterSources().getPreparedStatementParameters(pSource);
  }
  
}
