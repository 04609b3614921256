package atg.vfs.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.service.vfs.VFSService;
import atg.vfs.VirtualFile;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ContentRepositoryVFSService /test/vfs/ContentVFS keeps its folders and files as
 * folder and content items of the SQL repository /test/vfs/Content, and makes folders, writes,
 * reads, lists and deletes files through them; the JSPFileVFSService /test/vfs/JspVFS does the
 * same under the repository's /docs folder; a VFSService gets such a file system from its
 * "repository:" URI.
 */
public class ContentRepositoryVFSTest {

  static final String LAYER = "src/test/resources/vfs/repository";
  static final String URL = "jdbc:hsqldb:mem:vfs_repository";

  static Nucleus sNucleus;
  static ContentRepositoryVFSService sVFS;

  @BeforeAll
  static void start() throws Exception {
    // the tables of content.sql and the root folder, in the layer's in-memory database
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
      for (String sql : new String(Files.readAllBytes(Paths.get(LAYER, "test/vfs/content.sql")),
                                   StandardCharsets.UTF_8).split(";")) {
        if (!sql.isBlank())
          s.execute(sql);
      }
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + LAYER, "-initialService", "/Initial" });
    sVFS = (ContentRepositoryVFSService) sNucleus.resolveName("/test/vfs/ContentVFS");
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  static String read(VirtualFile pFile) throws IOException {
    try (InputStream in = pFile.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void write(VirtualFile pFile, String pText) throws IOException {
    try (OutputStream out = pFile.getOutputStream()) {
      out.write(pText.getBytes(StandardCharsets.UTF_8));
    }
  }

  static String column(String pSql) throws Exception {
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery(pSql)) {
      StringBuilder sb = new StringBuilder();
      while (rs.next())
        sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(1));
      return sb.toString();
    }
  }

  @Test
  void filesAreKeptAsRepositoryItems() throws Exception {
    VirtualFile root = sVFS.getFile("/");
    assertTrue(root.exists() && root.isDirectory());

    // folders: a missing parent is made by mkdirs only
    assertFalse(sVFS.getFile("docs/notes").mkdir());
    assertTrue(sVFS.getFile("docs/notes").mkdirs());
    assertEquals("docs,notes", column("SELECT name FROM vfs_folder WHERE name IN ('docs', 'notes') ORDER BY name"));

    // a new file is added as a content item when its stream closes
    write(sVFS.getFile("docs/notes/a.txt"), "hello");
    assertEquals("a.txt|hello|5|0", column("SELECT name || '|' || body || '|' || length || '|' || version FROM vfs_file WHERE name = 'a.txt'"));
    VirtualFile a = sVFS.getFile("/docs/notes/a.txt");
    assertTrue(a.exists() && !a.isDirectory());
    assertEquals("hello", read(a));
    assertEquals(5, a.length());
    assertTrue(a.lastModified() > 0);
    assertEquals(0, a.getVersion());

    // rewriting updates the item and counts its data version up
    write(a, "hello again");
    VirtualFile again = sVFS.getFile("docs/notes/a.txt");
    assertEquals("hello again", read(again));
    assertEquals(11, again.length());
    assertEquals(1, again.getVersion());

    write(sVFS.getFile("docs/b.txt"), "bee");
    String[] docs = sVFS.getFile("docs").list();
    assertArrayEquals(new String[] {"notes", "b.txt"}, docs);
    assertArrayEquals(new String[] {"a.txt"}, sVFS.getFile("docs/notes").list());
    assertArrayEquals(new String[] {"b.txt"}, sVFS.getFile("docs").list("textFile"));
    assertTrue(Arrays.asList(sVFS.getFile("/").list()).contains("docs"));

    // the metadata property that the item type lacks was dropped at start
    assertNull(sVFS.getMetadataPropertyName());
    assertThrows(IOException.class, () -> again.getMetadataValue("owner"));

    // a folder with children stays; a file and then the empty folder go
    assertFalse(sVFS.getFile("docs/notes").delete());
    assertTrue(sVFS.getFile("docs/notes/a.txt").delete());
    assertFalse(sVFS.getFile("docs/notes/a.txt").exists());
    assertTrue(sVFS.getFile("docs/notes").delete());
    assertArrayEquals(new String[] {"b.txt"}, sVFS.getFile("docs").list());
    assertEquals("b.txt", column("SELECT name FROM vfs_file WHERE name IN ('a.txt', 'b.txt')"));
    // a folder has no content
    assertThrows(IOException.class, () -> sVFS.getFile("docs").getOutputStream());

    // the JSP file system of the same repository is rooted at its /docs folder
    JSPFileVFSService jsp = (JSPFileVFSService) sNucleus.resolveName("/test/vfs/JspVFS");
    assertArrayEquals(new String[] {"b.txt"}, jsp.getFile("/").list());
    assertEquals("bee", read(jsp.getFile("b.txt")));
    write(jsp.getFile("index.jsp"), "<html/>");
    assertEquals("<html/>", read(sVFS.getFile("docs/index.jsp")));
    assertEquals("/docs/index.jsp", jsp.getFile("index.jsp").getAbsolutePath());

    // deleting all its files empties its root folder, which stays
    sVFS.getFile("docs/old").mkdir();
    write(sVFS.getFile("docs/old/e.txt"), "e");
    assertTrue(jsp.deleteAllFiles());
    assertEquals(0, sVFS.getFile("docs").list().length);
    assertTrue(sVFS.getFile("docs").exists());
    assertEquals("", column("SELECT name FROM vfs_file WHERE name IN ('b.txt', 'index.jsp', 'e.txt')"));
  }

  /** A VFSService with a "repository:" URI gets its file system from RepositoryVirtualFileSystemFactory. */
  @Test
  void vfsServiceMakesARepositoryFileSystem() throws Exception {
    VFSService factoryVFS = (VFSService) sNucleus.resolveName("/test/vfs/FactoryVFS");
    write(factoryVFS.getFile("made.txt"), "made");
    assertEquals("made", read(sVFS.getFile("made.txt")));
    assertTrue(Arrays.asList(factoryVFS.getFile("/").list()).contains("made.txt"));
  }

  @Test
  void renameMovesItemsWithinTheAllowedPaths() throws Exception {
    VirtualFile from = sVFS.getFile("inbox/c.txt");
    assertTrue(sVFS.getFile("inbox").mkdir());
    assertTrue(sVFS.getFile("archive/old").mkdirs());
    write(from, "sea");

    // renamed and moved in one step: the item keeps its id and content
    String id = column("SELECT id FROM vfs_file WHERE name = 'c.txt'");
    assertTrue(sVFS.getFile("inbox/c.txt").renameTo(sVFS.getFile("archive/c2.txt")));
    assertFalse(sVFS.getFile("inbox/c.txt").exists());
    assertEquals("sea", read(sVFS.getFile("archive/c2.txt")));
    assertEquals(id, column("SELECT id FROM vfs_file WHERE name = 'c2.txt'"));

    // refused: a folder into itself, a path outside the allowed ones, onto an existing file,
    // into a folder that is not there
    assertFalse(sVFS.getFile("archive").renameTo(sVFS.getFile("archive/old/archive")));
    assertFalse(sVFS.getFile("archive/c2.txt").renameTo(sVFS.getFile("inbox/c.txt")));
    write(sVFS.getFile("archive/old/d.txt"), "d");
    assertFalse(sVFS.getFile("archive/c2.txt").renameTo(sVFS.getFile("archive/old/d.txt")));
    assertFalse(sVFS.getFile("archive/c2.txt").renameTo(sVFS.getFile("archive/none/c2.txt")));
    assertEquals("sea", read(sVFS.getFile("archive/c2.txt")));
  }
}
