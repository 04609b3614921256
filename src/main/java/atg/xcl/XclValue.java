package atg.xcl;

import java.io.Serializable;

/**
 * A value built from an XCL element, with the type it is passed as (which may be a primitive
 * type, for method lookup).
 */
public class XclValue implements Serializable
{
  static final long serialVersionUID = 1L;

  /** The type the value is passed as. */
  public Class type;
  /** The value. */
  public Object value;

  /**
   * @param pType the type
   * @param pValue the value
   */
  public XclValue(Class pType, Object pValue) {
    type = pType;
    value = pValue;
  }

  public String toString() {
    return "(" + (type == null ? "null" : type.getName()) + ") " + value;
  }
}
