package atg.beaninfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;

/**
 * The base of the generated *BeanInfo classes. A subclass describes the features its class
 * declares and merges in those of the superclass's BeanInfo, keyed by name (properties, event
 * sets) or by method signature (methods), so that its own descriptors win.
 */
public class GeneratedBeanInfo extends SimpleBeanInfo
{
  BeanDescriptor mBeanDescriptor;
  EventSetDescriptor[] mEventSetDescriptors;
  MethodDescriptor[] mMethodDescriptors;
  PropertyDescriptor[] mPropertyDescriptors;

  public BeanDescriptor getBeanDescriptor() {
    return mBeanDescriptor;
  }

  /**
   * Sets the bean descriptor.
   * @param pValue the descriptor
   */
  public void setBeanDescriptor(BeanDescriptor pValue) {
    mBeanDescriptor = pValue;
  }

  public EventSetDescriptor[] getEventSetDescriptors() {
    return mEventSetDescriptors;
  }

  /**
   * Sets the event set descriptors.
   * @param pValue the descriptors
   */
  public void setEventSetDescriptors(EventSetDescriptor[] pValue) {
    mEventSetDescriptors = pValue;
  }

  public MethodDescriptor[] getMethodDescriptors() {
    return mMethodDescriptors;
  }

  /**
   * Sets the method descriptors.
   * @param pValue the descriptors
   */
  public void setMethodDescriptors(MethodDescriptor[] pValue) {
    mMethodDescriptors = pValue;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    return mPropertyDescriptors;
  }

  /**
   * Sets the property descriptors.
   * @param pValue the descriptors
   */
  public void setPropertyDescriptors(PropertyDescriptor[] pValue) {
    mPropertyDescriptors = pValue;
  }

  //-------------------------------------
  /**
   * Finds a public method of a class (or its superclasses and interfaces) by name and
   * parameter types, checking its return type.
   * @param pClass the class
   * @param pName the method name
   * @param pParameterTypes the parameter type names as in Java source ("int",
   *   "java.lang.String[]"), null for none
   * @param pReturnType the return type name, null not to check it
   * @return the method
   * @throws IllegalArgumentException if there is no such method
   */
  public static Method methodReferenceFor(Class pClass, String pName, String[] pParameterTypes,
                                          String pReturnType)
  {
    try {
      Class[] types = new Class[pParameterTypes == null ? 0 : pParameterTypes.length];
      ClassLoader cl = pClass.getClassLoader();
      for (int i = 0; i < types.length; i++) types[i] = classFor(pParameterTypes[i], cl);
      Method m = pClass.getMethod(pName, types);
      if (pReturnType != null && !typeName(m.getReturnType()).equals(pReturnType) &&
          !classFor(pReturnType, cl).isAssignableFrom(m.getReturnType()))
        throw new IllegalArgumentException("Method " + pClass.getName() + "." + pName +
                                           " returns " + typeName(m.getReturnType()) +
                                           ", not " + pReturnType);
      return m;
    }
    catch (ClassNotFoundException | NoSuchMethodException exc) {
      throw new IllegalArgumentException("No method " + pClass.getName() + "." + pName + ": " +
                                         exc, exc);
    }
  }

  static Class classFor(String pName, ClassLoader pLoader) throws ClassNotFoundException {
    return atg.core.util.ClassAlias.decodeClassName(pName, pLoader);
  }

  static String typeName(Class pClass) {
    StringBuilder dims = new StringBuilder();
    while (pClass.isArray()) {
      dims.append("[]");
      pClass = pClass.getComponentType();
    }
    return pClass.getName() + dims;
  }

  /**
   * Returns a method's signature, "name(type,type)", which tells overloads apart.
   * @param pMethod the method
   * @return the signature
   */
  public static String methodSignature(Method pMethod) {
    StringBuilder b = new StringBuilder(pMethod.getName()).append('(');
    Class[] types = pMethod.getParameterTypes();
    for (int i = 0; i < types.length; i++) {
      if (i > 0) b.append(',');
      b.append(typeName(types[i]));
    }
    return b.append(')').toString();
  }

  /** Returns the BeanInfo of a class's superclass, or null if it has none. */
  static BeanInfo superclassBeanInfo(Class pClass) {
    Class sup = pClass.getSuperclass();
    if (sup == null) return null;
    try {
      return Introspector.getBeanInfo(sup);
    }
    catch (IntrospectionException exc) {
      return null;
    }
  }

  /**
   * Copies the attributes of the superclass's bean descriptor that the BeanInfo's own bean
   * descriptor does not set.
   * @param pClass the described class
   * @param pBeanInfo the BeanInfo being built
   */
  public static void mergeSuperclassAttributeBeanInfos(Class pClass, BeanInfo pBeanInfo) {
    BeanInfo sup = superclassBeanInfo(pClass);
    BeanDescriptor own = pBeanInfo.getBeanDescriptor();
    if (sup == null || own == null || sup.getBeanDescriptor() == null) return;
    BeanDescriptor supDesc = sup.getBeanDescriptor();
    for (Enumeration<String> e = supDesc.attributeNames(); e.hasMoreElements();) {
      String name = e.nextElement();
      if (own.getValue(name) == null) own.setValue(name, supDesc.getValue(name));
    }
  }

  /**
   * Adds the superclass's event sets whose names the table lacks, and returns them all.
   * @param pClass the described class
   * @param pBeanInfo the BeanInfo being built
   * @param pByName the class's own event set descriptors by name; filled in
   * @return all the event set descriptors
   */
  public static EventSetDescriptor[] mergeSuperclassEventSetBeanInfos(
    Class pClass, BeanInfo pBeanInfo, Map pByName)
  {
    BeanInfo sup = superclassBeanInfo(pClass);
    if (sup != null && sup.getEventSetDescriptors() != null) {
      for (EventSetDescriptor d : sup.getEventSetDescriptors()) {
        if (!pByName.containsKey(d.getName())) pByName.put(d.getName(), d);
      }
    }
    return (EventSetDescriptor[]) pByName.values().toArray(new EventSetDescriptor[0]);
  }

  /**
   * Adds the superclass's methods whose signatures the table lacks, and returns them all.
   * @param pClass the described class
   * @param pBeanInfo the BeanInfo being built
   * @param pBySignature the class's own method descriptors by signature; filled in
   * @return all the method descriptors
   */
  public static MethodDescriptor[] mergeSuperclassMethodBeanInfos(
    Class pClass, BeanInfo pBeanInfo, Map pBySignature)
  {
    BeanInfo sup = superclassBeanInfo(pClass);
    if (sup != null && sup.getMethodDescriptors() != null) {
      for (MethodDescriptor d : sup.getMethodDescriptors()) {
        String sig = methodSignature(d.getMethod());
        if (!pBySignature.containsKey(sig)) pBySignature.put(sig, d);
      }
    }
    return (MethodDescriptor[]) pBySignature.values().toArray(new MethodDescriptor[0]);
  }

  /**
   * Adds the superclass's properties whose names the table lacks, and returns them all.
   * @param pClass the described class
   * @param pBeanInfo the BeanInfo being built
   * @param pByName the class's own property descriptors by name; filled in
   * @return all the property descriptors
   */
  public static PropertyDescriptor[] mergeSuperclassPropertyBeanInfos(
    Class pClass, BeanInfo pBeanInfo, Map pByName)
  {
    BeanInfo sup = superclassBeanInfo(pClass);
    if (sup != null && sup.getPropertyDescriptors() != null) {
      for (PropertyDescriptor d : sup.getPropertyDescriptors()) {
        if (!pByName.containsKey(d.getName())) pByName.put(d.getName(), d);
      }
    }
    return (PropertyDescriptor[]) pByName.values().toArray(new PropertyDescriptor[0]);
  }
}
