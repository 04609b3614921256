/*
 * Tests Nucleus's life cycle, and each test keeps its Nucleus in mNucleus so the after-each hook
 * can stop whatever was started. One test starts fully from the startstop layer and checks its log
 * line, its running services and its post-startup and post-shutdown actions. Another checks that
 * an action added by an action still runs, and the last that a missing initial service fails the
 * start.
 */
package atg.nucleus;

import static org.junit.jupiter.api.Assertions.*;

import atg.server.rmi.RmiServer;
import atg.service.scheduler.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The program starts from the shipped configuration, its initial
 * service starts the Scheduler, the RMI server and the remote control, it
 * logs that it is up, and it stops cleanly.
 */
public class NucleusStartStopTest {

  Nucleus mNucleus;

  @AfterEach
  void stop() throws ServiceException {
    if (mNucleus != null) mNucleus.stopService();
  }

  @Test
  void startsTheInitialServicesAndStopsThem() throws Exception {
    // Set before startup so the RMI objects exported during startup carry the loopback address.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Standard output is captured only during startup, with autoflush on, and restored in finally
    // even if the start throws.
    System.setOut(new PrintStream(log, true));
    try {
      // No -initialService is given, yet the log line below names /Initial, so it is the default.
      mNucleus = Nucleus.startNucleus(new String[] {
        "src/main/config" + File.pathSeparator + "src/test/resources/start/startstop"});
    }
    finally {
      System.setOut(out);
    }
    // startNucleus registers the new instance as the global Nucleus, and stopService clears it.
    assertSame(mNucleus, Nucleus.getGlobalNucleus());
    assertTrue(log.toString().contains("Nucleus running; initial service /Initial started"), log.toString());

    Scheduler scheduler = (Scheduler) mNucleus.resolveName("/atg/dynamo/service/Scheduler");
    RmiServer rmi = (RmiServer) mNucleus.resolveName("/atg/dynamo/server/RmiServer");
    NucleusRemoteImpl remote = (NucleusRemoteImpl) mNucleus.resolveName("/atg/dynamo/server/NucleusRemote");
    assertTrue(scheduler.isRunning());
    assertTrue(rmi.isRunning());
    // The RMI server is expected on port 20001, with the remote control bound in its registry.
    assertEquals(20001, rmi.getPort());
    assertTrue(remote.isRunning());
    assertNotNull(rmi.getRegistry().lookup("atg/dynamo/server/NucleusRemote"));

    // An array holds the flags because lambdas can only capture effectively final variables.
    boolean[] ran = new boolean[2];
    mNucleus.addPostStartupAction(() -> ran[0] = true);
    assertTrue(ran[0], "a post-startup action added after the start runs at once");
    // The flag records whether the scheduler had already stopped when the action ran.
    mNucleus.addPostShutdownAction(() -> ran[1] = !scheduler.isRunning());
    mNucleus.stopService();
    assertTrue(ran[1], "post-shutdown actions run after the components have stopped");
    assertFalse(scheduler.isRunning());
    assertFalse(rmi.isRunning());
    assertFalse(remote.isRunning());
    assertNull(Nucleus.getGlobalNucleus());
    // Cleared so the after-each hook does not stop it a second time.
    mNucleus = null;
  }

  @Test
  void aPostStartupActionAddedByAnotherOneRuns() throws Exception {
    Nucleus nucleus = new Nucleus("src/test/resources/start/components/base", "/test/Other");
    boolean[] ran = new boolean[1];
    // The outer action adds another one while the post-startup actions are running.
    nucleus.addPostStartupAction(() -> nucleus.addPostStartupAction(() -> ran[0] = true));
    mNucleus = nucleus;
    nucleus.startService(new ServiceEvent(nucleus, nucleus, nucleus, null));
    assertTrue(ran[0], "an action added while the post-startup actions run runs too");
  }

  @Test
  void aMissingInitialServiceFailsTheStart() {
    IllegalStateException exc = assertThrows(IllegalStateException.class, () -> Nucleus.startNucleus(new String[] {
      "src/test/resources/start/startstop", "-initialService", "/NoSuchService"}));
    // The failure is wrapped in an IllegalStateException with the ServiceException as its cause,
    // and no global Nucleus is left behind.
    assertTrue(exc.getCause() instanceof ServiceException);
    assertTrue(exc.getMessage().contains("/NoSuchService"));
    assertNull(Nucleus.getGlobalNucleus());
  }
}
