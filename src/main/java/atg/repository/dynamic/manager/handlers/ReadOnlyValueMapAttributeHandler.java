package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;

//--------------------------------------------------------------------------------------------------
/**   
 *  Utility implementation for retrieving attributes of a {@link RepositoryPropertyDescriptor}.
 *  Attributes handled by this class are reported as not editable.
 * */
public class ReadOnlyValueMapAttributeHandler 
  extends DescriptorValueMapAttributeHandler
{

  /**
   * Returns false (non-editable) for all attributes
   */
  @Override
  public boolean isDescriptorAttributeEditable(DynamicPropertyDescriptor pTargetDescriptor)
    throws RepositoryException {
    // Returns false for every descriptor, including null. Only the editable flag changes here; the
    // inherited setter still writes values.
    return false;
  } // end of isDescriptorAttributeEditable()
} // end of class
