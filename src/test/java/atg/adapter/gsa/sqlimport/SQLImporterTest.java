package atg.adapter.gsa.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.version.VersionRepository;
import atg.epub.project.PublishingUnavailableException;
import atg.nucleus.Nucleus;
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
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The importer's job (`startSQLImport -file data.xml -workspace NAME`) against the versioned
 * repository /test/imp/Docs of the layer gsa/sqlimport: the items of the data file are imported
 * in a new workspace and checked in as versions on the main branch. Then `-project NAME`
 * without the publishing module reports that publishing is unavailable, and an update of an item
 * that does not exist fails the import. Workspaces, branches and snapshots of one run are found
 * by the runs after a restart.
 */
public class SQLImporterTest {

  static final String LAYER = "src/test/resources/gsa/sqlimport";
  static Nucleus sNucleus;
  static VersionRepository sDocs;
  static VersionManager sManager;

  @BeforeAll
  static void start() throws Exception {
    // no publishing module: no deploy targets, check-in validator or projects to check
    System.setProperty("atg.check.deploy.targets", "false");
    System.setProperty("atg.check.existing.project.workspace", "false");
    // the versioned rows and the shipped tables of the development lines
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:gsa_sqlimport", "SA", "");
         Statement s = c.createStatement()) {
      for (String file : new String[] { LAYER + "/test/imp/ver_doc.sql", "src/main/resources/atg/versionmanager/impl/developmentLines.sql" })
        for (String ddl : new String(Files.readAllBytes(Paths.get(file)), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
          if (!ddl.isBlank())
            s.execute(ddl);
    }
    startNucleus();
  }

  static void startNucleus() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + LAYER, "-initialService", "/Initial" });
    sDocs = (VersionRepository) sNucleus.resolveName("/test/imp/Docs");
    sManager = (VersionManager) sNucleus.resolveName("/test/imp/VersionManager");
  }

  /** Stop the program and start it again: a new process would find only what the database keeps. */
  static void restart() throws Exception {
    sNucleus.stopService();
    startNucleus();
  }

  @AfterAll
  static void stop() throws Exception {
    System.clearProperty("atg.check.deploy.targets");
    System.clearProperty("atg.check.existing.project.workspace");
    if (sNucleus != null)
      sNucleus.stopService();
  }

  static SQLImporter importer(String... pArgs) throws Exception {
    SQLImporter importer = new SQLImporter();
    importer.parseArguments(pArgs);
    importer.verifyProperties();
    return importer;
  }

  @Test
  void importIntoWorkspaceAndCheckIn() throws Exception {
    SQLImporter importer = importer("-file", LAYER + "/test/imp/data.xml", "-workspace", "imp1",
        "-repository", "/test/imp/Docs", "-versionManager", "/test/imp/VersionManager");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));

    Workspace ws = sManager.getWorkspaceByName("imp1");
    assertNotNull(ws);
    assertTrue(ws.isCheckedIn());
    RepositoryItem one = sDocs.getItem("d1", "doc");
    assertNotNull(one);
    assertEquals("One", one.getPropertyValue("title"));
    assertEquals("Two", sDocs.getItem("d2", "doc").getPropertyValue("title"));
    assertEquals(1, sDocs.getVersionHistory("d1", "doc").size());

    // a second import in another workspace updates d1, removes d2 and adds d3
    importer = importer("-file", LAYER + "/test/imp/data2.xml", "-workspace", "imp2",
        "-repository", "/test/imp/Docs", "-versionManager", "/test/imp/VersionManager");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));
    assertTrue(sManager.getWorkspaceByName("imp2").isCheckedIn());
    assertEquals("One again", sDocs.getItem("d1", "doc").getPropertyValue("title"));
    assertEquals(2, sDocs.getVersionHistory("d1", "doc").size());
    assertNull(sDocs.getItem("d2", "doc"));
    assertEquals("Three", sDocs.getItem("d3", "doc").getPropertyValue("title"));

    // a checked-in workspace takes no further import
    importer = importer("-file", LAYER + "/test/imp/data2.xml", "-workspace", "imp1",
        "-repository", "/test/imp/Docs", "-versionManager", "/test/imp/VersionManager");
    assertFalse(importer.execute());
    assertEquals(RConstants.SQLIM_WORKSPACE_CHECKED_IN,
        ((ImportException) importer.mExceptions.get(0)).getErrorCode());
    assertEquals(2, sDocs.getVersionHistory("d1", "doc").size());
  }

  @Test
  void linesSurviveARestart() throws Exception {
    SQLImporter importer = docsImporter("restart.xml", "-workspace", "rw1", "-nocheckin");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));
    String rw1 = sManager.getWorkspaceByName("rw1").getID();
    String rb = sManager.createBranch("rb", null).getID();
    restart();

    // the next run finds the open workspace, with the working version of the first run
    Workspace ws = sManager.getWorkspaceByName("rw1");
    assertEquals(rw1, ws.getID());
    assertFalse(ws.isCheckedIn());
    importer = docsImporter("restart2.xml", "-workspace", "rw1");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));
    assertEquals("R one again", sDocs.getItem("r1", "doc").getPropertyValue("title"));
    // and the branch made in the earlier run
    importer = docsImporter("branch.xml", "-workspace", "rw2", "-branch", "rb");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));
    Branch branch = sManager.getWorkspaceByName("rw2").getParentBranch();
    assertEquals(rb, branch.getID());
    assertNotNull(sManager.getAssetFactory().getAsset(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", "b1")).getAssetVersion(branch));
    Set held = sManager.createSnapshot("rs").getCurrentAssetVersions();
    assertTrue(held.toString().contains("/r1#"), String.valueOf(held));
    restart();

    // a checked-in workspace stays checked in; a snapshot keeps its versions
    importer = docsImporter("restart2.xml", "-workspace", "rw1");
    assertFalse(importer.execute());
    assertEquals(RConstants.SQLIM_WORKSPACE_CHECKED_IN,
        ((ImportException) importer.mExceptions.get(0)).getErrorCode());
    assertEquals("admin", sManager.getWorkspaceByName("rw1").getUser());
    assertEquals(held, sManager.getSnapshotFactory().getSnapshotByName("rs").getCurrentAssetVersions());
  }

  /** An id added on main after a branch was made is added on the branch as the asset's next version. */
  @Test
  void addOnBranchOfIdAddedOnMain() throws Exception {
    Branch branch = sManager.createBranch("mb", null);
    SQLImporter importer = docsImporter("mainbranch.xml", "-workspace", "mw1");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));
    importer = docsImporter("mainbranch.xml", "-workspace", "mw2", "-branch", "mb");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));
    Asset m1 = sManager.getAssetFactory().getAsset(VersionManagerURI.getURI(sManager.getName(), "Docs", "doc", "m1"));
    assertEquals(1, m1.getAssetVersion(sManager.getMainBranch()).getRepositoryItem().getPropertyValue("asset_version"));
    assertEquals(2, m1.getAssetVersion(branch).getRepositoryItem().getPropertyValue("asset_version"));
  }

  /** An empty property element leaves the items after it as the file gives them. */
  @Test
  void emptyPropertyElement() throws Exception {
    SQLImporter importer = docsImporter("empty.xml", "-workspace", "ew1");
    assertTrue(importer.execute(), String.valueOf(importer.mExceptions));
    assertNotNull(sDocs.getItem("e1", "doc"));
    assertEquals("Second", sDocs.getItem("e2", "doc").getPropertyValue("title"));
  }

  /** An importer of a data file of the layer into /test/imp/Docs, with further arguments. */
  static SQLImporter docsImporter(String pFile, String... pArgs) throws Exception {
    List<String> args = new ArrayList<>(Arrays.asList(pArgs));
    args.addAll(Arrays.asList("-file", LAYER + "/test/imp/" + pFile, "-repository", "/test/imp/Docs",
                              "-versionManager", "/test/imp/VersionManager"));
    return importer(args.toArray(new String[0]));
  }

  @Test
  void updateOfMissingItemFails() throws Exception {
    SQLImporter importer = importer("-file", LAYER + "/test/imp/missing.xml", "-workspace", "imp3",
        "-repository", "/test/imp/Docs", "-versionManager", "/test/imp/VersionManager");
    assertFalse(importer.execute());
    assertTrue(String.valueOf(importer.mExceptions).contains("does not exist"), String.valueOf(importer.mExceptions));
    assertNull(sDocs.getItem("nope", "doc"));
  }

  /** An update with no property changes leaves the thread's development line as it found it. */
  @Test
  void updateWithoutChangesPopsItsLine() throws Exception {
    Workspace ws = sManager.createWorkspace("uw1", sManager.getMainBranch());
    ParsedRepositoryItem item = new ParsedRepositoryItem("d9", "doc", sDocs, OperationType.UPDATE, ws);
    assertEquals(0, new UpdateItemSQL(item, null).execute());
    assertNull(WorkingContext.getCurrentDevelopmentLine());
  }

  @Test
  void projectWithoutPublishing() throws Exception {
    SQLImporter importer = importer("-file", LAYER + "/test/imp/data.xml", "-project", "p1",
        "-repository", "/test/imp/Docs", "-versionManager", "/test/imp/VersionManager");
    assertFalse(importer.execute());
    Throwable e = (Throwable) importer.mExceptions.get(0);
    while (e.getCause() != null && !(e instanceof PublishingUnavailableException))
      e = e.getCause();
    assertTrue(e instanceof PublishingUnavailableException, String.valueOf(importer.mExceptions));
  }
}
