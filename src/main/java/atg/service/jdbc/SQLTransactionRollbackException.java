package atg.service.jdbc;

/**
 * Thrown by a data source when SQL work is asked for inside a transaction that has already been
 * rolled back or marked for rollback, so that the work can never be committed.
 */
public class SQLTransactionRollbackException extends java.sql.SQLTransactionRollbackException {

  /**
   * @param pMessage the message
   */
  public SQLTransactionRollbackException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message
   * @param pCause the cause
   */
  public SQLTransactionRollbackException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
