/*
 * Creates the versioned repository's table once from files.sql, then writes two versions of one
 * file item through separate workspaces and asks the servlet for each by uri. serve runs
 * handleService on proxy request and response objects and flattens the result into
 * "status|type|body", so each case is a single string comparison. One static Nucleus serves the
 * whole class.
 */
package atg.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.adapter.version.VersionRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /test/web/VirtualFileServlet serves the version of a file of the versioned repository
 * /test/web/Files that the ?uri= parameter names, through the version manager and the versioned
 * file system /test/web/FilesVFS; for a uri that names no version it writes nothing.
 */
public class UriVirtualFileServletTest {

  /**
   * The test config layer; files.sql is read from inside it.
   */
  static final String LAYER = "src/test/resources/web/vfile";
  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + LAYER, "-initialService", "/Initial" });
    VersionRepository files = (VersionRepository) sNucleus.resolveName("/test/web/Files");
    String ddl = new String(Files.readAllBytes(Paths.get(LAYER, "test/web/files.sql")), StandardCharsets.UTF_8);
    try (Connection c = files.getDataSource().getConnection(); Statement s = c.createStatement()) {
      // Statement.execute takes one statement, so the trailing semicolon is stripped after trim;
      // only a semicolon at the very end is removed, so files.sql must hold a single statement.
      s.execute(ddl.trim().replaceAll(";$", ""));
    }
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /** Runs the servlet on a request with the given uri; returns status, content type and body. */
  static String serve(String pUri) throws Exception {
    UriVirtualFileServlet servlet = (UriVirtualFileServlet) sNucleus.resolveName("/test/web/VirtualFileServlet");
    Map<String, Object> result = new HashMap<>();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    ServletOutputStream out = new ServletOutputStream() {
      public void write(int b) { body.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener pListener) { }
    };
    // Only getParameter("uri") gets an answer; a null pUri looks like a missing parameter.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(loader(HttpServletRequest.class),
      new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") && "uri".equals(a[0]) ? pUri : null);
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(loader(HttpServletResponse.class),
      new Class[] {HttpServletResponse.class}, (p, m, a) -> {
        switch (m.getName()) {
          // sendError's first argument is the status code; a status set any other way is not
          // captured and shows as 200.
          case "sendError": result.put("status", a[0]); return null;
          case "setContentType": result.put("type", a[0]); return null;
          case "getOutputStream": return out;
          default: return null;
        }
      });
    servlet.handleService(request, response);
    // "200" when no error was sent
    return result.getOrDefault("status", 200) + "|" + result.get("type") + "|" + body.toString("UTF-8");
  }

  static ClassLoader loader(Class<?> pType) { return pType.getClassLoader(); }

  static String write(VersionManager pManager, VersionRepository pFiles, String pWorkspace, String pId,
                    String pBody) throws Exception {
    // Each call opens a new workspace off the main branch; for an existing item, the item is
    // checked out in it first so the update belongs to this workspace.
    Workspace ws = pManager.createWorkspace(pWorkspace, pManager.getMainBranch());
    if (pId != null)
      ws.checkOut(VersionManagerURI.getURI(pManager.getName(), "Files", "file", pId));
    // The workspace is pushed so the repository calls below act in it, and popped in finally so a
    // failed write does not leave it on the thread.
    WorkingContext.pushDevelopmentLine(ws);
    try {
      MutableRepositoryItem item = pId == null ? pFiles.createItem("file") : pFiles.getItemForUpdate(pId, "file");
      item.setPropertyValue("path", "/docs/readme.txt");
      item.setPropertyValue("body", pBody);
      String id = pId;
      // A new item gets its repository id from addItem, and that id is returned for the later
      // edit; an existing item is saved with updateItem.
      if (pId == null)
        id = pFiles.addItem(item).getRepositoryId();
      else
        pFiles.updateItem(item);
      // Each check-in adds a version: the first write becomes version 1 and the edit becomes
      // version 2, which the test's "#1" and the head rely on.
      ws.checkInAll("ann", pWorkspace);
      return id;
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  @Test
  void servesTheVersionTheUriNames() throws Exception {
    VersionManager manager = (VersionManager) sNucleus.resolveName("/test/web/VersionManager");
    VersionRepository files = (VersionRepository) sNucleus.resolveName("/test/web/Files");
    String id = write(manager, files, "add", null, "first text");
    write(manager, files, "edit", id, "second text");
    // The uri names the manager, the repository, the item type and the id; a "#n" suffix selects a
    // numbered version.
    String base = "atgvm://" + manager.getName() + "/Files/file/" + id;

    // without a version the main branch's head is served, else the numbered version
    assertEquals("200|text/plain|second text", serve(base));
    assertEquals("200|text/plain|first text", serve(base + "#1"));

    // a version that does not exist, a repository the manager lacks and no uri at all: the
    // servlet writes nothing
    assertEquals("200|null|", serve(base + "#7"));
    assertEquals("200|null|", serve("atgvm://" + manager.getName() + "/Nothing/file/" + id));
    assertEquals("200|null|", serve(null));
  }
}
