package atg.multisite;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Runs some work in a transaction: the caller's if there is one, else a new one that is
 * committed when the work ends normally and rolled back when it throws.
 */
public abstract class SiteContextTransactionAction {

  /** The work to run. */
  protected abstract Object doInTransaction() throws SiteContextException;

  /**
   * Runs the work in a transaction of the manager (without one, as it is) and returns its
   * result.
   */
  public Object doWithTransaction(TransactionManager pTransactionManager) throws SiteContextException {
    if (pTransactionManager == null) return doInTransaction();
    boolean started = false;
    try {
      Transaction current = pTransactionManager.getTransaction();
      if (current == null || current.getStatus() == Status.STATUS_NO_TRANSACTION) {
        pTransactionManager.begin();
        started = true;
      }
    }
    catch (Exception e) {
      throw new SiteContextException(e);
    }
    boolean ok = false;
    try {
      Object result = doInTransaction();
      ok = true;
      return result;
    }
    finally {
      if (started) {
        try {
          if (ok) pTransactionManager.commit();
          else pTransactionManager.rollback();
        }
        catch (Exception e) {
          if (ok) throw new SiteContextException(e);
        }
      }
    }
  }
}
