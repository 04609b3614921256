package atg.security;

import atg.rmi.RemoteIterator;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * <p>The RemoteAccountManager provides a remote interface to an AccountManager.
 */
public interface RemoteAccountManager extends Remote
{
  /**
   * Revisoning String.
   */
  String CLASS_VERSION = 
  "$Id: //product/DAS/version/11.2/Java/atg/security/RemoteAccountManager.java#4 $$Change: 1179550 $"; 

  /**
   * Returns an Iterator which iterates over the set of accounts
   * managed by this manager.
   *
   * @param pType The type(s) of accounts to return. This should be a
   * combination of the AccountTypes type flags.
   * @return A <code>RemoteIterator</code> over the accounts.
   * @exception TooManyAccountsException if there are too many accounts
   * to return.
   * @exception RemoteException on catastrophic failure.
   */
  RemoteIterator listAccounts(int pType)
    throws TooManyAccountsException, RemoteException;

  /**
   * Returns an Iterator which iterates over the set of accounts
   * managed by this manager matching an expression.
   * The exact semantics here are implementation specific, but presumably
   * the implementation will return accounts whose name matches the expression.
   * A passed-in expression of "%" should result in a listing of all
   * accounts, as though listAccounts() were called.
   * An implementation may allow wildcard characters in the expression passed in.
   *
   * @param pExpression expression to use.
   * @param pType type(s) of accounts to return.  This should be a
   * combination of the AccountTypes type flags.
   * @return a <code>RemoteIterator</code> over the accounts.
   * @exception TooManyAccountsException if there are too many accounts
   * to return.
   * @exception RemoteException on catastrophic failure.
   */
  RemoteIterator listMatchingAccounts(String pExpression, int pType) 
    throws TooManyAccountsException, RemoteException;


  /**
   * Returns the named account.
   *
   * 
   * @param pAccountName An account's name.
   * @return The named account.
   * @exception RemoteException on catastrophic failure.
   *
   */

  RemoteAccount getAccount(String pAccountName)
    throws RemoteException;


  /** Creates a new account of the specified type and with the
   * given set of initial attributes. Note that only the named
   * attributes will be set; if any attributes are missing
   * ordinary defaults (such as zero lengths strings or numbers)
   * will be filled in.
   * 
   * @param pName The name of the new account, a globally unique
   * identification string for the account (typically the user's
   * login)
   * @param pType The type of the account, one of the values of the
   * AccountTypes interface.
   * @param pAttributes The attributes of the account.
   *
   * @return The account that was created.
   *
   * @exception AccountExistsException if the account exists
   * @exception InvalidAttributeException if one of the attributes is
   * not valid
   * @exception PermissionDeniedException if permission denied by policy.
   * @exception RemoteException on catastrophic failure.
   */

  RemoteAccount createAccount
    (String pName, int pType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException, RemoteException;

  /**
   * Removes the named account.
   * @param pName The name of the account to delete.
   * @exception NoSuchAccountException if no such account exists.
   * @exception PermissionDeniedException if permission denied by policy.
   * @exception RemoteException on catastrophic failure.
   */

  void removeAccount(String pName)
    throws NoSuchAccountException, PermissionDeniedException, RemoteException;


  /**
   * Returns the name of the account attribute that should be
   * displayed as the account description for accounts in this
   * manager (i.e. the name they should be referred to by in menus,
   * etc.) This is typically something like "login", but may be a
   * "human friendly" value such as the person's full name, if that is
   * known.
   *
   * @return The name of the account attribute that should be
   * displayed as the account description.
   * @exception RemoteException on catastrophic failure.
   */

  String getDescriptionAttribute () throws RemoteException;


  /**
   * Returns the name of the account attribute that best corresponds
   * to the account's first name.
   *
   * @return The name of the account attribute that best corresponds
   * to the account's first name.
   * @exception RemoteException on catastrophic failure.
   */

  String getFirstNameAttribute ()
    throws RemoteException;

  /**
   * Returns the name of the account attribute that best corresponds
   * to the account's last name.
   *
   * @return The name of the account attribute that best corresponds
   * to the account's last name.
   * @exception RemoteException on catastrophic failure.
   */

  String getLastNameAttribute ()
    throws RemoteException;

  /**
   * Returns the name of the account attribute that best corresponds
   * to the account's password.
   *
   * @return The name of the account attribute that best corresponds
   * to the account's password.
   * @exception RemoteException on catastrophic failure.
   */

  String getPasswordAttribute ()
    throws RemoteException;

  /**
   * Returns the name of the account attribute that will be
   * used to store the account's password hasher class name.
   *
   * @return The name of the account attribute that best corresponds
   * to the account's password hasher class name.
   * @exception RemoteException on catastrophic failure.
   */

  String getPasswordHasherAttribute ()
    throws RemoteException;

  /**
   * Returns the default password hasher instance.
   *
   * @return default password hasher
   * @exception RemoteException on catastrophic failure.
   */
  PasswordHasher getPasswordHasher()
    throws RemoteException;

  /**
   * Returns the password hasher configurer instance.
   *
   * @return password hasher configurer
   * @exception RemoteException on catastrophic failure.
   */
  PasswordHasherConfigurer getPasswordHasherConfigurer()
    throws RemoteException;
}
