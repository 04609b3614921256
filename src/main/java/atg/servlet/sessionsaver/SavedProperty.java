/*
 * Binds a property name to its JavaBeans descriptor and caches that descriptor's read and write
 * methods, so getPropertyValue and setPropertyValue can invoke them reflectively on any target
 * object. Only the two-argument constructor fills the cached methods; an instance built with the
 * no-argument constructor and the setters leaves both of them null.
 */
package atg.servlet.sessionsaver;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SavedProperty 
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/SavedProperty.java#3 $$Change: 1174377 $";
  
  String mPropertyName;
 
  public String 
  getPropertyName()
  {
    return mPropertyName;
  }

  public void 
  setPropertyName(String pPropertyName)
  {
    mPropertyName = pPropertyName;
  }
  
  PropertyDescriptor mPropertyDescriptor;
  
  public PropertyDescriptor 
  getPropertyDescriptor()
  {
    return mPropertyDescriptor;
  }

  public void 
  setPropertyDescriptor(PropertyDescriptor pPropertyDescriptor)
  {
    mPropertyDescriptor = pPropertyDescriptor;
  }

  Method mReadMethod;  
  Method mWriteMethod;
  static Object[] sNoArgs = new Object[0];

  public
  SavedProperty ()
  {
  }

  public 
  SavedProperty (String pPropertyName, PropertyDescriptor pDescriptor)
  {
    setPropertyName(pPropertyName);
    setPropertyDescriptor(pDescriptor);
    // Either method can be null for a write-only or read-only property, and both are captured once
    // here, so a later setPropertyDescriptor call does not change which methods get invoked.
    mReadMethod = pDescriptor.getReadMethod();
    mWriteMethod = pDescriptor.getWriteMethod();
  }

  public Object
  getPropertyValue(Object pObject)
    throws IllegalAccessException,
    IllegalArgumentException,
    InvocationTargetException
    
  {
    return mReadMethod.invoke(pObject, sNoArgs);
  }

  public void 
  setPropertyValue(Object pObject, Object pValue)
    throws IllegalAccessException,
    IllegalArgumentException,
    InvocationTargetException
  {
    mWriteMethod.invoke(pObject, pValue);
  }
}
