/*
 * Holds how one bean property maps to a table column: the table and column names, a read-only
 * flag, optional precomputed insert and update SQL, and the column's JDBC type. Only the
 * eight-argument constructor records a JDBC type and sets the known flag. The shorter constructors
 * leave the SQL null, the flag false and the type at 0, so callers check isJDBCTypeKnown before
 * trusting getJDBCType. The qualified name is built on first request and reused after that.
 */
package atg.cortex;

/**
 * A property based on a database column.
 *
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/cortex/ColumnProperty.java#3 $$Change: 1174377 $
 */
public class ColumnProperty extends Property {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/ColumnProperty.java#3 $$Change: 1174377 $";

  String  mTableName;
  String  mColumnName;
  boolean mReadOnly;
  String  mInsertSQL;
  String  mUpdateSQL;
  /**
   * Stays false unless the eight-argument constructor ran; it is the only way to tell a real type
   * from mJDBCType's default of 0.
   */
  boolean mJDBCTypeKnown = false;
  int     mJDBCType;

  


  /**
   * Constructor, setting stuff correctly.
   */
  public ColumnProperty (Class pBeanClass, 
                         String pPropertyName,
                         String pTableName,
                         String pColumnName,
                         boolean pReadOnly,
                         String pInsertSQL,
                         String pUpdateSQL,
                         int pJDBCType) {
    super(pBeanClass, pPropertyName);
    mTableName = pTableName;
    mColumnName = pColumnName;
    mReadOnly = pReadOnly;
    mInsertSQL = pInsertSQL;
    mUpdateSQL = pUpdateSQL;
    mJDBCType = pJDBCType;
    mJDBCTypeKnown = true;
  }



  /**
   * Shorter constructor with no SQL stored.
   */
  public ColumnProperty (Class pBeanClass, 
                         String pPropertyName,
                         String pTableName,
                         String pColumnName,
                         boolean pReadOnly) {
    // Leaves mInsertSQL and mUpdateSQL null and the JDBC type unknown.
    super(pBeanClass, pPropertyName);
    mTableName = pTableName;
    mColumnName = pColumnName;
    mReadOnly = pReadOnly;
  }




  /**
   * Shorter constructor for the typical case - not read only, no
   * precomputed SQL.
   */
  public ColumnProperty (Class pBeanClass, 
                         String pPropertyName,
                         String pTableName,
                         String pColumnName) {
    // Chains to the five-argument constructor with pReadOnly false.
    this(pBeanClass, pPropertyName, pTableName, pColumnName, false);
  }

  
  /**
   * Cache for getFullColumnName, null until its first call.
   */
  String mFullColumnName;


  
  public String getFullColumnName() {
    // The unlocked check skips the lock once the name exists; the second check inside the lock
    // stops two threads that both saw null from building it twice.
    if (mFullColumnName == null) {
      synchronized (this) {
        if (mFullColumnName == null) {
          // Table "orders" and column "id" give "orders.id"; a null table name would give
          // "null.id", because string concatenation prints null that way.
          mFullColumnName = getTableName() + '.' + getColumnName();
        }
      }
    }

    return mFullColumnName;
  }



  public String getTableName () {
    return mTableName;
  }




  public String getColumnName () {
    return mColumnName;
  }




  public boolean isReadOnly () {
    return mReadOnly;
  }




  public String getInsertSQL () {
    return mInsertSQL;
  }




  public String getUpdateSQL () {
    return mUpdateSQL;
  }




  /**
   * Whether we know the JDBC type of the corresponding column.
   */
  public boolean isJDBCTypeKnown () {
    return mJDBCTypeKnown;
  }




  /**
   * The JDBC type of the corresponding column.
   */
  public int getJDBCType () {
    // Holds 0 unless isJDBCTypeKnown returns true.
    return mJDBCType;
  }


}
