/*
 * Runs the purge steps one item at a time, the way a purge run would. A condition's query selects
 * notes, and a summary estimates what share of all notes they are. Each selected item then goes
 * through a PurgeTask once the throttle lets it. A fresh Nucleus is started before each test and
 * stopped after it, so each test sees only the notes it adds. The second test shows that a set
 * error flag stops a task before it touches its item.
 */
package atg.purge;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.purge.condition.PurgeCondition;
import atg.purge.handler.PurgeHandler;
import atg.purge.throttle.ThrottleAlgorithm;
import atg.purge.throttle.ThrottleAlgorithmFactory;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Purges the items a condition selects through the purge pipeline chain.
 */
public class PurgeTaskTest {

  Nucleus mNucleus;
  MutableRepository mRepository;

  @BeforeEach
  void start() throws Exception {
    // Set before the Nucleus starts, so any RMI stub it exports names the loopback address.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/versioning/purge",
      "-initialService", "/Initial"});
    mRepository = (MutableRepository) mNucleus.resolveName("/test/PurgeRepository");
  }

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null) mNucleus.stopService();
  }

  /**
   * Adds a note with the given title and topic, and returns the id the repository gave it.
   */
  String addNote(String pTitle, String pTopic) throws Exception {
    MutableRepositoryItem item = mRepository.createItem("note");
    item.setPropertyValue("title", pTitle);
    item.setPropertyValue("topic", pTopic);
    return mRepository.addItem(item).getRepositoryId();
  }

  @Test
  void purgesSelectedItemsThatNothingSharesAndKeepsTheRest() throws Exception {
    String lone = addNote("old lone", "a");
    String shared1 = addNote("old shared", "b");
    String shared2 = addNote("new shared", "b");
    String kept = addNote("new", "c");

    PurgeCondition condition = (PurgeCondition) mNucleus.resolveName("/test/OldNotes");
    PurgeHandler handler = (PurgeHandler) mNucleus.resolveName("/test/PurgeHandler");
    RepositoryView view = mRepository.getView("note");
    RepositoryItem[] selected = view.executeQuery(condition.createQuery(view));
    // Of the four notes, the configured condition selects the two titled "old".
    assertEquals(2, selected.length);
    PurgeSummary summary = new PurgeSummary();
    summary.setEstimatedCount(selected.length);
    summary.setTotalCount(view.executeCountQuery(view.getQueryBuilder().createUnconstrainedQuery()));
    // Two selected out of four notes gives 2 / 4 = 50%.
    assertEquals("50%", summary.getEstimatedPercentage());

    ThrottleAlgorithm throttle =
      ((ThrottleAlgorithmFactory) mNucleus.resolveName("/test/PurgeThrottle")).getThrottleAlgorithmInstance();
    AtomicBoolean error = new AtomicBoolean(false);
    // Every task gets the same error flag, and waitForTask holds the loop back for as long as the
    // throttle decides.
    for (RepositoryItem item : selected) {
      throttle.waitForTask();
      PurgeItem done = new PurgeTask(new PurgeItem(item.getRepositoryId()), handler, error, true).call();
      assertEquals(1, done.getStatus());
    }
    assertNull(mRepository.getItem(lone, "note"));
    // shared1 was selected and its task reported status 1, yet the note stays because shared2 has
    // the same topic.
    assertNotNull(mRepository.getItem(shared1, "note"), "an item whose topic another item shares is kept");
    assertNotNull(mRepository.getItem(shared2, "note"));
    assertNotNull(mRepository.getItem(kept, "note"));
  }

  @Test
  void skipsItemsOnceAnotherTaskFailed() throws Exception {
    String id = addNote("old", "a");
    PurgeHandler handler = (PurgeHandler) mNucleus.resolveName("/test/PurgeHandler");
    // The error flag starts out true, as if an earlier task of the run had already failed.
    PurgeItem item = new PurgeTask(new PurgeItem(id), handler, new AtomicBoolean(true), true).call();
    // With the flag set, the task returns status 4 and the note stays in the repository.
    assertEquals(4, item.getStatus());
    assertNotNull(mRepository.getItem(id, "note"));
  }
}
