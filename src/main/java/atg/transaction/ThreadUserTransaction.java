/*
 * Exposes the per-thread Transaction registry as a JTA UserTransaction. Each method looks up the
 * Transaction bound to the calling thread and forwards to it. begin creates and binds a new one,
 * while commit, rollback and setRollbackOnly throw IllegalStateException when none is bound. After
 * a commit or rollback the Transaction unbinds itself, so the thread must call begin again before
 * its next transaction.
 */
package atg.transaction;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * UserTransaction implementation that delegates to the appropriate,
 * thread-local, Transaction instance.
 *
 *
 * @see Transaction
 */
public class ThreadUserTransaction implements UserTransaction {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/transaction/ThreadUserTransaction.java#3 $$Change: 1174377 $";

  /**
   * Holds no per-thread state itself, so this single instance can serve every thread.
   */
  static UserTransaction sUserTransaction =
    new atg.transaction.ThreadUserTransaction ();

  public static javax.transaction.UserTransaction getUserTransaction () {
    return sUserTransaction;
  }

  public void begin ()
       throws IllegalStateException
  {
    if (Transaction.current () != null)
      throw new IllegalStateException
        ("Thread is already associated with a Transaction");

    Transaction t = new Transaction ();
    // Binding happens only here; without join, current() would keep returning null and commit
    // would throw.
    t.join ();
  }

  public void commit ()
       throws RollbackException, HeuristicMixedException,
              HeuristicRollbackException, IllegalStateException,
              SecurityException
  {
    Transaction t = Transaction.current ();
    if (t == null)
      throw new IllegalStateException ("No transaction associated with current thread");
    t.commit ();
  }

  public void rollback ()
       throws IllegalStateException, SecurityException
  {
    Transaction t = Transaction.current ();
    if (t == null)
      throw new IllegalStateException ("No transaction associated with current thread");
    t.rollback ();
  }

  public void setRollbackOnly ()
       throws IllegalStateException
  {
    Transaction t = Transaction.current ();
    if (t == null)
      throw new IllegalStateException ("No transaction associated with current thread");
    t.setRollbackOnly ();
  }

  public int getStatus () {
    Transaction t = Transaction.current ();
    // Unlike the other methods, a missing transaction is reported as a status rather than an
    // exception.
    if (t == null) return Status.STATUS_NO_TRANSACTION;
    return t.getStatus ();
  }

  /**
   * Timeouts are not supported; this does nothing.
   */
  public void setTransactionTimeout (int pTimeout) {}
}
