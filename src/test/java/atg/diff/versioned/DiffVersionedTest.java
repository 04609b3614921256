/*
 * Builds two versions of one document in the versioned repository and diffs them. One Nucleus
 * starts for the whole class, and the document table is created from the layer's SQL file. The
 * test adds a doc in workspace d1 and checks it in. It then checks the doc out in d2, changes its
 * title and checks it in again. It loads both versions by URI and passes them to
 * Diff.getDifferences. The Nucleus is stopped after all tests.
 */
package atg.diff.versioned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.version.VersionRepository;
import atg.diff.PropertyChange;
import atg.diff.PropertyChangeList;
import atg.diff.Replacement;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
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
 * Diff.getDifferences over two versions of a document of the versioned repository /test/ver/Docs:
 * only the changed title is reported, not the id property nor the version bookkeeping (hidden, or
 * checkin_date: uiwritable false in docs.xml).
 */
public class DiffVersionedTest {

  /**
   * Used both as a config path and to find the table's SQL file.
   */
  static final String LAYER = "src/test/resources/repository/diffver";
  static Nucleus sNucleus;
  static VersionManager sManager;
  static VersionRepository sDocs;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + LAYER, "-initialService", "/Initial" });
    sManager = (VersionManager) sNucleus.resolveName("/test/ver/VersionManager");
    sDocs = (VersionRepository) sNucleus.resolveName("/test/ver/Docs");
    String ddl = new String(Files.readAllBytes(Paths.get(LAYER + "/test/ver/ver_doc.sql")), "UTF-8");
    try (Connection c = sDocs.getDataSource().getConnection(); Statement s = c.createStatement()) {
      // The file runs as one statement: after trim, the regex removes only a final semicolon, so
      // the file must hold a single statement.
      s.execute(ddl.trim().replaceAll(";$", ""));
    }
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  @Test
  void differencesOfTwoVersions() throws Exception {
    Branch main = sManager.getMainBranch();
    Workspace ws1 = sManager.createWorkspace("d1", main);
    String id;
    // Writes made while ws1 is the thread's development line go to that workspace; the finally
    // block pops it even if creation throws, so the thread is not left inside ws1.
    WorkingContext.pushDevelopmentLine(ws1);
    try {
      MutableRepositoryItem doc = sDocs.createItem("doc");
      doc.setPropertyValue("title", "First");
      id = sDocs.addItem(doc).getRepositoryId();
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    // This check-in makes version 1 of the new doc.
    ws1.checkInAll("ann", "add");
    // The asset URI is made from the manager's name, the repository name, the item type and the id
    // the add returned.
    Asset asset = sManager.getAssetFactory().getAsset(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", id));

    Workspace ws2 = sManager.createWorkspace("d2", main);
    // The doc is checked out into ws2 before it is edited there.
    ws2.checkOut(asset);
    WorkingContext.pushDevelopmentLine(ws2);
    try {
      MutableRepositoryItem item = sDocs.getItemForUpdate(id, "doc");
      item.setPropertyValue("title", "Second");
      sDocs.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    // This second check-in makes version 2, whose title is "Second".
    ws2.checkInAll("ann", "edit");

    // The last URI argument picks the version: 1 from the first check-in, 2 from the edit.
    RepositoryItem v1 = sManager.getAssetVersion(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", id, 1)).getRepositoryItem();
    RepositoryItem v2 = sManager.getAssetVersion(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", id, 2)).getRepositoryItem();
    PropertyChangeList changes = Diff.getDifferences(v1, v2);
    assertNotNull(changes);
    // The list is passed as the failure message, so an unexpected extra change shows up in the
    // report.
    assertEquals(1, changes.getPropertyChanges().size(), String.valueOf(changes));
    PropertyChange title = (PropertyChange) changes.getPropertyChanges().get(0);
    assertEquals("title", title.getPropertyName());
    assertTrue(title.getChange() instanceof Replacement);
    assertEquals("First", ((Replacement) title.getChange()).getOldValue());
    assertEquals("Second", ((Replacement) title.getChange()).getNewValue());

    // the same version gives no changes (null or an empty list, as Diff allows)
    PropertyChangeList none = Diff.getDifferences(v2, v2);
    assertTrue(none == null || none.isEmpty());
  }
}
