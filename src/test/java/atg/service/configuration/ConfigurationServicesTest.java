/*
 * One Nucleus with the services/configuration layer serves all tests. The admin-page test calls
 * the manager's servlet with a request and a response built as dynamic proxies. The request
 * answers a few path methods and looks parameters up in a map, while the response sends output
 * into a StringBuilder; every other method returns null. Configurations are created and updated
 * through the manager, then checked in the rendered HTML. The JmDNS test stops its component at
 * the end, so it is not running afterwards.
 */
package atg.service.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.service.ServerName;
import atg.service.configuration.db.ComponentConfigurationIdentifier;
import atg.service.configuration.db.ComponentConfigurationManager;
import atg.service.jmdns.JmdnsService;
import atg.service.modules.ModuleManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import javax.jmdns.ServiceInfo;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.jmdns.impl.JmDNSImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's types (ServerTypeConfiguration at its Nucleus path, the test layer
 * overriding the shipped roles), component configurations held in a repository and listed by
 * their admin page, the module list with its default module, and JmDNS on the loopback address.
 */
public class ConfigurationServicesTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/configuration", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void serverTypesComeFromTheConfiguredComponent() {
    ServerTypeConfiguration types = ServerTypeConfiguration.getInstance();
    // The static instance and the component at NUCLEUS_PATH are one object, so static callers see
    // this layer's settings.
    assertSame(sNucleus.resolveName(ServerTypeConfiguration.NUCLEUS_PATH), types);
    assertTrue(types.isPublishingServerType());
    assertTrue(types.isPreviewServerType());
    assertFalse(types.isProductionServerType());
    // Production stays a known type even though this server is not one.
    assertTrue(types.getKnownServerTypesSet().contains("production"));
  }

  @Test
  void moduleManagerAppendsTheDefaultModule() {
    ModuleManager modules = (ModuleManager) sNucleus.resolveName("/services/test/ModuleManager");
    assertArrayEquals(new String[] {"Base", "Shop", "Local"}, modules.getModuleNames());
    assertEquals("Shop", modules.getModuleByName("shop").getModuleName());
    // Lookup by name ignores case, so "shop" finds Shop; an unlisted name gives null.
    assertNull(modules.getModuleByName("Other"));
    // admin roots in reverse module order, modules without one left out
    assertArrayEquals(new File[] {new File("/tmp/services-admin/local"), new File("/tmp/services-admin/base")},
      modules.getAdminDocumentRootPath());
  }

  @Test
  void configurationsAreStoredAndListedByTheAdminPage() throws Exception {
    ComponentConfigurationManager manager =
      (ComponentConfigurationManager) sNucleus.resolveName("/services/test/ComponentConfigurationManager");
    // The local types, publishing and preview, match the server types checked in the first test.
    assertArrayEquals(new String[] {"publishing", "preview"}, manager.getLocalServerTypes());
    // One path under two server types gives two configurations; only the publishing one carries a
    // comment text.
    manager.create(id("/atg/Mail", "publishing"), ServerName.class, "# mail host\n", Map.of("hostName", "mail-a"));
    manager.create(id("/atg/Mail", "all"), ServerName.class, null, Map.of("hostName", "mail-0", "port", "25"));
    // singletonMap is used because Map.of refuses null values. The null clears the port setting,
    // which is why the page later shows no "port=".
    manager.update(id("/atg/Mail", "all"), ServerName.class, Collections.singletonMap("port", null));
    // a setting must name a writable property of the component's class
    assertThrows(IllegalArgumentException.class,
      () -> manager.update(id("/atg/Mail", "all"), ServerName.class, Map.of("noSuchProperty", "x")));
    // Each entry of the values map is a setting whose getValue returns the stored text.
    assertEquals("mail-0", manager.getValuesMap(manager.getComponentConfiguration(id("/atg/Mail", "all"))).get("hostName").getValue());

    StringBuilder page = new StringBuilder();
    ((HttpServlet) manager.getAdminServlet()).service(request(Map.of("sortBy", "serverType")), response(page));
    String html = page.toString();
    int all = html.indexOf("<td>all</td>"), publishing = html.indexOf("<td>publishing</td>");
    assertTrue(all > 0 && publishing > all, html);
    assertTrue(html.contains("hostName=mail-0") && !html.contains("port="), html);
    // The comment's newline is kept and followed by a <br> in the page.
    assertTrue(html.contains("# mail host\n<br>"), html);
  }

  static ComponentConfigurationIdentifier id(String pPath, String pServerType) {
    ComponentConfigurationIdentifier id = new ComponentConfigurationIdentifier();
    id.setPath(pPath);
    id.setServerType(pServerType);
    // Every identifier in this class uses the same template name.
    id.setTemplateName("mail");
    return id;
  }

  static HttpServletRequest request(Map<String, String> pParameters) {
    return (HttpServletRequest) Proxy.newProxyInstance(ConfigurationServicesTest.class.getClassLoader(),
      new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
        switch (m.getName()) {
          case "getParameter": return pParameters.get(a[0]);
          case "getContextPath": return "/dyn";
          case "getServletPath": return "/admin";
          case "getPathInfo": return "/services/test/ComponentConfigurationManager";
          default: return null;
        }
      });
  }

  static HttpServletResponse response(StringBuilder pPage) {
    ServletOutputStream out = new ServletOutputStream() {
      // Each byte is appended as one char, so only single-byte text reads back correctly.
      public void write(int pByte) { pPage.append((char) pByte); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener pListener) { }
    };
    return (HttpServletResponse) Proxy.newProxyInstance(ConfigurationServicesTest.class.getClassLoader(),
      new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
        switch (m.getName()) {
          case "getOutputStream": return out;
          // encodeURL hands back its argument unchanged.
          case "encodeURL": return a[0];
          default: return null;
        }
      });
  }

  @Test
  void jmdnsRegistersAServiceOnLoopback() throws Exception {
    JmdnsService jmdns = (JmdnsService) sNucleus.resolveName("/services/test/Jmdns");
    // On failure, the message shows the address JmDNS was meant to use.
    assertNotNull(jmdns.getJmDNS(), "JmDNS started on " + jmdns.getInetAddress());
    assertEquals(InetAddress.getByName("127.0.0.1"), jmdns.getJmDNS().getInetAddress());
    ServiceInfo info = ServiceInfo.create("_atgtest._tcp.local.", "services-test", 20840, "path=/services/test");
    jmdns.getJmDNS().registerService(info);
    // the loopback interface carries no multicast here, so the registration is checked locally
    assertTrue(((JmDNSImpl) jmdns.getJmDNS()).getServices().containsKey(info.getKey()));
    jmdns.stopService();
    // Stopping the component clears its JmDNS reference.
    assertNull(jmdns.getJmDNS());
  }
}
