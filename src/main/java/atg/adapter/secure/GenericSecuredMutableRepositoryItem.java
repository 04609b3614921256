package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.SecuredMutableRepositoryItem;
import atg.security.AccessControlList;
import atg.security.SecuredObject;
import atg.security.StandardAccessRights;
import atg.security.UnsupportedFeatureSecurityException;

/**
 * The secured wrapper of a mutable item: setting a property needs WRITE on the item (when its
 * type secures its items) and on the property (when the property is secured).
 */
public class GenericSecuredMutableRepositoryItem extends GenericSecuredRepositoryItem
  implements SecuredMutableRepositoryItem
{
  /**
   * Creates the wrapper of a mutable item.
   * @param pRepository the secured repository
   * @param pItem the item of the wrapped repository
   */
  public GenericSecuredMutableRepositoryItem(GenericSecuredRepository pRepository, MutableRepositoryItem pItem)
    throws RepositoryException {
    super(pRepository, pItem);
  }

  /** Sets the property (unwrapping secured values) after checking WRITE on the item and the property. */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    checkPropertyAccess(pPropertyName, StandardAccessRights.WRITE);
    ((MutableRepositoryItem) mItem).setPropertyValue(pPropertyName,
      getSecuredRepository().unwrapValue(pPropertyValue));
  }

  /**
   * Sets the access control list of a property of this item.
   * @exception atg.security.SecurityException if the property is not secured or cannot keep one
   */
  public void setPropertyAccessControlList(String pPropertyName, AccessControlList pACL)
    throws atg.security.SecurityException {
    SecuredObject property = getPropertySecuredObject(pPropertyName);
    if (property == null)
      throw new UnsupportedFeatureSecurityException("setPropertyAccessControlList: " + pPropertyName);
    property.setAccessControlList(pACL);
  }
}
