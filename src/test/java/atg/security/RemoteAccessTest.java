package atg.security;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A salt fetcher behind a user session proxy, bound in the registry of the program's
 * RmiServer and called by a client through that registry: each call runs as the user of the session that made the
 * proxy.
 */
public class RemoteAccessTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/rmi",
      "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null) sNucleus.stopService();
  }

  @Test
  void remoteCallsRunAsTheSessionUser() throws Exception {
    User sessionUser = new User();
    sessionUser.addPersona(new GenericPersona("admin", null));
    AtomicReference<User> seen = new AtomicReference<>();
    SaltFetcher fetcher = login -> {
      seen.set(ThreadSecurityManager.currentUser());
      return ("salt-of-" + login).getBytes(StandardCharsets.UTF_8);
    };
    ThreadSecurityManager.setThreadUser(sessionUser);
    RemoteSaltFetcher proxy;
    try {
      proxy = RemoteSaltFetcherImpl.createProxy(fetcher);
    }
    finally {
      ThreadSecurityManager.clearThreadUser();
    }
    Registry server = ((atg.server.rmi.RmiServer) sNucleus.resolveName("/atg/dynamo/server/RmiServer")).getRegistry();
    server.rebind("atg/dynamo/security/SaltFetcher", proxy);

    RemoteSaltFetcher client = (RemoteSaltFetcher) LocateRegistry.getRegistry("127.0.0.1", 20704)
      .lookup("atg/dynamo/security/SaltFetcher");
    assertEquals("salt-of-alice", new String(client.getSalt("alice"), StandardCharsets.UTF_8));
    assertSame(sessionUser, seen.get(), "the call ran as the session's user");
    assertNull(ThreadSecurityManager.currentUser(), "the caller's thread keeps its own user");
    server.unbind("atg/dynamo/security/SaltFetcher");
  }
}
