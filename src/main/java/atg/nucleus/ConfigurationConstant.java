package atg.nucleus;

import atg.naming.NameResolver;

/**
 * A configured property whose value is known from the text alone: a string,
 * number, array of them or null.
 */
public class ConfigurationConstant extends ConfigurationPropertyImpl {

  static final long serialVersionUID = 1L;

  /** The value */
  Object mValue;

  /**
   * @param pValue the value, may be null
   */
  public ConfigurationConstant(Object pValue) {
    mValue = pValue;
  }

  /** @return the value */
  public Object getValue() {
    return mValue;
  }

  @Override
  public Object getValue(NameResolver pResolver) {
    return mValue;
  }

  @Override
  public String toString() {
    if (mValue == null) return "";
    if (mValue.getClass().isArray()) {
      StringBuilder sb = new StringBuilder();
      int len = java.lang.reflect.Array.getLength(mValue);
      for (int i = 0; i < len; i++) {
        if (i > 0) sb.append(',');
        sb.append(java.lang.reflect.Array.get(mValue, i));
      }
      return sb.toString();
    }
    return mValue.toString();
  }

  @Override
  public boolean equals(Object pObj) {
    if (!(pObj instanceof ConfigurationConstant)) return false;
    Object other = ((ConfigurationConstant) pObj).mValue;
    return mValue == null ? other == null : toString().equals(pObj.toString());
  }

  @Override
  public int hashCode() {
    return mValue == null ? 0 : toString().hashCode();
  }
}
