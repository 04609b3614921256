package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;

//--------------------------------------------------------------------------------------------------
/** 
 *  Utility implementation for retrieving/setting boolean attributes of a {@link RepositoryPropertyDescriptor}.
 *  This is essentially a decorator around {@link DescriptorValueMapAttributeHandler}.  The only
 *  non-obvious logic is in the validation of the new descriptor value, which must be a Boolean
 *  or a String representing a boolean value.
 * */
public class BooleanDescriptorValueMapAttributeHandler 
  extends DescriptorValueMapAttributeHandler
{
  
  /** Class version number **/
  public static String CLASS_VERSION = 
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";


  //------------------------------------------------------------------------------------------------
  // Methods to satisfy the DescriptorAttributeHandler interface
  //------------------------------------------------------------------------------------------------
  
  
  /**
   * {@inheritDoc}
   * 
   * Boolean and String values are stored as booleans; values of other types are ignored.
   */
  @Override
  public void setDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor, Object pAttributeValue)
      throws RepositoryException
  {
    if (null == pTargetDescriptor) {
      // A null descriptor is rejected before the value is checked, because the null-value message
      // needs the descriptor's display name.
      throw new RepositoryException(getUserResource("descriptorValueMapAttributeHandler.setNullDescriptor")); //$NON-NLS-1$
    }
    if (null == pAttributeValue) {
      throw new RepositoryException(getUserResource("descriptorValueMapAttributeHandler.setNullValue", getDescriptorAttributeName(), pTargetDescriptor.getDisplayName())); //$NON-NLS-1$
    }
    
    // It may be possible that the value was stored as a Boolean or as a string value.
    if (pAttributeValue instanceof Boolean) {
      // Stored as an unboxed boolean.
      pTargetDescriptor.setValue(getDescriptorAttributeName(), ((Boolean)pAttributeValue).booleanValue());
      return;
    }
    if (pAttributeValue instanceof String) {
      // Boolean.valueOf reads only a case-insensitive "true" as true. For example, "yes" would be
      // stored as false, which is why validation is stricter than this setter.
      pTargetDescriptor.setValue(getDescriptorAttributeName(), Boolean.valueOf((String)pAttributeValue));
      return;
    }
    
  }
  
  /**
   * {@inheritDoc}
   * 
   * The value must be a Boolean, or a String that reads as "true" (in any case) or "false".
   */
  @Override
  public boolean isDescriptorValueValid(atg.beans.DynamicPropertyDescriptor pTargetDescriptor, 
                                        java.lang.Object pAttributeValue)
    throws RepositoryException {

    // Null is rejected here, before the super chain, which would also reject it.
    if (null == pAttributeValue) {
      return false;
    }

    if (pAttributeValue instanceof Boolean) {
      // The super chain still requires a non-null descriptor.
      return super.isDescriptorValueValid(pTargetDescriptor, pAttributeValue);
    }

    // It may be possible that the value was stored as a Boolean or as a string value.
    if ( (pAttributeValue instanceof String)
        && (  (Boolean.valueOf((String)pAttributeValue)) 
            || (Boolean.FALSE.toString().equals((String)pAttributeValue)) ) ) {
      // For example, "TRUE" and "false" pass, while "False" and "yes" fail, because only the false
      // form is compared case-sensitively.
      return super.isDescriptorValueValid(pTargetDescriptor, pAttributeValue);
    }

    // Any other type is invalid. The setter leaves such values unstored.
    return false;
  } // end of isDescriptorValueValid();

} // end of class
