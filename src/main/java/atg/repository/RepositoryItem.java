package atg.repository;

import java.util.Collection;

/**
 *
  * A RepositoryItem is a named abstraction of a persistent datum.
 */

public interface RepositoryItem extends DisplayableItem {


//---------------------------------------------------------------------------
// STATIC
//---------------------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryItem.java#3 $$Change: 1174377 $";

//---------------------------------------------------------------------------
// METHODS
//---------------------------------------------------------------------------

  //-------------------------------------
  // accessors

  /**
   * Returns the repository id of this item.
   * @return the repository ID for this item.
   */
  public String getRepositoryId ();


  /**
   * Returns the value of the given property name.
   *
   * @param pPropertyName the name of the property to fetch
   * @return the value of the requested property
   * @see atg.repository.RepositoryItemDescriptor
   * @see atg.repository.RepositoryItem#getItemDescriptor
  */
  public Object getPropertyValue(String pPropertyName);

  /**
   * Returns the repository in which this item is defined.
   * @return The repository in which this item is defined.
   */
  public Repository getRepository ();

  /**
   * Returns the item descriptor for this item.
   * @return the item descriptor for this item.
   * @exception RepositoryException if the item descriptor for this item
   *  could not be obtained.
   * @see atg.repository.RepositoryItemDescriptor
   */
  public RepositoryItemDescriptor getItemDescriptor ()
    throws RepositoryException;


  /**
   * Returns true if this item is transient, i.e. not yet in the persistent
   * repository.
   * @return true if this is a transient item, false if it's in the persistent
   *    repository
   */
  public boolean isTransient ();

  /**
   * Return the names of all contexts that this item is a member of.
   * 
   * @return the names of all contexts that this item belongs to
   * @throws RepositoryException
   */
  public Collection <String> getContextMemberships () throws RepositoryException;

  
}
