/*
 * Runs an embedded MINA SSHD server on loopback with an SFTP subsystem rooted at a temporary home
 * folder. It opens SftpFileSystem against it and checks listing, reading, writing, sizes, mkdir
 * and deletes, both through the virtual files and in the server's folder on disk. Each test gets a
 * fresh server in startServer() and stops it in stopServer(), which frees the fixed port again.
 * The password() helper supplies the credentials and accepts the host key; the last two tests show
 * that connecting fails on an unaccepted key or a wrong password.
 */
package atg.vfs.sftp;

import static org.junit.jupiter.api.Assertions.*;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileUtils;

import com.jcraft.jsch.UserInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SftpFileSystem lists, reads and writes the files of an SFTP server
 * (MINA SSHD) on loopback.
 */
public class SftpFileSystemTest {

  static final int PORT = 20203;

  @TempDir
  Path mTmp;

  SshServer mServer;

  @BeforeEach
  public void startServer() throws IOException {
    Files.createDirectories(mTmp.resolve("home"));
    mServer = SshServer.setUpDefaultServer();
    mServer.setHost("127.0.0.1");
    mServer.setPort(PORT);
    // The host key is generated into the temporary folder, so each run gets a new key.
    mServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(mTmp.resolve("hostkey.ser")));
    // Only the user vfs with password secret gets in; the wrong-password test relies on this.
    mServer.setPasswordAuthenticator((user, password, session) ->
                                     "vfs".equals(user) && "secret".equals(password));
    mServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
    // Paths the client sends resolve under mTmp/home, so docs/there.txt is home/docs/there.txt on
    // disk.
    mServer.setFileSystemFactory(new VirtualFileSystemFactory(mTmp.resolve("home")));
    mServer.start();
  }

  @AfterEach
  public void stopServer() throws IOException {
    mServer.stop(true);
  }

  /** Answers with a password and accepts the server's key. */
  static UserInfo password(final String pPassword) {
    return new UserInfo() {
      public String getPassphrase() { return null; }
      public String getPassword() { return pPassword; }
      public boolean promptPassword(String pMessage) { return true; }
      public boolean promptPassphrase(String pMessage) { return false; }
      // Answering yes to every question accepts the server's host key.
      public boolean promptYesNo(String pMessage) { return true; }
      public void showMessage(String pMessage) { }
    };
  }

  @Test
  public void listsReadsAndWrites() throws Exception {
    Files.createDirectories(mTmp.resolve("home/docs"));
    Files.writeString(mTmp.resolve("home/docs/there.txt"), "there");
    // Closing at the end of the try releases the connection before stopServer() runs.
    try (SftpFileSystem vfs = new SftpFileSystem(2, "vfs", "127.0.0.1", PORT, null, password("secret"))) {
      assertEquals("there", new String(VirtualFileUtils.readBytes(vfs.getFile("docs/there.txt")),
                                       StandardCharsets.UTF_8));
      assertTrue(vfs.getFile("docs").isDirectory());
      assertTrue(vfs.getFile("new").mkdir());
      VirtualFile written = vfs.getFile("new/written.txt");
      try (OutputStream out = written.getOutputStream()) {
        out.write("written".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals("written", Files.readString(mTmp.resolve("home/new/written.txt")));
      assertEquals(7, vfs.getFile("new/written.txt").length());
      String[] root = vfs.getFile("/").list();
      // Sorted before the comparison, so the test does not rely on the listing order.
      Arrays.sort(root);
      assertEquals(Arrays.asList("docs", "new"), Arrays.asList(root));
      assertTrue(vfs.getFile("new/written.txt").delete());
      assertFalse(vfs.getFile("new/written.txt").exists());
    }
  }

  /** An empty directory can be deleted. */
  @Test
  public void deletesAnEmptyDirectory() throws Exception {
    Files.createDirectories(mTmp.resolve("home/empty"));
    try (SftpFileSystem vfs = new SftpFileSystem(2, "vfs", "127.0.0.1", PORT, null, password("secret"))) {
      assertTrue(vfs.getFile("empty").delete());
      assertFalse(Files.exists(mTmp.resolve("home/empty")));
    }
  }

  /** A server whose host key is not known is refused. */
  @Test
  public void unknownHostKeyIsRefused() {
    // The password is right, but a StaticUserInfo is used in place of password(), so the host key
    // is not accepted and construction throws IOException.
    assertThrows(IOException.class, () ->
                 new SftpFileSystem(2, "vfs", "127.0.0.1", PORT, null, new SftpFileSystem.StaticUserInfo(null, "secret")));
  }

  /** A wrong password fails to connect. */
  @Test
  public void wrongPassword() {
    assertThrows(IOException.class, () ->
                 new SftpFileSystem(2, "vfs", "127.0.0.1", PORT, null, password("wrong")));
  }
}
