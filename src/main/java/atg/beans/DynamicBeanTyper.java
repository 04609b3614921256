package atg.beans;

import java.beans.IntrospectionException;

/**
 * Builds the DynamicBeanInfo of a bean type. Registered with
 * {@link DynamicBeans#registerBeanTyper} for the type object's class.
 */
public interface DynamicBeanTyper
{
  /**
   * Returns the info of the type that the object stands for.
   * @param pBeanType the type object (often a bean itself)
   * @return the info
   * @throws IntrospectionException if it cannot be built
   */
  public DynamicBeanInfo getBeanInfoFromType(Object pBeanType)
    throws IntrospectionException;
}
