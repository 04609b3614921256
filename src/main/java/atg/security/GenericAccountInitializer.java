package atg.security;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Initializes an account manager with the accounts of another (the "from" manager): first the
 * privileges, then the groups, then the logins, each with its attributes, and then the group
 * memberships. Accounts that already exist are left as they are.
 */
public class GenericAccountInitializer extends GenericService implements AccountInitializer {

  private AccountManager mFromManager;

  /** Returns the manager whose accounts are copied. */
  public AccountManager getFromManager() { return mFromManager; }

  /** Sets the manager whose accounts are copied. */
  public void setFromManager(AccountManager pManager) { mFromManager = pManager; }

  /** Returns the names of the accounts of the type to create. */
  public Iterator listDefaultAccounts(int pType) {
    if (mFromManager == null) return new ArrayList<Object>().iterator();
    try {
      return mFromManager.listAccounts(pType);
    }
    catch (TooManyAccountsException e) {
      if (isLoggingError()) logError(e);
      return new ArrayList<Object>().iterator();
    }
  }

  /** Creates the missing accounts of the type in the manager. */
  public void createAccounts(AccountManager pToManager, int pAccountType) {
    for (Iterator i = listDefaultAccounts(pAccountType); i.hasNext();) {
      String name = (String) i.next();
      if (pToManager.getAccount(name) != null) continue;
      Account template = mFromManager.getAccount(name);
      try {
        pToManager.createAccount(name, pAccountType, template == null ? null : template.getAttributes());
        if (isLoggingInfo()) logInfo("Created account " + name);
      }
      catch (SecurityException e) {
        if (isLoggingError()) logError("Could not create account " + name, e);
      }
    }
  }

  /** Creates the accounts and then their group memberships. */
  @Override
  public synchronized void initializeAccounts(AccountManager pToManager) {
    int[] types = { AccountTypes.PRIVILEGE_ACCOUNT, AccountTypes.GROUP_ACCOUNT, AccountTypes.LOGIN_ACCOUNT };
    for (int type : types) createAccounts(pToManager, type);
    if (mFromManager == null) return;
    for (int type : types) {
      for (Iterator i = listDefaultAccounts(type); i.hasNext();) {
        String name = (String) i.next();
        Account template = mFromManager.getAccount(name);
        Account account = pToManager.getAccount(name);
        if (template == null || account == null) continue;
        List<String> groups = new ArrayList<>();
        for (Iterator g = template.listGroups(); g.hasNext();) groups.add((String) g.next());
        try {
          account.setGroups(groups.toArray(new String[groups.size()]));
        }
        catch (SecurityException e) {
          if (isLoggingError()) logError("Could not set the groups of " + name, e);
        }
      }
    }
  }
}
