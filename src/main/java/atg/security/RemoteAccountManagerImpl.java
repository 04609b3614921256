/*
 * Exposes a local AccountManager through the RemoteAccountManager interface by forwarding each
 * call to the wrapped manager. Instances come only from createProxy, which hands a new instance to
 * UserSessionProxy, because the constructor is private. Iterators from the manager are wrapped in
 * RemoteIteratorImpl. Accounts are wrapped through RemoteAccountImpl.createProxy, so remote
 * callers get the wrapper that masks the password attribute. Null results from the manager are
 * passed back as null rather than wrapped, and the attribute-name and hasher getters return the
 * manager's values directly.
 */
package atg.security;

import atg.rmi.RemoteIterator;
import atg.rmi.RemoteIteratorImpl;
import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements RemoteAccountManager.
 */
public class RemoteAccountManagerImpl
  implements RemoteAccountManager
{
  /**
   * Revisoning String.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/RemoteAccountManagerImpl.java#4 $$Change: 1179550 $";

  //---------------------------------------------------------------------------
  // MEMBERS
  //---------------------------------------------------------------------------

  /**
   * The AccountManager proxied by this remote account manager.
   */

  private AccountManager mManager;

  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------

  /**
   * Constructor.
   * @param pManager an AccountManager.
   * @exception RemoteException on catastrophic failure.
   */
  private RemoteAccountManagerImpl(AccountManager pManager)
    throws RemoteException
  {
    super();
    mManager = pManager;
  }

  //---------------------------------------------------------------------------
  // STATICS
  //---------------------------------------------------------------------------

  /**
   * Creates a proxy for a RemoteAccountManagerImpl.
   * @param pManager the AccountManager to proxy.
   * @exception RemoteException on catastrophic failure.
   */
  public static RemoteAccountManager
  createProxy(AccountManager pManager)
    throws RemoteException
  {
    // This is the only way outside code can obtain an instance, since the constructor is private.
    return (RemoteAccountManager)UserSessionProxy.createProxy(new RemoteAccountManagerImpl(pManager));
  }

  //---------------------------------------------------------------------------
  // ACCOUNTMANAGER INTERFACE
  //---------------------------------------------------------------------------

  public RemoteIterator
  listAccounts(int pType)
    throws TooManyAccountsException, RemoteException
  {
    Iterator iter = mManager.listAccounts(pType);
    // A null iterator from the manager is returned as null, so remote callers must check for null
    // rather than expect an empty iterator.
    if(iter == null) return null;
    return new RemoteIteratorImpl(iter);
  }

  public RemoteIterator listMatchingAccounts(String pExpression, int pType)
    throws TooManyAccountsException, RemoteException
  {
    Iterator iter = mManager.listMatchingAccounts(pExpression, pType);
    // Same null pass-through as listAccounts, applied to the filtered listing.
    if(iter == null) return null;
    return new RemoteIteratorImpl(iter);
  }

  public RemoteAccount getAccount(String pAccountName)
    throws RemoteException
  {
    Account account = mManager.getAccount(pAccountName);
    // An unknown name yields null rather than an exception. A found account is wrapped, so its
    // getAttribute and getAttributes return asterisks for the password attribute.
    if(account == null) return null;
    return RemoteAccountImpl.createProxy(account);
  }

  public RemoteAccount createAccount
    (String pName, int pType, Map pAttributes)
    throws 
      AccountExistsException,
      InvalidAttributeException,
      PermissionDeniedException,
      RemoteException
  {
    Account account = mManager.createAccount(pName,pType,pAttributes);
    // A null account from the manager is returned as null, as in getAccount; otherwise the new
    // account gets the same masking wrapper.
    if(account == null) return null;
    return RemoteAccountImpl.createProxy(account);
  }

  public void removeAccount(String pName)
    throws NoSuchAccountException, PermissionDeniedException
  {
      // Any NoSuchAccountException or PermissionDeniedException from the manager reaches the
      // remote caller unchanged.
      mManager.removeAccount(pName);
  }

  public String getDescriptionAttribute ()
  {
    return mManager.getDescriptionAttribute();
  }

  public String getFirstNameAttribute ()
  {
    return mManager.getFirstNameAttribute();
  }


  public String getLastNameAttribute ()
  {
    return mManager.getLastNameAttribute ();
  }


  public String getPasswordAttribute () {
    return mManager.getPasswordAttribute();
  }

  public String getPasswordHasherAttribute () {
    return mManager.getPasswordHasherAttribute();
  }

  public PasswordHasher getPasswordHasher () {
    return mManager.getPasswordHasher();
  }

  public PasswordHasherConfigurer getPasswordHasherConfigurer () {
    return mManager.getPasswordHasherConfigurer();
  }

}
