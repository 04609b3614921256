package atg.adapter.secure;

import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.SecuredMutableRepository;
import atg.security.StandardAccessRights;

/**
 * A GenericSecuredRepository over a mutable repository: creating and adding items needs
 * CREATE on the item type, updating WRITE on the type and the item, removing DELETE on both.
 */
public class GenericSecuredMutableRepository extends GenericSecuredRepository
  implements SecuredMutableRepository
{
  /** Returns the wrapped repository as a mutable one. */
  MutableRepository getMutableRepository() {
    return (MutableRepository) mRepository;
  }

  @Override
  protected void checkForInvalidRepository() throws ServiceException {
    super.checkForInvalidRepository();
    if (!(mRepository instanceof MutableRepository))
      throw new ServiceException(getResourceString("notMutableRepository"));
  }

  /** Returns the mutable secured wrapper of an item, or null for null. */
  GenericSecuredMutableRepositoryItem getSecuredMutableItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (pItem == null)
      return null;
    return new GenericSecuredMutableRepositoryItem(this, pItem);
  }

  /** Mutable items get the mutable wrapper. */
  @Override
  protected RepositoryItem wrapItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem instanceof MutableRepositoryItem)
      return getSecuredMutableItem((MutableRepositoryItem) pItem);
    return getSecuredItem(pItem);
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    checkAccess(pDescriptorName, StandardAccessRights.CREATE);
    return getSecuredMutableItem(getMutableRepository().createItem(pDescriptorName));
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    checkAccess(pDescriptorName, StandardAccessRights.CREATE);
    return getSecuredMutableItem(getMutableRepository().createItem(pId, pDescriptorName));
  }

  /** Adds the item after checking CREATE on its type. */
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    checkAccess(pItem.getItemDescriptor().getItemDescriptorName(), StandardAccessRights.CREATE);
    return wrapItem(getMutableRepository().addItem((MutableRepositoryItem) unwrapItem(pItem)));
  }

  public MutableRepositoryItem getItemForUpdate(String pId) throws RepositoryException {
    return getItemForUpdate(pId, getDefaultViewName());
  }

  /** Returns the item for update: needs WRITE on the item type and the item. */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    checkAccess(pDescriptorName, StandardAccessRights.WRITE);
    GenericSecuredMutableRepositoryItem item =
      getSecuredMutableItem(getMutableRepository().getItemForUpdate(pId, pDescriptorName));
    if (item != null)
      checkAccess(item, StandardAccessRights.WRITE);
    return item;
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds) throws RepositoryException {
    return getItemsForUpdate(pIds, getDefaultViewName());
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName) throws RepositoryException {
    if (pIds == null)
      return null;
    MutableRepositoryItem[] items = new MutableRepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++)
      items[i] = getItemForUpdate(pIds[i], pDescriptorName);
    return items;
  }

  /** Stores the item after checking WRITE on its type and on the item. */
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    checkAccess(pItem.getItemDescriptor().getItemDescriptorName(), StandardAccessRights.WRITE);
    if (pItem instanceof GenericSecuredRepositoryItem)
      checkAccess((GenericSecuredRepositoryItem) pItem, StandardAccessRights.WRITE);
    getMutableRepository().updateItem((MutableRepositoryItem) unwrapItem(pItem));
  }

  public void removeItem(String pId) throws RepositoryException {
    removeItem(pId, getDefaultViewName());
  }

  /** Removes the item after checking DELETE on its type and on the item. */
  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    checkAccess(pDescriptorName, StandardAccessRights.DELETE);
    GenericSecuredRepositoryItem item = getSecuredItem(mRepository.getItem(pId, pDescriptorName));
    if (item != null)
      checkAccess(item, StandardAccessRights.DELETE);
    getMutableRepository().removeItem(pId, pDescriptorName);
  }
}
