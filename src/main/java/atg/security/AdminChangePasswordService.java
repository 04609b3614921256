/*
 * Changes the password of a named account after verifying its current password. The account is
 * looked up through the repository account manager, and the current password is checked with the
 * hasher recorded on the account. The new password is checked against the admin password rules,
 * then stored hashed with the manager's current hasher. The repository item then gets a
 * last-update timestamp, and the old password, rehashed with that same hasher, is added to the
 * previous-password history. The manager, rule checker and history manager are dereferenced
 * without null checks, so all three must be set before changePassword reaches them.
 */
package atg.security;

import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.servlet.ServletUtil;

import java.util.Calendar;

public class AdminChangePasswordService extends GenericService {	

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AdminChangePasswordService.java#3 $$Change: 1174377 $";
  public static String RESOURCE_BUNDLE = "atg.security.SecurityResources";
  
    
  //----------------------------------------
  private RepositoryAccountManager mRepositoryAccountManager;

  public RepositoryAccountManager getRepositoryAccountManager() {
    return mRepositoryAccountManager;
  }

  public void setRepositoryAccountManager(RepositoryAccountManager pRepositoryAccountManager) {
    mRepositoryAccountManager = pRepositoryAccountManager;
  }

  //----------------------------------------
  private PasswordRuleChecker mAdminPasswordChecker;

  public PasswordRuleChecker getAdminPasswordChecker() {
    return mAdminPasswordChecker;
  }

  public void setAdminPasswordChecker(PasswordRuleChecker pAdminPasswordChecker) {
    mAdminPasswordChecker = pAdminPasswordChecker;
  }
  // ----------------------------------------
  
  /**
   * The admin previous n password manager checks and keeps track of previous
   * passwords
   */
  private PreviousNPasswordManager mAdminPreviousNPasswordManager;

  /**
   * Gets the admin previous n password manager
   * 
   * @return admin previous n password manager
   */
  public PreviousNPasswordManager getAdminPreviousNPasswordManager() {
    return mAdminPreviousNPasswordManager;
  }

  /**
   * @see #getAdminPreviousNPasswordManager()
   * @param pAdminPreviousNPasswordManager
   */
  public void setAdminPreviousNPasswordManager(PreviousNPasswordManager pAdminPreviousNPasswordManager) {
    mAdminPreviousNPasswordManager = pAdminPreviousNPasswordManager;
  }
  
  // ----------------------------------------

  private String failureReason = "";

  public AdminChangePasswordService() {
  }

  /**
   * Holds the message from the most recent failed changePassword call; it starts empty, and a
   * successful call leaves any earlier message in place.
   */
  public String getFailureReason() {
    return failureReason;
  }
  
  /**
   * Each check returns false early and sets failureReason, so nothing is written unless the
   * account exists, the current password matches and the rules pass.
   */
  public boolean changePassword(String username, String currentPassword, String newPassword, String confirmNewPassword) {

    Account acct = mRepositoryAccountManager.getAccount(username); 

    if (acct == null) {
      failureReason = ResourceUtils.getBundle(RESOURCE_BUNDLE, ServletUtil.getUserLocale()).getString("adminUsernameDoesNotExist");
      return false;
    }
    
    PasswordHasher ph=mRepositoryAccountManager.getPasswordHasher();
    // The account's hasher attribute holds a Nucleus component path; when present, that
    // component's login hasher verifies the current password, otherwise the manager's alternate
    // user hasher does, so accounts hashed by a different hasher still verify.
    String acctPasswordHasherComponentPath=acct.getAttribute(mRepositoryAccountManager.getPasswordHasherProperty());
    PasswordHasher acctPasswordHasher=null!=acctPasswordHasherComponentPath ? 
        ((PasswordHasher)Nucleus.getGlobalNucleus().resolveName(acctPasswordHasherComponentPath)).getLoginPasswordHasher() 
        : mRepositoryAccountManager.getAlternateUserPasswordHasher();
    
    boolean currentPasswordCorrect=false;
    
    // PasswordHasher2 hashers also take the username, so both the login hash and the check pass
    // it; plain hashers get only the password and the hash key.
    if(acctPasswordHasher instanceof PasswordHasher2) {
      currentPasswordCorrect=((PasswordHasher2)acctPasswordHasher).checkPassword(username, ((PasswordHasher2)acctPasswordHasher).hashPasswordForLogin(username, currentPassword), acct.getAttribute(mRepositoryAccountManager.getPasswordProperty()), acctPasswordHasher.getPasswordHashKey());
    } else {
      currentPasswordCorrect=acctPasswordHasher.checkPassword(acctPasswordHasher.hashPasswordForLogin(currentPassword), acct.getAttribute(mRepositoryAccountManager.getPasswordProperty()), acctPasswordHasher.getPasswordHashKey());  
    }
            
    if (! currentPasswordCorrect) {
      failureReason = ResourceUtils.getBundle(RESOURCE_BUNDLE, ServletUtil.getUserLocale()).getString("adminCurrentPasswordIncorrect");
      return false;
    }
     
    // Rules apply only when the checker is enabled; on a failed check, the description of the last
    // rule checked becomes the reason.
    if (mAdminPasswordChecker.isEnabled()) {
      if (!mAdminPasswordChecker.checkRules(newPassword, null)) {
        failureReason = mAdminPasswordChecker.getLastRuleCheckedDescription();
        return false;
      }
    }
    
    String password = null;

    // The new password is always encrypted with the manager's configured hasher rather than the
    // account's old one, and the hasher path stored below records that choice so later
    // verification resolves the same hasher.
    if (ph instanceof PasswordHasher2) {
      password = ((PasswordHasher2)ph).encryptPassword(username, newPassword);
    }
    else {
      password = ph.encryptPassword(newPassword);
    }
        
    try {
      acct.setAttribute(mRepositoryAccountManager.getPasswordProperty(), password);
      acct.setAttribute(mRepositoryAccountManager.getPasswordHasherProperty(), ph.getPwdHasherComponentPath());
      // The item is fetched through the login descriptor so the timestamp and password history can
      // be written directly as item properties.
      MutableRepositoryItem ri = (MutableRepositoryItem)mRepositoryAccountManager.getAccountItem(username, mRepositoryAccountManager.getLoginDescriptorName()); 
         
      // Set the last password update property
      Calendar cal = Calendar.getInstance();
      ri.setPropertyValue(mRepositoryAccountManager.getLastPasswordUpdatePropertyName(), cal.getTime());
      
      String currentHashed = null;
        
      // The old password is encrypted again with the new hasher before entering the history, so
      // the entry added here matches the hasher of the new password.
      if (ph instanceof PasswordHasher2) {
        currentHashed = ((PasswordHasher2)ph).encryptPassword(username, currentPassword);
      } else {
        currentHashed = ph.encryptPassword(currentPassword);
      }

      mAdminPreviousNPasswordManager.updatePreviousPasswordsProperty(ri, currentHashed);
     
    }
    catch (InvalidAttributeException e) {
      // The reason here is fixed English text, unlike the localized bundle messages used for the
      // earlier failures.
      String msg = "Unable to set password property.";
      if (isLoggingWarning())
        logWarning(msg);
      failureReason = msg;
      return false;
    }
    catch (PropertyNotFoundException e) {
      String msg = "Unable to set previous password property.";
      if (isLoggingWarning())
        logWarning(msg);
      failureReason = msg;
      return false;
    }
    
    return true;
  }
   
}
