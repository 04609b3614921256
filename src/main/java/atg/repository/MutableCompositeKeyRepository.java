package atg.repository;

/**
 * A mutable repository whose items can be reached by composite keys.
 */
public interface MutableCompositeKeyRepository extends MutableRepository
{
  /** Returns the item with the key, or null. */
  public RepositoryItem getItem(CompositeKey pId, String pDescriptorName)
    throws RepositoryException;

  /** Returns the items with the keys. */
  public RepositoryItem[] getItems(CompositeKey[] pIds, String pDescriptorName)
    throws RepositoryException;

  /** Returns the mutable item with the key, or null. */
  public MutableRepositoryItem getItemForUpdate(CompositeKey pId, String pDescriptorName)
    throws RepositoryException;

  /** Returns the mutable items with the keys. */
  public MutableRepositoryItem[] getItemsForUpdate(CompositeKey[] pIds, String pDescriptorName)
    throws RepositoryException;

  /** Creates a transient item with the key. */
  public MutableRepositoryItem createItem(CompositeKey pId, String pDescriptorName)
    throws RepositoryException;

  /** Removes the item with the key. */
  public void removeItem(CompositeKey pId, String pDescriptorName)
    throws RepositoryException;
}
