package atg.nucleus;

import atg.naming.NameResolver;

/**
 * A configured property whose value is known from the text alone: a string,
 * number, array, Collection or Map of them, or null.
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

  /**
   * Returns the value as the text of a .properties value: an array or
   * Collection as its items, a Map as key=value pairs, each joined by commas.
   */
  @Override
  public String toString() {
    if (mValue == null) return "";
    Object value = mValue;
    if (value instanceof java.util.Map) {
      java.util.List<String> pairs = new java.util.ArrayList<>();
      for (java.util.Map.Entry<?, ?> entry : ((java.util.Map<?, ?>) value).entrySet())
        pairs.add(entry.getKey() + "=" + entry.getValue());
      value = pairs;
    }
    if (value instanceof java.util.Collection) value = ((java.util.Collection<?>) value).toArray();
    if (value.getClass().isArray()) {
      StringBuilder sb = new StringBuilder();
      int len = java.lang.reflect.Array.getLength(value);
      for (int i = 0; i < len; i++) {
        if (i > 0) sb.append(',');
        sb.append(java.lang.reflect.Array.get(value, i));
      }
      return sb.toString();
    }
    return value.toString();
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
