package atg.beans;

/**
 * Converts values to the type of a property.
 */
public interface DynamicPropertyConverter
{
  /**
   * Converts a value to a type.
   * @param pType the type
   * @param pValue the value
   * @return the converted value
   * @throws IllegalArgumentException if it cannot be converted
   */
  public Object convertValue(Class pType, Object pValue);

  /**
   * Converts a value to the type of a property; the elements of a multi-valued property's value
   * are converted to its component type.
   * @param pDescriptor the property
   * @param pValue the value
   * @return the converted value
   * @throws IllegalArgumentException if it cannot be converted
   */
  public Object convertValue(DynamicPropertyDescriptor pDescriptor, Object pValue);
}
