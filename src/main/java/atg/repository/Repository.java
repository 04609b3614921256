package atg.repository;

/**
 * A <code>Repository</code> is a collection of repository items, organized
 * by item descriptors and accessible through views.
 *
 * @beaninfo icon: atg/repository/Repository16 icon32: atg/repository/Repository32
 *           description: The interface between the repository and its clients.
 **/
public interface Repository extends RepositoryViewContainer
{
  /**
   * Interface fields are implicitly public static final, so implementing classes inherit this
   * constant.
   */
  String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/Repository.java#3 $$Change: 1174377 $";


  /**
   * The item lookups below fail with RepositoryException rather than returning null. getItems
   * returns items in the same order as the ids passed in.
   */
  public String getRepositoryName();

  /**
   * Gets the item with the given id.
   *
   * @param pId the id of the item to get
   * @return the item with the given id
   * @exception RepositoryException thrown if repository is unable to find item.
   **/
  public RepositoryItem getItem(String pId)
    throws RepositoryException;

  /**
   * Gets the item with the given id.
   *
   * @param pId the id of the item to get
   * @param pItemDescriptorName the name of the item descriptor that should be used to render
   * the item.
   * @return the item with the given id
   * @exception RepositoryException thrown if repository is unable to find item.
   **/
  public RepositoryItem getItem(String pId, String pItemDescriptorName)
    throws RepositoryException;

  /**
   * Gets the items with the given ids.
   *
   * @param pIds The array of ids of the items to get.
   * @return RepositoryItems for all the given ids in the same order as their IDs
   * in the array.
   * @exception RepositoryException thrown if repository is unable to find an
   * item identified in the array.
   **/
  public RepositoryItem[] getItems(String[] pIds)
	throws RepositoryException;

  /**
   * Gets the items with the given ids.
   *
   * @param pIds The array of ids of the items to get.
   * @param pItemDescriptorName the name of the item descriptor that should be used to render
   * the items.
   * @return RepositoryItems for all the given ids in the same order as their
   * IDs in the array.
   *
   * @exception RepositoryException thrown if repository is unable to find an item identified in the array.
   **/
  public RepositoryItem[] getItems(String[] pIds, String pItemDescriptorName)
	throws RepositoryException;

  /**
   * Gets the name of the default view in the repository.
   *
   * @return the name of the default view.
   */
  public String getDefaultViewName();

  /**
   * Gets the names of all views in the repository.
   *
   * @return the view names.
   **/
  @Override
  public String[] getViewNames();

  /**
   * Gets a RepositoryView for the given name. Throws a RepositoryException
   * if no view with the name is found.
   *
   * @param pViewName the name of the view to get
   * @return the view specified by the view name.
   **/
  @Override
  public RepositoryView getView(String pViewName)
    throws RepositoryException;

  /**
   * Gets the view for the given item descriptor.
   *
   * @param pItemDescriptor the item descriptor for which to get a view.
   * @return the view for the item descriptor.
   **/
  public RepositoryView getView(RepositoryItemDescriptor pItemDescriptor)
    throws RepositoryException;

  /**
   * Gets the names of all RepositoryItemDescriptors in this repository.
   *
   * @return the names of all item descriptors in this repository.
   **/
  public String[] getItemDescriptorNames();


  /**
   * Gets the ItemDescriptor associated with the given name.
   *
   * @param pName the name of the ItemDescriptor to get
   * @return the item descriptor with the given name.
   */
  public RepositoryItemDescriptor getItemDescriptor(String pName)
    throws RepositoryException;


  /**
   * Gets a RepositoryItemDescriptor of this repository that is
   * representative of the RepositoryItemDescriptor passed in.
   *
   * @param pItemDescriptor - the RepositoryItemDescriptor to match.
   * @return the matching item descriptor.
   **/
  public RepositoryItemDescriptor getItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
    throws RepositoryException;

} // of interface Repository
