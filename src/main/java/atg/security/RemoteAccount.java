package atg.security;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/**
 * <p>The RemoteAccount provides a remote interface to an account.
 */
  
public interface RemoteAccount
  extends Remote, AccountTypes
{
  /**
   * Revisioning String.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/security/RemoteAccount.java#3 $$Change: 1174377 $"; 
  
  /**
   * Returns this account's name.
   * @return The account name.
   * @exception RemoteException on catastrophic failure.
   */
  public String getAccountName() throws RemoteException;

  /**
   * Return the type of this account as defined in the AccountTypes
   * interface.
   *
   * @return The account type.
   * @exception RemoteException on catastrophic failure.
   */
  public int getAccountType() throws RemoteException;

  /**
   * Returns the value of the named attribute of this account.
   *
   * @param pAttributeName The name of the attribute to get.
   * @return The value as a String.
   * @exception RemoteException on catastrophic failure.
   */
  public String getAttribute(
    String pAttributeName
  ) throws RemoteException;

  /**
   * Gets a Map containing all the attributes of this account.
   * @return Map containing attributes or null if no attributes are
   * available.
   * @exception RemoteException on catastrophic failure.
   */
  public Map getAttributes() throws RemoteException;

  /**
   * Sets the value of the named attribute of this account to the 
   * specified value.
   *
   * @param pAttributeName The attribute to set.
   * @param pNewValue The new value.
   * @exception InvalidAttributeException if this property is not
   * valid.
   * @exception RemoteException on catastrophic failure.
   */
  public void setAttribute(
    String pAttributeName,
    String pNewValue
  ) throws InvalidAttributeException, RemoteException;

  /**
   * Set the attributes for this account. 
   * @param pNewAttributes A map containing the name/value pairs for 
   * this account. Note that the values may be of types more complex 
   * than strings.
   * @exception InvalidAttributeException if one of the attributes in 
   * the subject is not valid.
   * @exception RemoteException on catastrophic failure.
   */
  public void setAttributes(
    Map pNewAttributes
  ) throws InvalidAttributeException, RemoteException;

  /**
   * Returns the set of groups this account belongs to.
   *
   * @return a Set containing the names of the groups.
   * @exception RemoteException on catastrophic failure.
   */
  public Set getGroups() throws RemoteException;

  /**
   * Adds this account to a group.
   * @param pGroupName The group to add.
   * @exception NoSuchAccountException if the named group does not
   * exist, or the named account is not a group.
   * @exception RemoteException on catastrophic failure.
   * @exception PermissionDeniedException if permission denied by policy.
   */
  public void addGroup(
    String pGroupName
  ) throws NoSuchAccountException, PermissionDeniedException, RemoteException;

  /**
   * Sets the groups this account belongs to.
   * @param pGroups The names of the groups.
   * @throws NoSuchAccountException if a named group is not found.
   * @throws PermissionDeniedException if permission denied by policy.
   * @throws RemoteException on catastrophic failure.
   */
  public void setGroups(
  String[] pGroups
  ) throws NoSuchAccountException, PermissionDeniedException, RemoteException;  
  
  
  /**
   * Removes this account from a group.
   * @param pGroupName The name of the group to remove.
   * @exception NoSuchAccountException if the named group does not
   * exist, or the named account is not a group.
   * @exception RemoteException on catastrophic failure.
   * @exception PermissionDeniedException if permission denied by policy.
   */
  public void removeGroup(
    String pGroupName
  ) throws NoSuchAccountException, PermissionDeniedException, RemoteException;

  /**
   * Returns the set of members who belong to this account.
   *
   * @return an Set containing the names of the members.
   * @exception RemoteException on catastrophic failure.
   */
  public Set getMembers() throws RemoteException;

  /**
   * Returns a map containing names and their associated display values for all the
   * attributes of this account. Usually used for mapping field names to a
   * human-readable form, for example, for displaying in the UI.
   * @return display values for attributes or null if not supported by account.
   * @exception RemoteException on catastrophic failure.
   */
  public Map getDisplayNamesForAttributes() throws RemoteException;
}
