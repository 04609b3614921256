package atg.cortex;

/**
 * A property of a bean class that a Cortex maps.
 */
public class Property {

  Class mBeanClass;
  String mPropertyName;

  /**
   * @param pBeanClass the bean class
   * @param pPropertyName the property name
   */
  public Property(Class pBeanClass, String pPropertyName) {
    mBeanClass = pBeanClass;
    mPropertyName = pPropertyName;
  }

  /** @return the bean class */
  public Class getBeanClass() {
    return mBeanClass;
  }

  /** @return the property name */
  public String getPropertyName() {
    return mPropertyName;
  }

  public String toString() {
    return getClass().getName() + "[" + (mBeanClass == null ? null : mBeanClass.getName()) + "." + mPropertyName + "]";
  }
}
