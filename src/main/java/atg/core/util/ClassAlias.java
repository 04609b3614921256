package atg.core.util;

import java.io.Serializable;

/**
 * A serializable stand-in for a Class: it keeps the class's name and looks the class up again
 * after deserialization, through {@link #getCustomClassLoader} if a subclass supplies one.
 */
public class ClassAlias implements Serializable
{
  static final long serialVersionUID = 1L;

  final String mClassName;
  transient Class mClass;

  /**
   * Constructs an alias of a class.
   * @param pClass the class
   */
  public ClassAlias(Class pClass) {
    mClass = pClass;
    mClassName = pClass == null ? null : pClass.getName();
  }

  /**
   * Returns the class loader to look the class up with after deserialization; null for the
   * loader of this class and then the thread's context loader.
   * @return the loader, or null
   */
  protected ClassLoader getCustomClassLoader() {
    return null;
  }

  /**
   * Returns the class.
   * @return the class
   * @throws IllegalStateException if it can no longer be found
   */
  public Class getAliasedClass() {
    if (mClass == null && mClassName != null) {
      try {
        ClassLoader cl = getCustomClassLoader();
        mClass = cl != null ? decodeClassName(mClassName, cl) : decodeClassName(mClassName);
      }
      catch (ClassNotFoundException exc) {
        throw new IllegalStateException("Class " + mClassName + " not found", exc);
      }
    }
    return mClass;
  }

  /**
   * Returns the class with a name as written in Java source: a primitive name such as "int",
   * a class name, or either followed by "[]" pairs for arrays.
   * @param pName the name
   * @return the class
   * @throws ClassNotFoundException if there is no such class
   */
  public static Class decodeClassName(String pName) throws ClassNotFoundException {
    try {
      return decodeClassName(pName, ClassAlias.class.getClassLoader());
    }
    catch (ClassNotFoundException exc) {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      if (cl == null) throw exc;
      return decodeClassName(pName, cl);
    }
  }

  /**
   * Returns the class with a name as written in Java source, as
   * decodeClassName(String) does, loading classes through the given loader.
   * @param pName the name
   * @param pLoader the class loader
   * @return the class
   * @throws ClassNotFoundException if there is no such class
   */
  public static Class decodeClassName(String pName, ClassLoader pLoader) throws ClassNotFoundException {
    String name = pName.trim();
    int dims = 0;
    while (name.endsWith("[]")) {
      dims++;
      name = name.substring(0, name.length() - 2).trim();
    }
    Class c;
    switch (name) {
      case "boolean": c = Boolean.TYPE; break;
      case "byte": c = Byte.TYPE; break;
      case "char": c = Character.TYPE; break;
      case "short": c = Short.TYPE; break;
      case "int": c = Integer.TYPE; break;
      case "long": c = Long.TYPE; break;
      case "float": c = Float.TYPE; break;
      case "double": c = Double.TYPE; break;
      case "void": c = Void.TYPE; break;
      default: c = Class.forName(name, false, pLoader);
    }
    if (dims > 0) c = java.lang.reflect.Array.newInstance(c, new int[dims]).getClass();
    return c;
  }

  /**
   * Returns the class name.
   * @return the name
   */
  public String toString() {
    return mClassName;
  }
}
