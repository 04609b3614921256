package atg.dtm;

import atg.nucleus.Nucleus;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * A TransactionDemarcation on the program's own transaction manager, the component
 * /atg/dynamo/transaction/TransactionManager (or, without a running Nucleus, the static one of
 * StaticTransactionManagerWrapper).
 */
public class UserTransactionDemarcation extends TransactionDemarcation
{
  /** The Nucleus path of the transaction manager. */
  public static final String TRANSACTION_MANAGER_PATH =
    "/atg/dynamo/transaction/TransactionManager";

  UserTransaction mUserTransaction;

  /**
   * Begins with the REQUIRED attribute.
   * @throws TransactionDemarcationException if it cannot begin
   */
  public void begin() throws TransactionDemarcationException {
    begin(getDefaultTransactionAttribute());
  }

  /**
   * Begins with a transaction attribute.
   * @param pTransAttribute the attribute (REQUIRED ...)
   * @throws TransactionDemarcationException if it cannot begin, or there is no transaction
   * manager
   */
  public void begin(int pTransAttribute) throws TransactionDemarcationException {
    TransactionManager tm = findTransactionManager();
    mUserTransaction = tm == null ? null : new UserTransactionImpl(tm);
    begin(tm, pTransAttribute);
  }

  /**
   * Returns the UserTransaction of the transaction manager the demarcation began with.
   * @return the user transaction, or null before begin
   */
  public UserTransaction getUserTransaction() {
    return mUserTransaction;
  }

  /**
   * Finds the program's transaction manager.
   * @return the manager, or null if there is none
   */
  public static TransactionManager findTransactionManager() {
    Nucleus n = Nucleus.getGlobalNucleus();
    if (n != null) {
      Object tm = n.resolveName(TRANSACTION_MANAGER_PATH);
      if (tm instanceof TransactionManager) return (TransactionManager) tm;
    }
    return StaticTransactionManagerWrapper.getStaticTransactionManager();
  }
}
