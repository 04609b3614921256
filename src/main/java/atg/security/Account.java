package atg.security;

import java.util.Iterator;
import java.util.Map;

/**
 * This interface should be implemented to define an Account in the
 * Security system.
 **/
public interface Account extends AccountTypes {
  

  /**
   * Account types are bit flags from AccountTypes, so one account may carry several. For example,
   * LOGIN_ACCOUNT|GROUP_ACCOUNT is 0x0003. Attribute values are strings; setAttribute and
   * setAttributes may reject a name or value with InvalidAttributeException. listGroups and
   * listMembers iterate over account names. Group changes fail with NoSuchAccountException when
   * the group is unknown to this account's manager, and with PermissionDeniedException when the
   * operation is not allowed.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/Account.java#3 $$Change: 1174377 $";

  /**
   * Return the account manager for this account.
   **/
  public AccountManager getAccountManager();

  /**
   * Get the identifying name for the account.
   **/
  public String getAccountName();

  /**
   * Get the type of this account as one of the bit flag defined
   * in AccountTypes.  Types can be combined with the bitwise OR
   * operator to form combined types.
   **/
  public int getAccountType();

  /**
   * Get the value of a specific attribute.
   **/
  public String getAttribute(String pAttribute);

  /**
   * Get all of the attributes.
   **/
  public Map getAttributes();
  
  /**
   * Set an attribute of this account.
   **/
  public void setAttribute(String pAttribute, String pValue)
       throws InvalidAttributeException;

  /**
   * Add a series of attributes to this object.
   **/
  public void setAttributes(Map pAttributes)
       throws InvalidAttributeException;

  /**
   * Get a list of the groups of which this account is a member.
   * Useful for evaluating whether the account is in a particular group
   * directly or indirectly.
   **/
  public Iterator listGroups();

  /**
   * Add the account to the given group.  
   *
   * @throws NoSuchAccountException if the group name represents an account
   * that is not in the account manager's space.
   * @throws PermissionDeniedException if the current operation is not
   * permitted.
   **/
  public void addGroup(String pGroup)
       throws NoSuchAccountException, PermissionDeniedException;

  /**
   * Changes the list of groups of which this account is a member.
   *
   * @throws NoSuchAccountException if the group name represents an account
   * that is not in the account manager's space.
   * @throws PermissionDeniedException if the current operation is not
   * permitted.
   **/
  public void setGroups(String[] pGroups)
       throws NoSuchAccountException, PermissionDeniedException;

  /**
   * Remove the account from the given group.
   *
   * @throws NoSuchAccountException if the group name represents an account
   * that is not in the account manager's space.
   * @throws PermissionDeniedException if the current operation is not
   * permitted.
   **/
  public void removeGroup(String pGroup)
       throws NoSuchAccountException, PermissionDeniedException;

  /**
   * Get a list of all the members of this account.  
   **/
  public Iterator listMembers();
}
