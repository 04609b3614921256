package atg.security;

import atg.core.util.EmptyIterator;

import java.util.Iterator;

/**
 *
 * This is a special implementation of the AccountInitializer which takes
 * its default accounts from another AccountManager, the "fromManager".
 * Account creation and initialization do nothing here.
 *
 **/

public class LDAPAccountInitializer extends GenericAccountInitializer {

  /**
   * @static 
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/security/LDAPAccountInitializer.java#3 $$Change: 1174377 $";


  //-------------------------------------
  public LDAPAccountInitializer() {
  }
    
  
  //-------------------------------------
  /**
   * return Default Accounts of the given type from the fromManager,
   * or an empty iterator if there is none or listing fails
   */
    public Iterator listDefaultAccounts(int pType) {
	
	// Without a fromManager there are no default accounts, and an empty iterator is returned
	// rather than null.
	AccountManager fromManager = getFromManager();

	if (fromManager != null) {
	    try {
		return fromManager.listAccounts(pType);
	    } catch (TooManyAccountsException e) {
		if (isLoggingError()) {
		    logError(e);
		}
	    }
	}
	
	return EmptyIterator.EMPTY_ITERATOR;
    }
    
  
    

  //-------------------------------------
  /**
   * Does nothing.
   */
  @Override
  public void createAccounts(AccountManager toManager, int accountType) {

  }

  //-------------------------------------
  /**
   * Does nothing.
   */
  @Override
  public synchronized void initializeAccounts(AccountManager toManager) {
  }


}
