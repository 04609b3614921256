package atg.versionmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.VersionRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.event.VersionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The version manager /test/ver/VersionManager over the versioned repository /test/ver/Docs:
 * a document is added in a workspace and checked in, checked out again in another workspace,
 * changed and checked in as its second version; both versions read back. Then a snapshot keeps
 * its version, a revert drops a working version, a lock keeps other workspaces out, a branch
 * starts from its parent's heads, version events reach a listener and asset URIs parse back.
 * Branching leaves the parent its heads; check-ins and merges on the branch leave them too.
 */
public class VersionManagerTest {

  static Nucleus sNucleus;
  static VersionManager sManager;
  static VersionRepository sDocs;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/versioning/vm", "-initialService", "/Initial" });
    sManager = (VersionManager) sNucleus.resolveName("/test/ver/VersionManager");
    sDocs = (VersionRepository) sNucleus.resolveName("/test/ver/Docs");
    String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/versioning/vm/test/ver/ver_doc.sql")), "UTF-8");
    try (Connection c = sDocs.getDataSource().getConnection(); Statement s = c.createStatement()) {
      s.execute(ddl.trim().replaceAll(";$", ""));
    }
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  @Test
  void checkOutChangeCheckIn() throws Exception {
    List<VersionEvent> events = new ArrayList<>();
    sManager.addVersionListener(events::add);
    Branch main = sManager.getMainBranch();
    assertNotNull(main);

    // a new document, added in a workspace and checked in on the main branch
    Workspace ws1 = sManager.createWorkspace("ws1", main);
    String id = add(ws1, "First");
    assertEquals(1, ws1.getWorkingVersions().size());
    ws1.checkInAll("ann", "add");
    assertTrue(ws1.isCheckedIn());

    VersionManagerURI uri = VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", id);
    Asset asset = sManager.getAssetFactory().getAsset(uri);
    AssetVersion v1 = asset.getAssetVersion(main);
    assertEquals("First", v1.getRepositoryItem().getPropertyValue("title"));

    // checked out in a second workspace, changed and checked in as version 2
    Workspace ws2 = sManager.createWorkspace("ws2", main);
    WorkingVersion wv = ws2.checkOut(asset);
    assertTrue(ws2.isCheckedOut(asset));
    edit(ws2, id, "Second");
    assertEquals("First", sDocs.getItem(id, "doc").getPropertyValue("title"));
    ws2.checkInAll("ann", "edit");
    // the checked-in version keeps its workspace but is no longer checked out there
    assertFalse(sDocs.isCheckedOut(id, "doc", ws2, false));

    RepositoryItem head = sDocs.getItem(id, "doc");
    assertEquals("Second", head.getPropertyValue("title"));
    List history = sDocs.getVersionHistory(id, "doc");
    assertEquals(2, history.size());
    AssetVersion first = sManager.getAssetVersion(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", id, 1));
    assertEquals("First", first.getRepositoryItem().getPropertyValue("title"));
    assertTrue(events.stream().anyMatch(VersionEvent::wasNewAsset));
    assertTrue(events.stream().anyMatch(VersionEvent::wasCheckin));
    assertTrue(events.stream().anyMatch(VersionEvent::wasCheckout));

    // a snapshot keeps version 2 while version 3 is checked in after it
    Snapshot snap = sManager.createSnapshot("snap2");
    Thread.sleep(5);
    Workspace ws3 = sManager.createWorkspace("ws3", main);
    ws3.checkOut(uri);
    edit(ws3, id, "Third");
    ws3.checkInAll("ann", "third");
    assertEquals("Third", sDocs.getItem(id, "doc").getPropertyValue("title"));
    assertEquals("Second", asset.getAssetVersion(snap).getRepositoryItem().getPropertyValue("title"));

    // a revert drops the working version: the workspace sees the branch's head again
    Workspace ws4 = sManager.createWorkspace("ws4", main);
    WorkingVersion w4 = ws4.checkOut(asset);
    edit(ws4, id, "Dropped");
    ws4.revert(w4);
    assertTrue(ws4.getWorkingVersions().isEmpty());
    assertFalse(ws4.isCheckedOut(asset));
    assertTrue(events.stream().anyMatch(VersionEvent::wasRevert));
    WorkingContext.pushDevelopmentLine(ws4);
    try {
      assertEquals("Third", sDocs.getItem(id, "doc").getPropertyValue("title"));
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }

    // a workspace's lock keeps the asset from being checked out elsewhere until it is unlocked
    ws4.checkOut(asset);
    assertTrue(ws4.lockAllAssets());
    assertTrue(ws4.isLocked());
    Workspace ws5 = sManager.createWorkspace("ws5", main);
    assertThrows(atg.versionmanager.exceptions.VersionException.class, () -> ws5.checkOut(asset));
    ws4.unlockAllAssets();
    assertFalse(ws4.isLocked());
    assertNotNull(ws5.checkOut(asset));
    // a checked-in workspace takes no more check-outs
    assertThrows(atg.versionmanager.exceptions.VersionException.class, () -> ws1.checkOut(asset));

    // a branch starts with the heads of its parent
    Branch b1 = sManager.createBranch("b1", main);
    assertEquals(main, b1.getParentLine());
    assertEquals("Third", asset.getAssetVersion(b1).getRepositoryItem().getPropertyValue("title"));

    // asset URIs: formed from the parts, parsed back from the string
    VersionManagerURI parsed = VersionManagerURI.getURI(uri.getURIString(), sManager);
    assertEquals(VersionManagerURI.REPOSITORY_ITEM, parsed.getType());
    assertEquals("Docs", parsed.getURIPart(VersionManagerURI.REPOSITORY_NAME));
    assertEquals(id, parsed.getURIPart(VersionManagerURI.REPOSITORY_ITEM_ID));
    assertEquals(Integer.valueOf(1), first.getURI().getAssetVersion());
    assertEquals(main, sManager.getLine(main.getURI()));
  }

  @Test
  void branchLeavesTheParentItsHeads() throws Exception {
    Branch main = sManager.getMainBranch();
    Workspace ws = sManager.createWorkspace("bws1", main);
    String[] ids = new String[2];
    WorkingContext.pushDevelopmentLine(ws);
    try {
      for (int i = 0; i < 2; i++) {
        MutableRepositoryItem doc = sDocs.createItem("doc");
        doc.setPropertyValue("title", "Doc" + i);
        ids[i] = sDocs.addItem(doc).getRepositoryId();
      }
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    ws.checkInAll("ann", "two");
    Branch feature = sManager.createBranch("feature", main);

    // main's workspaces still see both heads; the branch has versions of its own
    Workspace onMain = sManager.createWorkspace("bws2", main);
    assertEquals("Doc0", title(onMain, ids[0]));
    assertEquals("Doc1", title(onMain, ids[1]));
    Asset asset = sManager.getAssetFactory().getAsset(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", ids[0]));
    Asset asset1 = sManager.getAssetFactory().getAsset(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", ids[1]));
    assertEquals("Doc0", asset.getAssetVersion(feature).getRepositoryItem().getPropertyValue("title"));
    assertEquals(feature.getID(), asset.getAssetVersion(feature).getRepositoryItem().getPropertyValue("branch_id"));

    // a check-in on the branch leaves main unchanged
    Workspace onFeature = sManager.createWorkspace("bws3", feature);
    onFeature.checkOut(asset);
    edit(onFeature, ids[0], "Doc0 on feature");
    onFeature.checkInAll("ann", "feature");
    assertEquals("Doc0 on feature", asset.getAssetVersion(feature).getRepositoryItem().getPropertyValue("title"));
    assertEquals("Doc0", title(onMain, ids[0]));

    // main's next version merged into a workspace of the branch is checked out there
    onMain.checkOut(asset1);
    edit(onMain, ids[1], "Doc1 on main");
    onMain.checkInAll("ann", "main");
    Workspace merging = sManager.createWorkspace("bws4", feature);
    sDocs.merge((RepositoryVersionItem) asset1.getAssetVersion(main).getRepositoryItem(), merging, 0);
    assertEquals("Doc1 on main", title(merging, ids[1]));
    assertEquals("Doc1", asset1.getAssetVersion(feature).getRepositoryItem().getPropertyValue("title"));
    assertEquals("Doc1 on main", asset1.getAssetVersion(main).getRepositoryItem().getPropertyValue("title"));
  }

  /** A purge of main keeps the version that a branch made from it starts from. */
  @Test
  void purgeKeepsWhatABranchStartsFrom() throws Exception {
    Branch main = sManager.getMainBranch();
    Workspace ws = sManager.createWorkspace("pws1", main);
    String id = add(ws, "Kept");
    ws.checkInAll("ann", "add");
    sManager.createBranch("pb", main);
    Workspace onMain = sManager.createWorkspace("pws2", main);
    onMain.checkOut(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", id));
    edit(onMain, id, "Changed");
    onMain.checkInAll("ann", "edit");
    sDocs.purge(main, System.currentTimeMillis() + 1000, false, null);
    AssetVersion first = sManager.getAssetVersion(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", id, 1));
    assertEquals("Kept", first.getRepositoryItem().getPropertyValue("title"));
  }

  /** A URI checked twice keeps its parts; a replaced id is its new name. */
  @Test
  void uriPartsStayAfterIsValid() {
    VersionManagerURI uri = VersionManagerURI.getURI("vm", "Docs", "doc", "42");
    assertTrue(uri.isValid());
    assertTrue(uri.isValid());
    assertNull(uri.getURIPart(VersionManagerURI.REPOSITORY_VERSION));
    assertEquals("42", uri.getNameURIPart());
    uri.replaceURIPart(VersionManagerURI.REPOSITORY_ITEM_ID, "43");
    assertEquals("43", uri.getNameURIPart());
  }

  static Object title(Workspace pWorkspace, String pId) throws Exception {
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      return sDocs.getItem(pId, "doc").getPropertyValue("title");
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  static String add(Workspace pWorkspace, String pTitle) throws Exception {
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      MutableRepositoryItem doc = sDocs.createItem("doc");
      doc.setPropertyValue("title", pTitle);
      return sDocs.addItem(doc).getRepositoryId();
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  static void edit(Workspace pWorkspace, String pId, String pTitle) throws Exception {
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      MutableRepositoryItem item = sDocs.getItemForUpdate(pId, "doc");
      item.setPropertyValue("title", pTitle);
      sDocs.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }
}
