package atg.cortex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 *
 * This class represents a table in the repository that corresponds to a rowmap
 * declared in a REPOSITORY section.
 * <p>
 * This class contains methods which can create and drop database tables,
 * using the column declarations and a TypeInfoMap to build the data
 * definition language (DDL) statements.
 * 
 */

public class TableDeclaration {

  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/TableDeclaration.java#3 $$Change: 1174377 $";

  
  //-------------------------------------
  // Properties
  
  String mName;

  /**
   * Returns the name of this table.
   * @return the name of this table
   */

  public String getName() {
    return mName;
  }
  
  /**
   * Capacity starts at 4 and doubles when full; only the first mColumnCount slots hold columns.
   */
  ColumnDeclaration[] mColumns = new ColumnDeclaration[4];
  int mColumnCount;

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a new instance of this class with the
   * specified properties.
   *
   * @param pName the table name
   */
  
  public TableDeclaration(String pName) {
    mName = pName;
  }
  
  // add a column

  /**
   * A utility method to add a column to this table.
   *
   * @param pColumn the ColumnDeclaration to add to this table
   */

  public void addColumn(ColumnDeclaration pColumn) {
    if (mColumnCount >= mColumns.length) {
      // Example: adding a fifth column grows the array from 4 to 8 and copies the first four
      // across.
      ColumnDeclaration[] newColumns = new ColumnDeclaration[mColumns.length*2];
      System.arraycopy(mColumns,0,newColumns,0,mColumns.length);
      mColumns = newColumns;
    }
    mColumns[mColumnCount++] = pColumn;
    synchronized (this) {
      if (mColumnMap != null) mColumnMap.put(pColumn.getName(),pColumn);
    }
  }

  // get the column count

  /**
   * Returns the number of columns in this table.
   *
   * @return the number of columns in this table.
   */

  public int getColumnCount() {
    return mColumnCount;
  }

  // get a column

  /**
   * Returns the ith ColumnDeclaration in this table's set
   * of columns
   *
   * @return the requested ColumnDeclaration
   */

  public ColumnDeclaration getColumn(int pIndex) {
    // An index at or above getColumnCount() but inside the array returns null instead of throwing.
    return mColumns[pIndex];
  }

  Dictionary mColumnMap;

  /**
   * Returns the ColumnDeclaration with the given name.  The map
   * from column name to ColumnDeclaration is built on first use.
   *
   * @param pColumnName the name of the column
   * @return the requested ColumnDeclaration, or null if there is none
   */

  public ColumnDeclaration getColumn(String pColumnName) {
    // The name map is built from the columns present at the first lookup, and columns added later
    // are put into it. A repeated name maps to the later column.
    synchronized (this) {
      if (mColumnMap == null) {
        mColumnMap = new Hashtable();
        for (int i = 0; i < getColumnCount(); i++) {
          ColumnDeclaration cd = getColumn(i);
          mColumnMap.put(cd.getName(),cd);
        }
      }
    }
    return (ColumnDeclaration) mColumnMap.get(pColumnName);
  }

  // create this table in the database

  /**
   *
   * This method creates this table in the database server by building
   * a "create table" DDL statement and executing it.
   *
   * @param pConnection the java.sql.Connection to use to create this table
   * @param pTypeInfoMap the TypeInfoMap
   * @exception SQLException when we run into trouble adding creating the table
   *  in the database
   */

  public void createTable(Connection pConnection, TypeInfoMap pTypeInfoMap)
    throws SQLException
  {
    // The DDL is built before a statement is opened. The statement is closed in finally even when
    // execution fails.
    String sql = getCreateTableStatement(pConnection, pTypeInfoMap);
    Statement stmt = null;
    try {
      stmt = pConnection.createStatement();
      stmt.executeUpdate(sql);
    } finally {
      if (stmt != null) stmt.close();
    }
  }

  //-------------------------------------

  /**
   *
   * This method returns the "create table" DDL statement for this table.
   * You can use this to create the table yourself.
   *
   * @param pConnection the java.sql.Connection to use to create this table
   * @param pTypeInfoMap the TypeInfoMap
   * @exception SQLException when we run into trouble adding creating the table
   *  in the database
   * @return the String containing the DDL create table statement
   *  needed to create this table.
   */

  public String getCreateTableStatement(Connection pConnection, TypeInfoMap pTypeInfoMap) throws SQLException
  {

    StringBuffer buf = new StringBuffer();
    buf.append("CREATE TABLE ");
    buf.append(getName());
    buf.append(" (\n");

    // Commas go only between columns. Two columns give "CREATE TABLE t (\n  a ...,\n  b ...\n)".
    int len = getColumnCount();
    for (int i = 0; i < len; i++) {
      buf.append("  ");
      buf.append(getColumn(i).getDeclaration(pTypeInfoMap));
      if (i < len - 1) buf.append(',');
      buf.append("\n");
    }
    buf.append(')');
    return buf.toString();
  }

  //-------------------------------------

  /**
   *
   * This method drops the table from the database
   * in which this rowmap stores its data.
   *
   * @param pConnection the java.sql.Connection to use to drop this table
   * @exception SQLException when we run into trouble dropping the table
   *  from the database
   */

  public void dropTable(Connection pConnection) throws SQLException {

    StringBuffer buf = new StringBuffer();
    buf.append("DROP TABLE ");
    // The table name is inserted as given, with no quoting.
    buf.append(getName());
    Statement stmt = null;

    try {
      stmt = pConnection.createStatement();
      stmt.executeUpdate(buf.toString());
    } finally {
      if (stmt != null) stmt.close();
    }
  }

  //-------------------------------------

  /**
   * This method returns true if this table exists in the database.
   * This is done by asking the database metadata for the table.
   *
   * @param pConnection the java.sql.Connection to use to look up this table
   * @exception SQLException when we run into trouble determining to see
   *  whether this table exists in the database
   */

  public boolean isCreated(Connection pConnection) throws SQLException {
    DatabaseMetaData dmd = pConnection.getMetaData();
    ResultSet rs = null;
    try {
      // The lookup is limited to the connection's current catalog and schema, and only a table
      // whose name equals this table's name counts.
      rs = dmd.getTables(pConnection.getCatalog(),pConnection.getSchema(),getName(),null);
      while (rs.next()) {
        if (getName().equalsIgnoreCase(rs.getString("TABLE_NAME"))) return true;
      }
      return false;
    } finally {
      if (rs != null) rs.close();
    }
  }
}
