/*
 * Loads the user directory tables and test users into an in-memory HSQLDB database, then starts
 * Nucleus once with the access layer; the static Nucleus is shared by all tests and stopped at the
 * end. Components are fetched by path through resolve. login signs a fresh User in through the
 * login user authority, so the User carries the personae the policies check. Guarded hands a fixed
 * access control list to the policies. The tests cover policy decisions, URL and component
 * security domains, refused logins and lists, the directory's organizations and roles, and login
 * by a certificate made with keytool.
 */
package atg.security;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.userdirectory.Organization;
import atg.userdirectory.SearchableUserDirectory;
import atg.userdirectory.UserDirectory;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Access control, login and certificate login through the components of the "access" layer:
 * the shipped user directory with four users (userDirectory.sql), its login authority,
 * policies and a URL security domain.
 */
public class AccessControlTest {

  /** The shipped tables of the user directory and the items of the tests. */
  public static final String[] USER_DIRECTORY_SQL = {
    "src/main/resources/atg/userdirectory/userDirectory.sql", "src/test/resources/security/userDirectory.sql" };

  static Nucleus sNucleus;

  /** Runs the statements of SQL files in a database; those that fail (already run) are skipped. */
  public static void runSql(String pUrl, String... pFiles) throws Exception {
    // Connects as SA with an empty password; one statement object runs every statement of every
    // file, in order.
    try (Connection c = DriverManager.getConnection(pUrl, "SA", ""); Statement st = c.createStatement()) {
      for (String file : pFiles) {
        // Comment lines are blanked in multiline mode and the text is split on every semicolon, so
        // a statement must not hold a semicolon of its own. "-- t\nCREATE TABLE a(b INT);" splits
        // into the CREATE statement and a blank tail, which is skipped.
        for (String sql : Files.readString(Paths.get(file)).replaceAll("(?m)^--.*$", "").split(";")) {
          if (sql.isBlank()) continue;
          try {
            // A failing statement is ignored, so a file can be run again against the same
            // database.
            st.execute(sql);
          }
          catch (SQLException e) {
            // already there
          }
        }
      }
    }
  }

  @BeforeAll
  static void start() throws Exception {
    // The tables and rows are in place before Nucleus starts and before any component of the layer
    // can read them.
    runSql("jdbc:hsqldb:mem:security_access", USER_DIRECTORY_SQL);
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/access",
      "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null) sNucleus.stopService();
    // Clears the thread's user even if a test failed between setting it and clearing it.
    ThreadSecurityManager.clearThreadUser();
  }

  static Object resolve(String pName) {
    Object o = sNucleus.resolveName(pName);
    // A missing component fails with its path as the message, instead of a later
    // NullPointerException.
    assertNotNull(o, pName);
    return o;
  }

  static User login(String pLogin, String pPassword) {
    User user = new User();
    LoginUserAuthority authority = (LoginUserAuthority) resolve("/atg/dynamo/security/UserAuthority");
    // A refused login fails the test here, with the login name as the message.
    assertTrue(authority.login(user, pLogin, pPassword, null), pLogin);
    return user;
  }

  /** An object guarded by a fixed access control list. */
  static class Guarded implements SecuredObject {
    final AccessControlList mAcl;
    Guarded(AccessControlList pAcl) { mAcl = pAcl; }
    public SecurityContext getSecurityContext() { return null; }
    public AccessControlList getAccessControlList() { return mAcl; }
    /**
     * The list is fixed at construction, so setting it is refused.
     */
    public void setAccessControlList(AccessControlList pAcl) { throw new UnsupportedOperationException(); }
    public AccessControlList unsecuredGetAccessControlList() { return mAcl; }
  }

  @Test
  void policiesDecideByAclAndPersonae() throws Exception {
    SecurityConfiguration config = (SecurityConfiguration) resolve("/atg/dynamo/security/SecurityConfiguration");
    // Entries are separated by semicolons, each one a persona, a colon and its rights, and the !
    // prefix makes bob's entry a denial. The false flag is the strict mode, which refuses unknown
    // personae.
    Guarded doc = new Guarded(AccessControlList.parse(
      "Profile$role$editors:read,write;!Profile$login$bob:write", config, false));
    User alice = login("alice", "secret");
    User bob = login("bob", "hunter2");
    User carol = login("carol", "pw");
    SecurityPolicy policy = config.getSecurityPolicy();
    assertTrue(policy.hasAccess(doc, alice, StandardAccessRights.WRITE));
    // The only grant of read is the editors entry, so bob reads through it, while the denial on
    // his login takes write away.
    assertTrue(policy.hasAccess(doc, bob, StandardAccessRights.READ));
    assertFalse(policy.hasAccess(doc, bob, StandardAccessRights.WRITE), "a denying entry wins");
    assertFalse(policy.hasAccess(doc, carol, StandardAccessRights.READ), "no entry applies");

    // A null user is the thread's user.
    ThreadSecurityManager.setThreadUser(alice);
    assertTrue(policy.hasAccess(doc, null, StandardAccessRights.READ));
    ThreadSecurityManager.clearThreadUser();

    RegisteredUsersSecurityPolicy registered =
      (RegisteredUsersSecurityPolicy) resolve("/atg/dynamo/security/RegisteredUsersSecurityPolicy");
    // This policy refuses a User with no personae and lets a signed-in user read unless an entry
    // denies it.
    assertFalse(registered.hasAccess(doc, new User(), StandardAccessRights.READ), "anonymous user");
    assertTrue(registered.hasAccess(doc, carol, StandardAccessRights.READ), "registered, not denied");
    assertFalse(registered.hasAccess(doc, bob, StandardAccessRights.WRITE));

    IdentitySecurityPolicy identity = (IdentitySecurityPolicy) resolve("/atg/dynamo/security/IdentitySecurityPolicy");
    // allowed and denied are set after the userAuthority that they read, as the file names them
    assertEquals("Profile$login$carol", identity.getAllowed());
    assertEquals("Profile$login$alice", identity.getDenied());
    assertTrue(identity.hasAccess(doc, carol, StandardAccessRights.DELETE), "no entry: identity decides");
    assertTrue(identity.hasAccess(doc, alice, StandardAccessRights.READ), "the list decides first");
    // alice's only grant, from the editors entry, has no delete, and the policy names her denied,
    // so delete is refused.
    assertFalse(identity.hasAccess(doc, alice, StandardAccessRights.DELETE));
    // A plain string is not a SecuredObject, so it is refused as a resource.
    assertThrows(InvalidResourceException.class, () -> identity.hasAccess("not secured", alice, StandardAccessRights.READ));

    // A template gives the persona it is applied to the template's rights.
    AccessControlListTemplate template = AccessControlListTemplate.parse("$:read,write", config);
    // The list is built for carol's primary persona, so carol may write, while alice, with no
    // entry, may not even read.
    Guarded own = new Guarded(template.getAccessControlList(carol.getPrimaryPersona(config.getUserAuthority())));
    assertTrue(policy.hasAccess(own, carol, StandardAccessRights.WRITE));
    assertFalse(policy.hasAccess(own, alice, StandardAccessRights.READ));

    IPSecurityPolicy ip = (IPSecurityPolicy) resolve("/atg/dynamo/security/IPSecurityPolicy");
    assertTrue(ip.hasAccess(doc, carol, StandardAccessRights.WRITE), "the filter is off");
  }

  @Test
  void securityDomainGuardsUrls() throws Exception {
    SecurityDomain domain = (SecurityDomain) resolve("/atg/dynamo/security/URLSecurityDomain");
    AccessRight use = GenericAccessRight.fromString("use");
    User root = login("root", "rootpw");
    User alice = login("alice", "secret");
    // root may use the admin pages and alice may not. The public pages are open even to a User
    // with no personae, and a URL the domain does not list is refused as a resource.
    assertTrue(domain.hasAccess(root, use, "/admin/index.jsp"));
    assertFalse(domain.hasAccess(alice, use, "/admin/index.jsp"));
    assertTrue(domain.hasAccess(new User(), use, "/public/index.jsp"), "everyone");
    assertThrows(InvalidResourceException.class, () -> domain.hasAccess(alice, use, "/unknown.jsp"));
  }

  @Test
  void componentSecurityDomainGuardsComponents() throws Exception {
    SecurityDomain domain = (SecurityDomain) resolve("/atg/dynamo/security/ComponentSecurityDomain");
    // The component checked is a configuration state built for Object.
    atg.nucleus.ConfigurationState component = new atg.nucleus.SimpleConfigurationState(Object.class);
    User root = login("root", "rootpw");
    User carol = login("carol", "pw");
    // root holds every one of the domain's eight rights; carol may only read.
    assertEquals(8, domain.getAccessRights().length);
    for (AccessRight right : domain.getAccessRights())
      assertTrue(domain.hasAccess(root, right, component), right.getName());
    assertTrue(domain.hasAccess(carol, atg.nucleus.ComponentSecurityDomain.READ, component));
    assertFalse(domain.hasAccess(carol, atg.nucleus.ComponentSecurityDomain.WRITE, component));
    assertFalse(domain.hasAccess(carol, atg.nucleus.ComponentSecurityDomain.REMOVE, component));
    // A path string is not a configuration state, so it is refused as a resource.
    assertThrows(InvalidResourceException.class,
                 () -> domain.hasAccess(carol, atg.nucleus.ComponentSecurityDomain.READ, "/not/a/component"));
  }

  @Test
  void loginAndAclRulesRefuseWhatTheyMust() throws Exception {
    LoginUserAuthority authority = (LoginUserAuthority) resolve("/atg/dynamo/security/UserAuthority");
    User user = new User();
    // A wrong password and an unknown login both fail without giving the User any persona.
    assertFalse(authority.login(user, "alice", "wrong", null));
    assertFalse(authority.login(user, "nobody", "secret", null));
    assertEquals(0, user.getPersonae().length);

    SecurityConfiguration config = (SecurityConfiguration) resolve("/atg/dynamo/security/SecurityConfiguration");
    // Strict parsing refuses the unknown persona, best-effort parsing keeps only alice's entry,
    // and an entry without a persona is not a valid list. The parse form that takes a user
    // authority returns null.
    assertThrows(InvalidPersonaException.class,
                 () -> AccessControlList.parse("Profile$login$nobody:read", config, false));
    assertEquals(1, AccessControlList.parse("Profile$login$nobody:read;Profile$login$alice:read", config, true)
                 .getAccessControlEntries().length, "best effort skips unknown personae");
    assertThrows(InvalidAccessControlListException.class, () -> AccessControlList.parse("read", config, false));
    assertNull(AccessControlList.parse("Profile$login$nobody:read", config.getUserAuthority()));
  }

  static List<String> names(Collection<?> pPrincipals) {
    // Principals are compared by their toString, which for these users and roles gives the login
    // or name.
    return pPrincipals.stream().map(Object::toString).collect(Collectors.toList());
  }

  @Test
  void directoryGivesOrganizationsAndTheirRoles() throws Exception {
    UserDirectory dir = (UserDirectory) resolve("/atg/userprofiling/ProfileUserDirectory");
    atg.userdirectory.User alice = dir.findUserByLogin("alice");
    Organization sales = dir.getOrganizationByPath("/sales");
    atg.userdirectory.Role staff = dir.getRoleByPath("/staff");
    assertEquals(sales, alice.getParentOrganization());
    assertEquals(dir.getRootOrganization(), sales.getParentOrganization());
    // alice's effective principals run from herself, through her organization and the root
    // organization, to the roles staff and editors.
    assertTrue(alice.getEffectivePrincipals().containsAll(List.of(alice, sales, dir.getRootOrganization(), staff,
                                                                  dir.findRoleByPrimaryKey("editors"))));
    assertTrue(staff.isAssignedTo(alice), "through her organization");
    assertEquals(Set.of("alice", "bob"), Set.copyOf(names(staff.getAssigneeUsers())));

    // the organization's persona and its role's rights come with the login
    UserAuthority authority = (UserAuthority) resolve("/atg/dynamo/security/UserAuthority");
    User user = login("alice", "secret");
    // The login brings her organization's persona and the sell right of her roles, while root, who
    // is outside sales, lacks that persona.
    assertTrue(user.hasPersona(authority.getPersona("Profile$org$sales")));
    assertTrue(user.hasAccessRight(GenericAccessRight.fromString("sell")));
    assertFalse(login("root", "rootpw").hasPersona(authority.getPersona("Profile$org$sales")));

    // The children of sales sorted by login, descending, give bob before alice; among the roles,
    // from index 1 in name order, only editors is left.
    assertEquals(List.of("bob", "alice"), names(sales.getChildUsersSortOnLogin(0, 5, UserDirectory.SORT_DESCENDING)));
    assertEquals(List.of("editors"), names(dir.getRootRoleFolder().getRolesSortOnName(1, 2, UserDirectory.SORT_ASCENDING)));
    SearchableUserDirectory search = (SearchableUserDirectory) dir;
    // All four users have @example in their email; STARTS_WITH "ca" finds carol, and EXACT_MATCH
    // on "ca" finds nobody.
    assertEquals(4, search.findUsersByAttribute("email", "@example", SearchableUserDirectory.CONTAINS).size());
    assertEquals(List.of("carol"), names(search.findUsersByAttribute("login", "ca", SearchableUserDirectory.STARTS_WITH)));
    assertTrue(search.findUsersByAttribute("login", "ca", SearchableUserDirectory.EXACT_MATCH).isEmpty());
  }

  @Test
  void certificateSubjectMapsToDirectoryUser() throws Exception {
    Path dir = Files.createTempDirectory("seccert");
    File store = dir.resolve("c.p12").toFile();
    // keytool from the running JDK makes a fresh self-signed key pair whose subject carries a
    // common name and UID alice. It is valid for two days and stored in a PKCS12 store with the
    // password changeit.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
      "-alias", "c", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Alice Smith,UID=alice,O=Example",
      "-validity", "2", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
      .redirectErrorStream(true).start();
    // The process must finish within 60 seconds with exit code 0.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(store)) { ks.load(in, "changeit".toCharArray()); }
    Certificate cert = ks.getCertificate("c");

    CertificateUserAuthority certAuthority =
      (CertificateUserAuthority) resolve("/atg/dynamo/security/CertificateUserAuthority");
    User user = new User();
    // The certificate authority maps the subject to the directory user alice and gives the User
    // her login persona, together with her role personae.
    assertTrue(certAuthority.login(user, cert));
    Persona alice = ((UserAuthority) resolve("/atg/dynamo/security/UserAuthority")).getPersona("Profile$login$alice");
    assertTrue(user.hasPersona(alice));
    assertTrue(user.hasPersona(alice.getUserAuthority().getPersona("Profile$role$editors")), "roles come along");
  }
}
