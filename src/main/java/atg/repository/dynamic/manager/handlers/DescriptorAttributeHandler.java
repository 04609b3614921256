package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;

//--------------------------------------------------------------------------------------------------
/**   
 *  Interface for classes providing functionality for (un)marshalling of a given property
 *  descriptor attribute. The implementation is also responsible for validation of values.
 **/
public interface DescriptorAttributeHandler 
  {

  //------------------------------------------------------------------------------------------------
  // Method declarations
  //------------------------------------------------------------------------------------------------

  /**   Sets the given descriptor objects attribute value.
   * @param pTargetDescriptor The descriptor object whose attribute is being set
   * @param pAttributeValue The new value for the attribute
   * @exception RepositoryException Thrown if the attribute value could not be set
   */
  public void setDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor,
                                          java.lang.Object pAttributeValue)
    throws RepositoryException;

  /**
   * Returns the name of the attribute being managed by this instance
   */
  public String getDescriptorAttributeName();


  /** Returns whether an instance of the attribute is editable. Some attributes are only
   * editable in certain states.
   * @param pTargetDescriptor The descriptor instance to check for editability
   * @return Whether the given descriptor is editable
   * @exception RepositoryException Thrown if editability could not be determined
   */
  public boolean isDescriptorAttributeEditable(DynamicPropertyDescriptor pTargetDescriptor)
    throws RepositoryException;


  /**
   * Returns whether the given value can be assigned to the descriptor.
   * @param pTargetDescriptor The descriptor instance being considered for configuration
   * @param pAttributeValue The new value being considered for the descriptor
   * @return If the value can be assigned to the given descriptor, return a
   * value of true, otherwise, return a value of false.
   * @exception RepositoryException Thrown if the value could not be validated
   */
  public boolean isDescriptorValueValid(DynamicPropertyDescriptor pTargetDescriptor,
                                        java.lang.Object pAttributeValue)
    throws RepositoryException;


  /**   Retrieves the given descriptor objects attribute value.
   * @param pTargetDescriptor The descriptor object whose attribute is being read
   * @return The attribute value for the descriptor.
   * @exception RepositoryException Thrown if the attribute value could not be retrieved
   */
  public java.lang.Object getDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor)
    throws RepositoryException;

} // end of interface
