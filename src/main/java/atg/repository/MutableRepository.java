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

  /**
   * Adds an item to the repository as an item of the given item descriptor. When the name is
   * null, blank or the item's own type, this is {@link #addItem(MutableRepositoryItem)};
   * otherwise a new item of the named type is created with the item's id, the item's
   * properties that the named type also declares (writable ones) are copied to it, and that
   * item is added. The SQL and versioned repositories replace this with their own rules.
   * @param pItem the item to add
   * @param pDescriptorName the item descriptor to add it as (may be null)
   * @return the item as added
   * @exception RepositoryException if the type is unknown or the add fails
   */
  public default RepositoryItem addItem(RepositoryItem pItem, String pDescriptorName)
    throws RepositoryException
  {
    if (pDescriptorName == null || pDescriptorName.trim().length() == 0)
      return addItem((MutableRepositoryItem) pItem);
    RepositoryItemDescriptor own = pItem.getItemDescriptor();
    if (own != null && pDescriptorName.equals(own.getItemDescriptorName()))
      return addItem((MutableRepositoryItem) pItem);
    RepositoryItemDescriptor target = getItemDescriptor(pDescriptorName);
    if (target == null)
      throw new RepositoryException("No item descriptor named " + pDescriptorName);
    MutableRepositoryItem copy = createItem(pItem.getRepositoryId(), pDescriptorName);
    if (own != null) {
      for (atg.beans.DynamicPropertyDescriptor pd : own.getPropertyDescriptors()) {
        String name = pd.getName();
        if (name == null) continue;
        atg.beans.DynamicPropertyDescriptor tpd = target.getPropertyDescriptor(name);
        if (tpd == null || !tpd.isWritable()) continue;
        Object v = pItem.getPropertyValue(name);
        if (v != null) copy.setPropertyValue(name, v);
      }
    }
    return addItem(copy);
  }
}
