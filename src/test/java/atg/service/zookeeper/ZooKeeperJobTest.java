package atg.service.zookeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.nucleus.Nucleus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 3: the ZooKeeper server service starts an embedded server on its loopback port, which
 * answers ZooKeeper's "ruok" health check. (The 3.4.14 client cannot resolve its server
 * addresses on Java 14 and later, so no client session is opened here.)
 */
public class ZooKeeperJobTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/zookeeper", "-initialService", "/Initial" });
    sNucleus.resolveName("/services/test/ZooKeeperServer");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void embeddedServerAnswersOnItsPort() throws Exception {
    try (Socket socket = new Socket("127.0.0.1", 20830)) {
      socket.getOutputStream().write("ruok".getBytes("US-ASCII"));
      socket.getOutputStream().flush();
      assertEquals("imok", new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine());
    }
  }
}
