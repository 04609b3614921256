package atg.beans;

/**
 * Describes the properties of a dynamic bean type: beans whose properties are found at run
 * time (Maps, repository items, JSON objects ...) rather than from their class alone.
 */
public interface DynamicBeanInfo
{
  /**
   * Returns the descriptor of the bean type.
   * @return the descriptor
   */
  public DynamicBeanDescriptor getBeanDescriptor();

  /**
   * Returns the descriptors of all the properties.
   * @return the property descriptors
   */
  public DynamicPropertyDescriptor[] getPropertyDescriptors();

  /**
   * Returns true if the type has the named property.
   * @param pPropertyName the property name
   * @return true if it has it
   */
  public boolean hasProperty(String pPropertyName);

  /**
   * Returns the names of all the properties.
   * @return the names
   */
  public String[] getPropertyNames();

  /**
   * Returns the descriptor of the named property, or null.
   * @param pPropertyName the property name
   * @return the descriptor or null
   */
  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName);

  /**
   * Returns true if the object is of the type this info describes.
   * @param pObj the object
   * @return true if it is
   */
  public boolean isInstance(Object pObj);

  /**
   * Returns true if beans of the other type are also beans of this type.
   * @param pDynamicBeanInfo the other type
   * @return true if they are
   */
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo);
}
