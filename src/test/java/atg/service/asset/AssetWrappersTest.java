/*
 * Before Nucleus starts, the DDL for the price table and the versioned doc table is read from the
 * test layer's SQL files and run, statement by statement, against the in-memory HSQLDB database.
 * The tests then build asset URIs with AssetUtils and check what each wrapper reports: a plain
 * repository item, a Nucleus component, a virtual file, and a versioned item both as a working
 * version and after check-in.
 */
package atg.service.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.adapter.version.VersionRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The asset wrappers over a repository item of the SQL repository and over a Nucleus
 * component, both created by the services/asset test layer, with the URIs AssetUtils builds.
 */
public class AssetWrappersTest {

  static Nucleus sNucleus;
  static MutableRepository sPrices;

  @BeforeAll
  static void start() throws Exception {
    // Runs before startNucleus so the tables exist by the time the layer's repositories use them.
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:services_asset", "SA", "");
         Statement s = c.createStatement()) {
      String ddl = Files.readString(Path.of("src/test/resources/services/asset/services/test/prices.sql"))
        + Files.readString(Path.of("src/test/resources/services/asset/test/ver/ver_doc.sql"));
      // Each statement between semicolons runs alone; blank pieces, such as the text after the
      // last semicolon, are skipped.
      for (String sql : ddl.split(";"))
        if (sql.trim().length() > 0)
          s.execute(sql);
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/asset", "-initialService", "/Initial" });
    sPrices = (MutableRepository) sNucleus.resolveName("/services/test/Prices");
  }

  @AfterAll
  static void stop() throws Exception {
    // Null when startup failed before the assignment.
    if (sNucleus != null)
      sNucleus.stopService();
  }

  @Test
  void repositoryItemIsWrappedUnderTheUriAssetUtilsBuilds() throws Exception {
    MutableRepositoryItem item = sPrices.createItem("price");
    item.setPropertyValue("sku", "sku-7");
    item.setPropertyValue("amount", 12);
    RepositoryItem added = sPrices.addItem(item);

    // Built from the item alone: "RepositoryItem:", then the repository path, the item descriptor
    // and the id, joined by slashes.
    String uri = AssetUtils.createAssetURI(null, added, null, null, null, null, null);
    assertEquals("RepositoryItem:/services/test/Prices/price/" + added.getRepositoryId(), uri);
    // the same asset named by repository path, descriptor and id gives the same URI
    assertEquals(uri, AssetUtils.createAssetURI(null, null, null, "/services/test/Prices", "price",
                                                added.getRepositoryId(), null));

    RepositoryAssetWrapper wrapper = new RepositoryAssetWrapper(added, uri);
    assertSame(added, wrapper.getAsset());
    assertEquals("price", wrapper.getType());
    assertEquals("price", wrapper.getTypeDisplayName());
    assertEquals("/services/test/Prices", wrapper.getContainerPath());
    assertEquals(uri, wrapper.geturi());
  }

  @Test
  void nucleusComponentIsWrappedAndAMissingOneIsNamedAsNotFound() throws Exception {
    // Built from a component path alone: "nucleus:" followed by the path.
    String uri = AssetUtils.createAssetURI("/services/test/Prices", null, null, null, null, null, null);
    assertEquals("nucleus:/services/test/Prices", uri);
    NucleusAssetWrapper wrapper = new NucleusAssetWrapper(uri, "/services/test/Prices");
    assertSame(sPrices, wrapper.getAsset());
    // The display name is the last segment of the component path.
    assertEquals("Prices", wrapper.getDisplayName());
    assertEquals(sPrices.getClass().getName(), wrapper.getType());

    NucleusAssetWrapper missing = new NucleusAssetWrapper("nucleus:/services/test/Nothing", "/services/test/Nothing");
    // For a path that does not resolve, the display name puts the path in parentheses followed by
    // "not found".
    assertEquals("(/services/test/Nothing) not found", missing.getDisplayName());
    assertThrows(AssetResolverException.class,
                 () -> AssetUtils.createAssetURI(null, null, null, null, null, null, null));
  }

  @Test
  void virtualFileOutsideARepositoryFallsBackToItsFamilyAsTypeName() throws Exception {
    VirtualFileSystem files = (VirtualFileSystem) sNucleus.resolveName("/services/test/Files");
    VirtualFile file = files.getFile("docs/readme.txt");
    // Creates the docs folder before the file is written into it.
    file.getParentFile().mkdirs();
    try (OutputStream out = file.getOutputStream()) {
      out.write(1);
    }
    String uri = AssetUtils.createAssetURI("/services/test/Files", null, null, null, null, null, "docs/readme.txt");
    // "VirtualFile:", then the file system's component path, then the file's path inside it.
    assertEquals("VirtualFile:/services/test/Files/docs/readme.txt", uri);
    VirtualFileAssetWrapper wrapper = new VirtualFileAssetWrapper(file, uri);
    assertEquals("readme.txt", wrapper.getDisplayName());
    assertEquals(VirtualFileAssetWrapper.ASSET_FAMILY, wrapper.getTypeDisplayName());
    // Container path is the file system's component path plus the file's parent folder.
    assertEquals("/services/test/Files/docs", wrapper.getContainerPath());
    // only a file held in a repository has an item type
    assertThrows(ClassCastException.class, wrapper::getType);
  }

  @Test
  void versionedItemIsWrappedAsItsWorkingAndItsCheckedInVersion() throws Exception {
    VersionManager manager = (VersionManager) sNucleus.resolveName("/test/ver/VersionManager");
    VersionRepository docs = (VersionRepository) sNucleus.resolveName("/test/ver/Docs");
    Workspace ws = manager.createWorkspace("assets", manager.getMainBranch());
    String id;
    // Makes the new workspace current for repository writes. The finally block pops it even if the
    // add fails, so later code does not keep writing into it.
    WorkingContext.pushDevelopmentLine(ws);
    try {
      MutableRepositoryItem doc = docs.createItem("doc");
      doc.setPropertyValue("title", "Guide");
      id = docs.addItem(doc).getRepositoryId();
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    // The workspace was created in this test and has had only the one doc added, so its first
    // working version is that doc.
    WorkingVersion working = (WorkingVersion) ws.getWorkingVersions().iterator().next();
    VersionedRepositoryAssetWrapper wrapper = new VersionedRepositoryAssetWrapper(working);
    assertSame(working, wrapper.getAsset());
    assertTrue(wrapper.isAdded());
    assertFalse(wrapper.isDeleted());
    assertEquals("doc", wrapper.getType());
    // A versioned item gets the same URI form as an unversioned one, built from repository path,
    // descriptor and the new id.
    assertEquals("RepositoryItem:/test/ver/Docs/doc/" + id, wrapper.geturi());

    // Checks in every working version of the workspace, giving the doc a version on the main
    // branch.
    ws.checkInAll("ann", "add");
    // Looks the asset up by a URI made from the manager's name, the repository name, the
    // descriptor and the id, then takes its version on the main branch.
    AssetVersion checkedIn = manager.getAssetFactory()
      .getAsset(VersionManagerURI.getURI(manager.getName(), "Docs", "doc", id)).getAssetVersion(manager.getMainBranch());
    VersionedRepositoryAssetWrapper released = new VersionedRepositoryAssetWrapper(checkedIn);
    // only a working version is added, deleted or up to date
    assertFalse(released.isAdded());
    assertFalse(released.isUpToDate());
    // The checked-in wrapper's URI equals the raw URI of the working one.
    assertEquals(wrapper.getRawURI(), released.geturi());
  }
}
