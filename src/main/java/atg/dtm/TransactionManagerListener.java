package atg.dtm;

import java.util.EventListener;

/**
 * Told when a transaction manager begins, commits, rolls back, suspends or resumes a
 * transaction.
 */
public interface TransactionManagerListener extends EventListener
{
  /** @param pEvent the event */
  public void transactionBegin(TransactionManagerEvent pEvent);

  /** @param pEvent the event */
  public void transactionCommit(TransactionManagerEvent pEvent);

  /** @param pEvent the event */
  public void transactionRollback(TransactionManagerEvent pEvent);

  /** @param pEvent the event */
  public void transactionSuspend(TransactionManagerEvent pEvent);

  /** @param pEvent the event */
  public void transactionResume(TransactionManagerEvent pEvent);
}
