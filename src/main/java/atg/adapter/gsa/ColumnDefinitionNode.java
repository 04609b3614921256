package atg.adapter.gsa;

/**
 * One column of the DDL that {@link TableColumns} writes for a table
 * (outputSQL / generateSQL): a node of TableColumns' linked list of columns,
 * with the column's name, SQL type, constraints and an inline reference to the
 * primary table.
 */
public class ColumnDefinitionNode {

  /** The next column of the table, or null. */
  ColumnDefinitionNode mNext;

  /** The column name. */
  String mColumnName;

  /** The JDBC type of the column (java.sql.Types). */
  int mDataType;

  /** The SQL type written in the DDL, e.g. "varchar(40)". */
  String mDataTypeString;

  /** True if the column is NOT NULL. */
  boolean mIsRequired;

  /** True if the column is UNIQUE. */
  boolean mIsUnique;

  /** True if the column holds a boolean (the DDL adds a check constraint). */
  boolean mIsBoolean;

  /** The inline reference ("table(column)"), or null. */
  String mReferenced;

  /** True if the column is part of a foreign key to the primary table. */
  boolean mForeignKey;

  /** The string length of the column, for character types. */
  int mStringLength;

  /** The table columns this node belongs to. */
  TableColumns mTableColumns;

  /**
   * Creates a column.
   *
   * @param pColumnName the column name
   * @param pDataType the JDBC type (java.sql.Types)
   * @param pIsRequired true if NOT NULL
   * @param pIsUnique true if UNIQUE
   * @param pTableColumns the table columns it belongs to
   * @param pStringLength the length of a character column
   * @param pReferenced the inline reference, or null
   * @param pForeignKey true if part of a foreign key
   */
  public ColumnDefinitionNode(String pColumnName, int pDataType, boolean pIsRequired,
                              boolean pIsUnique, TableColumns pTableColumns, int pStringLength,
                              String pReferenced, boolean pForeignKey) {
    mColumnName = pColumnName;
    mIsRequired = pIsRequired;
    mIsUnique = pIsUnique;
    mTableColumns = pTableColumns;
    mStringLength = pStringLength;
    mReferenced = pReferenced;
    mForeignKey = pForeignKey;
    setDataType(pDataType);
  }

  /**
   * Sets the JDBC type of the column and computes the SQL type written in the
   * DDL (mDataTypeString) and mIsBoolean, for the database of the table
   * columns (see TableColumns.getDatabaseTableInfo()).
   */
  void setDataType(int pDataType) {
    mDataType = pDataType;
    DatabaseTableInfo dti = (mTableColumns == null) ? null : mTableColumns.getDatabaseTableInfo();
    if (dti == null)
      dti = new DatabaseTableInfo();
    mIsBoolean = false;
    int length = (mStringLength > 0) ? mStringLength : dti.getDefaultStringLength();
    switch (pDataType) {
      case GSAPropertyDescriptor.BIG_STRING:
        mDataTypeString = dti.getLongVarcharType();
        break;
      case GSAPropertyDescriptor.DATE:
        mDataTypeString = dti.getDateType();
        break;
      case GSAPropertyDescriptor.TIMESTAMP:
        mDataTypeString = dti.getTimestampType();
        break;
      case GSAPropertyDescriptor.BINARY:
        mDataTypeString = dti.getBinaryType();
        break;
      case GSAPropertyDescriptor.BOOLEAN:
        mDataTypeString = dti.getDecimalType() + "(1)";
        mIsBoolean = true;
        break;
      case GSAPropertyDescriptor.ENUMERATED:
      case GSAPropertyDescriptor.INT:
      case GSAPropertyDescriptor.SHORT:
      case GSAPropertyDescriptor.BYTE:
      case GSAPropertyDescriptor.ARRAY:
      case GSAPropertyDescriptor.LIST:
        mDataTypeString = dti.getIntType();
        break;
      case GSAPropertyDescriptor.LONG:
        mDataTypeString = dti.getDecimalType() + "(19)";
        break;
      case GSAPropertyDescriptor.FLOAT:
      case GSAPropertyDescriptor.DOUBLE:
      case GSAPropertyDescriptor.BIG_DECIMAL:
        mDataTypeString = dti.getDecimalType() + "(19,7)";
        break;
      default:
        // strings, set elements, map keys and unknown types
        mDataTypeString = dti.getVarcharType() + "(" + length + ")";
        break;
    }
  }
}
