package atg.security;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ActiveDirectoryAccountManager keeps directory accounts in the account repository and
 * logs them in by binding to an LDAP directory (an in-memory one on loopback) under each of its
 * base CNs; LDAPAuthenticationProxy logs in through it and gives the profile's persona;
 * LDAPAccountInitializer lists another manager's accounts as defaults.
 */
public class LdapLoginTest {

  static InMemoryDirectoryServer sDirectory;
  static Nucleus sNucleus;
  static ActiveDirectoryAccountManager sManager;

  @BeforeAll
  static void start() throws Exception {
    AccessControlTest.runSql("jdbc:hsqldb:mem:security_ldap", "src/main/resources/atg/security/accountRepository.sql",
                             AccessControlTest.USER_DIRECTORY_SQL[0], AccessControlTest.USER_DIRECTORY_SQL[1]);
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("ou=Guests", "ou=Staff");
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
      "ldap", InetAddress.getByName("127.0.0.1"), 20710, null));
    sDirectory = new InMemoryDirectoryServer(config);
    sDirectory.add("dn: ou=Guests", "objectClass: organizationalUnit", "ou: Guests");
    sDirectory.add("dn: ou=Staff", "objectClass: organizationalUnit", "ou: Staff");
    person("alice", "alice", "secret");
    person("smith\\, john", "smith, john", "pw2");
    person("staff", "staff", "grouppw");
    person("carol", "carol", "carolpw");
    sDirectory.startListening();
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/ldap",
      "-initialService", "/Initial" });
    sManager = (ActiveDirectoryAccountManager) sNucleus.resolveName("/test/ldap/DirectoryAccountManager");
  }

  static void person(String pRdn, String pCn, String pPassword) throws Exception {
    sDirectory.add("dn: cn=" + pRdn + ",ou=Staff", "objectClass: person", "cn: " + pCn, "sn: " + pCn,
                   "userPassword: " + pPassword);
  }

  static void account(String pName, int pType) throws Exception {
    if (sManager.getAccount(pName) == null) sManager.createAccount(pName, pType, null);
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null) sNucleus.stopService();
    if (sDirectory != null) sDirectory.shutDown(true);
  }

  @Test
  void logsInThroughTheDirectory() throws Exception {
    account("alice", Account.LOGIN_ACCOUNT);

    // not under the first base CN (OU=Guests): the bind under OU=Staff succeeds
    User user = new User();
    assertTrue(sManager.login(user, "alice", "secret", null));
    Persona[] personae = user.getPersonae(sManager);
    assertEquals(1, personae.length);
    assertTrue(personae[0].getName().contains("alice"));
    assertFalse(sManager.login(new User(), "alice", "wrong", null));

    // the proxy gives only the profile's persona, not the account manager's
    LDAPAuthenticationProxy proxy = (LDAPAuthenticationProxy) sNucleus.resolveName("/test/ldap/LDAPAuthenticationProxy");
    User proxied = new User();
    assertTrue(proxy.login(proxied, "alice", "secret", null));
    assertEquals("Profile$login$alice", proxied.getPersonae()[0].getName());
    assertEquals(0, proxied.getPersonae(sManager).length);
    assertFalse(proxy.login(new User(), "alice", "wrong", null));

    // the initializer lists the administration accounts as the directory manager's defaults
    LDAPAccountInitializer initializer = (LDAPAccountInitializer) sNucleus.resolveName("/test/ldap/AccountInitializer");
    List<Object> names = new ArrayList<>();
    initializer.listDefaultAccounts(Account.LOGIN_ACCOUNT).forEachRemaining(names::add);
    assertTrue(names.contains("alice"), names.toString());
  }

  @Test
  void escapesTheLoginNameInTheBindName() throws Exception {
    sManager.createAccount("smith, john", Account.LOGIN_ACCOUNT, null);
    assertTrue(sManager.login(new User(), "smith, john", "pw2", null));
  }

  @Test
  void refusesWithoutALoginAccountOrPassword() throws Exception {
    // the directory would accept each of these binds
    sManager.createAccount("staff", Account.GROUP_ACCOUNT, null);
    assertFalse(sManager.login(new User(), "staff", "grouppw", null));
    assertFalse(sManager.login(new User(), "carol", "carolpw", null));
    account("alice", Account.LOGIN_ACCOUNT);
    assertFalse(sManager.login(new User(), "alice", "", null));
  }
}
