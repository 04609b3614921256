package atg.dtm;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

/**
 * A transaction handed out by a StaticTransactionManagerWrapper: every call goes to the
 * wrapped transaction, and two wrappers of the same transaction are equal, so that a fresh
 * wrapper from each getTransaction call still compares equal to the earlier one.
 */
public class StaticTransactionWrapper implements Transaction
{
  final TransactionManagerWrapper mManager;
  final Transaction mTransaction;

  /**
   * @param pManager the wrapper that handed it out
   * @param pTransaction the wrapped transaction
   */
  public StaticTransactionWrapper(TransactionManagerWrapper pManager, Transaction pTransaction) {
    mManager = pManager;
    mTransaction = pTransaction;
  }

  /** @return the wrapped transaction */
  public Transaction getWrappedTransaction() {
    return mTransaction;
  }

  public void commit() throws RollbackException, HeuristicMixedException,
    HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
  {
    mTransaction.commit();
  }

  public boolean delistResource(XAResource pResource, int pFlag)
    throws IllegalStateException, SystemException
  {
    return mTransaction.delistResource(pResource, pFlag);
  }

  public boolean enlistResource(XAResource pResource)
    throws RollbackException, IllegalStateException, SystemException
  {
    return mTransaction.enlistResource(pResource);
  }

  public int getStatus() throws SystemException {
    return mTransaction.getStatus();
  }

  public void registerSynchronization(Synchronization pSync)
    throws RollbackException, IllegalStateException, SystemException
  {
    mTransaction.registerSynchronization(pSync);
  }

  public void rollback() throws IllegalStateException, SystemException {
    mTransaction.rollback();
  }

  public void setRollbackOnly() throws IllegalStateException, SystemException {
    mTransaction.setRollbackOnly();
  }

  public boolean equals(Object pOther) {
    if (pOther instanceof StaticTransactionWrapper)
      pOther = ((StaticTransactionWrapper) pOther).mTransaction;
    return mTransaction.equals(pOther);
  }

  public int hashCode() {
    return mTransaction.hashCode();
  }

  public String toString() {
    return mTransaction.toString();
  }
}
