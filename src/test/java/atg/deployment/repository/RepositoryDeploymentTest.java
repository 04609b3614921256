/*
 * Copies items from a source repository to a target one with the DeploymentManager and checks the
 * results and the listener events. Before each test, an emptied in-memory HSQLDB and a fresh
 * Nucleus are set up, the tables are created, and a listener is added that appends one word per
 * event to mEvents. The add and deploy helpers build source or target items and run one deployment
 * to its end. One test covers a first deployment, then an incremental one, then a full one; the
 * other covers a deployment where one item fails. DeploymentMessagingTest also uses the static
 * dropSchema and createTables.
 */
package atg.deployment.repository;

import static org.junit.jupiter.api.Assertions.*;

import atg.deployment.Deployment;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentFailure;
import atg.deployment.DeploymentListener;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.DeploymentReporter;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Deploys the items of a source SQL repository into a target one through the DeploymentManager
 * of the shipped config, over the das_deploy_* tables.
 */
public class RepositoryDeploymentTest {

  Nucleus mNucleus;
  DeploymentManager mManager;
  MutableRepository mSource;
  MutableRepository mTarget;
  /**
   * Event words in the order the listener receives them; JUnit makes a new test instance for each
   * test, so each test starts with an empty list.
   */
  List mEvents = new ArrayList();

  @BeforeEach
  void start() throws Exception {
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    dropSchema("jdbc:hsqldb:mem:versioning_deploy");
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/versioning/deploy",
      "-initialService", "/Initial"});
    // dropSchema ran before the start; only the tables the start itself does not make are created
    // here.
    createTables((DataSource) mNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource"));
    mManager = (DeploymentManager) mNucleus.resolveName("/atg/deployment/DeploymentManager");
    mSource = (MutableRepository) mNucleus.resolveName("/test/Source");
    mTarget = (MutableRepository) mNucleus.resolveName("/test/Target");
    // Registered before any deployment, so every event of the test is recorded; each callback
    // ignores its message and logs a fixed word.
    mManager.addDeploymentListener(new DeploymentListener() {
      public void deploymentCompleted(String pMessage) { mEvents.add("completed"); }
      public void deploymentFailed(String pMessage) { mEvents.add("failed"); }
      public void deploymentCancelled(String pMessage) { mEvents.add("cancelled"); }
      public void deleteAllComplete(String pMessage) { mEvents.add("deleteAll"); }
    });
  }

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null) mNucleus.stopService();
  }

  /**
   * Empties the in-memory database, which outlives the Nucleus of the previous test, before
   * Nucleus starts (its id generator makes its table at start).
   */
  static void dropSchema(String pUrl) throws Exception {
    // On a first run, the in-memory URL opens a new empty database, and the drop has nothing to
    // remove.
    try (Connection c = java.sql.DriverManager.getConnection(pUrl, "SA", ""); Statement s = c.createStatement()) {
      s.execute("DROP SCHEMA PUBLIC CASCADE");
    }
  }

  /** Creates the das_deploy_* tables and those of the source and target repositories. */
  static void createTables(DataSource pDataSource) throws Exception {
    try (Connection c = pDataSource.getConnection(); Statement s = c.createStatement()) {
      for (String file : new String[] { "src/main/resources/atg/deployment/deploymentRepository.sql",
                                        "src/test/resources/versioning/deploy/test/catalog.sql" }) {
        // With (?m), ^ and $ match at each line, so every line that starts with -- becomes empty;
        // a comment placed after SQL on the same line stays.
        String sql = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
          .replaceAll("(?m)^--.*$", "");
        // Splitting on ";" needs the files to use semicolons only to end statements. The empty
        // pieces, such as the one after the last statement, are skipped.
        for (String statement : sql.split(";"))
          if (!statement.trim().isEmpty())
            s.execute(statement);
      }
    }
  }

  /**
   * pValues holds name/value pairs, e.g. ("name", "Tolkien") sets one property. An odd count
   * throws ArrayIndexOutOfBoundsException at pValues[i + 1]. The id returned is the one on the
   * item addItem gives back.
   */
  String add(MutableRepository pRepository, String pType, String pId, Object... pValues) throws Exception {
    MutableRepositoryItem item = pRepository.createItem(pId, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String) pValues[i], pValues[i + 1]);
    return pRepository.addItem(item).getRepositoryId();
  }

  /**
   * Returns the id even when join's 60 s run out, so each caller checks the status itself.
   */
  String deploy(RepositoryDeploymentData pData, DeploymentOptions pOptions) throws Exception {
    String id = mManager.deploy(new DeploymentData[] { pData }, pOptions);
    mManager.getDeployment(id).join(60000);
    return id;
  }

  @Test
  void deploysAddsUpdatesAndDeletesThenAFullDeploymentReplacesTheTarget() throws Exception {
    // Reads the stored author back so books can point to it as a repository item.
    RepositoryItem tolkien = mSource.getItem(add(mSource, "author", "a1", "name", "Tolkien"), "author");
    add(mSource, "book", "b1", "title", "The Hobbit", "pages", 310, "author", tolkien,
        "tags", new HashSet(Arrays.asList("fantasy", "classic")));
    add(mSource, "book", "b2", "title", "Silmarillion", "pages", 365, "author", tolkien);

    RepositoryDeploymentData data = new RepositoryDeploymentData(mSource, mTarget);
    data.addNewItem("author", "a1", null, null);
    data.addNewItem("book", "b1", null, null);
    data.addNewItem("book", "b2", null, null);
    // No options here, so this is the plain deployment that the full one is compared with later.
    String first = deploy(data, null);

    DeploymentReporter reporter = new DeploymentReporter(mManager);
    assertEquals(Deployment.COMPLETE, mManager.getDeployment(first).getStatus());
    // Three committed items, one for each addNewItem call.
    assertEquals(3, reporter.getCommittedCount(first));
    RepositoryItem hobbit = mTarget.getItem("b1", "book");
    assertEquals("The Hobbit", hobbit.getPropertyValue("title"));
    assertEquals(310, hobbit.getPropertyValue("pages"));
    assertEquals(new HashSet(Arrays.asList("fantasy", "classic")), hobbit.getPropertyValue("tags"));
    RepositoryItem author = (RepositoryItem) hobbit.getPropertyValue("author");
    assertEquals("a1", author.getRepositoryId());
    // The deployed reference points at the target's own author, not at the source item.
    assertSame(mTarget, author.getRepository());
    // no placeholder item for the required author is left behind
    assertEquals(1, mTarget.getView("author").executeCountQuery(
      mTarget.getView("author").getQueryBuilder().createUnconstrainedQuery()));

    // incremental: one update, one delete
    MutableRepositoryItem b1 = mSource.getItemForUpdate("b1", "book");
    b1.setPropertyValue("title", "The Hobbit, or There and Back Again");
    mSource.updateItem(b1);
    // The item is removed from the source before the deployment; the target loses b2 because of
    // the delete entry, not because the source changed.
    mSource.removeItem("b2", "book");
    RepositoryDeploymentData changes = new RepositoryDeploymentData(mSource, mTarget);
    changes.addItemForUpdate("book", "b1", null, null);
    changes.addItemForDelete("book", "b2", null, null);
    String second = deploy(changes, null);
    assertEquals(Deployment.COMPLETE, mManager.getDeployment(second).getStatus());
    assertEquals("The Hobbit, or There and Back Again", mTarget.getItem("b1", "book").getPropertyValue("title"));
    assertNull(mTarget.getItem("b2", "book"));
    // Two modified items: the update of b1 and the delete of b2.
    assertEquals(2, reporter.getModifiedCount(second));

    // full: what the target has beyond the deployed items goes
    add(mTarget, "author", "stray", "name", "Nobody");
    RepositoryDeploymentData all = new RepositoryDeploymentData(mSource, mTarget);
    all.addNewItem("author", "a1", null, null);
    all.addNewItem("book", "b1", null, null);
    DeploymentOptions options = new DeploymentOptions();
    // The stray author exists only in the target and is not in this data, so only a full
    // deployment removes it.
    options.addOption(DeploymentOptions.FULL_DEPLOYMENT, "true");
    String full = deploy(all, options);
    assertEquals(Deployment.COMPLETE, mManager.getDeployment(full).getStatus());
    assertNull(mTarget.getItem("stray", "author"));
    assertNotNull(mTarget.getItem("b1", "book"));
    // Both earlier deployments log "completed"; the full one logs "deleteAll" before its own
    // "completed".
    assertEquals(Arrays.asList("completed", "completed", "deleteAll", "completed"), mEvents);
  }

  @Test
  void anItemMissingFromTheSourceFailsItsMarkerAndTheDeploymentReportsIt() throws Exception {
    add(mSource, "author", "a1", "name", "Le Guin");
    RepositoryDeploymentData data = new RepositoryDeploymentData(mSource, mTarget);
    data.addNewItem("author", "a1", null, null);
    // No source item has this id, so only this entry can fail.
    data.addNewItem("author", "missing", null, null);
    String id = deploy(data, null);

    DeploymentReporter reporter = new DeploymentReporter(mManager);
    assertEquals(Deployment.FAILURE, mManager.getDeployment(id).getStatus());
    // One failed and one committed: the missing item does not stop a1 from being deployed, but the
    // whole deployment still ends as FAILURE.
    assertEquals(1, reporter.getFailedCount(id));
    assertEquals(1, reporter.getCommittedCount(id));
    DeploymentFailure[] failures = reporter.getFailures(id);
    assertEquals(1, failures.length);
    assertTrue(failures[0].getMessage().contains("missing"), failures[0].getMessage());
    assertNotNull(mTarget.getItem("a1", "author"));
    // A failed deployment logs "failed" only, with no "completed".
    assertEquals(Arrays.asList("failed"), mEvents);
  }
}
