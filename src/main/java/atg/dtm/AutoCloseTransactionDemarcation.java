package atg.dtm;

import javax.transaction.TransactionManager;

/**
 * A TransactionDemarcation for try-with-resources: the constructor begins it, and close ends
 * it, rolling back unless {@link #setSuccess} was called with true.
 */
public class AutoCloseTransactionDemarcation extends TransactionDemarcation
  implements AutoCloseable
{
  boolean mSuccess;

  /**
   * Begins a demarcation.
   * @param pTransactionManager the transaction manager
   * @param pTransAttribute the transaction attribute (REQUIRED ...)
   * @throws TransactionDemarcationException if it cannot begin
   */
  public AutoCloseTransactionDemarcation(TransactionManager pTransactionManager,
                                         int pTransAttribute)
    throws TransactionDemarcationException
  {
    begin(pTransactionManager, pTransAttribute);
  }

  /**
   * Sets whether the work succeeded, so that close commits rather than rolls back.
   * @param pSuccess true on success
   */
  public void setSuccess(boolean pSuccess) {
    mSuccess = pSuccess;
  }

  /**
   * Returns whether the work succeeded.
   * @return true on success
   */
  public boolean isSuccess() {
    return mSuccess;
  }

  /**
   * Ends the demarcation, rolling back unless the work succeeded.
   * @throws TransactionDemarcationException if it cannot end
   */
  public void close() throws TransactionDemarcationException {
    end(!mSuccess);
  }
}
