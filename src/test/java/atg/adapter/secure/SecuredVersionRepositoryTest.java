/*
 * Starts one Nucleus for the whole class from a test layer and creates the doc table from a SQL
 * file. It then checks that the secured version repository wraps versions and check-outs for
 * editors and refuses guests. The single test first creates and checks in a document in one
 * workspace through the plain repository. Next it reads and checks out through the secured
 * repository as editors, then as guests with the thread's version security check switched on. The
 * static Nucleus, the thread user and the thread-wide security flag carry state across these
 * steps, and stop() resets them.
 */
package atg.adapter.secure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.adapter.version.VersionRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Version wrappers: GenericSecuredMutableVersionRepository over the versioned repository
 * /test/ver/Docs (layer repository/securever) hands editors wrapped versions and check-outs, and
 * refuses guests, while the thread's version security check is on, the versions their item list
 * does not let them list and the check-out their type list denies.
 */
public class SecuredVersionRepositoryTest {

  static final String LAYER = "src/test/resources/repository/securever";
  /**
   * Static because BeforeAll and AfterAll are static; every test shares this Nucleus and its
   * database.
   */
  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + LAYER, "-initialService", "/Initial" });
    VersionRepository docs = (VersionRepository) sNucleus.resolveName("/test/ver/Docs");
    String ddl = new String(Files.readAllBytes(Paths.get(LAYER + "/test/ver/ver_doc.sql")), "UTF-8");
    try (Connection c = docs.getDataSource().getConnection(); Statement s = c.createStatement()) {
      // Strips surrounding whitespace and one trailing semicolon so the file's statement runs
      // through Statement.execute; a file with several statements would be sent as one string.
      s.execute(ddl.trim().replaceAll(";$", ""));
    }
  }

  @AfterAll
  static void stop() throws Exception {
    ThreadSecurityManager.clearThreadUser();
    // The version security check is thread-wide state, so it is switched off here as well as in
    // the test's finally block.
    SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();
    if (sNucleus != null)
      sNucleus.stopService();
  }

  static void runAs(String pPersona) {
    // Reuses the Authority type of GenericSecuredRepositoryTest; the component at
    // /test/ver/Authority must be of that class or the cast fails.
    GenericSecuredRepositoryTest.Authority authority =
      (GenericSecuredRepositoryTest.Authority) sNucleus.resolveName("/test/ver/Authority");
    User user = new User();
    user.addPersona(authority.getPersona(pPersona));
    ThreadSecurityManager.setThreadUser(user);
  }

  @Test
  void versionsAndCheckOutsFollowTheLists() throws Exception {
    VersionManager manager = (VersionManager) sNucleus.resolveName("/test/ver/VersionManager");
    VersionRepository docs = (VersionRepository) sNucleus.resolveName("/test/ver/Docs");
    GenericSecuredMutableVersionRepository secured =
      (GenericSecuredMutableVersionRepository) sNucleus.resolveName("/test/ver/SecuredDocs");
    Workspace ws1 = manager.createWorkspace("s1", manager.getMainBranch());
    String id;
    // Pushing ws1 as the development line makes createItem and addItem work inside that workspace;
    // the finally pop keeps the line from staying on the thread if adding fails.
    WorkingContext.pushDevelopmentLine(ws1);
    try {
      MutableRepositoryItem doc = docs.createItem("doc");
      doc.setPropertyValue("title", "First");
      id = docs.addItem(doc).getRepositoryId();
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    // Checking in all of ws1 makes version 1 of the document, which the reads below ask for.
    ws1.checkInAll("ann", "add");

    runAs("editors");
    // Editors get back a wrapped version item, and property reads pass through to version 1.
    RepositoryVersionItem v1 = secured.getVersionItem(id, "doc", 1);
    assertTrue(v1 instanceof GenericSecuredRepositoryItem);
    assertEquals("First", v1.getPropertyValue("title"));
    Workspace ws2 = manager.createWorkspace("s2", manager.getMainBranch());
    RepositoryWorkingVersionItem working = secured.checkOut(id, "doc", ws2);
    assertTrue(working instanceof GenericSecuredMutableRepositoryItem);
    // The check-out reaches the underlying repository, which reports ws2 as holding it.
    assertTrue(docs.isCheckedOut(id, "doc", ws2, false));

    runAs("guests");
    // the checks of the version wrappers hold while the thread's version security check is on
    Workspace ws3 = manager.createWorkspace("s3", manager.getMainBranch());
    SecuredVersionRepositoryUtils.enableSecuredVersionRepositorySecurityCheck();
    try {
      // the default item list gives guests no LIST right on the version
      assertThrows(RepositorySecurityException.class, () -> secured.getVersionItem(id, "doc", 1));
      // the type list refuses them the check-out
      assertThrows(RepositorySecurityException.class, () -> secured.checkOut(id, "doc", ws3));
    }
    finally {
      SecuredVersionRepositoryUtils.disableSecuredVersionRepositorySecurityCheck();
    }
    // The refused check-out left nothing checked out in ws3.
    assertTrue(!docs.isCheckedOut(id, "doc", ws3, false));
  }
}
