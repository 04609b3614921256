/*
 * Starts one Nucleus for the class from the shipped config layer plus the ZooKeeper test layer,
 * and checks three routes through it. A raw socket asks the embedded server for its health. Ports
 * added to PortRegistry come back through the roster and its admin page. A file written through
 * the ZooKeeper file system is read back as znode data by the client. Both tests use the same
 * static Nucleus, so ports they register and files they write stay for the rest of the run.
 */
package atg.service.zookeeper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.service.portregistry.PortRegistry;
import atg.service.zookeeper.impl.ZooKeeperClientServiceImpl;
import atg.service.zookeeper.impl.ZooKeeperRoster;
import atg.service.zookeeper.impl.vfs.ZooKeeperFileSystemImpl;
import atg.vfs.VirtualFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ZooKeeper server service starts an embedded server on its loopback port, which
 * answers ZooKeeper's "ruok" health check; the client service connects, PortRegistry publishes
 * its ports through a ZooKeeperServerDataRoster that a ZooKeeperRoster reads back and the
 * roster's admin page shows, and
 * ZooKeeperFileSystemImpl keeps files as znodes. On Java 14 and later the 3.4 client looks its
 * server up as "127.0.0.1/&lt;unresolved&gt;", which the test JVM's hosts file
 * (-Djdk.net.hosts.file=src/test/resources/services/zookeeper/hosts) maps to 127.0.0.1.
 */
public class ZooKeeperTest {

  /**
   * Set once in start and stopped in stop; both tests run against this one set of started
   * services.
   */
  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/zookeeper", "-initialService", "/Initial" });
    // Resolving the server component starts it here, so it is listening before any test connects,
    // whichever test runs first.
    sNucleus.resolveName("/services/test/ZooKeeperServer");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @SuppressWarnings("unchecked")
  static <T> T proxy(Class<T> pType, java.util.function.BiFunction<java.lang.reflect.Method, Object[], Object> pAnswer) {
    // Every call on the proxy goes to pAnswer with the method and its arguments; the proxy object
    // itself is dropped, so pAnswer cannot tell proxies apart.
    return (T) Proxy.newProxyInstance(ZooKeeperTest.class.getClassLoader(), new Class<?>[] {pType},
      (p, m, a) -> pAnswer.apply(m, a));
  }

  @Test
  void embeddedServerAnswersOnItsPort() throws Exception {
    // A plain socket bypasses the client service, so this checks only that the embedded server
    // answers on its port.
    try (Socket socket = new Socket("127.0.0.1", 20851)) {
      // "ruok" is ZooKeeper's four-letter health command; a healthy server replies "imok" and
      // closes the connection, so readLine returns the reply at end of stream.
      socket.getOutputStream().write("ruok".getBytes("US-ASCII"));
      socket.getOutputStream().flush();
      assertEquals("imok", new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine());
    }
  }

  @Test
  @SuppressWarnings("unchecked")
  void portsArePublishedToTheRosterAndFilesKeptAsZnodes() throws Exception {
    ZooKeeperClientServiceImpl client = (ZooKeeperClientServiceImpl) sNucleus.resolveName("/services/test/ZooKeeperClient");
    // A session id of zero means no session was set up with the server, so a nonzero id shows the
    // client connected.
    assertTrue(client.getSessionId() != 0);

    PortRegistry ports = (PortRegistry) sNucleus.resolveName("/services/test/PortRegistry");
    ports.addEntry(20853, "/services/test/Http");
    ports.addEntry(20854, "/services/test/Http");
    ZooKeeperRoster<Map<String, List<Integer>>> roster =
      (ZooKeeperRoster<Map<String, List<Integer>>>) sNucleus.resolveName("/services/test/ServerRoster");
    // The roster item for "server1" maps each service path to its published ports; the list order
    // is not relied on, hence the sort before comparing.
    List<Integer> published = roster.getItem("server1").get("/services/test/Http");
    Collections.sort(published);
    assertEquals(Arrays.asList(20853, 20854), published);
    ports.removeEntry(20853, "/services/test/Http");
    // The removal must reach the roster as well; with one port left, the list is compared without
    // sorting.
    assertEquals(Arrays.asList(20854), roster.getItem("server1").get("/services/test/Http"));
    // the roster's admin page shows a column per service, headed by its last name, a row per server
    StringBuilder page = new StringBuilder();
    GenericService portRoster = (GenericService) sNucleus.resolveName("/services/test/PortRoster");
    ((HttpServlet) portRoster.getAdminServlet()).service(proxy(HttpServletRequest.class, (m, a) -> null),
      proxy(HttpServletResponse.class, (m, a) -> m.getName().equals("getOutputStream") ? new ServletOutputStream() {
        public void write(int pByte) { page.append((char) pByte); }
        public boolean isReady() { return true; }
        public void setWriteListener(WriteListener pListener) { }
      } : null));
    // (?s) lets .* cross newlines; the pattern needs an Http header before a server1 cell
    // followed, after only whitespace, by a 20854 cell, so 20853 must be gone from that row.
    assertTrue(page.toString().matches("(?s).*<th>Http</th>.*<td>server1</td>\\s*<td>20854</td>.*"), page.toString());

    ZooKeeperFileSystemImpl files = (ZooKeeperFileSystemImpl) sNucleus.resolveName("/services/test/ConfigFiles");
    VirtualFile file = files.getFile("app.properties");
    assertFalse(file.exists());
    try (OutputStream out = file.getOutputStream()) {
      out.write("mode=test\n".getBytes(StandardCharsets.UTF_8));
    }
    // Reading through the raw client at /config/app.properties shows that the file's bytes are the
    // znode's data and that the file system's root is /config.
    assertArrayEquals("mode=test\n".getBytes(StandardCharsets.UTF_8),
      client.getClient().getBytes("/config/app.properties"));
    assertArrayEquals("mode=test\n".getBytes(StandardCharsets.UTF_8), files.getFile("app.properties").getInputStream().readAllBytes());
    // a node with children is a directory, and cannot be written as a file
    assertTrue(files.getFile("/").isDirectory());
    assertThrows(IOException.class, () -> files.getFile("/").getOutputStream());
  }
}
