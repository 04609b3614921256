package atg.vfs.remote;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VfsTestLayers;

import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remote file systems over RMI on loopback. RemoteVirtualFileSystemImpl,
 * exported by the RmiServer of a program in another JVM, serves a local folder
 * that a RemoteVirtualFileSystemClient reads and writes; a RemoteFileSystem
 * does the same through its proxies once it has been marshalled.
 */
public class RemoteFileSystemTest {

  @TempDir
  Path mTmp;

  Nucleus mNucleus;

  @BeforeAll
  public static void loopback() {
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
  }

  @AfterEach
  public void stop() throws Exception {
    if (mNucleus != null)
      mNucleus.stopService();
  }

  private void readAndWrite(VirtualFileSystem pVfs, Path pFolder) throws Exception {
    assertEquals("served", new String(VirtualFileUtils.readBytes(pVfs.getFile("docs/served.txt")),
                                      StandardCharsets.UTF_8));
    assertEquals(Arrays.asList("served.txt"), Arrays.asList(pVfs.getFile("docs").list()));
    VirtualFile written = pVfs.getFile("docs/written.txt");
    try (OutputStream out = written.getOutputStream()) {
      out.write("written".getBytes(StandardCharsets.UTF_8));
    }
    assertEquals("written", Files.readString(pFolder.resolve("docs/written.txt")));
    assertTrue(pVfs.getFile("docs/written.txt").delete());
    assertFalse(Files.exists(pFolder.resolve("docs/written.txt")));
  }

  @Test
  public void remoteFileSystemsReadAndWriteALocalFolder() throws Exception {
    Path served = Files.createDirectories(mTmp.resolve("served/docs"));
    Files.writeString(served.resolve("served.txt"), "served");
    mNucleus = VfsTestLayers.start("remote", mTmp, Map.of(
      "/test/RemoteVFS", "localDirectory=" + mTmp.resolve("served"),
      "/test/LocalVFS", "localDirectory=" + mTmp.resolve("served")));

    // RemoteFileSystem: marshalled as RMI does, its calls go back through the proxies.
    VirtualFileSystem local = (VirtualFileSystem)mNucleus.resolveName("/test/LocalVFS");
    VirtualFileSystem remote = new MarshalledObject<VirtualFileSystem>(new RemoteFileSystem(local)).get();
    readAndWrite(remote, mTmp.resolve("served"));
  }

  /**
   * The client reaches the served folder only through the server: the program runs in a JVM of
   * its own and serves /proc/self/cwd/served, a path that names no folder in this JVM.
   */
  @Test
  public void clientReachesTheServersFolderFromAnotherJvm() throws Exception {
    Path server = Files.createDirectories(mTmp.resolve("server/served/docs")).getParent().getParent();
    Files.writeString(server.resolve("served/docs/served.txt"), "served");
    String configPath = VfsTestLayers.configPath("remote", mTmp, Map.of(
      "/test/RemoteVFS", "localDirectory=/proc/self/cwd/served",
      "/atg/dynamo/server/RmiServer", "port=20204"));
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "atg.nucleus.Nucleus", configPath));
    Process process = new ProcessBuilder(cmd).directory(server.toFile()).redirectErrorStream(true)
      .redirectOutput(mTmp.resolve("server.log").toFile()).start();
    try {
      RemoteVirtualFileSystemClient client = new RemoteVirtualFileSystemClient();
      client.setRemoteHost("127.0.0.1");
      client.setRemotePort("20204");
      client.setRemoteVirtualFileSystemNucleusPath("/test/RemoteVFS");
      for (int i = 0; ; i++) {
        try {
          client.connect();
          break;
        }
        catch (Exception e) {
          if (i == 120 || !process.isAlive())
            throw new AssertionError(Files.readString(mTmp.resolve("server.log")), e);
          Thread.sleep(500);
        }
      }
      assertFalse(Files.exists(Path.of("/proc/self/cwd/served")));
      assertEquals("/", client.separator());
      readAndWrite(client, server.resolve("served"));
    }
    finally {
      process.destroy();
      process.waitFor(30, TimeUnit.SECONDS);
    }
  }

  /** A client that cannot find the file system fails to connect, and serves nothing before. */
  @Test
  public void clientWithoutServer() throws Exception {
    RemoteVirtualFileSystemClient client = new RemoteVirtualFileSystemClient();
    assertNull(client.getFile("x"));
    client.setRemoteHost("127.0.0.1");
    client.setRemotePort("20202");
    client.setRemoteVirtualFileSystemNucleusPath("/test/Nothing");
    assertThrows(Exception.class, client::connect);
  }
}
