package atg.security;

/**
 * This is an interface for accessing the initializeAccounts method.
 **/
public interface AccountInitializer {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountInitializer.java#3 $$Change: 1174377 $";

  /**
   * Receives the manager whose accounts are to be set up.
   */
  public void initializeAccounts(AccountManager pAccountManager);
}
