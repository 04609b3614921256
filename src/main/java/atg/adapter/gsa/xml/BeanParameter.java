package atg.adapter.gsa.xml;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

/**
 * A parameter of an RQL filter whose value is a property of a bean (a Nucleus component), read
 * each time the filter is evaluated.
 */
public class BeanParameter
{
  Object mBean;
  String mPropertyPath;

  /**
   * Creates a parameter.
   * @param pBean the bean
   * @param pPropertyPath the property to read, dotted for sub-properties
   */
  public BeanParameter(Object pBean, String pPropertyPath) {
    mBean = pBean;
    mPropertyPath = pPropertyPath;
  }

  /**
   * Returns the current value of the property.
   * @return the value
   * @exception PropertyNotFoundException if the bean has no such property
   */
  public Object getValue() throws PropertyNotFoundException {
    return DynamicBeans.getSubPropertyValue(mBean, mPropertyPath);
  }

  @Override
  public String toString() {
    return mBean + "." + mPropertyPath;
  }
}
