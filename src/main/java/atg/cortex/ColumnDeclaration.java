package atg.cortex;

import atg.core.jdbc.JDBCUtils;

import java.sql.SQLException;
import java.sql.Types;

/**
 * All the information you need to declare a column in a table.
 *
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/cortex/ColumnDeclaration.java#3 $$Change: 1174377 $
 */
public class ColumnDeclaration {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/ColumnDeclaration.java#3 $$Change: 1174377 $";

  String mName;

  int mType;
  int mSize;
  /**
   * Set only by withSize, so it tells "no size given" apart from an explicit size of 0.
   */
  boolean mSizeDeclared;
  boolean mNull;
  /**
   * Independent of mNull; if both are set, getDeclaration emits both clauses.
   */
  boolean mNotNull;
  boolean mUnique;
  boolean mPrimaryKey;
  String mAdditionalConstraints;



  /**
   * Constructor - sets the members that are always there..
   */
  public ColumnDeclaration(String pName, int pType) {
    mName = pName;
    mType = pType;
  }



  public ColumnDeclaration(String pName, int pType, int pSize) {
    this(pName, pType);

    withSize(pSize);
  }



  /**
   * A later call replaces the earlier size. Returns this so calls can be chained.
   */
  public ColumnDeclaration withSize(int pSize) {
    mSizeDeclared = true;
    mSize = pSize;
    return this;
  }



  public ColumnDeclaration withNull() {
    mNull = true;
    return this;
  }



  public ColumnDeclaration withNotNull() {
    mNotNull = true;
    return this;
  }



  public ColumnDeclaration withUnique() {
    mUnique = true;
    return this;
  }



  public ColumnDeclaration withPrimaryKey() {
    mPrimaryKey = true;
    return this;
  }



  public ColumnDeclaration withAdditionalConstraints(String pAdditionalConstraints) {
    mAdditionalConstraints = pAdditionalConstraints; 
    return this;
  }



  /**
   * The SQL that declares this column.
   */
  String getDeclaration(TypeInfoMap pTypeInfoMap) throws SQLException {
    StringBuffer buf = new StringBuffer();

    // name
    buf.append(getName());
    buf.append(' ');

    // type
    TypeInfo ti = pTypeInfoMap.getTypeInfo(getType());
    // Must not be null, because it is lowercased below before any database checks.
    String databaseName = pTypeInfoMap.getDatabaseProductName();
    // An unmapped type fails here; codes not listed in getJDBCTypeName are reported as "unknown".
    if (ti == null) {
      throw new SQLException("No database type corresponding to JDBC type " + getJDBCTypeName(getType()));
    }
    buf.append(ti.getTYPE_NAME());

    databaseName = databaseName.toLowerCase();

    // size. Sybase integer types take no size.
    if (isSizeDeclared()) {
      int dataType = ti.getDATA_TYPE();
      // && binds tighter than ||, so the size is dropped only for INTEGER, SMALLINT or TINYINT on
      // Sybase. For example, INTEGER with size 10 gives "INTEGER(10)" elsewhere but "INTEGER" on
      // Sybase. The check uses the database type's DATA_TYPE, not mType.
      if ((dataType != Types.INTEGER) &&
          (dataType != Types.SMALLINT) &&
          (dataType != Types.TINYINT) ||
          (! JDBCUtils.isSybase(databaseName))) {
        buf.append('(');
        buf.append(getSize());
        buf.append(')');
      }
    }

    // NULL, UNIQUE, NOT NULL
    if (databaseName.indexOf("db2") != -1) {
      // For DB2, also every null column needs
      // clause to be explicitly extended with
      // "with default NULL"
      if (isNull())
        buf.append(" with default NULL");
        
      // For DB2, ensure that it does not explicitly include the "UNIQUE"
      // keyword in the table creation statement even if a colum is set
      // with a UNIQUE attribute.  This will be implicitly enforced by
      // the table being set with only a PRIMARY KEY attribute.
      if (isUnique() && !isPrimaryKey())
          buf.append(" UNIQUE");
    } else {
      // Other databases get an explicit NULL, except Informix
      if ((databaseName.indexOf("informix") == -1) && isNull()) {
        buf.append(" NULL");
      }
      if (isUnique())
        buf.append(" UNIQUE");
    }
    // NOT NULL, PRIMARY KEY and extra constraints are added on every database, always after
    // NULL/UNIQUE. For example: "id VARCHAR(40) NOT NULL PRIMARY KEY".
    if (isNotNull()) {
      buf.append(" NOT NULL");
    }

    if (isPrimaryKey()) {
      buf.append(" PRIMARY KEY");
    }

    String c = getAdditionalConstraints();
    // Appended verbatim after one space; nothing is quoted or checked.
    if (c != null) {
      buf.append(' ');
      buf.append(c);
    }

    return buf.toString();
  }



  public String getName () {
    return mName;
  }



  public int getType() {
    return mType;
  }


  
  public int getSize() {
    return mSize;
  }


  
  public boolean isSizeDeclared () {
    return mSizeDeclared;
  }



  public boolean isNull() {
    return mNull;
  }



  public boolean isNotNull() {
    return mNotNull;
  }



  public boolean isUnique() {
    return mUnique;
  }
 

  public boolean isPrimaryKey () {
    return mPrimaryKey;
  }


    
  public String getAdditionalConstraints() {
    return mAdditionalConstraints;
  }




  /**
   * Converts a JDBC type into its name (java.sql.Types whatever).  Strictly for
   * error reporting -- don't try parsing it.
   */
  public static String getJDBCTypeName(int pType) {
    // Only the types listed below get names; any other code falls to "unknown".
    switch (pType) {

    case java.sql.Types.BIT:                return "BIT";
    case java.sql.Types.TINYINT:            return "TINYINT";
    case java.sql.Types.SMALLINT:           return "SMALLINT";
    case java.sql.Types.INTEGER:            return "INTEGER";
    case java.sql.Types.BIGINT:             return "BIGINT";
    case java.sql.Types.FLOAT:              return "FLOAT";
    case java.sql.Types.REAL:               return "REAL";
    case java.sql.Types.DOUBLE:             return "DOUBLE";
    case java.sql.Types.NUMERIC:            return "NUMERIC";
    case java.sql.Types.DECIMAL:            return "DECIMAL";
    case java.sql.Types.CHAR:               return "CHAR";
    case java.sql.Types.VARCHAR:            return "VARCHAR";
    case java.sql.Types.LONGVARCHAR:        return "LONGVARCHAR";
    case java.sql.Types.DATE:               return "DATE";
    case java.sql.Types.TIME:               return "TIME";
    case java.sql.Types.TIMESTAMP:          return "TIMESTAMP";
    case java.sql.Types.BINARY:             return "BINARY";
    case java.sql.Types.VARBINARY:          return "VARBINARY";
    case java.sql.Types.LONGVARBINARY:      return "LONGVARBINARY";
        
    default:                                return "unknown";
    }
  }
}
