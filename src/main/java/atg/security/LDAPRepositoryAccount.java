package atg.security;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Iterator;

/**
 * This class is used to represent an account entry in a repository that represents
 * an account in an LDAP server.  It is similar to RepositoryAccount except
 * that it can be instantiated using RepositoryItems.
 * <P>
 * This extension of RepositoryAccount allows instances of it to be created
 * using a repository item instead of using a repository id.  It also allows
 * the account name property to be given explicitly instead of using the
 * manager's account name property.
 **/
public class LDAPRepositoryAccount extends RepositoryAccount
{
  /**
   * @beaninfo
   *   description: Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/LDAPRepositoryAccount.java#3 $$Change: 1174377 $";  

  /**
   * Creates an account from the given repository item.  This constructor determines
   * the account's type identifier from the item's descriptor name.*/
  LDAPRepositoryAccount(RepositoryAccountManager pManager,
			RepositoryItem pItem)
    throws InvalidAttributeException
  {
    mManager = pManager;
    mItemId = pItem.getRepositoryId();

    try {
      // A non-String name property is reported as InvalidAttributeException naming that property,
      // not as a ClassCastException.
      mAccountName = (String)pItem.getPropertyValue(mManager.getAccountNameProperty());
    }
    catch(ClassCastException e) {
      throw new InvalidAttributeException(mManager.getAccountNameProperty());
    }

    try {
      // The type comes from the item descriptor name: LOGIN_ACCOUNT, GROUP_ACCOUNT, or -1 for
      // anything else. A failed descriptor lookup is reported against the account type property.
      Integer typeValue = getAccountType(pItem);
      mType = typeValue;
    }
    catch(ClassCastException e) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
    catch(RepositoryException e) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
  }

  /**
   * Creates an account from the given repository item, reading the
   * account name from pAccountNameProperty.*/
  LDAPRepositoryAccount(RepositoryAccountManager pManager,
			RepositoryItem pItem,
			String pAccountNameProperty)
    throws InvalidAttributeException
  {
    mManager = pManager;
    mItemId = pItem.getRepositoryId();

    try {
      // Same as the manager-based constructor, except the name is read from pAccountNameProperty,
      // which is also the name a failure reports.
      mAccountName = (String)pItem.getPropertyValue(pAccountNameProperty);
    }
    catch(ClassCastException e) {
      throw new InvalidAttributeException(pAccountNameProperty);
    }

    try {
      Integer typeValue = getAccountType(pItem);
      mType = typeValue;
    }
    catch(ClassCastException e) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
    catch(RepositoryException e) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
  }

  /**
   * Creates an account from the given repository item with the given
   * account type.*/
  public LDAPRepositoryAccount(RepositoryAccountManager pManager,
			       RepositoryItem pItem,
			       int pType)
    throws InvalidAttributeException
  {
    mManager = pManager;
    mItemId = pItem.getRepositoryId();

    try {
      mAccountName = (String)pItem.getPropertyValue(mManager.getAccountNameProperty());
    }
    catch(ClassCastException e) {
      throw new InvalidAttributeException(mManager.getAccountNameProperty());
    }

    // The caller's type is used as given. The item's descriptor is never consulted, so no
    // descriptor lookup can fail here.
    mType = pType;
  }

  /**
   * Given a Repository item, find the type this account represents.
   */
  private Integer getAccountType(RepositoryItem pItem)
    throws RepositoryException
  {
    // Get the item descriptor name for the item, and compare it to the
    // loginDescriptorName and groupDescriptorName properties.
    // If none of these match, return -1. There isn't anything else to match.
    String type = pItem.getItemDescriptor().getItemDescriptorName();

    if (type.equals(mManager.getLoginDescriptorName())) {
      return new Integer(LOGIN_ACCOUNT);
    }

    if (type.equals(mManager.getGroupDescriptorName())) {
      return new Integer(GROUP_ACCOUNT);
    }

    // A descriptor matching neither name yields -1 rather than an error, so the account is still
    // created with type -1.
    return new Integer(-1);
  }


  /**
   * Return a list of GroupAccounts this account belongs to.
   * @return the list of Group accounts that this account belongs to.<br>
   **/
  @Override
  public Iterator listGroups () {

    // Group membership is looked up by account name through the manager on each call.
    return mManager.listGroupsFor(getAccountName());
  }

}
