package atg.security;

import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class implements RemoteAccount
 */
public class RemoteAccountImpl
  implements RemoteAccount
{
  /**
   * Revisioning String.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/RemoteAccountImpl.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // MEMBERS
  //---------------------------------------------------------------------------

  /**
   * The account proxied by this remote account.
   */

  private Account mAccount;

  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------

  /**
   * Constuctor.
   * @param pAccount Account to represent remotely.
   * @exception RemoteException if something goes wrong.
   */
  private RemoteAccountImpl(Account pAccount) throws RemoteException
  {
    // Private so instances are only made through createProxy.
    super();
    mAccount = pAccount;
  }

  //---------------------------------------------------------------------------
  // STATICS
  //---------------------------------------------------------------------------

  private static final String FILTERED_PASSWORD = "********";

  /**
   * Creates a proxy for a RemoteAccountImpl.
   * @param pAccount Account to proxy.
   * @exception RemoteException if something goes wrong.
   */
  public static RemoteAccount
  createProxy(Account pAccount)
    throws RemoteException
  {
    // Callers receive the session proxy, never the bare implementation.
    return (RemoteAccount)UserSessionProxy.createProxy(new RemoteAccountImpl(pAccount));
  }

  //---------------------------------------------------------------------------
  // ACCOUNT INTERFACE
  //---------------------------------------------------------------------------

  /**
   * Returns this account's name.
   */
  public String getAccountName()
  {
    return mAccount.getAccountName();
  }

  /**
   * Returns this account's type.
   */
  public int getAccountType()
  {
    return mAccount.getAccountType();
  }

  /**
   * Return the value of an attribute. Note that if the attribute does not
   * exist, null should be returned.
   * If the passed in attributeName matches the name of the attribute that stores the password
   * value, then "********" is returned instead of the actual value.
   */
  public String getAttribute(String pAttributeName)
  {
    // A null password attribute name turns off masking. Otherwise pAttributeName must be non-null,
    // since equals is called on it.
    String passwordAttribute = mAccount.getAccountManager().getPasswordAttribute();
    if (passwordAttribute != null && pAttributeName.equals(passwordAttribute))
      return FILTERED_PASSWORD;
    else
      return
      mAccount.getAttribute
        (pAttributeName);
  }

  /**
   * Gets a Map containing all the attributes of this account.
   * @return Map containing attributes or null if no no attributes are
   * available.
   * @see #setAttributes
   */
  public Map getAttributes()
  {
    Map attribMap = mAccount.getAttributes();
    // A null map is passed through as null, not turned into an empty map.
    if (attribMap == null) return null;
    String passwordAttribute = mAccount.getAccountManager().getPasswordAttribute();
    // With no password attribute configured, the account's own map is returned as is, not a copy.
    if (passwordAttribute == null)
      return attribMap;
    // A copy is built so the password value can be masked without altering the account's map.
    HashMap filteredMap = new HashMap(7);
    String attribName;
    Iterator iter = attribMap.keySet().iterator();
    while (iter.hasNext()) {
      attribName = (String) iter.next();
      // Keys must be Strings, and the match is an exact, case-sensitive comparison.
      if (attribName.equals(passwordAttribute)) 
        filteredMap.put(attribName, FILTERED_PASSWORD);
      else
        filteredMap.put(attribName, attribMap.get(attribName));
    }
    return filteredMap;
  }

  /**
   * Set the value of the named attribute.
   */
  public void setAttribute(
    String pAttributeName,
    String pNewValue
  ) throws InvalidAttributeException
  {
    try{
      // Invalid attribute and runtime failures from the account are passed on to the caller; any
      // other exception is printed.
      mAccount.setAttribute(pAttributeName,pNewValue);
    }
    catch (Exception e)
    {  e.printStackTrace();
       if (e instanceof InvalidAttributeException) throw (InvalidAttributeException)e;
       if (e instanceof RuntimeException) throw (RuntimeException)e;
    }
  }

  /**
   * Set the attributes for this account.
   * @param pNewAttributes A map containing the name/value pairs for this
   * account. Note that the values may be of types more complex than strings.
   * @exception InvalidAttributeException if one of the attributes in the
   * subject is not valid.
   * @see #getAttributes
   */
  public void setAttributes(
    Map pNewAttributes
  ) throws InvalidAttributeException
  {
    try{
      // As in setAttribute, invalid attribute and runtime failures are passed on to the caller.
      mAccount.setAttributes(pNewAttributes);
    }
    catch (Exception e){
      e.printStackTrace();
      if (e instanceof InvalidAttributeException) throw (InvalidAttributeException)e;
      if (e instanceof RuntimeException) throw (RuntimeException)e;
    }
  }

  /**
   * Returns the set of groups this account belongs to.
   *
   * @return a Set containing the names of the groups.
   * @see #getMembers
   */
  public Set getGroups()
  {
    Iterator groupIter =
      mAccount.listGroups();
    // Names are copied into a set, so duplicate group names collapse to one.
    Set groups = new HashSet(7);
    while(groupIter.hasNext()){
      String groupName = (String)groupIter.next();
      groups.add(groupName);
    }
    return groups;
  }


  /**
   * Adds this account to a group.
   * @param pGroupName The group to add.
   * @exception NoSuchAccountException if the named group is not found.
   * @exception PermissionDeniedException if permission denied by policy.
   * @see #getGroups
   */
  public void addGroup (
    String pGroupName
  )
  throws NoSuchAccountException, PermissionDeniedException
  {
    mAccount.addGroup(pGroupName);
  }


  public void setGroups (
    String[] pNewGroups
  )
  throws NoSuchAccountException, PermissionDeniedException
  {
    mAccount.setGroups(pNewGroups);
  }
  
  /**
   * Removes this account from a group.
   *
   * @param pGroupName The name of the group to remove
   * @exception NoSuchAccountException if the named group is not found.
   * @exception PermissionDeniedException if the AccountManager policy
   * denies this operation.
   * @see #getGroups
   */
  public void removeGroup (
    String pGroupName
  )
  throws NoSuchAccountException, PermissionDeniedException
  {
    mAccount.removeGroup(pGroupName);
  }

  /**
   * Returns the set of members who belong to this account.
   *
   * @return a Set containing the names of the members.
   * @see #getGroups
   */
  public Set getMembers()
  {
    Iterator memberIter =
      mAccount.listMembers();
    Set members = new HashSet(7);
    while(memberIter.hasNext()){
      String memberName = (String)memberIter.next();
      members.add(memberName);
    }
    return members;
  }

  /**
   * Returns a map containing names and their associated display values for all the
   * attributes of this account. Usually used for mapping field names to a
   * human-readable form, for example, for displaying in the UI.
   * @return display values for attributes or null if not supported by account.
   */
  public Map getDisplayNamesForAttributes()
  {
    // Accounts without display-name support return null, not an empty map.
    if(! (mAccount instanceof I18nAccount))
      return null;
    I18nAccount ia = (I18nAccount)mAccount;
    Map displayNames = new HashMap(7);
    Map attributes = mAccount.getAttributes();
    if (attributes == null)
      return null;
    Iterator attribIter = attributes.keySet().iterator();
    String attribName;
    String displayName;
    while(attribIter.hasNext()){
      attribName = (String)attribIter.next();
      displayName = ia.getDisplayNameForAttribute(attribName);
      // Attributes with no display name are left out of the result.
      if(displayName != null)
        displayNames.put(attribName,displayName);
    }
    return displayNames;
  }
}
