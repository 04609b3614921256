package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;

//--------------------------------------------------------------------------------------------------
/** 
 *  DescriptorAttributeHandler implementation for retrieving/setting display-name attributes of 
 *  DynamicPropertyDescriptors. As a side-effect, this setter clears the resource-name attribute.
 * */
public class DisplayNameAttributeHandler 
  extends DescriptorBeanAttributeHandler
{
  /** Class version number **/
  public static String CLASS_VERSION = 
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";


  //------------------------------------------------------------------------------------------------
  // Methods to override superclass behavior
  //------------------------------------------------------------------------------------------------

  /**
   * Sets the descriptor attribute.
   */
  @Override
  public void setDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor, 
                                          java.lang.Object pAttributeValue)
    throws RepositoryException
  {
    // The super call throws on a null descriptor or a failed set, so the resource is cleared only
    // after the display name has been written.
    super.setDescriptorAttributeValue(pTargetDescriptor, pAttributeValue);

    // Any attempt to set the display name attribute clears the resource value.
    pTargetDescriptor.setDisplayNameResource(null);

    return;
  } // end of setDescriptorAttributeValue()

} // end of class
