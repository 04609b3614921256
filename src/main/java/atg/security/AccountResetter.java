package atg.security;

import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;

/** This is a component that will reset a destination account manager
 *  from a source account manager.  If the account already exists, in the 
 *  destination, we just reset the password.  If the account doesn't exist 
 *  in the destination, we create it.
 *
 */
public class AccountResetter extends GenericService implements AccountTypes {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountResetter.java#3 $$Change: 1174377 $";

  // -------------------------------------
  //  Message Strings
  // -------------------------------------

  private static final ResourceBundle sResources =
    ResourceBundle.getBundle("atg.security.ResetterResources",
                             LangLicense.getLicensedDefault());
  /**
   * These are MessageFormat patterns filled with the account name. BAD_ATTRIBUTE takes the
   * password attribute as {0} and the account name as {1}.
   */
  private static final String ACCOUNT_TYPE_MISMATCH =
    sResources.getString("accountTypeMismatch");
  private static final String BAD_ATTRIBUTE =
    sResources.getString("badAttribute");
  private static final String CANNOT_CREATE_ACCOUNT =
    sResources.getString("cannotCreateAccount");
  private static final String CREATED_ACCOUNT =
    sResources.getString("createdAccount");
  private static final String NO_ACCOUNTS_TO_RESET =
    sResources.getString("noAccountsToReset");
  private static final String NO_TEMPLATE_ACCOUNT =
    sResources.getString("noTemplateAccount");
  private static final String RESETTING_ACCOUNT =
    sResources.getString("resettingAccount");
  private static final String RESET_PASSWORD =
    sResources.getString("resetPassword");

  // -------------------------------------
  //  Member variables
  // -------------------------------------
  private AccountManager fromManager;
  /**
   * Both managers must be set before the service starts; neither is checked for null.
   */
  private AccountManager toManager;
  private String[] accounts;
  /**
   * Hashing happens only when this is true and the destination manager has a hasher.
   */
  private boolean encryptPasswords;

  // -------------------------------------
  //  Property: Variables 
  // -------------------------------------
  /** Get the names of the accounts to reset.
   */
  public String[] getAccounts() { return accounts; }
  /** Set the names of the accounts to reset.
   */
  public void setAccounts(String[] accounts) { this.accounts = accounts; }

  /** Should we encrypt passwords?    Do so if set to true.
   */
  public boolean getEncryptPasswords() { return encryptPasswords; }
  /** Set whether or not we will encrypt passwords.
   * @param bEncrypt TRUE if we shall encrypt passwords
   */
  public void setEncryptPasswords(boolean bEncrypt) {
    encryptPasswords = bEncrypt;
  }

  /** Return the account manager from which I read user data
   */
  public AccountManager getFromManager() { return this.fromManager; }
  /** Set the account manager from which I read user data
   */
  public void setFromManager(AccountManager newManager) {
    this.fromManager = newManager;
  }

  /** Return the account manager to which I write user data
   */
  public AccountManager getToManager() { return this.toManager; }
  /** Set the account manager to which I write user data
   */
  public void setToManager(AccountManager newManager) {
    this.toManager = newManager;
  }

  // -------------------------------------
  //  Other methods
  // -------------------------------------

  /** Check if the account has a group by the name passed.
   *  @param account the account
   *  @param groupName the name we look for
   *  @return TRUE if the account has this name.
   */
  private boolean hasGroup(Account account, String groupName) {
    Iterator groupIter = account.listGroups();
    while (groupIter.hasNext()) {
      // Group names are matched case-sensitively. listGroups must yield Strings.
      if (groupName.equals((String) groupIter.next()))
        return true;
    }
    return false;
  }

  /** Reset the account in the supplied AccountManager
   */
  private void resetAccount(String accountName, AccountManager toManager) {
    // Accounts missing from the source are logged and skipped, and the destination is left
    // untouched.
    Account templateAccount = fromManager.getAccount(accountName);
    if (templateAccount == null) {
      if (isLoggingError())
        logError(MessageFormat.format(NO_TEMPLATE_ACCOUNT,
                                      accountName));
      // If we don't have a template, we can't do anything
      return;
    }

    Account account = toManager.getAccount(accountName);

    // On a type mismatch the account is removed and recreated. If removal fails, createAccount may
    // then throw AccountExistsException, a SecurityException. That is logged and the account is
    // skipped.
    if ((account != null) && 
        (account.getAccountType() != templateAccount.getAccountType())) {
      if (isLoggingError())
        logError(MessageFormat.format(ACCOUNT_TYPE_MISMATCH,
                                      accountName));
      // Remove it so it gets recreated with the template's type; a failed
      // removal is ignored.
      try {
        toManager.removeAccount(accountName);
      } catch (SecurityException e) {
        // Ignore/continue   
      }
      account = null;
    }
    if (account == null) {
      try {
        // A new account gets the source attributes as they are, password included. No hasher is
        // applied on this path.
        account = toManager.createAccount(accountName,
                                          templateAccount.getAccountType(),
                                          templateAccount.getAttributes());
      } catch (SecurityException e) {
        if (isLoggingError())
          logError(MessageFormat.format(CANNOT_CREATE_ACCOUNT,
                                        accountName),
                   e);
        // Nothing else we can do for this account
        return;
      }
      if (isLoggingInfo())
        logInfo(MessageFormat.format(CREATED_ACCOUNT,
                                     accountName));
    }
    // Fix up the password, in case the password was changed
    else if (account.getAccountType() == AccountTypes.LOGIN_ACCOUNT) {
      resetPassword(toManager, account, templateAccount);
      if (isLoggingInfo())
        logInfo(MessageFormat.format(RESET_PASSWORD,
                                     accountName));
    }

    // Now fixup the dependencies
    // What accounts SHOULD this account have, according to the template?
    Iterator dependentAccountIter = templateAccount.listGroups();
    while (dependentAccountIter.hasNext()) {
      String dependentAccountName = 
        (String) dependentAccountIter.next();
      // Check that this account is at least there.
      // And if there's a problem (this is a recursive operation)...
      // We'll print an error
      resetAccount(dependentAccountName, toManager);
      // Now add the dependent account if necessary.
      if (!hasGroup(account, dependentAccountName)) {
        try {
          account.addGroup(dependentAccountName);
        } catch (SecurityException e) {
          // Ignore --we'll try to synch the other dependencies 
        }
      }
    }
  }

  /** 
   * Reset the password for this account.  
   * @param toManager the destination manager
   * @param account the destination account 
   * @param templateAccount the source account
   */
  private void resetPassword(AccountManager toManager,
                             Account account,
                             Account templateAccount) {
    // Each manager may give the password its own attribute name. The value is read under the
    // source name and written under the destination name.
    String passwordAttribute = toManager.getPasswordAttribute();
    String templatePasswordAttribute = fromManager.getPasswordAttribute();

    // If either of the password attrs are null, we are dead in the water
    if ((passwordAttribute != null) && 
        (templatePasswordAttribute != null)) {
      try {
        String passwordValue =
          templateAccount.getAttribute(templatePasswordAttribute);
        PasswordHasher hasher = toManager.getPasswordHasher();
        if (encryptPasswords && (hasher != null)) {
          // PasswordHasher2 also receives the account name. Other hashers see only the password.
          if(hasher instanceof PasswordHasher2)
            passwordValue = ((PasswordHasher2)hasher).encryptPassword(account.getAccountName(),passwordValue);
          else
            passwordValue = hasher.encryptPassword(passwordValue);
        }
        account.setAttribute(passwordAttribute, passwordValue);
        // The hasher's component path is recorded whenever the destination has a hasher, even when
        // encryptPasswords is false and the value was copied unhashed.
        if (hasher != null)
          account.setAttribute(toManager.getPasswordHasherAttribute(), 
                               hasher.getPwdHasherComponentPath());

      } catch (InvalidAttributeException e) {
        if (isLoggingError())
          logError(MessageFormat.format(BAD_ATTRIBUTE, 
                                        passwordAttribute, 
                                        account.getAccountName()));
      }
    }
  }

  /**
   * Start moving users from one place to another.
   */
  public void doStartService() {
    // A null or empty list logs a message and resets nothing.
    if ((accounts == null) || (accounts.length == 0)) {
      if (isLoggingInfo())
        logInfo(NO_ACCOUNTS_TO_RESET);
      return;
    }

    // go through account names
    for (int i = 0; i < accounts.length; ++i) {
      if (isLoggingInfo())
        logInfo(MessageFormat.format(RESETTING_ACCOUNT,
                                      accounts[i]));
      // Accounts are processed in list order. A SecurityException on one account does not stop the
      // rest.
      resetAccount(accounts[i], toManager);
    }
  }
}
