package atg.repository;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import javax.transaction.TransactionManager;

/**
 * A transaction demarcation for repository work used in a try-with-resources block: the
 * constructor begins (or joins) a transaction, and close() commits it when setSuccess(true) was
 * called and rolls it back otherwise.
 */
public class RepositoryTransactionDemarcation extends TransactionDemarcation
  implements AutoCloseable
{
  boolean mSuccess;

  /**
   * Begins a transaction with the REQUIRED attribute on the given transaction manager.
   */
  public RepositoryTransactionDemarcation(TransactionManager pTransactionManager)
    throws RepositoryException
  {
    try {
      begin(pTransactionManager, REQUIRED);
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
  }

  /** Sets whether the work succeeded, so that close commits. */
  public void setSuccess(boolean pSuccess) { mSuccess = pSuccess; }

  /** Returns whether the work succeeded. */
  public boolean isSuccess() { return mSuccess; }

  /**
   * Ends the transaction, rolling it back unless setSuccess(true) was called.
   */
  public void close() throws RepositoryException {
    try {
      end(!mSuccess);
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
  }
}
