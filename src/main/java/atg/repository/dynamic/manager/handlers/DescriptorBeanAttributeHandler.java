package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.BeanUtils;
import atg.core.util.ClassUtils;
import atg.repository.RepositoryException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

//--------------------------------------------------------------------------------------------------
/** 
 *  DescriptorAttributeHandler implementation for retrieving/setting bean properties for a
 *  property descriptor class
 * */
public class DescriptorBeanAttributeHandler
  extends AbstractDescriptorAttributeHandler
{
  /** Class version number **/
  public static String CLASS_VERSION = 
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";
  
  /** Resource keys **/
  static final String USER_MSG_SET_NULL_DESC = "descriptorBeanAttributeHandler.setNullDescriptor";
  
  
  //------------------------------------------------------------------------------------------------
  // Override superclass behavior of describe methods for beans.
  //------------------------------------------------------------------------------------------------
  
  /**
   * Sets the descriptor attribute value using the bean property.
   */
  @Override
  public void setDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor, 
                                          Object pAttributeValue) 
    throws RepositoryException {

    if (null == pTargetDescriptor) {
      // A null descriptor is reported as a user-facing error, unlike the getter, which returns
      // null.
      throw new RepositoryException(getUserResource(USER_MSG_SET_NULL_DESC));
    }

    try {
      // Any failure, including an unknown property or a type mismatch, is wrapped as a
      // RepositoryException.
      BeanUtils.setPropertyValue(pTargetDescriptor, getDescriptorAttributeName(), pAttributeValue);
    }
    catch (Throwable exc){
      throw new RepositoryException(exc);
    }
  } // end of setDescriptorAttributeValue()

  /**
   * Retrieves the descriptor attribute value using the bean property.
   */
  @Override
  public Object getDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor) 
    throws RepositoryException {

    Object ret = null;

    if (null != pTargetDescriptor) {
      try {
        ret = BeanUtils.getPropertyValue(pTargetDescriptor, getDescriptorAttributeName());
      } catch (Throwable exc) {
        throw new RepositoryException(exc);
      } 
    }

    return ret;
  } // end of getDescriptorAttributeValue()

  /**
   * Checks that the value can be assigned to the bean property's type.
   */
  @Override
  public boolean isDescriptorValueValid(DynamicPropertyDescriptor pTargetDescriptor, 
                                        Object pAttributeValue)
    throws RepositoryException {

    boolean ret = false;
    if (null != pTargetDescriptor) {
      // If the descriptor class has no bean property of this name, the class is null and the value
      // is invalid.
      Class<?> attributeClass = getAttributeClass(pTargetDescriptor);
      if (null != attributeClass) {

        if (null == pAttributeValue) {
          // Null can only go into object-typed properties, never into a primitive.
          ret = (!attributeClass.isPrimitive());
        } // end if (no new value)
        else if (attributeClass.isPrimitive()) {
          Class<?> primitiveType = 
              ClassUtils.getPrimitiveTypeForWrapper(pAttributeValue.getClass());
          if (null != primitiveType) {
            ret = attributeClass.equals(primitiveType);
          }
        }
        else {
          // Subclass values are accepted, so a Long fits a Number-typed property.
          ret = attributeClass.isAssignableFrom(pAttributeValue.getClass());
        }
      } // end if (there is an attribution class type)
    } // end if (there is a target descriptor)

    return ret;
  } // end of isDescriptorValueValid()


  /**
   * Utility method for retrieving the attribute class from a descriptor
   */
  protected Class<?> getAttributeClass(DynamicPropertyDescriptor pTargetDescriptor)
    throws RepositoryException {

    Class<?> attributeClass = null;
    try
    {
      PropertyDescriptor attributeDescriptor =
          BeanUtils.getPropertyDescriptor(pTargetDescriptor.getClass(), getDescriptorAttributeName());
      if (null != attributeDescriptor) {
        attributeClass = attributeDescriptor.getPropertyType();
      }
    } catch (IntrospectionException exc) {
      throw new RepositoryException(exc);
    }
    
    return attributeClass;

  } // end of getAttributeClass()
} // end of class
