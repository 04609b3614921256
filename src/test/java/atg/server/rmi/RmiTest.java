/*
 * Starts one Nucleus for the whole class, with the rmi test layer over the main configuration, and
 * drives the RMI server from both ends inside this JVM. One test runs the NucleusRemoteClient
 * command line against the loopback URL. It checks the printed answer and the running state of the
 * component in-process. The other test resolves the ClientTest component and waits for its polling
 * output. Both capture System.out by swapping in a buffer and restoring the old stream in a
 * finally block, so nothing else may swap System.out while they run.
 */
package atg.server.rmi;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusRemoteClient;
import atg.nucleus.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RmiServer exports the configured remote components on a loopback
 * port; NucleusRemoteClient resolves and stops components of the running
 * program through it; ClientTest polls TestImpl.
 */
public class RmiTest {

  /**
   * Loopback host and port the client connects to; the path after the port names the remote
   * Nucleus service it calls.
   */
  static final String URL = "rmi://127.0.0.1:20010/atg/dynamo/server/NucleusRemote";

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws ServiceException {
    // Set before Nucleus starts so that exported stubs carry the loopback address the client will
    // reach.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/start/rmi"});
  }

  @AfterAll
  static void stop() throws ServiceException {
    sNucleus.stopService();
  }

  static String run(String... pArgs) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush makes every println land in the buffer before the buffer is read.
    System.setOut(new PrintStream(buf, true));
    try {
      NucleusRemoteClient.main(pArgs);
    }
    finally {
      // Restored even when main throws, so a failing call does not leave later output captured.
      System.setOut(out);
    }
    // The server runs in this JVM, so its log lines come first; the client's answer is the last line.
    String[] lines = buf.toString().trim().split("\\R");
    return lines[lines.length - 1];
  }

  @Test
  void remoteClientResolvesAndStopsComponents() throws Exception {
    // The client prints "true" for a name that resolves and "false" for one that does not, as the
    // next assert with a missing name shows.
    assertEquals("true", run(URL, "resolve", "/test/Thing"));
    // Resolving in-process returns the component the remote call resolved, so its running state
    // reflects what the client did.
    GenericService thing = (GenericService) sNucleus.resolveName("/test/Thing");
    assertTrue(thing.isRunning());
    assertEquals("false", run(URL, "resolve", "/test/NoSuchThing"));
    // The printed answer of stop is ignored; only its effect on the component is checked.
    run(URL, "stop", "/test/Thing");
    assertFalse(thing.isRunning());
  }

  @Test
  void clientTestPollsTestImplThroughRmi() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      ClientTest client = (ClientTest) sNucleus.resolveName("/test/ClientTest");
      assertNotNull(client.getTest());
      // Polls at most 100 times at 50 ms, about 5 seconds, and stops early once the client's line
      // appears. A timeout falls through to the asserts, which then fail with the captured text as
      // their message.
      for (int i = 0; i < 100 && !buf.toString().contains("freememory = "); i++) Thread.sleep(50);
    }
    finally {
      System.setOut(out);
    }
    // Both lines reach this one buffer because server and client share this JVM's System.out.
    assertTrue(buf.toString().contains("getFreeMemory called"), buf.toString());
    assertTrue(buf.toString().contains("freememory = "), buf.toString());
  }
}
