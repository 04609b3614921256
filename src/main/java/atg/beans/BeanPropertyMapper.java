package atg.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The DynamicPropertyMapper of the plain JavaBeans of one class: properties are read and
 * written through the class's accessor methods.
 */
public class BeanPropertyMapper implements DynamicPropertyMapper
{
  final Class mBeanClass;

  /**
   * @param pClass the bean class
   */
  public BeanPropertyMapper(Class pClass) {
    mBeanClass = pClass;
  }

  /** @return the bean class */
  public Class getBeanClass() {
    return mBeanClass;
  }

  DynamicPropertyDescriptor descriptor(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    try {
      DynamicPropertyDescriptor pd =
        DynamicBeans.getClassBeanInfo(pBean.getClass()).getPropertyDescriptor(pPropertyName);
      if (pd == null)
        throw new PropertyNotFoundException("No property " + pPropertyName + " in " +
                                            pBean.getClass().getName());
      return pd;
    }
    catch (IntrospectionException exc) {
      throw new PropertyNotFoundException(pPropertyName, exc);
    }
  }

  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    return descriptor(pBean, pPropertyName).getPropertyValue(pBean);
  }

  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    descriptor(pBean, pPropertyName).setPropertyValue(pBean, pValue);
  }

  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    return DynamicBeans.getClassBeanInfo(pBean.getClass());
  }

  /**
   * Returns the name of the bean's property whose read method, or whose field of the same name,
   * carries an annotation.
   * @param pBean the bean
   * @param pAnnotation the annotation type
   * @return the property name, or null if none carries it
   * @throws IntrospectionException if the bean's class cannot be introspected
   */
  public String getPropertyWithAnnotation(Object pBean, Class<? extends Annotation> pAnnotation)
    throws IntrospectionException
  {
    for (PropertyDescriptor pd :
           java.beans.Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors()) {
      Method read = pd.getReadMethod();
      if (read != null && read.isAnnotationPresent(pAnnotation)) return pd.getName();
      for (Class c = pBean.getClass(); c != null; c = c.getSuperclass()) {
        try {
          Field f = c.getDeclaredField(pd.getName());
          if (f.isAnnotationPresent(pAnnotation)) return pd.getName();
        }
        catch (NoSuchFieldException exc) {
          // look in the superclass
        }
      }
    }
    return null;
  }
}
