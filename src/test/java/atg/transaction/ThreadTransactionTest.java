/*
 * Drives both the thread-bound UserTransaction and a directly built Transaction with resources
 * that log every callback into a shared list. The tests then assert the exact prepare, commit and
 * abort sequence that the votes and rollback-only marking produce.
 */
package atg.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import javax.transaction.UserTransaction;
import org.junit.jupiter.api.Test;

/**
 * The in-process two-phase commit of atg.transaction: resources vote, and the transaction
 * commits only if none votes to abort.
 */
public class ThreadTransactionTest {

  /**
   * Each callback appends "name.method" to pCalls, and prepare returns the fixed pVote, so one
   * list records the order across all resources.
   */
  static TransactionResource resource(String pName, int pVote, List<String> pCalls) {
    return new TransactionResource() {
      public int prepare() { pCalls.add(pName + ".prepare"); return pVote; }
      public void commit() { pCalls.add(pName + ".commit"); }
      public void abort() { pCalls.add(pName + ".abort"); }
    };
  }

  @Test
  void votesDecide() throws Exception {
    UserTransaction ut = ThreadUserTransaction.getUserTransaction();
    List<String> calls = new ArrayList<>();
    ut.begin();
    // Transaction.current() reaches the transaction that ut.begin() opened on this thread.
    Transaction.current().registerResource(resource("a", TransactionResource.VOTE_COMMIT, calls));
    Transaction.current().registerResource(resource("b", TransactionResource.VOTE_READONLY, calls));
    ut.commit();
    // The read-only vote keeps b out of the second phase, so only a commits and b gets neither
    // commit nor abort.
    assertEquals(List.of("a.prepare", "b.prepare", "a.commit"), calls);

    calls.clear();
    ut.begin();
    Transaction.current().registerResource(resource("a", TransactionResource.VOTE_COMMIT, calls));
    Transaction.current().registerResource(resource("b", TransactionResource.VOTE_ABORT, calls));
    // A single abort vote makes commit throw RollbackException and sends abort to a, which had
    // voted commit.
    assertThrows(javax.transaction.RollbackException.class, () -> ut.commit());
    assertEquals(true, calls.contains("a.abort"));
    assertEquals(false, calls.contains("a.commit"));
    // Even after a failed commit the thread is left with no transaction.
    assertEquals(javax.transaction.Status.STATUS_NO_TRANSACTION, ut.getStatus());
  }

  @Test
  void rejectedRollbackFromAnotherThreadLeavesTheCommitAlone() throws Exception {
    Transaction tx = new Transaction();
    List<String> calls = new ArrayList<>();
    tx.registerResource(resource("a", TransactionResource.VOTE_COMMIT, calls));
    tx.registerSynchronization(new Synchronization() {
      public void beforeCompletion() {
        // Rollback-only is set before any vote is taken, so commit must roll back. The other
        // thread's rollback is expected to be refused with IllegalStateException, which is
        // swallowed. join makes that refusal finish before commit continues.
        tx.setRollbackOnly();
        Thread other = new Thread(() -> { try { tx.rollback(); } catch (IllegalStateException expected) { } });
        other.start();
        try { other.join(); } catch (InterruptedException e) { }
      }
      public void afterCompletion(boolean pCommitted) { }
    });
    assertThrows(javax.transaction.RollbackException.class, () -> tx.commit());
    // The single entry shows that a was never prepared and that the refused rollback added no
    // second abort.
    assertEquals(List.of("a.abort"), calls);
  }
}
