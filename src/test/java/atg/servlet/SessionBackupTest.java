/*
 * Starts Nucleus for each test with the backup config layer and runs two listeners on loopback
 * ports. It registers a federation that pairs the session with a second one whose id names the
 * other listener. backup is then called on a proxy session, and each listener is checked for the
 * one serializable attribute under its own session's id. After each test the servers are closed
 * before Nucleus is stopped.
 */
package atg.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.stubs.DictionaryServer;
import atg.servlet.sessionsaver.Federation;
import atg.servlet.sessionsaver.FederationConglomeration;
import atg.servlet.sessionsaver.SessionDuple;
import atg.servlet.sessionsaver.SessionIdNode;
import atg.servlet.sessionsaver.SessionSaverServlet;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Session backup: SessionSaverServlet sends a session's attributes to the backup server
 * its id names, and to the backup servers of the other sessions of its federation.
 */
public class SessionBackupTest
{
  /**
   * Stays null until the test starts Nucleus, so stop skips it if startup failed first.
   */
  Nucleus mNucleus;
  /**
   * Holds each server started through backupServer; they are closed after every test so their
   * ports are free for the next one.
   */
  final java.util.List<DictionaryServer> mServers = new java.util.ArrayList<DictionaryServer>();

  @AfterEach
  void stop() throws Exception {
    for (DictionaryServer s : mServers)
      s.close();
    if (mNucleus != null)
      mNucleus.stopService();
  }

  /** Starts the backup server stand-in on a loopback port. */
  DictionaryServer backupServer(int pPort) throws Exception {
    // The server is recorded as soon as it starts, so it is closed even if the test fails after
    // this point.
    DictionaryServer server = new DictionaryServer(pPort).start();
    mServers.add(server);
    return server;
  }

  /** A session id naming host 127.0.0.1:pHostPort and backup 127.0.0.1:pBackupPort */
  static String sessionId(int pHostPort, int pBackupPort) {
    // The 16-character prefix is followed by 8 hex digits of host and a port as 4 uppercase hex
    // digits, twice, for 40 characters in all; for example, sessionId(20650, 20651) ends in
    // "7F00000150AA7F00000150AB".
    return "0123456789ABCDEF" + "7F000001" + String.format("%04X", pHostPort) +
      "7F000001" + String.format("%04X", pBackupPort);
  }

  static HttpSession session(String pId, Map<String, Object> pAttributes) {
    // The proxy answers only getId, getAttributeNames and getAttribute; any other call gets null.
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
  public void backsUpToOwnAndFederatedServers() throws Exception {
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/web/backup",
      "-initialService", "/Initial" });
    SessionSaverServlet saver =
      (SessionSaverServlet) mNucleus.resolveName("/atg/dynamo/servlet/sessionsaver/SessionSaverServlet");
    DictionaryServer own = backupServer(20651);
    DictionaryServer other = backupServer(20652);

    String id = sessionId(20650, 20651);
    Federation federation = new Federation();
    // The paired session sits on host port 20652's partner 20653 and names backup port 20652, so
    // the saver must also send to other.
    federation.addDuple(new SessionDuple(new SessionIdNode(id), new SessionIdNode(sessionId(20653, 20652))));
    ((FederationConglomeration) mNucleus.resolveName("/atg/dynamo/servlet/sessionsaver/FederationConglomeration"))
      .addFederation(federation);

    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("cart", "3 items");
    // A plain Object is not Serializable, so it must be left out; the loop below expects exactly
    // one binding.
    attributes.put("notSerializable", new Object());
    assertTrue(saver.backup(session(id, attributes)));

    String otherId = sessionId(20653, 20652);
    // Each pair holds a server and the session id it should hold the bindings under: own under id,
    // other under otherId.
    for (Object[] expected : new Object[][] { { own, id }, { other, otherId } }) {
      DictionaryBinding[] bindings = ((DictionaryServer) expected[0]).get((String) expected[1]);
      assertNotNull(bindings, "each backup server gets the bindings under its own session's id");
      assertEquals(1, bindings.length, "only serializable attributes are sent");
      assertEquals("cart", bindings[0].getName());
      assertEquals("3 items", bindings[0].getValue());
    }

    // "ABCDEF" has 6 characters, against the 40 that sessionId builds to carry host and backup.
    assertFalse(saver.backup(session("ABCDEF", attributes)), "an id naming no backup server is not sent");
  }
}
