package atg.rview;

/**
 * 
 * This class represents the java.sql.Types type of a table column.
 * This is used by <code>atg.rview.RowmapTableColumn</code> and
 * <code>atg.rview.SubviewTemplateConstraint</code>
 * <p>
 *
 * <b>Implementation note: This class and all classes within the
 * atg.rview package which implement java.io.Serializable are
 * internal implementation details.  NO OTHER PACKAGE SHOULD
 * DEPEND UPON ANY FIELDS OR METHODS OF EITHER THE CLASSES
 * THEMSELVES OR THE DATA STORED IN INSTANCES OF THESE CLASSES.
 * End of Implementation note.</b>
 * 
 */

class SqlType {
  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/SqlType.java#3 $$Change: 1174377 $";



  //-------------------------------------
  // Properties
  
  // type
  
  int mSqlType;
  
  /**
   *
   * This property determines the type associated with this table column,
   * as one of {@link java.sql.Types Types}
   **/
  
  public int getSqlType() {
    return mSqlType;
  }
  

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new SqlType of the specified type
   *
   * @param pSqlType the sql type this SqlType should represent
   **/
  
  public SqlType(int pSqlType) {
    // Holds a java.sql.Types code such as Types.VARCHAR. The value is not checked here, so any int
    // is accepted.
    mSqlType = pSqlType;
  }
  
  
}
