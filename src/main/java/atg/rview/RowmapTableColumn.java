package atg.rview;

/**
 * A column of a table in the Tables section of a definition file: the property it holds, its SQL
 * type, and how it is inserted (left out of inserts, or given by an SQL expression instead of a
 * parameter).
 */
class RowmapTableColumn {

  String mColumnName;
  String mPropertyName;
  SqlType mType;
  boolean mNoInsert;
  String mInsertSQL;
  RowmapTableEntry mRowmapTable;

  /**
   * @param pColumnName the column name
   * @param pPropertyName the property the column holds
   * @param pType the SQL type of the column
   * @param pNoInsert true if inserts leave the column out
   * @param pInsertSQL SQL expression inserted in place of a parameter, or null
   */
  public RowmapTableColumn(String pColumnName, String pPropertyName, SqlType pType,
                           boolean pNoInsert, String pInsertSQL) {
    mColumnName = pColumnName;
    mPropertyName = pPropertyName;
    mType = pType;
    mNoInsert = pNoInsert;
    mInsertSQL = pInsertSQL;
  }

  /** @return the column name */
  public String getColumnName() { return mColumnName; }

  /** @return the property the column holds */
  public String getPropertyName() { return mPropertyName; }

  /** @return the SQL type of the column */
  public SqlType getType() { return mType; }

  /** @return true if inserts leave the column out */
  public boolean isNoInsert() { return mNoInsert; }

  /** @return the SQL expression inserted in place of a parameter, or null */
  public String getInsertSQL() { return mInsertSQL; }

  /** Sets the table this column belongs to. */
  void setRowmapTable(RowmapTableEntry pTable) { mRowmapTable = pTable; }

  /** @return the table this column belongs to */
  public RowmapTableEntry getRowmapTable() { return mRowmapTable; }

  /**
   * @return the column name qualified by its table's alias when the table is used under its
   *   alias, else the plain column name
   */
  public String getFullColumnName() {
    if (mRowmapTable != null && mRowmapTable.getUseTableAliasName())
      return mRowmapTable.getTableAliasName() + "." + mColumnName;
    return mColumnName;
  }

  public String toString() {
    return "RowmapTableColumn[" + mColumnName + " -> " + mPropertyName + "]";
  }
}
