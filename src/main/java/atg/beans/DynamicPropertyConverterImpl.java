package atg.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The default converter: a value of the type already is returned as is; a String is parsed by
 * the type's property editor; numbers convert between number types; anything converts to a
 * String by toString; arrays and Collections convert element by element.
 */
public class DynamicPropertyConverterImpl implements DynamicPropertyConverter
{
  /** A shared instance; the converter holds no state. */
  public static final DynamicPropertyConverter CONVERTER = new DynamicPropertyConverterImpl();

  /**
   * Converts a value to a type.
   * @param pType the type, null for no conversion
   * @param pValue the value
   * @return the converted value
   * @throws IllegalArgumentException if it cannot be converted
   */
  public Object convertValue(Class pType, Object pValue) {
    if (pValue == null || pType == null) return pValue;
    Class type = wrapperOf(pType);
    if (type.isInstance(pValue)) return pValue;
    if (type == String.class) return pValue.toString();
    if (pValue instanceof Number && Number.class.isAssignableFrom(type))
      return convertNumber(type, (Number) pValue);
    if (type == Boolean.class && pValue instanceof Number)
      return ((Number) pValue).intValue() != 0;
    if (type.isArray() || Collection.class.isAssignableFrom(type))
      return convertMulti(type, type.isArray() ? type.getComponentType() : null, pValue);
    if (pValue instanceof java.util.Date && java.util.Date.class.isAssignableFrom(type))
      return convertDate(type, (java.util.Date) pValue);
    String text = pValue.toString();
    PropertyEditor editor = PropertyEditorManager.findEditor(type);
    if (editor == null && type == Character.class && text.length() == 1) return text.charAt(0);
    if (editor == null)
      throw new IllegalArgumentException("Cannot convert " + pValue.getClass().getName() +
                                         " value \"" + text + "\" to " + type.getName());
    editor.setAsText(text.trim());
    return editor.getValue();
  }

  /**
   * Converts a value to the type of a property.
   * @param pDescriptor the property
   * @param pValue the value
   * @return the converted value
   * @throws IllegalArgumentException if it cannot be converted
   */
  public Object convertValue(DynamicPropertyDescriptor pDescriptor, Object pValue) {
    if (pDescriptor == null || pValue == null) return pValue;
    Class type = pDescriptor.getPropertyType();
    if (type != null && (type.isArray() || Collection.class.isAssignableFrom(type)))
      return convertMulti(type, pDescriptor.getComponentPropertyType(), pValue);
    return convertValue(type, pValue);
  }

  static Class wrapperOf(Class pType) {
    if (!pType.isPrimitive()) return pType;
    if (pType == Integer.TYPE) return Integer.class;
    if (pType == Long.TYPE) return Long.class;
    if (pType == Boolean.TYPE) return Boolean.class;
    if (pType == Double.TYPE) return Double.class;
    if (pType == Float.TYPE) return Float.class;
    if (pType == Short.TYPE) return Short.class;
    if (pType == Byte.TYPE) return Byte.class;
    if (pType == Character.TYPE) return Character.class;
    return pType;
  }

  static Object convertNumber(Class pType, Number pValue) {
    if (pType == Integer.class) return pValue.intValue();
    if (pType == Long.class) return pValue.longValue();
    if (pType == Double.class) return pValue.doubleValue();
    if (pType == Float.class) return pValue.floatValue();
    if (pType == Short.class) return pValue.shortValue();
    if (pType == Byte.class) return pValue.byteValue();
    if (pType == BigDecimal.class) return new BigDecimal(pValue.toString());
    if (pType == BigInteger.class) return new BigDecimal(pValue.toString()).toBigInteger();
    throw new IllegalArgumentException("Cannot convert " + pValue + " to " + pType.getName());
  }

  static Object convertDate(Class pType, java.util.Date pValue) {
    long t = pValue.getTime();
    if (pType == java.sql.Timestamp.class) return new java.sql.Timestamp(t);
    if (pType == java.sql.Date.class) return new java.sql.Date(t);
    if (pType == java.sql.Time.class) return new java.sql.Time(t);
    return new java.util.Date(t);
  }

  Object convertMulti(Class pType, Class pComponentType, Object pValue) {
    List<Object> elements = new ArrayList<>();
    if (pValue instanceof Collection) {
      for (Object o : (Collection) pValue) elements.add(convertValue(pComponentType, o));
    }
    else if (pValue.getClass().isArray()) {
      for (int i = 0; i < Array.getLength(pValue); i++)
        elements.add(convertValue(pComponentType, Array.get(pValue, i)));
    }
    else if (pValue instanceof String) {
      for (String s : ((String) pValue).split(","))
        elements.add(convertValue(pComponentType, s.trim()));
    }
    else {
      elements.add(convertValue(pComponentType, pValue));
    }
    if (pType.isArray()) {
      Object a = Array.newInstance(pType.getComponentType(), elements.size());
      for (int i = 0; i < elements.size(); i++) Array.set(a, i, elements.get(i));
      return a;
    }
    if (Set.class.isAssignableFrom(pType))
      return pType.isAssignableFrom(HashSet.class) ? new HashSet<>(elements)
        : pType.isAssignableFrom(TreeSet.class) ? new TreeSet<>(elements)
        : new LinkedHashSet<>(elements);
    return elements;
  }
}
