package atg.beans;

import java.beans.IntrospectionException;

/**
 * Reads and writes the properties of one kind of dynamic bean. Registered with
 * {@link DynamicBeans#registerPropertyMapper} for the bean's class.
 */
public interface DynamicPropertyMapper
{
  /**
   * Reads a property.
   * @param pBean the bean
   * @param pPropertyName the property name
   * @return the value
   * @throws PropertyNotFoundException if the bean has no such property
   */
  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException;

  /**
   * Writes a property.
   * @param pBean the bean
   * @param pPropertyName the property name
   * @param pValue the value
   * @throws PropertyNotFoundException if the bean has no such writable property
   */
  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException;

  /**
   * Returns the info describing the bean.
   * @param pBean the bean
   * @return the info
   * @throws IntrospectionException if it cannot be built
   */
  public DynamicBeanInfo getBeanInfo(Object pBean)
    throws IntrospectionException;
}
