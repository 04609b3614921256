package atg.security;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.rmi.RemoteIterator;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A salt fetcher behind a user session proxy, bound in the registry of the program's
 * RmiServer and called by a client through that registry: each call runs as the user of the session that made the
 * proxy. The account services that the shipped RmiServer exports serve a client in another JVM.
 */
public class RemoteAccessTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    // Set before Nucleus starts and exports anything, since java.rmi.server.hostname is the host
    // written into exported stubs.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    AccessControlTest.runSql("jdbc:hsqldb:mem:security_rmi", "src/main/resources/atg/security/accountRepository.sql");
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
    // Records the user of the thread that runs the call and returns the bytes of "salt-of-" plus
    // the login, so "alice" gives "salt-of-alice".
    SaltFetcher fetcher = login -> {
      seen.set(ThreadSecurityManager.currentUser());
      return ("salt-of-" + login).getBytes(StandardCharsets.UTF_8);
    };
    // The session user is set only while createProxy runs; the later call still sees that user, so
    // the proxy keeps the user it was made under.
    ThreadSecurityManager.setThreadUser(sessionUser);
    RemoteSaltFetcher proxy;
    try {
      proxy = RemoteSaltFetcherImpl.createProxy(fetcher);
    }
    finally {
      ThreadSecurityManager.clearThreadUser();
    }
    Registry server = ((atg.server.rmi.RmiServer) sNucleus.resolveName("/atg/dynamo/server/RmiServer")).getRegistry();
    // rebind replaces any earlier binding of the name; the last line of the test unbinds it again.
    server.rebind("atg/dynamo/security/SaltFetcher", proxy);

    RemoteSaltFetcher client = (RemoteSaltFetcher) LocateRegistry.getRegistry("127.0.0.1", 20704)
      .lookup("atg/dynamo/security/SaltFetcher");
    assertEquals("salt-of-alice", new String(client.getSalt("alice"), StandardCharsets.UTF_8));
    assertSame(sessionUser, seen.get(), "the call ran as the session's user");
    // The thread user was cleared in finally, and the remote call left it unset on the caller's
    // thread.
    assertNull(ThreadSecurityManager.currentUser(), "the caller's thread keeps its own user");
    server.unbind("atg/dynamo/security/SaltFetcher");
  }

  @Test
  void exportedAccountServicesServeAnotherJvm() throws Exception {
    // the java, class path and flags of bin/run
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-Djava.rmi.server.hostname=127.0.0.1", "-Xbootclasspath/a:target/boot", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
      "--add-exports", "java.base/sun.net.util=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
      RemoteAccessTest.class.getName(), "20704").redirectErrorStream(true).start();
    // The whole output is read before waiting, so the child cannot stall on a full pipe; stderr is
    // merged so a failure shows up in the exit-code message.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue(), out);
    // The \r is removed so that Windows line endings still match; the password attribute comes
    // back masked and an unknown login's salt prints as null.
    assertEquals("duplicate refused\nDana [ops]\n********\n[dana]\ndana null", out.replace("\r", ""));
    AccountManager manager = (AccountManager) sNucleus.resolveName("/atg/dynamo/security/AdminAccountManager");
    // The account written by the child is read straight from the server's manager.
    assertEquals("Dana", manager.getAccount("dana").getAttribute("firstName"));
  }

  /** The client of exportedAccountServicesServeAnotherJvm: calls the services of the registry on port pArgs[0]. */
  public static void main(String[] pArgs) throws Exception {
    Registry registry = LocateRegistry.getRegistry("127.0.0.1", Integer.parseInt(pArgs[0]));
    RemoteAccountManager manager = (RemoteAccountManager) registry.lookup("atg/dynamo/security/RemoteAccountManager");
    // ops exists before dana is added to it.
    manager.createAccount("ops", Account.GROUP_ACCOUNT, null);
    manager.createAccount("dana", Account.LOGIN_ACCOUNT, Map.of("firstName", "Dana", "password", "hashed",
                                                                "passwordHasher", "/atg/dynamo/security/PBKDF2PasswordHasher"))
      .addGroup("ops");
    // Prints only when the duplicate is refused; otherwise the line is missing and the parent's
    // comparison fails.
    try {
      manager.createAccount("dana", Account.GROUP_ACCOUNT, null);
    }
    catch (AccountExistsException e) {
      System.out.println("duplicate refused");
    }
    RemoteAccount dana = manager.getAccount("dana");
    System.out.println(dana.getAttribute("firstName") + " " + dana.getGroups());
    System.out.println(dana.getAttribute(manager.getPasswordAttribute()));
    List<Object> logins = new ArrayList<>();
    // The loop walks the remote iterator with hasNext and next.
    for (RemoteIterator i = manager.listAccounts(Account.LOGIN_ACCOUNT); i.hasNext(); ) logins.add(i.next());
    System.out.println(logins);
    RemoteSaltFetcher salt = (RemoteSaltFetcher) registry.lookup("atg/dynamo/security/RemoteSaltFetcher");
    System.out.println(new String(salt.getSalt("dana"), StandardCharsets.UTF_8) + " " + salt.getSalt("nobody"));
  }
}
