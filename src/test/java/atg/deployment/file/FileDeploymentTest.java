/*
 * Starts Nucleus with the file deployment layer, points the agent address at loopback, and sends
 * files from a source folder through DeploymentSenderActor to FileDeploymentAgent's root folder.
 * Each test opens a connection, sends commands and closes before checking the folder or the
 * sender's recorded errors. Strict file operations are switched on for one test and reset
 * afterwards.
 */
package atg.deployment.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DeploymentConfiguration's protocol carries files from a DeploymentSenderActor over TCP on
 * loopback to the FileDeploymentAgent, which writes them into its folder.
 */
public class FileDeploymentTest {

  static Nucleus sNucleus;
  static DeploymentConfiguration sConfig;
  static FileDeploymentAgent sAgent;
  /**
   * Source files are written here and shared by all tests; names differ per test so they do not
   * clash.
   */
  static File sSource = new File("target/versioning-filedeploy/source");

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/versioning/filedeploy",
      "-initialService", "/Initial" });
    sConfig = (DeploymentConfiguration) sNucleus.resolveName("/atg/deployment/file/DeploymentConfiguration");
    // the agent listens on loopback
    sConfig.setFileAgentAddr(InetAddress.getLoopbackAddress());
    sAgent = (FileDeploymentAgent) sNucleus.resolveName("/atg/deployment/file/FileDeploymentAgent");
    sSource.mkdirs();
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  /**
   * Writes the text as UTF-8 and returns the file so it can be sent at once.
   */
  static File source(String pName, String pText) throws Exception {
    File f = new File(sSource, pName);
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test
  void sendsUpdatesAndDeletesFilesInTheAgentFolder() throws Exception {
    File a = source("a.txt", "first version");
    // A fixed modification time travels with the first version of a.txt.
    a.setLastModified(1_000_000_000_000L);
    DeploymentSenderActor sender = new DeploymentSenderActor(sConfig, "deploy-1");
    sender.connect();
    assertTrue(sender.sendFile("/docs/a.txt", a, false));
    assertTrue(sender.sendFile("/docs/b.txt", source("b.txt", "to be deleted"), false));
    // The second send to an existing path is the only one with the final flag true; the agent must
    // end with this longer content.
    assertTrue(sender.sendFile("/docs/a.txt", source("a2.txt", "second, longer version"), true));
    assertTrue(sender.deleteFile("/docs/b.txt"));
    sender.close();

    File root = sAgent.getRootPath();
    assertEquals("second, longer version",
                 new String(Files.readAllBytes(new File(root, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
    assertFalse(new File(root, "docs/b.txt").exists());
    // The agent records the id of every deployment it served.
    assertTrue(sAgent.getDeploymentIds().contains("deploy-1"));
    assertTrue(sender.getErrors().isEmpty(), sender.getErrors().toString());
  }

  @Test
  void checksumCommandUpdatesAChangedFileUnderStrictOperations() throws Exception {
    // An earlier run may have left sync.txt, so it is removed for the checksum command to find the
    // new state.
    new File(sAgent.getRootPath(), "sync.txt").delete();
    sConfig.setStrictFileOperations(Boolean.TRUE);
    try {
      DeploymentSenderActor sender = new DeploymentSenderActor(sConfig, "deploy-3");
      sender.connect();
      assertTrue(sender.sendFile("/sync.txt", source("s1.txt", "old"), false));
      File s2 = source("s2.txt", "changed content");
      // The checksum command carries the new file's length, time and checksum; under strict
      // operations the agent must replace its differing copy.
      boolean sent = sender.send(new DeploymentSenderActor.FileCommand(
        DeploymentConstants.DEPLOYMENT_FILE_OP_CHECKSUM, "deploy-3", "/sync.txt", s2, s2.length(),
        s2.lastModified(), DeploymentSenderActor.checksum(s2), 0));
      sender.close();
      assertTrue(sent, sender.getErrors().toString());
      assertEquals("changed content", new String(Files.readAllBytes(
        new File(sAgent.getRootPath(), "sync.txt").toPath()), StandardCharsets.UTF_8));
    }
    finally {
      // Reset in finally so other tests run with the default setting.
      sConfig.setStrictFileOperations(null);
    }
  }

  @Test
  void refusesPathsOutsideTheFolderAndCorruptContent() throws Exception {
    DeploymentSenderActor sender = new DeploymentSenderActor(sConfig, "deploy-2");
    sender.connect();
    File c = source("c.txt", "content");
    assertFalse(sender.sendFile("../../escape.txt", c, false));
    // Nothing may be written two levels above the agent root.
    assertFalse(new File(sAgent.getRootPath().getParentFile().getParentFile(), "escape.txt").exists());
    // a checksum that does not match the content is refused and nothing is written
    assertFalse(sender.send(new DeploymentSenderActor.FileCommand(
      DeploymentConstants.DEPLOYMENT_FILE_OP_ADD, "deploy-2", "/bad.txt", c, c.length(), 0L, 12345L, 0)));
    // The mismatched checksum leaves no bad.txt behind.
    assertFalse(new File(sAgent.getRootPath(), "bad.txt").exists());
    // the connection stays usable after refused commands
    assertTrue(sender.sendFile("/c.txt", c, false));
    sender.close();
    // The two refused commands each left an error, the first at command error level.
    assertEquals(2, sender.getErrors().size());
    assertEquals(DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR, sender.getErrors().get(0).getLevel());
  }
}
