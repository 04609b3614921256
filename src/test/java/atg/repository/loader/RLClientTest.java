/*
 * Starts one Nucleus for the class on the loader layer and writes the input files into a temporary
 * directory shared by all tests. rlclient writes a manifest, runs the client's main against the
 * local RMI service with System.out and System.err captured, and returns both streams. byPath
 * finds a person by the absolute, forward-slash path of the file it was loaded from. The tests run
 * a load, an update and a removal, then a manifest with failing entries, and last a job cancelled
 * while another job holds the manager's job thread.
 */
package atg.repository.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.html.SimpleRepository;
import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RLClient hands a manifest over RMI to RemoteManifestProcessorService, whose loader
 * manager loads the manifest's files into the People repository on a job thread (properties
 * files by path, employee XML files by their content id through a style sheet), and the client
 * prints the job's status and errors.
 */
public class RLClientTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/loader";

  static Nucleus sNucleus;
  static SimpleRepository sPeople;

  @TempDir
  static Path sDir;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    // Kept in a field so that both byPath and the tests read items straight from People.
    sPeople = (SimpleRepository) sNucleus.resolveName("/atg/repository/test/People");
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /** Runs the client on a manifest of the given entries; returns its output and error output. */
  static String[] rlclient(String pManifestName, String pEntries) throws Exception {
    // The manifest is written next to the input files, and its entries name those files by bare
    // name.
    Path manifest = sDir.resolve(pManifestName);
    Files.writeString(manifest, "<manifest>" + pEntries + "</manifest>");
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(o, true));
      System.setErr(new PrintStream(e, true));
      // The client is pointed at localhost, port 20320, and given the manifest path.
      RLClient.main(new String[] { "-h", "localhost", "-r", "20320", "-m", manifest.toString() });
    }
    finally {
      // The streams are restored even when main throws, so later output does not end up in the
      // buffers; the bundle prefix flag is reset after every run.
      System.setOut(out);
      System.setErr(err);
      ResourceUtils.setUseBundlePrefix(false);
    }
    return new String[] { o.toString(), e.toString() };
  }

  static RepositoryItem byPath(String pFile) throws Exception {
    RepositoryItem[] found = RqlStatement.parseRqlStatement("path = ?0").executeQuery(
      sPeople.getView("person"), new Object[] { sDir.resolve(pFile).toAbsolutePath().toString().replace(File.separatorChar, '/') });
    // A query that finds nothing gives null, and the method then returns null too.
    return found == null ? null : found[0];
  }

  @Test
  void manifestIsLoadedUpdatedAndRemoved() throws Exception {
    Files.writeString(sDir.resolve("ann.properties"), "name=Ann\nage=41\ntags=ops,dev\n");
    Files.writeString(sDir.resolve("bob.xml"),
      "<employee age='29'><repository-update-id>b1</repository-update-id>"
      + "<first>Bob</first><last>Stone</last><team>ops</team><team>qa</team></employee>");
    // ann is later found by its file path, and bob by the id b1 taken from its
    // repository-update-id element.
    String[] printed = rlclient("load.xml", "<add>ann.properties</add><add>bob.xml</add>");
    assertTrue(printed[0].contains("Job status:") && printed[0].contains("complete"), printed[0] + printed[1]);
    // A clean load writes nothing to the error stream.
    assertEquals("", printed[1]);

    RepositoryItem ann = byPath("ann.properties");
    assertEquals("Ann", ann.getPropertyValue("name"));
    assertEquals(41, ann.getPropertyValue("age"));
    assertEquals(Set.of("ops", "dev"), ann.getPropertyValue("tags"));
    RepositoryItem bob = sPeople.getItem("b1", "person");
    // The style sheet joins first and last into "Bob Stone", and the two team elements become the
    // tags set.
    assertEquals("Bob Stone", bob.getPropertyValue("name"));
    assertEquals(29, bob.getPropertyValue("age"));
    assertEquals(Set.of("ops", "qa"), bob.getPropertyValue("tags"));
    // the loader manager records the item each file became
    Matcher id = Pattern.compile("Job id: (\\S+)").matcher(printed[0]);
    assertTrue(id.find(), printed[0]);
    // The job id printed by the client looks up the job, whose result list maps bob.xml to item
    // b1.
    Job job = ((LoaderManager) sNucleus.resolveName("/atg/repository/loader/LoaderManager")).getJob(new JobId(id.group(1)));
    assertEquals("b1", job.getResultList().idForPath(sDir.resolve("bob.xml").toString()));

    Files.writeString(sDir.resolve("ann.properties"), "name=Ann\nage=42\n");
    // ann.properties is rewritten without tags and updated. bob.xml is removed under the employee
    // mapping, although the file itself still exists.
    printed = rlclient("change.xml", "<update>ann.properties</update><remove type-mapping='employee'>bob.xml</remove>");
    assertTrue(printed[0].contains("complete"), printed[0] + printed[1]);
    // The update keeps ann's repository id and changes her age from 41 to 42.
    assertEquals(ann.getRepositoryId(), byPath("ann.properties").getRepositoryId());
    assertEquals(42, byPath("ann.properties").getPropertyValue("age"));
    assertNull(sPeople.getItem("b1", "person"));
  }

  @Test
  void failingFilesArePrintedAndTheRestLoaded() throws Exception {
    Files.writeString(sDir.resolve("carl.properties"), "name=Carl\nage=old\n");
    Files.writeString(sDir.resolve("dora.properties"), "name=Dora\nage=50\n");
    Files.writeString(sDir.resolve("eve.txt"), "name=Eve\n");
    // carl's age is not a number, eve.txt has an extension with no type mapping, and
    // nobody.properties was never written.
    String[] printed = rlclient("bad.xml", "<add>carl.properties</add><add>dora.properties</add>"
      + "<add>eve.txt</add><update>nobody.properties</update>");
    assertTrue(printed[0].contains("failed"), printed[0] + printed[1]);
    // the client's error lines (the program's own log may share the streams in this process)
    String[] errors = printed[1].lines().filter(l -> l.contains("Error: ")).toArray(String[]::new);
    // Three of the four entries fail and are reported in manifest order; only dora loads.
    assertEquals(3, errors.length, printed[1]);
    assertTrue(errors[0].contains("carl.properties") && errors[0].contains("age") && errors[0].contains("old"), errors[0]);
    assertTrue(errors[1].contains("eve.txt") && errors[1].contains("No type mapping"), errors[1]);
    assertTrue(errors[2].contains("nobody.properties") && errors[2].contains("There is no person item"), errors[2]);
    assertNull(byPath("carl.properties"));
    assertEquals(50, byPath("dora.properties").getPropertyValue("age"));
  }

  @Test
  void aCancelledJobDoesNotRunAndTheManagerStillStops() throws Exception {
    LoaderManagerImpl manager = (LoaderManagerImpl) sNucleus.resolveName("/atg/repository/test/CancelManager");
    CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
    // The listener blocks the job thread inside jobStarted until release is counted down. The
    // first job therefore stays running while the second waits in the queue.
    manager.setJobEventListeners(new JobEventListener[] { new SimpleJobEventListener() {
      public void jobStarted(JobEvent pEvent) {
        started.countDown();
        try {
          release.await();
        }
        catch (InterruptedException e) {
        }
      }
    } });
    // frank.properties is never written, so the job that does run fails.
    File[] files = { sDir.resolve("frank.properties").toFile() };
    JobId running = manager.add(files, manager.getTypeMapper(), 1);
    assertTrue(started.await(10, TimeUnit.SECONDS));
    JobId queued = manager.add(files, manager.getTypeMapper(), 1);
    // A running job cannot be cancelled, but a queued one can, and its status becomes CANCELLED.
    assertFalse(manager.cancelJob(running));
    assertTrue(manager.cancelJob(queued));
    assertEquals(JobStatus.CANCELLED, manager.getJob(queued).getStatus());
    release.countDown();
    // After the release the running job finishes, and stopService must return within 10 seconds.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> manager.stopService());
    // the running job went on: its file does not exist
    assertEquals(JobStatus.FAILED, manager.getJob(running).getStatus());
  }
}
