package atg.core.util;

/**
 * Static helpers for classes.
 */
public class ClassUtils
{
  /** Not instantiated. */
  private ClassUtils() {}

  /**
   * Returns the primitive type that a wrapper class wraps, e.g. int for Integer.
   * @param pClass the wrapper class
   * @return the primitive type, or null if pClass is no wrapper
   */
  public static Class<?> getPrimitiveTypeForWrapper(Class<?> pClass) {
    if (pClass == Integer.class) return Integer.TYPE;
    if (pClass == Long.class) return Long.TYPE;
    if (pClass == Boolean.class) return Boolean.TYPE;
    if (pClass == Double.class) return Double.TYPE;
    if (pClass == Float.class) return Float.TYPE;
    if (pClass == Short.class) return Short.TYPE;
    if (pClass == Byte.class) return Byte.TYPE;
    if (pClass == Character.class) return Character.TYPE;
    if (pClass == Void.class) return Void.TYPE;
    return null;
  }

  /**
   * Returns a class's name as written in Java source: "int", "java.lang.String[]",
   * "java.util.Map.Entry"; the inverse of {@link ClassAlias#decodeClassName}.
   * @param pClass the class
   * @return the name
   */
  public static String encodeClassName(Class<?> pClass) {
    StringBuilder dims = new StringBuilder();
    Class<?> c = pClass;
    while (c.isArray()) {
      dims.append("[]");
      c = c.getComponentType();
    }
    return c.getName().replace('$', '.') + dims;
  }
}
