package atg.beans;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Describes one property of a dynamic bean: its name, type, whether it can be read and written,
 * and the property editor that parses its values. A descriptor made from a JavaBeans
 * PropertyDescriptor also reads and writes the property through the bean's accessor methods.
 */
public class DynamicPropertyDescriptor extends SerializableFeatureDescriptor implements Cloneable
{
  static final long serialVersionUID = 1L;

  Class mPropertyType;
  Class mComponentPropertyType;
  boolean mReadable = true;
  boolean mWritable;
  Class mPropertyEditorClass;
  DynamicBeanInfo mPropertyBeanInfo;
  DynamicBeanInfo mComponentPropertyBeanInfo;
  transient Method mReadMethod;
  transient Method mWriteMethod;

  /** Constructs a descriptor with no name. */
  public DynamicPropertyDescriptor() {
  }

  /** Returns a shallow copy of this descriptor. */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Constructs a descriptor for a named property.
   * @param pName the property name
   */
  public DynamicPropertyDescriptor(String pName) {
    setName(pName);
  }

  /**
   * Constructs a descriptor with a name, type and access.
   * @param pName the property name
   * @param pPropertyType the type
   * @param pReadable whether it can be read
   * @param pWritable whether it can be written
   */
  public DynamicPropertyDescriptor(String pName, Class pPropertyType, boolean pReadable,
                                   boolean pWritable) {
    setName(pName);
    setPropertyType(pPropertyType);
    mReadable = pReadable;
    mWritable = pWritable;
  }

  /**
   * Constructs a descriptor from a JavaBeans property descriptor, keeping its accessor methods.
   * @param pDescriptor the JavaBeans descriptor
   */
  public DynamicPropertyDescriptor(PropertyDescriptor pDescriptor) {
    setName(pDescriptor.getName());
    setDisplayName(pDescriptor.getDisplayName());
    setShortDescription(pDescriptor.getShortDescription());
    setExpert(pDescriptor.isExpert());
    setHidden(pDescriptor.isHidden());
    setPreferred(pDescriptor.isPreferred());
    java.util.Enumeration<String> names = pDescriptor.attributeNames();
    while (names.hasMoreElements()) {
      String n = names.nextElement();
      setValue(n, pDescriptor.getValue(n));
    }
    setPropertyType(pDescriptor.getPropertyType());
    mReadMethod = pDescriptor.getReadMethod();
    mWriteMethod = pDescriptor.getWriteMethod();
    mReadable = mReadMethod != null;
    mWritable = mWriteMethod != null;
    mPropertyEditorClass = pDescriptor.getPropertyEditorClass();
  }

  /**
   * Returns the property's type.
   * @return the type, or null if unknown
   */
  public Class getPropertyType() {
    return mPropertyType;
  }

  /**
   * Sets the property's type.
   * @param pPropertyType the type
   */
  public void setPropertyType(Class pPropertyType) {
    mPropertyType = pPropertyType;
  }

  /**
   * Returns the type of the elements of a multi-valued property: the one set, or else the
   * component type of an array type.
   * @return the element type, or null
   */
  public Class getComponentPropertyType() {
    if (mComponentPropertyType == null && mPropertyType != null && mPropertyType.isArray())
      return mPropertyType.getComponentType();
    return mComponentPropertyType;
  }

  /**
   * Sets the type of the elements of a multi-valued property.
   * @param pComponentPropertyType the element type
   */
  public void setComponentPropertyType(Class pComponentPropertyType) {
    mComponentPropertyType = pComponentPropertyType;
  }

  /**
   * Returns true if the property's type is an array or a Collection.
   * @return true if multi-valued
   */
  public boolean isMultiValued() {
    return mPropertyType != null &&
      (mPropertyType.isArray() || Collection.class.isAssignableFrom(mPropertyType));
  }

  /**
   * Returns whether the property can be read.
   * @return true if readable
   */
  public boolean isReadable() {
    return mReadable;
  }

  /**
   * Sets whether the property can be read.
   * @param pReadable true if readable
   */
  public void setReadable(boolean pReadable) {
    mReadable = pReadable;
  }

  /**
   * Returns whether the property can be written.
   * @return true if writable
   */
  public boolean isWritable() {
    return mWritable;
  }

  /**
   * Sets whether the property can be written.
   * @param pWritable true if writable
   */
  public void setWritable(boolean pWritable) {
    mWritable = pWritable;
  }

  /**
   * Returns the class of the property editor that parses the property's values.
   * @return the editor class, or null for the default one of the type
   */
  public Class getPropertyEditorClass() {
    return mPropertyEditorClass;
  }

  /**
   * Sets the class of the property editor.
   * @param pPropertyEditorClass the editor class
   */
  public void setPropertyEditorClass(Class pPropertyEditorClass) {
    mPropertyEditorClass = pPropertyEditorClass;
  }

  /**
   * Creates the property editor: an instance of the editor class if one is set, else the one
   * PropertyEditorManager finds for the type.
   * @return the editor, or null if there is none
   */
  public PropertyEditor createPropertyEditor() {
    if (mPropertyEditorClass != null) {
      try {
        return (PropertyEditor) mPropertyEditorClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException | ClassCastException exc) {
        return null;
      }
    }
    return mPropertyType == null ? null : PropertyEditorManager.findEditor(mPropertyType);
  }

  /**
   * Returns the info of the property's value type if it is itself a dynamic bean type.
   * @return the info, or null
   */
  public DynamicBeanInfo getPropertyBeanInfo() {
    return mPropertyBeanInfo;
  }

  /**
   * Sets the info of the property's value type.
   * @param pPropertyBeanInfo the info
   */
  public void setPropertyBeanInfo(DynamicBeanInfo pPropertyBeanInfo) {
    mPropertyBeanInfo = pPropertyBeanInfo;
  }

  /**
   * Returns the info of the element type of a multi-valued property.
   * @return the info, or null
   */
  public DynamicBeanInfo getComponentPropertyBeanInfo() {
    return mComponentPropertyBeanInfo;
  }

  /**
   * Sets the info of the element type of a multi-valued property.
   * @param pComponentPropertyBeanInfo the info
   */
  public void setComponentPropertyBeanInfo(DynamicBeanInfo pComponentPropertyBeanInfo) {
    mComponentPropertyBeanInfo = pComponentPropertyBeanInfo;
  }

  /**
   * Reads the property of a bean: through the accessor method if this descriptor has one, else
   * through DynamicBeans.
   * @param pBean the bean
   * @return the value
   * @throws PropertyNotFoundException if it cannot be read
   */
  public Object getPropertyValue(Object pBean) throws PropertyNotFoundException {
    if (mReadMethod == null) {
      if (!isReadable())
        throw new PropertyNotFoundException("Property " + getName() + " is not readable");
      return DynamicBeans.getPropertyValue(pBean, getName());
    }
    try {
      return mReadMethod.invoke(pBean);
    }
    catch (InvocationTargetException exc) {
      throw new PropertyNotFoundException("Error reading property " + getName(),
                                          asException(exc.getTargetException()));
    }
    catch (IllegalAccessException | IllegalArgumentException exc) {
      throw new PropertyNotFoundException("Cannot read property " + getName(), exc);
    }
  }

  /**
   * Writes the property of a bean: through the accessor method if this descriptor has one, else
   * through DynamicBeans.
   * @param pBean the bean
   * @param pValue the value
   * @throws PropertyNotFoundException if it cannot be written
   */
  public void setPropertyValue(Object pBean, Object pValue) throws PropertyNotFoundException {
    if (mWriteMethod == null) {
      if (!isWritable() || mReadMethod != null)
        throw new PropertyNotFoundException("Property " + getName() + " is not writable");
      DynamicBeans.setPropertyValue(pBean, getName(), pValue);
      return;
    }
    try {
      mWriteMethod.invoke(pBean, pValue);
    }
    catch (InvocationTargetException exc) {
      throw new PropertyNotFoundException("Error writing property " + getName(),
                                          asException(exc.getTargetException()));
    }
    catch (IllegalAccessException | IllegalArgumentException exc) {
      throw new PropertyNotFoundException("Cannot write property " + getName() + " with " +
                                          pValue, exc);
    }
  }

  static Exception asException(Throwable pThrowable) {
    if (pThrowable instanceof Exception) return (Exception) pThrowable;
    if (pThrowable instanceof Error) throw (Error) pThrowable;
    return new Exception(pThrowable);
  }
}
