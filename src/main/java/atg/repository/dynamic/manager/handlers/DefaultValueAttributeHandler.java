package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.BeanUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;

//--------------------------------------------------------------------------------------------------
/** 
 *  DescriptorAttributeHandler implementation for retrieving/setting DefaultValue attributes of 
 *  DynamicPropertyDescriptors.
 * */
public class DefaultValueAttributeHandler
  extends DescriptorBeanAttributeHandler {

  //------------------------------------------------------------------------------------------------
  // Members
  //------------------------------------------------------------------------------------------------

  /** Name of the bean property used to read the descriptor attribute **/
  String mGetterAttribute;

  //------------------------------------------------------------------------------------------------
  // Property accessor/mutator methods
  //------------------------------------------------------------------------------------------------
  
  /** Retrieve the getter attribute */
  public String getGetterAttribute() {
    // Reads use this bean property, while writes and the type check use the descriptor attribute
    // name. The two may name different properties.
    return mGetterAttribute;
  }
  
  /** Set the getter attribute */
  public void setGetterAttribute(String pGetterAttribute) {
    mGetterAttribute = pGetterAttribute;
  }
  
  //------------------------------------------------------------------------------------------------
  // Override superclass behavior of describe methods for name/value pairs.
  //------------------------------------------------------------------------------------------------

  /**
   * Retrieves the descriptor attribute value using the getter attribute of the descriptor.
   *
   * @param pTargetDescriptor The descriptor from which the attribute will be retrieved.
   */
  @Override
  public Object getDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor) 
    throws RepositoryException {

    Object ret = null;
    if (null != pTargetDescriptor) {
      try {
        // A blank or unknown getter name surfaces as a RepositoryException wrapping whatever
        // BeanUtils threw.
        ret = BeanUtils.getPropertyValue(pTargetDescriptor, getGetterAttribute());
      } catch (Throwable exc) {
        throw new RepositoryException(exc);
      } 
    } // end if (there is a target descriptor)

    return ret;
  } // end of getDescriptorAttributeValue()

  /**
   * Validates the attribute by ensuring the new value is in the set of valid enumerated values.
   * If there are no enumerated values, assume all values are valid.
   */
  @Override
  public boolean isDescriptorValueValid(atg.beans.DynamicPropertyDescriptor pTargetDescriptor, 
                                        java.lang.Object pAttributeValue)
    throws RepositoryException {

    // The type check runs first, so a value of the wrong type fails even if it appears among the
    // enumerated values.
    if (!super.isDescriptorValueValid(pTargetDescriptor, pAttributeValue)) {
      return false;
    }

    // A null value reaches here only when the bean property type is not primitive. Descriptors
    // that are not RepositoryPropertyDescriptor have no enumerated values to check.
    if ((null == pTargetDescriptor) || (null == pAttributeValue)
         || !(pTargetDescriptor instanceof RepositoryPropertyDescriptor)) {
      return true;
    }

    String[] values = ((RepositoryPropertyDescriptor)pTargetDescriptor).getEnumeratedValues();
    // A null or empty enumeration means there is no restriction.
    if ((null == values) || (values.length <= 0)) {
      return true;
    }

    for (int ii = 0; ii < values.length; ii++) {
      // The match uses equals, so the value must equal an entry exactly, case included. A
      // non-String value never equals a String entry.
      if ((null == values[ii]) || (!values[ii].equals(pAttributeValue))) {
        continue;
      }
      return true;
    }

    return false;
  } // end of isDescriptorValueValid()
    
    
} // end of class
