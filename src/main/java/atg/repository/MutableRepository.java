package atg.repository;

/**
 * A repository whose items can be created, added, updated and removed.
 */
public interface MutableRepository extends Repository
{
  /**
   * Creates a new, transient item of the given item descriptor with a generated id.
   */
  public MutableRepositoryItem createItem(String pDescriptorName)
    throws RepositoryException;

  /**
   * Creates a new, transient item of the given item descriptor with the given id.
   */
  public MutableRepositoryItem createItem(String pId, String pDescriptorName)
    throws RepositoryException;

  /**
   * Adds a transient item created by createItem to the repository and returns the
   * persistent item.
   */
  public RepositoryItem addItem(MutableRepositoryItem pItem)
    throws RepositoryException;

  /**
   * Returns a mutable version of the item with the given id in the default item descriptor.
   */
  public MutableRepositoryItem getItemForUpdate(String pId)
    throws RepositoryException;

  /**
   * Returns a mutable version of the item with the given id and item descriptor.
   */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName)
    throws RepositoryException;

  /**
   * Returns mutable versions of the items with the given ids.
   */
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds)
    throws RepositoryException;

  /**
   * Returns mutable versions of the items with the given ids and item descriptor.
   */
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName)
    throws RepositoryException;

  /**
   * Saves the changes made to a mutable item.
   */
  public void updateItem(MutableRepositoryItem pItem)
    throws RepositoryException;

  /**
   * Removes the item with the given id from the default item descriptor.
   */
  public void removeItem(String pId)
    throws RepositoryException;

  /**
   * Removes the item with the given id and item descriptor.
   */
  public void removeItem(String pId, String pDescriptorName)
    throws RepositoryException;
}
