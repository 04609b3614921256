package atg.security;

import java.util.Iterator;
import java.util.Map;

/**
 * If a LoginManager implements this interface, it will be possible for
 * administrators to use dynamic security accounts pages to modify users
 * in the system. 
 * Passwords must be treated as a special 
 * attribute in the system.  They can not be modified in the generic pages.
 * For these pages to provide optimal usability, the interface provides information
 * about the typical attributes used (name, description fields).  However, these
 * methods are not required to be implemented and can return null.
 **/
public interface AccountManager extends AccountTypes {


  /**
   * Account type arguments are AccountTypes masks; ANY_ACCOUNT, value 0, selects every type.
   * Listings iterate over account names, not Account objects, and may throw
   * TooManyAccountsException when a type's population is capped. getAccount returns null for an
   * unknown name rather than throwing. The attribute-name getters may return null when the manager
   * has no such field. AccountComparator then treats the value as null, so it sorts first.
   * getPasswordHasher may also return null, and callers must check before hashing.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountManager.java#4 $$Change: 1179550 $";

  /**
   * Get the list of accounts of the given types (as specified by AccountTypes).
   * The list is represented as an Iterator over Strings.
   *
   * @throws TooManyAccountsException if this type of account is
   * not permitted to exceed a certain population.
   **/
  public Iterator listAccounts(int pAccountType)
       throws TooManyAccountsException;

  /**
   * Get the list of accounts matching a given pattern of the given 
   * types (as specified by AccountTypes).  The list is represented as an Iterator
   * over Strings.
   *
   * @throws TooManyAccountsException if this type of account is
   * not permitted to exceed a certain population.
   **/
  public Iterator listMatchingAccounts(String pPattern, int pAccountType)
       throws TooManyAccountsException;

  /**
   * Get a specific account based on the primary name of the account.  The
   * string containing the unique account name depends on the implementation
   * and is accessible via the public AccountName attribute.
   *
   * @return the information about the given account or null if one isn't found.
   **/
  public Account getAccount(String pAccountName);

  /**
   * Create a new account.
   **/
  public Account createAccount(String pAccountName, 
                               int pAccountType, 
                               Map pAttributes)
       throws AccountExistsException,
              InvalidAttributeException,
              PermissionDeniedException;
  /**
   *  Remove the named account.
   **/
  public void removeAccount(String pAccountName)
       throws NoSuchAccountException,
              PermissionDeniedException;

  /**
   * Get the name of the attribute which represents the description
   * field of an account.
   **/
  public String getDescriptionAttribute();

  /**
   * Get the name of the attribute which represents the first name 
   * field of an account.
   **/
  public String getFirstNameAttribute();

  /**
   * Get the name of the attribute which represents the last name of an account.
   **/
  public String getLastNameAttribute();

  /**
   * Get the name of the attribute that represents the password field
   * of an account.
   **/
  public String getPasswordAttribute();

  /**
   * Get the name of the attribute that represents the password hasher type field
   * of an account.
   **/
  public String getPasswordHasherAttribute();
  
  /**
   * Get a password hasher component that will be used to hash 
   * the password.  If no password hasher is set for this login manager, null
   * is returned.
   **/
  public PasswordHasher getPasswordHasher();

  /**
   * Get a password hasher configurer.  This component will be used
   * to configure password hasher bean components if necessary.
   **/
  public PasswordHasherConfigurer getPasswordHasherConfigurer();
  
}
