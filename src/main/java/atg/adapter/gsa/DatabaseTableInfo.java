package atg.adapter.gsa;

/**
 * How the SQL repository writes the DDL of its tables for one database product: the column
 * type of each kind of data, the text that ends a statement, the text that marks a nullable
 * column, and the format of its full text search. A new instance holds generic SQL; the
 * repository sets what differs per product.
 */
public class DatabaseTableInfo
{
  /** The data type code of id columns whose type the definition does not give: string */
  public static final int DEFAULT_ID_COLUMN_TYPE = 0;

  /** The length of string columns whose definition gives no maxLength */
  public static final int DEFAULT_STRING_LENGTH = 254;

  String mVarcharType = "VARCHAR";

  /**
   * Sets the type of string columns.
   * @param pVarcharType the text
   */
  public void setVarcharType(String pVarcharType) {
    mVarcharType = pVarcharType;
  }

  /**
   * Returns the type of string columns.
   * @return the text
   */
  public String getVarcharType() {
    return mVarcharType;
  }

  String mLongVarcharType = "LONG VARCHAR";

  /**
   * Sets the type of long string columns.
   * @param pLongVarcharType the text
   */
  public void setLongVarcharType(String pLongVarcharType) {
    mLongVarcharType = pLongVarcharType;
  }

  /**
   * Returns the type of long string columns.
   * @return the text
   */
  public String getLongVarcharType() {
    return mLongVarcharType;
  }

  String mDateType = "DATE";

  /**
   * Sets the type of date columns.
   * @param pDateType the text
   */
  public void setDateType(String pDateType) {
    mDateType = pDateType;
  }

  /**
   * Returns the type of date columns.
   * @return the text
   */
  public String getDateType() {
    return mDateType;
  }

  String mTimestampType = "TIMESTAMP";

  /**
   * Sets the type of timestamp columns.
   * @param pTimestampType the text
   */
  public void setTimestampType(String pTimestampType) {
    mTimestampType = pTimestampType;
  }

  /**
   * Returns the type of timestamp columns.
   * @return the text
   */
  public String getTimestampType() {
    return mTimestampType;
  }

  String mDecimalType = "NUMERIC";

  /**
   * Sets the type of decimal number columns.
   * @param pDecimalType the text
   */
  public void setDecimalType(String pDecimalType) {
    mDecimalType = pDecimalType;
  }

  /**
   * Returns the type of decimal number columns.
   * @return the text
   */
  public String getDecimalType() {
    return mDecimalType;
  }

  String mBinaryType = "LONG VARBINARY";

  /**
   * Sets the type of binary columns.
   * @param pBinaryType the text
   */
  public void setBinaryType(String pBinaryType) {
    mBinaryType = pBinaryType;
  }

  /**
   * Returns the type of binary columns.
   * @return the text
   */
  public String getBinaryType() {
    return mBinaryType;
  }

  String mIntType = "INTEGER";

  /**
   * Sets the type of integer columns.
   * @param pIntType the text
   */
  public void setIntType(String pIntType) {
    mIntType = pIntType;
  }

  /**
   * Returns the type of integer columns.
   * @return the text
   */
  public String getIntType() {
    return mIntType;
  }

  String mSeparator = ";";

  /**
   * Sets the text that ends each statement.
   * @param pSeparator the text
   */
  public void setSeparator(String pSeparator) {
    mSeparator = pSeparator;
  }

  /**
   * Returns the text that ends each statement.
   * @return the text
   */
  public String getSeparator() {
    return mSeparator;
  }

  String mCanBeNullSyntax = "\tNULL";

  /**
   * Sets the text that marks a column that may be null.
   * @param pCanBeNullSyntax the text
   */
  public void setCanBeNullSyntax(String pCanBeNullSyntax) {
    mCanBeNullSyntax = pCanBeNullSyntax;
  }

  /**
   * Returns the text that marks a column that may be null.
   * @return the text
   */
  public String getCanBeNullSyntax() {
    return mCanBeNullSyntax;
  }

  String mTextSearchStringFormat = null;

  /**
   * Sets the format of full text search queries (ORACLE_CONTEXT, SYBASE_SDS ...), or null.
   * @param pTextSearchStringFormat the text
   */
  public void setTextSearchStringFormat(String pTextSearchStringFormat) {
    mTextSearchStringFormat = pTextSearchStringFormat;
  }

  /**
   * Returns the format of full text search queries (ORACLE_CONTEXT, SYBASE_SDS ...), or null.
   * @return the text
   */
  public String getTextSearchStringFormat() {
    return mTextSearchStringFormat;
  }

  /**
   * Returns the data type code of id columns whose type the definition does not give.
   * @return the data type code
   */
  public int getDefaultIDColumnType() {
    return DEFAULT_ID_COLUMN_TYPE;
  }

  /**
   * Returns the length of string columns whose definition gives no maxLength.
   * @return the length
   */
  public int getDefaultStringLength() {
    return DEFAULT_STRING_LENGTH;
  }
}
