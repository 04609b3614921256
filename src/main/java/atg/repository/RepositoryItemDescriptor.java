package atg.repository;

import atg.beans.DynamicBeanInfo;

/**
 *
  * A RepositoryItemDescriptor defines the policy of the properties of
  * RepositoryItems.
  */

public interface RepositoryItemDescriptor extends DynamicBeanInfo {


//---------------------------------------------------------------------------
// STATIC
//---------------------------------------------------------------------------

  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryItemDescriptor.java#3 $$Change: 1174377 $";


//---------------------------------------------------------------------------
// METHODS
//---------------------------------------------------------------------------
  
  //----------------------------------------
  // containing repository

  /**
   * @returns the repository that contains this RepositoryItemDescriptor.
   * @see atg.repository.Repository
   */
  public Repository getRepository ();

  //----------------------------------------
  // item descriptor name


  /**
   * @returns the name of this RepositoryItemDescriptor instance.
   */
  public String getItemDescriptorName ();

  //----------------------------------------
  // accessor methods

  /**
   * Retrieves the repository view for which this item descriptor was defined.
   * @return the view for which this item descriptor was defined.
   */
  public RepositoryView getRepositoryView ();

  //----------------------------------------
  // property management

  /**
   * Adds the given property descriptor to the list of property descriptors.
   * Note that the repository that contains this item descriptor may not support
   * this operation.
   * @param pPropertyDescriptor the property descriptor to be added.
   * @exception RepositoryException if the repository does not support
   *  this operation.
   */
  public void addPropertyDescriptor (RepositoryPropertyDescriptor
                                     pPropertyDescriptor)
       throws RepositoryException;


  /**
   * Replaces the given property descriptor in the list of property descriptors.
   * Note that the repository that contains this item descriptor may not support
   * this operation.
   * @param pPropertyDescriptor the property descriptor with the same name
   *  to be replaced.
   * @exception RepositoryException if the repository does not support
   *  this operation.
   */
  public void updatePropertyDescriptor
        (RepositoryPropertyDescriptor pPropertyDescriptor)
       throws RepositoryException;

  /**
   * Removes the property descriptor associated with the name from
   * the property descriptor list.
   * Note that the repository that contains this item descriptor may not support
   * this operation.
   * @param pPropertyName the name of the property descriptor to be removed.
   * @exception RepositoryException if the repository does not support
   *  this operation.
   */
  public void removePropertyDescriptor (String pPropertyName)
    throws RepositoryException;


  //----------------------------------------
  // convenience methods

  /**
   * Encodes the given key values into a single composite key id.
   *
   * @param pKeyValues the values of the key components
   * @returns the encoded id
   */
  public String encodeCompositeKey (String[] pKeyValues)
        throws RepositoryException;

  /**
   * Does the descriptor have composite key for its id?
   */
  public boolean hasCompositeKey ();


  //----------------------------------------
  // Context 'membership' attributes of the ItemDescriptor

  /**
   * Get the property that serves as the context membership for the ItemDescriptor, if any.
   *
   * @return the context membership property, or null if none
   */
  public RepositoryPropertyDescriptor getContextMembershipProperty();

  /**
   * Return true if context membership is enabled for this descriptor.
   *
   * @return true if context membership is enabled for this descriptor
   */
  public boolean isContextMembershipEnabled();

  
  /**
   * Get the display name property for the ItemDescriptor, if any
   * @return The property descriptor for the display name property, or null if
   * not specified.
   */
  public RepositoryPropertyDescriptor getDisplayNameProperty();
    
}
