package atg.rview;

/**
 * 
 * This class represents an entry in the Tables section of a definition file.
 * It keeps a set of <code>RowmapTableColumn</code>s representing the columns
 * containing the data for the rowmap. <p> Implementation note: This class and
 * all classes within the atg.rview packages which implement
 * java.io.Serializable are internal implementation details. NO OTHER package
 * should depend upon any fields or methods of either the classes themselves or
 * the data stored in instances of these classes. End of Implementation note.
 * 
 */

class RowmapTableEntry {
  //-------------------------------------
  // Class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rview/RowmapTableEntry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constructors
  
  /**
   *
   * This constructor creates a RowmapTableEntry from the relevant
   * field data.  This is used by
   * <code>atg.rview.DefinitionFileHandler</code> and should not be
   * called by any other code.
   *
   * @param pTableAliasName the alias of the table
   * @param pTableName the name of the table
   * @param pUseTableAliasName whether the alias name is used
   * @param pColumns the columns of the table represented by
   * this Rowmap
   **/
  
  public RowmapTableEntry(String pTableAliasName, String pTableName, boolean pUseTableAliasName,
			  RowmapTableColumn[] pColumns) {
    mTableAliasName = pTableAliasName;
    mTableName = pTableName;
    mUseTableAliasName = pUseTableAliasName;
    // The array is kept as passed, not copied, so later changes to it show through getColumns and
    // the insert statement.
    mColumns = pColumns;
    
    // Set the containing rowmapTable for all of the columns in the
    // table
    
    if (mColumns != null) {
      for (int i = 0; i < mColumns.length; i++) {
	// Each column gets a back reference to this entry. If setRowmapTable reads the entry back,
	// getHasInsertableProperty and getFromTableName still hold their defaults at this point.
	mColumns[i].setRowmapTable(this);
      }
    }
    
    // Calculate whether or not any of the columns are insertable.
    
    mHasInsertableProperty = false;
    // True as soon as one column is not noInsert. With no such column, createInsertStatement would
    // yield "INSERT INTO t () VALUES ()".
    for (int i = 0; i < mColumns.length; i++) {
      if (!mColumns[i].isNoInsert()) {
	mHasInsertableProperty = true;
	break;
      }
    }
    
    // Calculate the name to be used in a from clause.
    // If we're using an alias name, the fromTableName
    // will be the qualified tableName followed by "aliasName".
    // Otherwise, it will be just the qualified tableName.
    
    mFromTableName = pUseTableAliasName ?
      (pTableName + " " + pTableAliasName) :
      pTableName;
  }
  
  
  //-------------------------------------
  // Properties
  
  
  // tableAliasName
  
  String mTableAliasName;
  
  /**
   *
   * This property determines the alias of the table.
   **/
  
  public String getTableAliasName() {
    return mTableAliasName;
  }
  

  // tableName
  
  String mTableName;
  
  /**
   *
   * This property determines the name of the table.
   * Assuming that a table named "mytable" exists and
   * has a column named "prop1", the following javax.sql.SQL
   * statement would be valid:
   * <p>
   * <code>SELECT prop1 from mytable</code>
   * <p>
   * If, however, we know that "mytable" also exists in
   * some other server namespace, such as "myschema",
   * the following javax.sql.SQL statement would be valid:
   * <p>
   * <code>SELECT prop1 from myschema.mytable</code>
   * <p>
   * This property would be the string "myschema.mytable".
   **/
  
  public String getTableName() {
    return mTableName;
  }
  

  // fromTableName
  
  String mFromTableName;
  
  /**
   *
   * This property determines the name of the table reference in a from
   * clause.  If this table uses an alias name, this will be the table
   * followed the aliasName.  Otherwise, this will be the same as the
   * tableName.
   **/
  
  public String getFromTableName() {
    // Example: table "myschema.mytable" with alias "t" and useTableAliasName true gives
    // "myschema.mytable t". With the flag false the alias is ignored and the result is just
    // "myschema.mytable".
    return mFromTableName;
  }
  

  // useTableAliasName
  
  boolean mUseTableAliasName;
  
  /**
   *
   * This property determines whether we use an alias name for
   * this table.
   **/
  
  public boolean getUseTableAliasName() {
    return mUseTableAliasName;
  }
  

  // columns
  
  RowmapTableColumn[] mColumns;
  
  /**
   *
   * This property determines the columns associated
   * with this RowmapTableEntry
   **/
  
  public RowmapTableColumn[] getColumns() {
    return mColumns;
  }
  

  // hasInsertableProperty
  
  boolean mHasInsertableProperty;
  
  /**
   *
   * This property determines whether or not any of the columns of
   * this table can be inserted.  This is calculated at construction time
   * and stored in this property for ease of access.
   **/
  
  public boolean getHasInsertableProperty() {
    return mHasInsertableProperty;
  }
  

  // insertStatement
  
  String mInsertStatement;
  
  /**
   *
   * This property stores the insert statement for this rowmap table 
   **/
  
  public String getInsertStatement() {

    // The statement is built on first request and then reused. The check is repeated inside the
    // lock so that two threads arriving together build it only once.
    if (mInsertStatement == null) {
      
      synchronized (this) {
	
	if (mInsertStatement == null) {
	  mInsertStatement = createInsertStatement();
	}
	
      }
      
    }
    
    return mInsertStatement;
      
  }
      

  // createInsertStatement
  
  String createInsertStatement() {

    // Only columns not marked noInsert appear, in array order. The VALUES loop walks the same
    // columns in the same order, so the nth name lines up with the nth value. Example: columns a,
    // b (noInsert) and c, where c has insert SQL "NOW()", give "INSERT INTO t (a,c) VALUES
    // (?,NOW())". The plain table name is used here, never the alias.
    StringBuffer buf = new StringBuffer("INSERT INTO ");
    buf.append(getTableName());
    buf.append(" (");
    
    int numcols = 0;
    
    for (int i = 0; i < mColumns.length; i++) {
      RowmapTableColumn column = mColumns[i];
      
      if (!column.isNoInsert()) {
	if (numcols > 0) buf.append(",");
	buf.append(column.getFullColumnName());
	numcols++;
      }
    }

    buf.append(") VALUES (");

    // The counter is reset so the comma logic starts over for the VALUES list.
    numcols = 0;

    for (int i = 0; i < mColumns.length; i++) {
      RowmapTableColumn column = mColumns[i];
      
      if (!column.isNoInsert()) {
	      
	if (numcols > 0) buf.append(",");
	
	// Insert SQL is written literally in place of a placeholder, so that column takes no bound
	// parameter. Anyone binding values must skip such columns to keep parameter indexes aligned.
	if (column.getInsertSQL() != null) {
	  buf.append(column.getInsertSQL());
	} else {
	  buf.append('?');
	}
	
	numcols++;
      }
    }

    buf.append(")");

    return buf.toString();
  }

    
  //-------------------------------------
  // Utility methods

  /**
   *
   * This method determines a String representation of an instance
   * of this class to be used for diagnostic purposes.
   *
   * @return the diagnostic String.
   **/

  public String toString() {
    StringBuffer buf = new StringBuffer("RowmapTableEntry[");
    buf.append("tableName: " + mTableName + ",");
    for (int i = 0; i < mColumns.length; i++) {
      buf.append(mColumns[i]);
      buf.append(',');
    }
    buf.append("]");
    return buf.toString();
  }
}
