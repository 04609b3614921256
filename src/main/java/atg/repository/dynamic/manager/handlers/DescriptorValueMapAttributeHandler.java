package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;

//--------------------------------------------------------------------------------------------------
/**   
 *  Utility implementation for retrieving/setting attributes of a {@link RepositoryPropertyDescriptor}.
 * */
public class DescriptorValueMapAttributeHandler 
  extends AbstractDescriptorAttributeHandler
{

  /** Class version number **/
  public static String CLASS_VERSION = 
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";
  
  /** Resource keys **/
  static final String USER_MSG_SET_NULL_DESC = "descriptorValueMapAttributeHandler.setNullDescriptor";
  static final String USER_MSG_SET_NULL_VALUE = "descriptorValueMapAttributeHandler.setNullValue";
  

  //------------------------------------------------------------------------------------------------
  // Methods to satisfy the DescriptorAttributeHandler interface
  //------------------------------------------------------------------------------------------------
  
  
  /**
   * {@inheritDoc}
   * 
   * Stores the value in the descriptor's attribute map; null descriptors and values are rejected.
   */
  @Override
  public void setDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor, Object pAttributeValue)
      throws RepositoryException
  {
    if (null == pTargetDescriptor) {
      // A null descriptor is rejected first, because the null-value message needs the descriptor's
      // display name.
      throw new RepositoryException(getUserResource(USER_MSG_SET_NULL_DESC));
    }
    if (null == pAttributeValue) {
      throw new RepositoryException(getUserResource(USER_MSG_SET_NULL_VALUE, getDescriptorAttributeName(), pTargetDescriptor.getDisplayName()));
    }

    // The value is stored in the descriptor's value map under the attribute name, which is the
    // same key the getter reads.
    pTargetDescriptor.setValue(getDescriptorAttributeName(), pAttributeValue);
  }
  
  /**
   * Retrieves the descriptor attribute value using the dictionary of descriptor attributes.
   */
  @Override
  public Object getDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor) 
    throws RepositoryException {

    Object ret = null;

    // A null descriptor yields null here, whereas the setter throws.
    if (null != pTargetDescriptor) {
      ret = pTargetDescriptor.getValue(getDescriptorAttributeName());
    } // end if (there is a target descriptor)

    return ret;
  } // end of getDescriptorAttributeValue()

  /**
   * {@inheritDoc}
   * 
   * Null values are never valid.
   */
  @Override
  public boolean isDescriptorValueValid(atg.beans.DynamicPropertyDescriptor pTargetDescriptor, 
                                        java.lang.Object pAttributeValue)
    throws RepositoryException {

    // Null values are not permitted.
    if (null == pAttributeValue) {
      return false;
    }

    // Beyond the null check, the only rule is the base requirement of a non-null descriptor.
    return super.isDescriptorValueValid(pTargetDescriptor, pAttributeValue);
  } // end of isDescriptorValueValid();

} // end of class
