package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;

//--------------------------------------------------------------------------------------------------
/**   
 *  DescriptorAttributeHandler implementation for retrieving/setting required attributes of 
 *  DynamicPropertyDescriptors. Business rule: Once an attribute is required, it cannot become not
 *  required. Further, a required property cannot be edited.
 * */
public class RequiredAttributeHandler 
  extends DescriptorBeanAttributeHandler
{
  /** Class version number **/
  public static String CLASS_VERSION = 
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";
  
  //------------------------------------------------------------------------------------------------
  // Methods to override superclass behavior
  //------------------------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   * 
   * Business Rule: A property that was initially required cannot be made not required.
   */
  @Override
  public boolean isDescriptorValueValid(atg.beans.DynamicPropertyDescriptor pTargetDescriptor, 
                                        java.lang.Object pAttributeValue)
    throws RepositoryException {

    boolean ret = false;
    // Only Boolean values are accepted. A String such as "true" is rejected, even though the bean
    // setter might convert it.
    if ((null == pTargetDescriptor) || !(pAttributeValue instanceof Boolean)) {
      return ret;
    }

    Boolean newValue = (Boolean)pAttributeValue;
    Object originalValueObj = getInitialValue(pTargetDescriptor);
    // With no initial value there is no prior requirement to preserve, so either Boolean is
    // allowed.
    if (null == originalValueObj) {
      ret = true;
    } 
    else if (originalValueObj instanceof Boolean) {
      Boolean originalValue = (Boolean)originalValueObj;
      // An initial value of true allows only true, and an initial value of false allows either. An
      // initial value that is not a Boolean leaves the result false.
      ret = ((!originalValue) || newValue);
    }

    return ret;
  } // end of isDescriptorValueValid()


  /**
   * {@inheritDoc}
   * 
   * Business Rule: The attribute is only editable if the property was not initially required.
   */
  @Override
  public boolean isDescriptorAttributeEditable(DynamicPropertyDescriptor pTargetDescriptor) 
    throws RepositoryException {

    boolean ret = false;
    if (null != pTargetDescriptor) {
      Object originalValueObj = getInitialValue(pTargetDescriptor);
      if (null == originalValueObj) {
        ret = true;
      } 
      else if (originalValueObj instanceof Boolean) {
        Boolean originalValue = (Boolean)originalValueObj;
        // Editable only when the initial value is false or absent. A non-Boolean initial value
        // makes it non-editable.
        ret = !originalValue; 
      }
    }

    return ret;
  } // end of isDescriptorAttributeEditable()

} // end of class
