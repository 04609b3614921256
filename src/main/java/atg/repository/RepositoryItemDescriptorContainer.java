/*
 * Declares a container that looks up item descriptors by name, lists the names it holds and
 * returns one further descriptor through getParentItemDescriptor; implementing classes supply all
 * of the behavior.
 */
package atg.repository;

public interface RepositoryItemDescriptorContainer {
  
//---------------------------------------------------------------------------
// CONSTANTS
//---------------------------------------------------------------------------  

  static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryItemDescriptorContainer.java#3 $$Change: 1174377 $";


//---------------------------------------------------------------------------
// METHODS
//---------------------------------------------------------------------------

  /**
   * @returns the named item descriptor in this container.
   */
  public RepositoryItemDescriptor getItemDescriptor (String pName)
    throws RepositoryException;

  /**
   * Unlike getItemDescriptor, this declares no RepositoryException, so an implementation cannot
   * throw that checked exception here.
   */
  public String[] getItemDescriptorNames();

  public RepositoryItemDescriptor getParentItemDescriptor();
  
}
