package atg.core.util;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
 * This class wraps a bean info, forwarding all queries on to the wrapped beanInfo.
 */

public class BeanInfoWrapper
  implements BeanInfo
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/util/BeanInfoWrapper.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Fields

  protected BeanInfo mWrapped;

  //-------------------------------------
  // Constructors

  public BeanInfoWrapper(Class pClass)
    throws IntrospectionException
  {
    // calculateWrapped runs during construction, before any subclass field initializers. An
    // override must therefore not depend on the subclass's own fields.
    mWrapped = calculateWrapped(pClass);
  }

  public BeanInfoWrapper(BeanInfo pWrapped)
  {
    // There is no null check. If pWrapped is null, every BeanInfo method fails with
    // NullPointerException.
    mWrapped = pWrapped;
  }

  //-------------------------------------
  // Property methods

  //-------------------------------------
  /**
   * Returns the beaninfo wrapped by this object.
   * 
   * @return an object which subclasses can use to get the beaninfo wrapped.
   **/
  protected BeanInfo getWrapped() {
    // Every forwarding method goes through this getter, so an override redirects all of them at
    // once.
    return mWrapped;
  }

  //-------------------------------------
  /**
   * Subclasses can return a different value to control the return value.
   * 
   * @param pClass a class we need to get a bean info for
   * @return the BeanInfo object to wrap
   **/
  protected BeanInfo calculateWrapped(Class pClass)
    throws IntrospectionException
  {
    // IGNORE_IMMEDIATE_BEANINFO skips an explicit BeanInfo class for pClass itself while still
    // using those of its superclasses. This way a BeanInfo for pClass built on this wrapper does
    // not get itself back and recurse.
    return Introspector.getBeanInfo(pClass, Introspector.IGNORE_IMMEDIATE_BEANINFO);
  }

  //-------------------------------------
  // BeanInfo methods

  //-------------------------------------
  /**
   * Returns the wrapped's getBeanDescriptor result.
   * 
   * @return the wrapped's getBeanDescriptor result
   **/
  @Override
  public BeanDescriptor getBeanDescriptor() {
    // Results, arrays included, are returned exactly as the wrapped object gives them.
    return getWrapped().getBeanDescriptor();
  }

  //-------------------------------------
  /**
   * Returns the wrapped's getEventSetDescriptors result.
   * 
   * @return the wrapped's getEventSetDescriptors result
   **/
  @Override
  public EventSetDescriptor[] getEventSetDescriptors() {
    return getWrapped().getEventSetDescriptors();
  }

  //-------------------------------------
  /**
   * Returns the wrapped's getDefaultEventIndex result.
   * 
   * @return the wrapped's getDefaultEventIndex result
   **/
  @Override
  public int getDefaultEventIndex() {
    // A value of -1, meaning no default event, is passed on unchanged.
    return getWrapped().getDefaultEventIndex();
  }

  //-------------------------------------
  /**
   * Returns the wrapped's getPropertyDescriptors result.
   * 
   * @return the wrapped's getPropertyDescriptors result
   **/
  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    return getWrapped().getPropertyDescriptors();
  }

  //-------------------------------------
  /**
   * Returns the wrapped's getDefaultPropertyIndex result.
   * 
   * @return the wrapped's getDefaultPropertyIndex result
   **/
  @Override
  public int getDefaultPropertyIndex() {
    return getWrapped().getDefaultPropertyIndex();
  }

  //-------------------------------------
  /**
   * Returns the wrapped's getMethodDescriptors result.
   * 
   * @return the wrapped's getMethodDescriptors result
   **/
  @Override
  public MethodDescriptor[] getMethodDescriptors() {
    return getWrapped().getMethodDescriptors();
  }

  //-------------------------------------
  /**
   * Returns the wrapped's getAdditionalBeanInfo result.
   * 
   * @return the wrapped's getAdditionalBeanInfo result
   **/
  @Override
  public BeanInfo[] getAdditionalBeanInfo() {
    return getWrapped().getAdditionalBeanInfo();
  }

  //-------------------------------------
  /**
   * Returns the wrapped's getIcon result.
   * 
   * @param iconKind kind of the icon
   * @return the wrapped's getIcon result
   **/
  @Override
  public Image getIcon(int iconKind) {
    return getWrapped().getIcon(iconKind);
  }

}
