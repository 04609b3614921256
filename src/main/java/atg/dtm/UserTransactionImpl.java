package atg.dtm;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * The UserTransaction of a transaction manager: each call acts on the calling thread's
 * transaction through the manager. Serves as /atg/dynamo/transaction/UserTransaction.
 */
public class UserTransactionImpl implements UserTransaction
{
  TransactionManager mTransactionManager;

  /** Constructs one whose transaction manager is set later. */
  public UserTransactionImpl() {
  }

  /**
   * @param pTransactionManager the transaction manager
   */
  public UserTransactionImpl(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /** @param pTransactionManager the transaction manager */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /** @return the transaction manager */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  public void begin() throws NotSupportedException, SystemException {
    mTransactionManager.begin();
  }

  public void commit() throws RollbackException, HeuristicMixedException,
    HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
  {
    mTransactionManager.commit();
  }

  public void rollback() throws IllegalStateException, SecurityException, SystemException {
    mTransactionManager.rollback();
  }

  public void setRollbackOnly() throws IllegalStateException, SystemException {
    mTransactionManager.setRollbackOnly();
  }

  public int getStatus() throws SystemException {
    return mTransactionManager.getStatus();
  }

  public void setTransactionTimeout(int pSeconds) throws SystemException {
    mTransactionManager.setTransactionTimeout(pSeconds);
  }

  public String toString() {
    try {
      return "UserTransaction[" + mTransactionManager.getTransaction() + "]";
    }
    catch (SystemException exc) {
      return "UserTransaction[" + exc + "]";
    }
  }
}
