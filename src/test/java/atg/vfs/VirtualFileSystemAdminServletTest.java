/*
 * Starts an embedded Tomcat that serves the web application from src/main/webapp on loopback and
 * gives it a Nucleus config path of three layers: the main config, a test layer and a layer
 * written into a temporary folder. It then fetches the admin page of /test/AdminVFS. The generated
 * layer points the component's localDirectory at a temporary folder that holds a file with markup
 * and a file whose name has an ampersand, so the page's escaping of content and of links can be
 * checked.
 */
package atg.vfs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ApplicationParameter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web application's admin page of a file system component
 * (VirtualFileSystemAdminServlet) shows its folders and files, and a file's
 * content.
 */
public class VirtualFileSystemAdminServletTest {

  /**
   * A fixed port, so each test must free it; stop() stops and destroys the server after every
   * test.
   */
  static final int PORT = 20230;

  @TempDir
  Path mTmp;

  Tomcat mTomcat;

  @AfterEach
  public void stop() throws Exception {
    if (mTomcat != null) {
      mTomcat.stop();
      mTomcat.destroy();
    }
  }

  /**
   * Sends a GET to the embedded server and fails unless the status is 200, with the body as the
   * failure message, then returns the body for the content checks.
   */
  private String get(String pPath) throws Exception {
    HttpResponse<String> response = HttpClient.newHttpClient().send(
      HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + pPath)).build(),
      HttpResponse.BodyHandlers.ofString());
    assertEquals(200, response.statusCode(), response.body());
    return response.body();
  }

  @Test
  public void adminPageShowsTheFolders() throws Exception {
    Files.createDirectories(mTmp.resolve("served/docs"));
    Files.writeString(mTmp.resolve("served/docs/page.txt"), "<b>bold</b>");
    Files.writeString(mTmp.resolve("served/docs/a&b.txt"), "ampersand");
    Path layer = Files.createDirectories(mTmp.resolve("layer/test"));
    Files.writeString(layer.resolve("AdminVFS.properties"), "localDirectory=" + mTmp.resolve("served") + "\n");

    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    mTomcat = new Tomcat();
    mTomcat.setBaseDir(mTmp.resolve("tomcat").toString());
    mTomcat.setHostname("127.0.0.1");
    mTomcat.getConnector().setPort(PORT);
    mTomcat.getConnector().setProperty("address", "127.0.0.1");
    // An empty context path mounts the application at the root, so request paths carry no
    // application prefix.
    Context ctx = mTomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
    ctx.setParentClassLoader(getClass().getClassLoader());
    ApplicationParameter configPath = new ApplicationParameter();
    configPath.setName("atg.nucleus.configPath");
    // The temporary layer comes last in the comma-separated path, after the main config and the
    // test layer; its AdminVFS.properties supplies the served folder.
    configPath.setValue(new File("src/main/config").getAbsolutePath() + "," +
                        new File("src/test/resources/vfs/admin").getAbsolutePath() + "," +
                        mTmp.resolve("layer").toAbsolutePath());
    // false keeps a context parameter of the same name in the application's web.xml from replacing
    // this value.
    configPath.setOverride(false);
    ctx.addApplicationParameter(configPath);
    mTomcat.start();

    String tree = get("/nucleus/test/AdminVFS?print_vfs=true");
    // the root has no name; printed as null here, it fails the page in a container whose stream refuses null
    assertFalse(tree.contains("null"), tree);
    assertTrue(tree.contains("docs"), tree);
    assertTrue(tree.contains("path=/docs/page.txt\">page.txt</a>"), tree);
    String file = get("/nucleus/test/AdminVFS?path=/docs/page.txt");
    // The file's markup comes back escaped, not rendered.
    assertTrue(file.contains("&lt;b&gt;bold&lt;/b&gt;"), file);
    // a name with an ampersand links to that file, not to "/docs/a"
    assertTrue(tree.contains("path=/docs/a%26b.txt\">a&b.txt</a>"), tree);
    assertTrue(get("/nucleus/test/AdminVFS?path=/docs/a%26b.txt").contains("ampersand"));
  }
}
