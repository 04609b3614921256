/*
 * Starts one Nucleus for all tests and shares the resolved administration account manager among
 * them. Accounts created by one test stay in the repository for the others, so each test uses its
 * own login names. Login and group accounts are built through the manager, read back, logged into
 * through the login helper and changed through the change-password service. The login helper
 * hashes the clear password with the manager's login hasher before the manager checks it.
 */
package atg.security;

import static org.junit.jupiter.api.Assertions.*;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.PasswordPropertyEditor;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped administration account manager keeps accounts, groups and privileges in
 * its SQL repository (accountRepository.xml), logs a user in with a PBKDF2-hashed password and
 * changes the password through AdminChangePasswordService; an AccountResetter restores
 * accounts from a template account manager at its start.
 */
public class AccountManagerTest {

  /**
   * Nucleus path stored in each login account's passwordHasher attribute; one test also resolves
   * it to change the hasher's key length.
   */
  static final String HASHER = "/atg/dynamo/security/PBKDF2PasswordHasher";

  /**
   * Set once in start and read by every test; the manager comes from this Nucleus.
   */
  static Nucleus sNucleus;
  static RepositoryAccountManager sManager;

  /**
   * The SQL runs before Nucleus starts so the repositories find their tables; both databases get
   * the same shipped schema.
   */
  @BeforeAll
  static void start() throws Exception {
    // the shipped tables of the account repository, in the layer's in-memory databases
    for (String url : new String[] { "jdbc:hsqldb:mem:security_accounts", "jdbc:hsqldb:mem:security_accounts_template" })
      AccessControlTest.runSql(url, "src/main/resources/atg/security/accountRepository.sql");
    // The test layer is joined to src/main/config with the platform's path separator, and /Initial
    // is named as the first service to start.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/accounts",
      "-initialService", "/Initial" });
    sManager = (RepositoryAccountManager) sNucleus.resolveName("/atg/dynamo/security/AdminAccountManager");
  }

  @AfterAll
  static void stop() throws Exception {
    // Null when start failed before the Nucleus came up.
    if (sNucleus != null) sNucleus.stopService();
  }

  /**
   * Copies the iterator's elements in order so they compare with List.of; any element that is not
   * a String throws ClassCastException.
   */
  static List<String> list(java.util.Iterator pIterator) {
    List<String> l = new ArrayList<>();
    pIterator.forEachRemaining(o -> l.add((String) o));
    return l;
  }

  /**
   * Hashes the clear password with the login hasher and passes the hasher's key as well; a wrong
   * password gives false rather than an exception.
   */
  static boolean login(User pUser, String pLogin, String pPassword) {
    PasswordHasher2 hasher = (PasswordHasher2) sManager.getPasswordHasher().getLoginPasswordHasher();
    return sManager.login(pUser, pLogin, hasher.hashPasswordForLogin(pLogin, pPassword), hasher.getPasswordHashKey());
  }

  @Test
  void accountsLogInAndChangePasswords() throws Exception {
    // The cast gives encryptPassword(login, password), whose result is stored as the password
    // attribute.
    PasswordHasher2 hasher = (PasswordHasher2) sManager.getPasswordHasher();
    // The chain is alice, then administrators, then administrators-privilege, and each account
    // exists before it is added as a group.
    sManager.createAccount("administrators-privilege", Account.PRIVILEGE_ACCOUNT, null);
    Account admins = sManager.createAccount("administrators", Account.GROUP_ACCOUNT, null);
    admins.addGroup("administrators-privilege");
    Map<String, String> attributes = new HashMap<>();
    attributes.put("password", hasher.encryptPassword("alice", "first4pass"));
    attributes.put("passwordHasher", HASHER);
    attributes.put("firstName", "Alice");
    Account alice = sManager.createAccount("alice", Account.LOGIN_ACCOUNT, attributes);
    alice.addGroup("administrators");

    // read back from the repository
    Account read = sManager.getAccount("alice");
    assertEquals(Account.LOGIN_ACCOUNT, read.getAccountType());
    assertEquals("Alice", read.getAttribute("firstName"));
    assertEquals(List.of("administrators"), list(read.listGroups()));
    assertEquals(List.of("alice"), list(sManager.getAccount("administrators").listMembers()));
    // The pattern is a regular expression: "al.*" matches alice but not administrators, and no
    // group account starts with "al".
    assertEquals(List.of("alice"), list(sManager.listMatchingAccounts("al.*", Account.LOGIN_ACCOUNT)));
    assertEquals(List.of(), list(sManager.listMatchingAccounts("al.*", Account.GROUP_ACCOUNT)));

    // the login gives the user the account's persona, which holds its group's and privilege's
    User user = new User();
    assertTrue(login(user, "alice", "first4pass"));
    // The privilege persona reaches alice only through her group, which shows that group
    // membership is followed.
    assertTrue(user.hasPersona(sManager.getPersona("administrators-privilege")));
    assertFalse(login(new User(), "alice", "wrong"));

    // the password changes; the old one no longer logs in and is kept among the previous ones
    AdminChangePasswordService service =
      (AdminChangePasswordService) sNucleus.resolveName("/atg/dynamo/security/AdminChangePasswordService");
    // The arguments are the login, the old password, the new one and its confirmation; on failure
    // the service's reason becomes the assertion message.
    assertTrue(service.changePassword("alice", "first4pass", "second5pass", "second5pass"), service.getFailureReason());
    assertTrue(login(new User(), "alice", "second5pass"));
    assertFalse(login(new User(), "alice", "first4pass"));
    RepositoryItem item = sManager.getAccountItem("alice", "user");
    assertNotNull(item.getPropertyValue("lastPasswordUpdate"));
    // One change leaves exactly one entry in the history.
    assertEquals(1, ((Object[]) item.getPropertyValue("previousNPasswords")).length);
  }

  @Test
  void aConfiguredKeyLengthChecksTheCurrentPassword() throws Exception {
    // The hasher is a shared component, so finally sets the key length back to 512 even when an
    // assertion fails; without that, later tests would hash with 256.
    PBKDF2PasswordHasher hasher = (PBKDF2PasswordHasher) sNucleus.resolveName(HASHER);
    hasher.setKeyLength(256);
    try {
      Map<String, String> attributes = new HashMap<>();
      attributes.put("password", hasher.encryptPassword("fay", "fay1pass"));
      attributes.put("passwordHasher", HASHER);
      sManager.createAccount("fay", Account.LOGIN_ACCOUNT, attributes);
      AdminChangePasswordService service =
        (AdminChangePasswordService) sNucleus.resolveName("/atg/dynamo/security/AdminChangePasswordService");
      // fay's stored hash was made with a 256-bit key, so the current password only checks out if
      // the service verifies it with the configured length.
      assertTrue(service.changePassword("fay", "fay1pass", "fay2pass", "fay2pass"), service.getFailureReason());
    }
    finally {
      hasher.setKeyLength(512);
    }
  }

  @Test
  void refusesDuplicatesBadPasswordsAndUnknownAttributes() throws Exception {
    Map<String, String> attributes = new HashMap<>();
    attributes.put("password", ((PasswordHasher2) sManager.getPasswordHasher()).encryptPassword("bob", "bob1pass"));
    attributes.put("passwordHasher", HASHER);
    sManager.createAccount("bob", Account.LOGIN_ACCOUNT, attributes);
    // A name already in use is refused even for a different account type.
    assertThrows(AccountExistsException.class, () -> sManager.createAccount("bob", Account.GROUP_ACCOUNT, null));
    assertThrows(InvalidAttributeException.class,
                 () -> sManager.createAccount("carol", Account.LOGIN_ACCOUNT, Map.of("shoeSize", "9")));
    // The refused attribute leaves no partly created account behind.
    assertNull(sManager.getAccount("carol"));

    AdminChangePasswordService service =
      (AdminChangePasswordService) sNucleus.resolveName("/atg/dynamo/security/AdminChangePasswordService");
    // A wrong old password, a new one the rules refuse and an unknown login each give false rather
    // than an exception.
    assertFalse(service.changePassword("bob", "not-it", "bob2passw", "bob2passw"));
    assertFalse(service.changePassword("bob", "bob1pass", "short", "short"), "the rule checker refuses it");
    assertFalse(service.changePassword("nobody", "x", "y", "y"));
    // None of the refused changes altered bob's password.
    assertTrue(login(new User(), "bob", "bob1pass"));
  }

  @Test
  void resetterRestoresAccountsFromTheTemplate() throws Exception {
    RepositoryAccountManager template = (RepositoryAccountManager) sNucleus.resolveName("/test/security/TemplateAccountManager");
    template.createAccount("operators", Account.GROUP_ACCOUNT, null);
    // the template keeps the password in the clear; the resetter hashes it
    template.createAccount("ops", Account.LOGIN_ACCOUNT, Map.of("password", "ops1pass")).addGroup("operators");
    Map<String, String> attributes = new HashMap<>();
    attributes.put("password", ((PasswordHasher2) sManager.getPasswordHasher()).encryptPassword("ops", "forgotten1"));
    attributes.put("passwordHasher", HASHER);
    // The administration manager holds ops with another password, so a later successful login can
    // only come from the template's.
    sManager.createAccount("ops", Account.LOGIN_ACCOUNT, attributes);

    // The resetter is started on its first resolution, here, after both managers hold ops; only
    // this test resolves it.
    assertNotNull(sNucleus.resolveName("/test/security/AccountResetter"));
    assertTrue(login(new User(), "ops", "ops1pass"));
    assertFalse(login(new User(), "ops", "forgotten1"));
    // Group membership and the group account's type are restored along with the password.
    assertEquals(List.of("operators"), list(sManager.getAccount("ops").listGroups()));
    assertEquals(Account.GROUP_ACCOUNT, sManager.getAccount("operators").getAccountType());
  }

  @Test
  void accountsAreDynamicBeans() throws Exception {
    Map<String, String> attributes = new HashMap<>();
    attributes.put("password", ((PasswordHasher2) sManager.getPasswordHasher()).encryptPassword("erin", "erin1pass"));
    attributes.put("passwordHasher", HASHER);
    attributes.put("firstName", "Erin");
    sManager.createAccount("erin", Account.LOGIN_ACCOUNT, attributes);
    Account erin = sManager.getAccount("erin");

    assertEquals("Erin", DynamicBeans.getPropertyValue(erin, "firstName"));
    // The set writes through to the repository, which the fresh read on the next line shows.
    DynamicBeans.setPropertyValue(erin, "firstName", "Erina");
    assertEquals("Erina", sManager.getAccount("erin").getAttribute("firstName"));

    DynamicBeanInfo info = DynamicBeans.getBeanInfo(erin);
    assertTrue(info.isInstance(erin));
    assertTrue(info.hasProperty("firstName"));
    // shoeSize is not a property of the account, the same attribute that createAccount refuses
    // elsewhere.
    assertFalse(info.hasProperty("shoeSize"));
    // only the password attribute is edited through the password editor with the manager's hasher
    assertEquals(PasswordPropertyEditor.class, info.getPropertyDescriptor("password").getPropertyEditorClass());
    // The descriptor holds the same hasher instance as the manager.
    assertSame(sManager.getPasswordHasher(), info.getPropertyDescriptor("password").getValue("passwordHasher"));
    assertNull(info.getPropertyDescriptor("firstName").getPropertyEditorClass());
  }

  @Test
  void previousPasswordsAreRefused() throws Exception {
    Map<String, String> attributes = new HashMap<>();
    attributes.put("password", ((PasswordHasher2) sManager.getPasswordHasher()).encryptPassword("dave", "dave1pass"));
    attributes.put("passwordHasher", HASHER);
    sManager.createAccount("dave", Account.LOGIN_ACCOUNT, attributes);
    AdminChangePasswordService service =
      (AdminChangePasswordService) sNucleus.resolveName("/atg/dynamo/security/AdminChangePasswordService");
    assertTrue(service.changePassword("dave", "dave1pass", "dave2pass", "dave2pass"), service.getFailureReason());
    // the history keeps the old password hashed, not in the clear
    Object[] history = (Object[]) sManager.getAccountItem("dave", "user").getPropertyValue("previousNPasswords");
    assertEquals(1, history.length);
    // The stored entry differs from the clear old password.
    assertNotEquals("dave1pass", history[0]);
    PreviousNPasswordManager previous =
      (PreviousNPasswordManager) sNucleus.resolveName("/atg/dynamo/security/AdminPreviousNPasswordManager");

    // the user is the one of the request's basic authorization
    String auth = "Basic " + Base64.getEncoder().encodeToString("dave:dave2pass".getBytes(StandardCharsets.UTF_8));
    // Only getHeader("Authorization") gets an answer; every other call returns null.
    HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
      (p, m, a) -> m.getName().equals("getHeader") && "Authorization".equals(a[0]) ? auth : null);
    // With no current request there is no user to look up, so the check gives false even for a
    // kept password.
    assertFalse(previous.previousPasswordsContains("dave1pass"), "no request, no user");
    // finally clears the thread's current request so that later tests run without one.
    ServletUtil.setCurrentRequest(new DynamoHttpServletRequest(http, sNucleus));
    try {
      assertTrue(previous.previousPasswordsContains("dave1pass"));
      assertFalse(previous.previousPasswordsContains("dave3pass"));
      // the password rules refuse a previous password as the new one
      assertFalse(service.changePassword("dave", "dave2pass", "dave1pass", "dave1pass"));
      // The refusal comes with the rule's own failure reason.
      assertEquals("The password must not be one of the last 3 passwords.", service.getFailureReason());
    }
    finally {
      ServletUtil.setCurrentRequest(null);
    }
  }
}
