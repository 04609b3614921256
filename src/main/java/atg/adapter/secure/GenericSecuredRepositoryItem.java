package atg.adapter.secure;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.RuntimeSecurityException;
import atg.security.SecuredObject;
import atg.security.SecurityContext;
import atg.security.StandardAccessRights;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The secured wrapper of an item of the repository a GenericSecuredRepository wraps: reading a
 * property needs READ on the item (when its type secures its items) and on the property (when
 * the property is secured); values that are items come back as secured items.
 */
public class GenericSecuredRepositoryItem extends SecuredRepositoryObject implements SecuredRepositoryItem
{
  /** The secured objects of the item's secured properties, by name */
  Map<String, SecuredRepositoryProperty> mPropertyObjects = new HashMap<String, SecuredRepositoryProperty>();

  /**
   * Creates the wrapper of an item.
   * @param pRepository the secured repository
   * @param pItem the item of the wrapped repository
   * @throws RepositoryException if the item's type is not one of the secured repository's
   */
  public GenericSecuredRepositoryItem(GenericSecuredRepository pRepository, RepositoryItem pItem)
    throws RepositoryException {
    super(pRepository,
          pRepository.getSecuredItemDescriptor(pItem.getItemDescriptor().getItemDescriptorName()),
          pItem);
    setSecurityContext(new SecurityContext(getSecuredObjectDescriptor().getSecurityContext(),
                                           GenericSecuredRepository.ITEM_RIGHTS,
                                           GenericSecuredRepository.ITEM_RIGHTS_MAP, this));
  }

  /** Returns the secured repository. */
  GenericSecuredRepository getSecuredRepository() {
    return (GenericSecuredRepository) mRepository;
  }

  /**
   * Points the wrapper at the (newer) item of the wrapped repository, dropping the property
   * objects of the one before.
   */
  public void updateItem(RepositoryItem pItem) {
    mItem = pItem;
    mPropertyObjects.clear();
  }

  //-------------------------------------
  // Access checks

  /**
   * Returns true if the thread's user has the right on this item: always when the item type
   * does not secure its items, else as the item's list (or the type's default) grants it.
   */
  @Override
  public boolean hasAccess(AccessRight pRight) throws atg.security.SecurityException {
    if (getSecuredObjectDescriptor().getSecurityMode() != SecurityMode.SECURED_DATA)
      return true;
    return super.hasAccess(pRight);
  }

  /** Returns true if the thread's user has the right on the property (always if it is not secured). */
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pRight) throws atg.security.SecurityException {
    SecuredRepositoryProperty property = getProperty(pPropertyName);
    return property == null || property.hasAccess(pRight);
  }

  /**
   * Throws a RuntimeSecurityException unless the thread's user has the right on this item and
   * on the property.
   */
  public void checkPropertyAccess(String pPropertyName, AccessRight pRight) {
    try {
      if (!hasAccess(pRight))
        throw new atg.security.PermissionDeniedException(MessageFormat.format(
          getSecuredRepository().getResourceString("insufficientItemPrivledges"), pRight.getName(), getRepositoryId()));
      if (!hasPropertyAccess(pPropertyName, pRight))
        throw new atg.security.PermissionDeniedException(MessageFormat.format(
          getSecuredRepository().getResourceString("insufficientPropertyPrivledges"),
          pRight.getName(), pPropertyName, getRepositoryId()));
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
  }

  /** Returns the secured object of a secured property, or null if the property is not secured. */
  SecuredRepositoryProperty getProperty(String pPropertyName) {
    SecuredRepositoryProperty property = mPropertyObjects.get(pPropertyName);
    if (property == null) {
      SecuredRepositoryPropertyDescriptor desc = ((GenericSecuredRepositoryItemDescriptor)
        getSecuredObjectDescriptor()).getSecuredRepositoryPropertyDescriptor(pPropertyName);
      if (desc == null || !desc.isSecured())
        return null;
      property = new SecuredRepositoryProperty(desc, mItem, this);
      mPropertyObjects.put(pPropertyName, property);
    }
    return property;
  }

  public AccessControlList getPropertyAccessControlList(String pPropertyName) throws atg.security.SecurityException {
    SecuredRepositoryProperty property = getProperty(pPropertyName);
    return property == null ? null : property.unsecuredGetAccessControlList();
  }

  public SecuredObject getPropertySecuredObject(String pPropertyName) throws atg.security.SecurityException {
    return getProperty(pPropertyName);
  }

  //-------------------------------------
  // RepositoryItem

  public String getRepositoryId() {
    return mItem.getRepositoryId();
  }

  /** Returns the property's value after checking READ on the item and the property. */
  public Object getPropertyValue(String pPropertyName) {
    checkPropertyAccess(pPropertyName, StandardAccessRights.READ);
    return getSecuredRepository().wrapValue(mItem.getPropertyValue(pPropertyName), getProperty(pPropertyName));
  }

  public Repository getRepository() {
    return mRepository;
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return (RepositoryItemDescriptor) getSecuredObjectDescriptor();
  }

  /** Returns the wrapped item's display name (seeing it needs only LIST, checked when the item was got). */
  public String getItemDisplayName() {
    return mItem.getItemDisplayName();
  }

  public boolean isTransient() {
    return mItem.isTransient();
  }

  public Collection<String> getContextMemberships() throws RepositoryException {
    return mItem.getContextMemberships();
  }

  /** Secured items are equal when they wrap equal items. */
  public boolean equals(Object pObj) {
    return pObj instanceof GenericSecuredRepositoryItem && mItem.equals(((GenericSecuredRepositoryItem) pObj).mItem);
  }

  public int hashCode() {
    return mItem.hashCode();
  }
}
