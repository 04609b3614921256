package atg.rview;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Determines how many bytes of storage a value of a Java type takes in a database column.
 */
class ObjectSize {

  Class mObjectType;

  /**
   * @param pObjectType the Java type of the values measured
   */
  public ObjectSize(Class pObjectType) {
    mObjectType = pObjectType;
  }

  /** @return the Java type of the values measured */
  public Class getObjectType() {
    return mObjectType;
  }

  /**
   * @param pValue a value, or null
   * @return the bytes of storage the value takes: its length for strings and byte arrays, the
   *   width of fixed-size numbers, dates and booleans, the digits of big numbers, 0 for null
   */
  public int calculateObjectSize(Object pValue) {
    if (pValue == null)
      return 0;
    if (pValue instanceof String)
      return ((String) pValue).length();
    if (pValue instanceof byte[])
      return ((byte[]) pValue).length;
    if (pValue instanceof char[])
      return ((char[]) pValue).length;
    if (pValue instanceof Long || pValue instanceof Double || pValue instanceof java.util.Date)
      return 8;
    if (pValue instanceof Integer || pValue instanceof Float)
      return 4;
    if (pValue instanceof Short || pValue instanceof Character)
      return 2;
    if (pValue instanceof Byte || pValue instanceof Boolean)
      return 1;
    if (pValue instanceof BigDecimal)
      return ((BigDecimal) pValue).precision();
    if (pValue instanceof BigInteger)
      return (((BigInteger) pValue).bitLength() + 8) / 8;
    return pValue.toString().length();
  }
}
