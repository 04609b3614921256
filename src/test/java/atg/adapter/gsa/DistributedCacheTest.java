package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import atg.adapter.gsa.event.GSAEventServer;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The "distributed" cache mode: two repositories over the same table, each with its own
 * GSAEventServer on loopback, subscribe in das_gsa_subscriber; an update through one sends the
 * invalidation to the other, which then reads the new value.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DistributedCacheTest {

  static final String URL = "jdbc:hsqldb:mem:gsa_dist";

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE lib_author (id VARCHAR(40) NOT NULL, name VARCHAR(254) NOT NULL, PRIMARY KEY(id))");
      s.execute("CREATE TABLE das_gsa_subscriber (id INTEGER NOT NULL, address VARCHAR(50), port INTEGER,"
        + " itemdescriptor VARCHAR(254), repository VARCHAR(254), PRIMARY KEY(id))");
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/distributed", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  @Test
  void updateOnOneRepositoryInvalidatesTheOther() throws Exception {
    GSARepository a = (GSARepository) sNucleus.resolveName("/test/gsa/Shared_a");
    GSARepository b = (GSARepository) sNucleus.resolveName("/test/gsa/Shared_b");
    MutableRepositoryItem author = a.createItem("author");
    author.setPropertyValue("name", "Octavia");
    a.addItem(author);
    String id = author.getRepositoryId();
    assertEquals("Octavia", b.getItem(id, "author").getPropertyValue("name"));

    MutableRepositoryItem forUpdate = a.getItemForUpdate(id, "author");
    forUpdate.setPropertyValue("name", "Octavia E. Butler");
    a.updateItem(forUpdate);

    Object seen = b.getItem(id, "author").getPropertyValue("name");
    for (long end = System.currentTimeMillis() + 10000; !"Octavia E. Butler".equals(seen) && System.currentTimeMillis() < end;
         seen = b.getItem(id, "author").getPropertyValue("name"))
      Thread.sleep(100);
    assertEquals("Octavia E. Butler", seen);
  }

  /** The event server reads only events: another object gets no answer. */
  @Test
  void eventServerAnswersOnlyEvents() throws Exception {
    GSAEventServer server = (GSAEventServer) sNucleus.resolveName("/test/gsa/EventServerB");
    try (Socket s = new Socket(server.getHostAddr(), server.getLocalPort())) {
      int answer;
      try {
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.writeObject(new java.util.Date());
        out.flush();
        answer = s.getInputStream().read();
      }
      catch (SocketException exc) {
        answer = -1; // refused before the rest was read: the connection was reset
      }
      assertEquals(-1, answer);
    }
  }

  /** Runs last: a stopped event server still gives its port, so its own subscription is kept. */
  @Test
  @Order(Integer.MAX_VALUE)
  void addWhileTheEventServerIsStopped() throws Exception {
    GSAEventServer server = (GSAEventServer) sNucleus.resolveName("/test/gsa/EventServerB");
    int port = server.getLocalPort();
    server.stopService();
    addAuthor("Ursula");
    assertEquals(1, countSubscribers("itemdescriptor = 'author' AND port = " + port));
  }

  /**
   * Sending synchronously, a server that is gone is removed from the subscribers once and the
   * change is kept; unsubscribing then reads the table, not the cached list that holds the removed.
   */
  @Test
  void addWithAServerGone() throws Exception {
    GSARepository b = (GSARepository) sNucleus.resolveName("/test/gsa/Shared_b");
    GSAItemDescriptor subscribers = (GSAItemDescriptor) b.getItemDescriptor("das_gsa_subscriber");
    for (String type : new String[] { "author", "das_gsa_subscriber" }) {
      MutableRepositoryItem s = b.createItem("das_gsa_subscriber");
      s.setPropertyValue("address", "127.0.0.1");
      s.setPropertyValue("port", 1);
      s.setPropertyValue("itemdescriptor", type);
      s.setPropertyValue("repository", "/test/gsa/Shared");
      b.addItem(s);
    }
    subscribers.invalidateCaches(); // as the notice of a new server does
    assertNotNull(b.getItem(addAuthor("Ursula"), "author"));
    assertEquals(0, countSubscribers("port = 1"));
    subscribers.unsubscribe();
    subscribers.subscribe();
  }

  static String addAuthor(String pName) throws Exception {
    GSARepository b = (GSARepository) sNucleus.resolveName("/test/gsa/Shared_b");
    MutableRepositoryItem author = b.createItem("author");
    author.setPropertyValue("name", pName);
    b.addItem(author);
    return author.getRepositoryId();
  }

  static int countSubscribers(String pWhere) throws Exception {
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM das_gsa_subscriber WHERE " + pWhere)) {
      rs.next();
      return rs.getInt(1);
    }
  }
}
