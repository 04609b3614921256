package atg.core.jdbc;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Binds values to the parameters of a PreparedStatement with the setter that fits the value's
 * class (setString, setInt, setTimestamp ...), or with setObject when so configured. Large
 * values of the LOB and LONG types go as streams when the matching flag is on.
 */
public class PreparedStatementPutter
{
  final boolean mUseSetObject;
  final boolean mUseSetBinaryStream;
  final boolean mUseSetAsciiStream;
  final boolean mUseSetUnicodeStream;
  final boolean mUseSetCharacterStream;
  final boolean mMssql;

  /**
   * Constructs a putter.
   * @param pUseSetObject bind every non-null value with setObject
   * @param pUseSetBinaryStream bind byte arrays of binary LOB/LONG types as binary streams
   * @param pUseSetAsciiStream bind strings of CLOB/LONGVARCHAR types as ASCII streams
   * @param pUseSetUnicodeStream bind strings of CLOB/LONGVARCHAR types as UTF-8 byte streams
   * @param pUseSetCharacterStream bind strings of CLOB/LONGVARCHAR types as character streams
   * @param pMssql the database is SQL Server, whose driver takes booleans as BIT integers
   */
  public PreparedStatementPutter(boolean pUseSetObject, boolean pUseSetBinaryStream,
                                 boolean pUseSetAsciiStream, boolean pUseSetUnicodeStream,
                                 boolean pUseSetCharacterStream, boolean pMssql) {
    mUseSetObject = pUseSetObject;
    mUseSetBinaryStream = pUseSetBinaryStream;
    mUseSetAsciiStream = pUseSetAsciiStream;
    mUseSetUnicodeStream = pUseSetUnicodeStream;
    mUseSetCharacterStream = pUseSetCharacterStream;
    mMssql = pMssql;
  }

  /**
   * Binds a value whose SQL type is not known; a null goes to setObject.
   * @param pStatement the statement
   * @param pIndex the 1-based parameter index
   * @param pValue the value
   * @throws SQLException if binding fails
   */
  public void setObject(PreparedStatement pStatement, int pIndex, Object pValue)
    throws SQLException
  {
    put(pStatement, pIndex, pValue, false, Types.OTHER);
  }

  /**
   * Binds a value of a known SQL type (java.sql.Types); a null goes to setNull with that type.
   * @param pStatement the statement
   * @param pIndex the 1-based parameter index
   * @param pValue the value
   * @param pSqlType the SQL type
   * @throws SQLException if binding fails
   */
  public void setObject(PreparedStatement pStatement, int pIndex, Object pValue, int pSqlType)
    throws SQLException
  {
    put(pStatement, pIndex, pValue, true, pSqlType);
  }

  static boolean isLongCharType(int pType) {
    return pType == Types.CLOB || pType == Types.LONGVARCHAR || pType == Types.NCLOB ||
      pType == Types.LONGNVARCHAR;
  }

  static boolean isLongBinaryType(int pType) {
    return pType == Types.BLOB || pType == Types.LONGVARBINARY;
  }

  void put(PreparedStatement pStatement, int pIndex, Object pValue, boolean pTypeKnown,
           int pSqlType)
    throws SQLException
  {
    if (pValue == null) {
      if (pTypeKnown) pStatement.setNull(pIndex, pSqlType);
      else pStatement.setObject(pIndex, null);
      return;
    }
    if (mUseSetObject) {
      if (pTypeKnown) pStatement.setObject(pIndex, pValue, pSqlType);
      else pStatement.setObject(pIndex, pValue);
      return;
    }
    if (pValue instanceof String) {
      String s = (String) pValue;
      if (pTypeKnown && isLongCharType(pSqlType)) {
        if (mUseSetCharacterStream) {
          pStatement.setCharacterStream(pIndex, new StringReader(s), s.length());
          return;
        }
        if (mUseSetUnicodeStream) {
          byte[] b = s.getBytes(StandardCharsets.UTF_8);
          pStatement.setBinaryStream(pIndex, new ByteArrayInputStream(b), b.length);
          return;
        }
        if (mUseSetAsciiStream) {
          byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
          pStatement.setAsciiStream(pIndex, new ByteArrayInputStream(b), b.length);
          return;
        }
      }
      pStatement.setString(pIndex, s);
    }
    else if (pValue instanceof Boolean) {
      if (mMssql) pStatement.setInt(pIndex, ((Boolean) pValue).booleanValue() ? 1 : 0);
      else pStatement.setBoolean(pIndex, ((Boolean) pValue).booleanValue());
    }
    else if (pValue instanceof Integer) pStatement.setInt(pIndex, ((Integer) pValue).intValue());
    else if (pValue instanceof Long) pStatement.setLong(pIndex, ((Long) pValue).longValue());
    else if (pValue instanceof Short) pStatement.setShort(pIndex, ((Short) pValue).shortValue());
    else if (pValue instanceof Byte) pStatement.setByte(pIndex, ((Byte) pValue).byteValue());
    else if (pValue instanceof Double) pStatement.setDouble(pIndex, ((Double) pValue).doubleValue());
    else if (pValue instanceof Float) pStatement.setFloat(pIndex, ((Float) pValue).floatValue());
    else if (pValue instanceof java.math.BigDecimal)
      pStatement.setBigDecimal(pIndex, (java.math.BigDecimal) pValue);
    else if (pValue instanceof java.sql.Timestamp)
      pStatement.setTimestamp(pIndex, (java.sql.Timestamp) pValue);
    else if (pValue instanceof java.sql.Date) pStatement.setDate(pIndex, (java.sql.Date) pValue);
    else if (pValue instanceof java.sql.Time) pStatement.setTime(pIndex, (java.sql.Time) pValue);
    else if (pValue instanceof java.util.Date)
      pStatement.setTimestamp(pIndex, new java.sql.Timestamp(((java.util.Date) pValue).getTime()));
    else if (pValue instanceof byte[]) {
      byte[] b = (byte[]) pValue;
      if (mUseSetBinaryStream && pTypeKnown && isLongBinaryType(pSqlType))
        pStatement.setBinaryStream(pIndex, new ByteArrayInputStream(b), b.length);
      else
        pStatement.setBytes(pIndex, b);
    }
    else if (pTypeKnown) pStatement.setObject(pIndex, pValue, pSqlType);
    else pStatement.setObject(pIndex, pValue);
  }
}
