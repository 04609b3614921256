package atg.service.lockmanager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import javax.transaction.TransactionManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped ClientLockManager shares read locks, excludes writers, times out, finds
 * deadlocks, and LockReleaser frees locks when a transaction ends.
 */
public class ClientLockManagerTest {

  static Nucleus sNucleus;
  static ClientLockManager sLocks;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/locks", "-initialService", "/Initial" });
    sLocks = (ClientLockManager) sNucleus.resolveName("/atg/dynamo/service/ClientLockManager");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void readersShareAndWritersWaitOrTimeOut() throws Exception {
    assertTrue(sLocks.acquireReadLock("doc", "reader1"));
    assertTrue(sLocks.acquireReadLock("doc", "reader2"));
    assertThrows(TimeExceededException.class, () -> sLocks.acquireWriteLock("doc", "writer", 50));
    sLocks.releaseReadLock("doc", "reader2");
    // the last reader may turn its lock into the write lock
    assertTrue(sLocks.convertReadToWrite("doc", "reader1"));
    assertThrows(TimeExceededException.class, () -> sLocks.acquireReadLock("doc", "reader2", 50));
    CompletableFuture<Boolean> waiting = CompletableFuture.supplyAsync(() -> {
      try {
        return sLocks.acquireWriteLock("doc", "writer", 5000);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    Thread.sleep(50);
    sLocks.releaseWriteLock("doc", "reader1");
    assertFalse(waiting.get(5, TimeUnit.SECONDS), "granted after waiting");
    assertTrue(sLocks.hasWriteLock("doc", "writer"));
    sLocks.releaseWriteLock("doc", "writer");
    assertThrows(LockManagerException.class, () -> sLocks.releaseWriteLock("doc", "writer"));
  }

  @Test
  void aWaitThatClosesACycleIsADeadlock() throws Exception {
    sLocks.acquireWriteLock("a", "owner1");
    sLocks.acquireWriteLock("b", "owner2");
    CountDownLatch waiting = new CountDownLatch(1);
    CompletableFuture<Boolean> first = CompletableFuture.supplyAsync(() -> {
      waiting.countDown();
      try {
        return sLocks.acquireWriteLock("b", "owner1");
      }
      catch (DeadlockException e) {
        throw new RuntimeException(e);
      }
    });
    waiting.await();
    Thread.sleep(100);
    assertThrows(DeadlockException.class, () -> sLocks.acquireWriteLock("a", "owner2"));
    sLocks.releaseWriteLock("b", "owner2");
    assertFalse(first.get(5, TimeUnit.SECONDS));
    sLocks.releaseWriteLock("a", "owner1");
    sLocks.releaseWriteLock("b", "owner1");
  }

  @Test
  void lockReleaserFreesLocksWhenTheTransactionEnds() throws Exception {
    TransactionManager tm = (TransactionManager) sNucleus.resolveName("/atg/dynamo/transaction/TransactionManager");
    tm.begin();
    sLocks.acquireWriteLock("order1");
    LockReleaser releaser = new LockReleaser(sLocks, tm.getTransaction());
    releaser.addWriteLock("order1");
    assertTrue(sLocks.hasWriteLock("order1", Thread.currentThread()));
    tm.rollback();
    assertFalse(sLocks.hasWriteLock("order1", Thread.currentThread()));
    assertThrows(LockManagerException.class, () -> new LockReleaser(sLocks, null));
  }
}
