package atg.dtm;

import atg.repository.RepositoryException;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

/**
 * Transaction helpers.
 */
public class TransactionUtil
{
  /** Not instantiated. */
  private TransactionUtil() {}

  /**
   * Returns true if a transaction in the status can only roll back: marked rollback-only,
   * rolling back, rolled back, or timed out.
   * @param pStatus a javax.transaction.Status value
   * @return true for a rollback status
   */
  public static boolean isRollbackStatus(int pStatus) {
    return pStatus == Status.STATUS_MARKED_ROLLBACK || pStatus == Status.STATUS_ROLLING_BACK ||
      pStatus == Status.STATUS_ROLLEDBACK;
  }

  /**
   * Work done on a repository inside a transaction demarcation: the transaction commits if
   * {@link #doInTransaction} returns and rolls back if it throws.
   * @param <T> the type of the result
   */
  public abstract static class RepositoryTransactionAction<T>
  {
    /**
     * The work.
     * @return the result
     * @throws RepositoryException if the work fails
     */
    public abstract T doInTransaction() throws RepositoryException;

    /**
     * Returns the demarcation's transaction attribute, one of the TransactionDemarcation
     * constants; REQUIRED by default.
     * @return the attribute
     */
    protected int getTransactionAttribute() {
      return TransactionDemarcation.REQUIRED;
    }

    /**
     * Runs the work in a demarcation with the attribute.
     * @param pTransactionManager the transaction manager
     * @return what the work returns
     * @throws RepositoryException if the work fails, or the demarcation cannot begin or end
     */
    public T doWithTransaction(TransactionManager pTransactionManager)
      throws RepositoryException
    {
      TransactionDemarcation td = new TransactionDemarcation();
      boolean success = false;
      try {
        td.begin(pTransactionManager, getTransactionAttribute());
        try {
          T result = doInTransaction();
          success = true;
          return result;
        }
        finally {
          td.end(!success);
        }
      }
      catch (TransactionDemarcationException exc) {
        throw new RepositoryException(exc);
      }
    }
  }
}
