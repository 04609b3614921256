package atg.core.util;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers for JavaBeans: introspection, property access, null checks.
 */
public class BeanUtils
{
  /** Not instantiated. */
  private BeanUtils() {}

  /**
   * Returns the object, or throws if it is null.
   * @param pObject the object
   * @return pObject
   * @throws NullPointerException if it is null
   */
  public static <T> T notNull(T pObject) {
    if (pObject == null) throw new NullPointerException();
    return pObject;
  }

  /**
   * Returns the object, or throws with a message if it is null.
   * @param pObject the object
   * @param pMessage the message, often the name of what must not be null
   * @return pObject
   * @throws NullPointerException if it is null
   */
  public static <T> T notNull(T pObject, String pMessage) {
    if (pObject == null) throw new NullPointerException(pMessage);
    return pObject;
  }

  /**
   * Compares two objects with equals, where two nulls are equal.
   * @param pOne one object
   * @param pTwo the other
   * @return true if equal
   */
  public static boolean nullSafeEquals(Object pOne, Object pTwo) {
    return pOne == null ? pTwo == null : pOne.equals(pTwo);
  }

  /**
   * Upper-cases the first character of a string, as in a property's accessor name.
   * @param pString the string
   * @return the capitalized string
   */
  public static String capitalize(String pString) {
    if (pString == null || pString.length() == 0) return pString;
    return Character.toUpperCase(pString.charAt(0)) + pString.substring(1);
  }

  /**
   * Returns the JavaBeans info of a class.
   * @param pClass the class
   * @return the info
   * @throws IntrospectionException if introspection fails
   */
  public static BeanInfo getBeanInfo(Class pClass) throws IntrospectionException {
    return Introspector.getBeanInfo(pClass);
  }

  /**
   * Returns the descriptor of a property of a class, or null if it has none.
   * @param pClass the class
   * @param pPropertyName the property name
   * @return the descriptor or null
   * @throws IntrospectionException if introspection fails
   */
  public static PropertyDescriptor getPropertyDescriptor(Class pClass, String pPropertyName)
    throws IntrospectionException
  {
    for (PropertyDescriptor pd : getBeanInfo(pClass).getPropertyDescriptors()) {
      if (pd.getName().equals(pPropertyName)) return pd;
    }
    return null;
  }

  /**
   * Returns the descriptor of a dotted property path such as "a.b" of a class, following the
   * declared types along the path; null if some property along it does not exist.
   * @param pClass the class
   * @param pPropertyPath the path
   * @return the descriptor of the last property, or null
   * @throws IntrospectionException if introspection fails
   */
  public static PropertyDescriptor getSubPropertyDescriptor(Class pClass, String pPropertyPath)
    throws IntrospectionException
  {
    String[] names = StringUtils.splitStringAtCharacter(pPropertyPath, '.');
    Class cl = pClass;
    PropertyDescriptor pd = null;
    for (int i = 0; i < names.length; i++) {
      if (cl == null) return null;
      pd = getPropertyDescriptor(cl, names[i]);
      if (pd == null) return null;
      cl = pd.getPropertyType();
    }
    return pd;
  }

  /**
   * Returns the event set descriptor of a class's event set, where the name may be a dotted
   * path whose last element is the event set and whose rest are properties; null if none.
   * @param pClass the class
   * @param pEventPath the event set name, possibly after a property path
   * @return the descriptor or null
   * @throws IntrospectionException if introspection fails
   */
  public static EventSetDescriptor getSubEventSetDescriptor(Class pClass, String pEventPath)
    throws IntrospectionException
  {
    Class cl = pClass;
    String name = pEventPath;
    int dot = pEventPath.lastIndexOf('.');
    if (dot >= 0) {
      PropertyDescriptor pd = getSubPropertyDescriptor(pClass, pEventPath.substring(0, dot));
      if (pd == null) return null;
      cl = pd.getPropertyType();
      name = pEventPath.substring(dot + 1);
    }
    for (EventSetDescriptor esd : getBeanInfo(cl).getEventSetDescriptors()) {
      if (esd.getName().equals(name)) return esd;
    }
    return null;
  }

  /**
   * Reads a property of a bean through its read method.
   * @param pBean the bean
   * @param pPropertyName the property name
   * @return the value
   * @throws IntrospectionException if there is no such readable property
   * @throws IllegalAccessException if the method cannot be called
   * @throws InvocationTargetException if the method throws
   */
  public static Object getPropertyValue(Object pBean, String pPropertyName)
    throws IntrospectionException, IllegalAccessException, InvocationTargetException
  {
    PropertyDescriptor pd = getPropertyDescriptor(pBean.getClass(), pPropertyName);
    Method m = pd == null ? null : pd.getReadMethod();
    if (m == null)
      throw new IntrospectionException("No readable property " + pPropertyName + " in " +
                                       pBean.getClass().getName());
    return m.invoke(pBean);
  }

  /**
   * Writes a property of a bean through its write method.
   * @param pBean the bean
   * @param pPropertyName the property name
   * @param pValue the value
   * @throws IntrospectionException if there is no such writable property
   * @throws IllegalAccessException if the method cannot be called
   * @throws InvocationTargetException if the method throws
   */
  public static void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws IntrospectionException, IllegalAccessException, InvocationTargetException
  {
    PropertyDescriptor pd = getPropertyDescriptor(pBean.getClass(), pPropertyName);
    Method m = pd == null ? null : pd.getWriteMethod();
    if (m == null)
      throw new IntrospectionException("No writable property " + pPropertyName + " in " +
                                       pBean.getClass().getName());
    m.invoke(pBean, pValue);
  }
}
