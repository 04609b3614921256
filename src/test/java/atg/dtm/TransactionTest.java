/*
 * Drives the program's JTA transaction manager and compares the order of calls that enlisted
 * resources and synchronizations receive. One Nucleus and manager serve every test, so state left
 * on the thread could carry over to the next test. Resource appends "name.call" entries to a list
 * shared with the test and answers prepare with the vote it was given. The tests cover commit and
 * rollback with several or one branch, heuristic rollback, demarcation attributes, timeout, and
 * suspend and resume.
 */
package atg.dtm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's transaction manager, as the config's /atg/dynamo/transaction/TransactionManager:
 * two-phase commit over enlisted XAResources, synchronizations, demarcation attributes,
 * suspend/resume and timeouts.
 */
public class TransactionTest {

  static Nucleus sNucleus;
  static TransactionManager sTm;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/core/base"
      + File.pathSeparator + "src/test/resources/core/tx",
      "-initialService", "/Initial" });
    sTm = (TransactionManager) sNucleus.resolveName("/atg/dynamo/transaction/TransactionManager");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  /** An XAResource that records the calls it gets and votes as told. */
  static class Resource implements XAResource {
    /**
     * Shared with the test and with other resources, so the calls of all branches land in one
     * ordered list.
     */
    final List<String> mCalls;
    final String mName;
    /**
     * Returned by prepare; a negative value, e.g. -1, makes prepare throw XA_RBROLLBACK, a no
     * vote.
     */
    final int mVote;
    Resource(String pName, List<String> pCalls, int pVote) {
      mName = pName;
      mCalls = pCalls;
      mVote = pVote;
    }
    public void start(Xid pXid, int pFlags) { mCalls.add(mName + ".start"); }
    public void end(Xid pXid, int pFlags) { mCalls.add(mName + ".end"); }
    public int prepare(Xid pXid) throws XAException {
      mCalls.add(mName + ".prepare");
      if (mVote < 0) throw new XAException(XAException.XA_RBROLLBACK);
      return mVote;
    }
    /**
     * The suffix records the one-phase flag: "commit1" or "commit2".
     */
    public void commit(Xid pXid, boolean pOnePhase) throws XAException { mCalls.add(mName + ".commit" + (pOnePhase ? "1" : "2")); }
    public void rollback(Xid pXid) { mCalls.add(mName + ".rollback"); }
    public void forget(Xid pXid) {}
    public Xid[] recover(int pFlag) { return new Xid[0]; }
    /**
     * Only true for the same object, so each instance counts as its own resource manager.
     */
    public boolean isSameRM(XAResource pOther) { return pOther == this; }
    public int getTransactionTimeout() { return 0; }
    public boolean setTransactionTimeout(int pSeconds) { return false; }
  }

  @Test
  void twoPhaseCommitAndAbort() throws Exception {
    List<String> calls = new ArrayList<>();
    sTm.begin();
    sTm.getTransaction().enlistResource(new Resource("a", calls, XAResource.XA_OK));
    sTm.getTransaction().enlistResource(new Resource("b", calls, XAResource.XA_RDONLY));
    sTm.getTransaction().registerSynchronization(new Synchronization() {
      public void beforeCompletion() { calls.add("before"); }
      public void afterCompletion(int pStatus) { calls.add("after" + pStatus); }
    });
    sTm.commit();
    // start comes at enlistment; the synchronization's before runs before the end calls; both
    // branches prepare, but only a commits, since b voted read-only; after gets STATUS_COMMITTED.
    assertEquals(List.of("a.start", "b.start", "before", "a.end", "b.end", "a.prepare",
                         "b.prepare", "a.commit2", "after" + Status.STATUS_COMMITTED), calls);
    // Once committed, the transaction is no longer bound to the thread.
    assertNull(sTm.getTransaction());

    // a branch that votes no rolls every branch back
    calls.clear();
    sTm.begin();
    sTm.getTransaction().enlistResource(new Resource("a", calls, XAResource.XA_OK));
    sTm.getTransaction().enlistResource(new Resource("b", calls, -1));
    assertThrows(RollbackException.class, () -> sTm.commit());
    // Only a gets a rollback call; b, which refused in prepare, gets none.
    assertEquals(List.of("a.start", "b.start", "a.end", "b.end", "a.prepare", "b.prepare",
                         "a.rollback"), calls);
    assertEquals(Status.STATUS_NO_TRANSACTION, sTm.getStatus());

    // one branch commits in one phase
    calls.clear();
    sTm.begin();
    sTm.getTransaction().enlistResource(new Resource("a", calls, XAResource.XA_OK));
    sTm.commit();
    // With a single branch there is no prepare, and commit is called with the one-phase flag true.
    assertEquals(List.of("a.start", "a.end", "a.commit1"), calls);
  }

  @Test
  void branchesThatAllRollBackHeuristicallyReportARollback() throws Exception {
    List<String> calls = new ArrayList<>();
    sTm.begin();
    // Both vote OK, so both reach the second phase, where each commit reports a heuristic
    // rollback.
    for (String name : List.of("a", "b"))
      sTm.getTransaction().enlistResource(new Resource(name, calls, XAResource.XA_OK) {
        public void commit(Xid pXid, boolean pOnePhase) throws XAException {
          throw new XAException(XAException.XA_HEURRB);
        }
      });
    sTm.getTransaction().registerSynchronization(new Synchronization() {
      public void beforeCompletion() {}
      public void afterCompletion(int pStatus) { calls.add("after" + pStatus); }
    });
    assertThrows(HeuristicRollbackException.class, () -> sTm.commit());
    // The synchronization's last record shows the transaction ended as rolled back.
    assertEquals("after" + Status.STATUS_ROLLEDBACK, calls.get(calls.size() - 1));
  }

  @Test
  void demarcationAttributes() throws Exception {
    // One demarcation object is reused for several begin/end pairs.
    TransactionDemarcation td = new TransactionDemarcation();
    // With no transaction on the thread, REQUIRED creates one and end commits it; the result is
    // the bitwise OR of both flags.
    assertEquals(TransactionDemarcation.STATUS_TRANSACTION_CREATED
                 | TransactionDemarcation.STATUS_CREATED_TRANSACTION_COMMITTED,
                 runIn(td, TransactionDemarcation.REQUIRED, false));

    sTm.begin();
    javax.transaction.Transaction outer = sTm.getTransaction();
    // REQUIRED joins: nothing is created, and a rollback only marks the outer transaction
    assertEquals(0, runIn(td, TransactionDemarcation.REQUIRED, true));
    // Marked for rollback by the joined block, not yet rolled back.
    assertEquals(Status.STATUS_MARKED_ROLLBACK, sTm.getStatus());
    // REQUIRES_NEW suspends the outer one and resumes it after committing its own
    assertEquals(TransactionDemarcation.STATUS_TRANSACTION_CREATED
                 | TransactionDemarcation.STATUS_CREATED_TRANSACTION_COMMITTED
                 | TransactionDemarcation.STATUS_SUSPENDED_TRANSACTION_RESUMED,
                 runIn(td, TransactionDemarcation.REQUIRES_NEW, false));
    // The outer transaction is the thread's current one again.
    assertTrue(TransactionDemarcation.equalTransactions(outer, sTm.getTransaction()));
    // NEVER fails while the outer transaction is active.
    assertThrows(TransactionDemarcationException.class,
                 () -> td.begin(sTm, TransactionDemarcation.NEVER));
    // Ends the outer transaction, which was already marked for rollback, so that MANDATORY below
    // finds no transaction.
    sTm.rollback();
    assertThrows(TransactionDemarcationException.class,
                 () -> td.begin(sTm, TransactionDemarcation.MANDATORY));
  }

  /**
   * Runs begin and end around an empty block and returns end's status bits. The check inside
   * passes a non-null string for NOT_SUPPORTED, where no transaction is expected.
   */
  static int runIn(TransactionDemarcation pTd, int pAttribute, boolean pRollback)
    throws Exception {
    pTd.begin(sTm, pAttribute);
    assertNotNull(pAttribute == TransactionDemarcation.NOT_SUPPORTED ? "" : sTm.getTransaction());
    return pTd.end(pRollback);
  }

  @Test
  void timeoutMarksRollbackOnly() throws Exception {
    sTm.begin();
    // Relies on the configured transaction timeout being shorter than this 1200 ms sleep.
    Thread.sleep(1200);
    assertEquals(Status.STATUS_MARKED_ROLLBACK, sTm.getStatus());
    assertThrows(RollbackException.class, () -> sTm.commit());
  }

  @Test
  void suspendAndResume() throws Exception {
    sTm.begin();
    // The transaction is detached from the thread until resume.
    javax.transaction.Transaction t = sTm.suspend();
    assertNull(sTm.getTransaction());
    sTm.begin();
    // resume is refused while another transaction is active on the thread.
    assertThrows(IllegalStateException.class, () -> sTm.resume(t));
    sTm.rollback();
    // Works once the second transaction is rolled back and the thread has none.
    sTm.resume(t);
    assertTrue(TransactionDemarcation.equalTransactions(t, sTm.getTransaction()));
    sTm.commit();
  }
}
