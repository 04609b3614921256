package atg.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.server.dictionary.DictionaryBinding;
import atg.servlet.sessionsaver.Federation;
import atg.servlet.sessionsaver.FederationConglomeration;
import atg.servlet.sessionsaver.SessionDuple;
import atg.servlet.sessionsaver.SessionIdNode;
import atg.servlet.sessionsaver.SessionSaverServlet;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 7, session backup: SessionSaverServlet sends a session's attributes to the backup server
 * its id names, and to the backup servers of the other sessions of its federation.
 */
public class SessionBackupTest
{
  Nucleus mNucleus;
  final java.util.List<ServerSocket> mServers = new java.util.ArrayList<ServerSocket>();

  @AfterEach
  void stop() throws Exception {
    for (ServerSocket s : mServers)
      s.close();
    if (mNucleus != null)
      mNucleus.stopService();
  }

  /** A backup server on loopback that records what it is sent (key and bindings). */
  BlockingQueue<Object[]> backupServer(int pPort) throws Exception {
    ServerSocket server = new ServerSocket(pPort, 5, InetAddress.getLoopbackAddress());
    mServers.add(server);
    BlockingQueue<Object[]> received = new ArrayBlockingQueue<Object[]>(10);
    Thread t = new Thread(() -> {
      try (Socket s = server.accept()) {
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        in.readObject();
        String key = (String) in.readObject();
        DictionaryBinding[] bindings = (DictionaryBinding[]) in.readObject();
        in.readBoolean();
        out.writeObject(Boolean.TRUE);
        out.flush();
        received.add(new Object[] { key, bindings });
      }
      catch (Exception e) {
        received.add(new Object[] { e });
      }
    });
    t.setDaemon(true);
    t.start();
    return received;
  }

  /** A session id naming host 127.0.0.1:pHostPort and backup 127.0.0.1:pBackupPort */
  static String sessionId(int pHostPort, int pBackupPort) {
    return "0123456789ABCDEF" + "7F000001" + String.format("%04X", pHostPort) +
      "7F000001" + String.format("%04X", pBackupPort);
  }

  static HttpSession session(String pId, Map<String, Object> pAttributes) {
    return (HttpSession) Proxy.newProxyInstance(SessionBackupTest.class.getClassLoader(),
      new Class<?>[] { HttpSession.class }, (proxy, m, args) -> {
        switch (m.getName()) {
          case "getId": return pId;
          case "getAttributeNames": return Collections.enumeration(pAttributes.keySet());
          case "getAttribute": return pAttributes.get(args[0]);
          default: return null;
        }
      });
  }

  @Test
  @SuppressWarnings("unchecked")
  public void backsUpToOwnAndFederatedServers() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/web/backup",
      "-initialService", "/Initial" });
    SessionSaverServlet saver =
      (SessionSaverServlet) mNucleus.resolveName("/atg/dynamo/servlet/sessionsaver/SessionSaverServlet");
    BlockingQueue<Object[]> own = backupServer(20651);
    BlockingQueue<Object[]> other = backupServer(20652);

    String id = sessionId(20650, 20651);
    Federation federation = new Federation();
    federation.addDuple(new SessionDuple(new SessionIdNode(id), new SessionIdNode(sessionId(20653, 20652))));
    ((FederationConglomeration) mNucleus.resolveName("/atg/dynamo/servlet/sessionsaver/FederationConglomeration"))
      .addFederation(federation);

    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("cart", "3 items");
    attributes.put("notSerializable", new Object());
    assertTrue(saver.backup(session(id, attributes)));

    String otherId = sessionId(20653, 20652);
    for (Object[] expected : new Object[][] { { own, id }, { other, otherId } }) {
      Object[] got = ((BlockingQueue<Object[]>) expected[0]).poll(5, TimeUnit.SECONDS);
      assertEquals(expected[1], got[0], "each backup server gets the bindings under its own session's id");
      DictionaryBinding[] bindings = (DictionaryBinding[]) got[1];
      assertEquals(1, bindings.length, "only serializable attributes are sent");
      assertEquals("cart", bindings[0].getName());
      assertEquals("3 items", bindings[0].getValue());
    }

    assertFalse(saver.backup(session("ABCDEF", attributes)), "an id naming no backup server is not sent");
  }
}
