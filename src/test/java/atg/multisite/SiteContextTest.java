/*
 * Creates the site repository's tables and the profile tables in an HSQLDB in-memory database,
 * then starts one Nucleus for the whole class on the shipped config and the security/multisite
 * layer. Each test resolves multisite services by path and checks them against the loaded sites
 * storeUS, storeCA, storeOld and storeSoon and the group northAmerica. All tests share the
 * database and the Nucleus. The URL test removes the site it adds, while the profiles added by the
 * access test stay for the rest of the run.
 */
package atg.multisite;

import static org.junit.jupiter.api.Assertions.*;

import atg.multisite.access.SiteAccess;
import atg.multisite.access.SiteAccessException;
import atg.multisite.access.SiteAccessInformationFactory;
import atg.multisite.access.SiteAccessMap;
import atg.multisite.access.UserSiteAccessInformation;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped site repository (siteRepository.xml on the SQL repository) holds four
 * sites and a site group loaded by an importer; the site manager reads them, the site context
 * manager keeps the current site of each thread, the membership manager expands a group
 * membership to its sites and the URL manager maps URLs to sites, also on its admin page; the
 * site access factory gives a user's access level per site from a profile repository.
 */
public class SiteContextTest {

  static Nucleus sNucleus;

  /**
   * Unlike the site DDL, these statements run without catching errors, so a failure here aborts
   * the setup.
   */
  static final String[] PROFILE_TABLES = {
    "CREATE TABLE ms_user (id VARCHAR(40) NOT NULL PRIMARY KEY, login VARCHAR(40))",
    "CREATE TABLE ms_user_sites (user_id VARCHAR(40) NOT NULL, site_id VARCHAR(40) NOT NULL, access_level VARCHAR(20), PRIMARY KEY(user_id, site_id))",
    "CREATE TABLE ms_user_groups (user_id VARCHAR(40) NOT NULL, group_id VARCHAR(40) NOT NULL, access_level VARCHAR(20), PRIMARY KEY(user_id, group_id))" };

  /**
   * The tables are created before Nucleus starts, so the repositories and the importer find them
   * when their components come up.
   */
  @BeforeAll
  static void start() throws Exception {
    // the shipped tables of the site repository, in the layer's in-memory database
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:security_multisite", "SA", "");
         Statement st = c.createStatement()) {
      // Comment lines, from -- to the end of a line, are stripped first so that a semicolon inside
      // a comment cannot cut a statement in two.
      String sql = new String(Files.readAllBytes(Paths.get("src/main/resources/atg/multisite/siteRepository.sql")),
                              StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
      // Splitting on ';' assumes that no statement holds a semicolon inside a string literal.
      for (String ddl : sql.split(";")) {
        // The text after the last ';' and any gaps between statements are blank, and skipping them
        // avoids executing empty SQL.
        if (ddl.isBlank()) continue;
        // Each statement runs on its own, so one that fails does not stop the statements after it.
        try {
          st.execute(ddl);
        }
        catch (SQLException e) {
          // already there
        }
      }
      // the test layer's profile repository (profiles.xml)
      for (String ddl : PROFILE_TABLES) st.execute(ddl);
    }
    // The shipped config comes first and the test layer second, joined with the platform path
    // separator; /Initial is the service started first.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/multisite",
      "-initialService", "/Initial" });
    // Asserted once at startup, before any test runs.
    assertNotNull(sNucleus.resolveName("/test/multisite/SiteImporter"));
  }

  @AfterAll
  static void stop() throws Exception {
    // Guards against a start that failed before sNucleus was set.
    if (sNucleus != null) sNucleus.stopService();
  }

  /**
   * A null array counts as no items, so set comparisons still work.
   */
  static Set<String> ids(RepositoryItem[] pItems) {
    return pItems == null ? Set.of() : Arrays.stream(pItems).map(RepositoryItem::getRepositoryId).collect(Collectors.toSet());
  }

  /**
   * A null set counts as no sites, as in ids.
   */
  static Set<String> siteIds(Set<Site> pSites) {
    return pSites == null ? Set.of() : pSites.stream().map(Site::getId).collect(Collectors.toSet());
  }

  @Test
  void sitesComeFromTheSiteRepository() throws Exception {
    SiteManager manager = (SiteManager) sNucleus.resolveName("/atg/multisite/SiteManager");
    // getAllSites includes disabled and not-yet-open sites: four in all, which matches
    // getSiteCount below.
    assertEquals(Set.of("storeUS", "storeCA", "storeOld", "storeSoon"), ids(manager.getAllSites()));
    // storeOld is the disabled site, so it is left out here even though it is active. storeSoon is
    // enabled but not yet open.
    assertEquals(Set.of("storeUS", "storeCA", "storeSoon"), ids(manager.getEnabledSites()));
    // a site opens on its open date
    assertEquals(Set.of("storeUS", "storeCA", "storeOld"), ids(manager.getActiveSites()));
    assertEquals(4, manager.getSiteCount());

    SiteContextManager contexts = (SiteContextManager) sNucleus.resolveName("/atg/multisite/SiteContextManager");
    // getSite resolves the id to a Site; an unknown id gives null, not an exception.
    Site us = contexts.getSite("storeUS");
    assertEquals("US Store", us.getPropertyValue("name"));
    assertNull(contexts.getSite("nowhere"));

    // the current site belongs to the thread that pushed it
    SiteContext context = contexts.getSiteContext(us);
    // The pop in the finally block keeps this thread's context stack balanced even if an assertion
    // fails.
    assertTrue(contexts.pushSiteContext(context));
    try {
      assertEquals("storeUS", SiteContextManager.getCurrentSiteId());
      AtomicReference<String> other = new AtomicReference<>("unset");
      // A fresh thread sees no current site. The "unset" start value tells a thread that never ran
      // apart from one that read null.
      Thread t = new Thread(() -> other.set(SiteContextManager.getCurrentSiteId()));
      t.start();
      // join makes the read of other happen after the thread has written it.
      t.join();
      assertNull(other.get());
      // the site and its group are the memberships of the context
      SiteMembershipManager memberships = (SiteMembershipManager) sNucleus.resolveName("/atg/multisite/SiteMembershipManager");
      // The memberships are the site id plus its group id with the sg: prefix.
      assertEquals(Set.of("storeUS", "sg:northAmerica"), new HashSet<>(memberships.getSiteMemberships(context)));
    }
    finally {
      // popSiteContext returns the context it removed, which must be the one pushed.
      assertSame(context, contexts.popSiteContext(context));
    }
    // After the pop, this thread has no current site again.
    assertNull(SiteContextManager.getCurrentSiteId());

    // the group shares the cart between its sites; disabled and inactive ones only on request
    SiteTools tools = (SiteTools) sNucleus.resolveName("/atg/multisite/SiteTools");
    // With both flags false, only the enabled, active sites of the group are returned.
    assertEquals(Set.of("storeUS", "storeCA"), siteIds(tools.getShareableSites(us, "ShoppingCart", false, false)));
    // The first flag brings in storeSoon, the site that is not yet active.
    assertEquals(Set.of("storeUS", "storeCA", "storeSoon"), siteIds(tools.getShareableSites(us, "ShoppingCart", true, false)));
    // The second flag brings in storeOld, the disabled site.
    assertEquals(Set.of("storeUS", "storeCA", "storeOld"), siteIds(tools.getShareableSites(us, "ShoppingCart", false, true)));
    // An unknown share type yields null rather than an empty set.
    assertNull(tools.getShareableSites(us, "Wishlist", false, false), "no group shares an unknown type");

    // a URL belongs to the site with the longest production URL it starts with
    SiteURLManager urls = (SiteURLManager) sNucleus.resolveName("/atg/multisite/SiteURLManager");
    assertEquals("storeUS", urls.getSiteIdForURL("http://www.example.com/us/cart"));
    // us.example.com is a second URL of storeUS, so this form maps to storeUS too.
    assertEquals("storeUS", urls.getSiteIdForURL("us.example.com/checkout"));
    assertEquals("storeCA", urls.getSiteIdForURL("www.example.com/ca"));
    assertEquals("storeOld", urls.getSiteIdForURL("www.example.com/usa"));
  }

  @Test
  void groupMembershipsExpandToTheirSites() throws Exception {
    SiteMembershipManager memberships = (SiteMembershipManager) sNucleus.resolveName("/atg/multisite/SiteMembershipManager");
    // sg:northAmerica expands to all four sites, disabled and inactive ones included. storeX has
    // no prefix, so it is passed through as a site id even though no such site was loaded.
    assertEquals(Set.of("storeUS", "storeCA", "storeOld", "storeSoon", "storeX"),
                 new HashSet<>(memberships.getSiteIds(Arrays.asList("sg:northAmerica", "storeX"))));
    // a group that is gone fails the whole call
    SiteContextException e = assertThrows(SiteContextException.class,
      () -> memberships.getSiteIds(Arrays.asList("storeUS", "sg:gone")));
    // The message names the group that could not be found.
    assertTrue(e.getMessage().contains("gone"), e.getMessage());
  }

  @Test
  void newSiteReachesTheURLMap() throws Exception {
    SiteManager manager = (SiteManager) sNucleus.resolveName("/atg/multisite/SiteManager");
    SiteURLManager urls = (SiteURLManager) sNucleus.resolveName("/atg/multisite/SiteURLManager");
    assertEquals("storeOld", urls.getSiteIdForURL("www.example.com/mx"));
    // The new item is filled in before saveSite stores it in the site repository.
    atg.repository.MutableRepositoryItem site = (atg.repository.MutableRepositoryItem) manager.createSite("storeMX");
    site.setPropertyValue("name", "Mexico Store");
    site.setPropertyValue("productionURL", "www.example.com/mx");
    manager.saveSite(site);
    // the site repository tells the site manager, which tells the URL manager
    assertEquals("storeMX", urls.getSiteIdForURL("www.example.com/mx/home"));
    // The item is removed straight from the repository, not through the site manager, and its URL
    // must still leave the map. This also restores the sites the other tests expect.
    manager.getSiteRepository().removeItem("storeMX", "siteConfiguration");
    assertEquals("storeOld", urls.getSiteIdForURL("www.example.com/mx/home"));
  }

  @Test
  void siteSessionsAreKeptPerSiteInEachSession() throws Exception {
    // two HTTP sessions' scopes, each with its own site session manager
    atg.nucleus.GenericContext session = new atg.nucleus.GenericContext();
    atg.nucleus.GenericContext other = new atg.nucleus.GenericContext();
    // Resolving in the session context with true creates the component in that scope on first use,
    // and the second lookup returns the same instance.
    SiteSessionManager sessions = (SiteSessionManager) sNucleus.resolveName("/atg/multisite/SiteSessionManager", session, true);
    assertSame(sessions, sNucleus.resolveName("/atg/multisite/SiteSessionManager", session, true));
    // A different context gets its own instance, so site sessions are not shared between HTTP
    // sessions.
    SiteSessionManager others = (SiteSessionManager) sNucleus.resolveName("/atg/multisite/SiteSessionManager", other, true);
    assertNotSame(sessions, others);

    // The first request for a site creates its SiteSession and flags the context to fire a session
    // start event.
    SiteContext us = sessions.handleSiteRequest("storeUS", null);
    SiteSession usSession = us.getSiteSession();
    assertEquals("storeUS", usSession.getSite().getId());
    assertEquals(Boolean.TRUE, us.getAttribute("atg.multisite.FireSiteSessionStartEvent"));
    // A repeated request for the same site reuses the existing SiteSession.
    assertSame(usSession, sessions.handleSiteRequest("storeUS", null).getSiteSession());
    sessions.handleSiteRequest("storeCA", null);
    // An unknown site id gives no context at all.
    assertNull(sessions.handleSiteRequest("noSuchStore", null));
    // Visited ids keep first-visit order, and the unknown id is not recorded.
    assertEquals(Arrays.asList("storeUS", "storeCA"), sessions.getAllVisitedSiteIds());
    // The other session's manager saw none of these requests.
    assertNull(others.getSiteSession("storeUS"));

    // an ended site session is gone, the visit stays on record
    sessions.endSiteSession(usSession);
    // After endSiteSession the session is no longer returned.
    assertNull(sessions.getSiteSession("storeUS"));
    // The next request for storeUS builds a new session, yet getAllVisitedSiteIds keeps storeUS
    // once, in its first position.
    assertNotSame(usSession, sessions.handleSiteRequest("storeUS", null).getSiteSession());
    assertEquals(Arrays.asList("storeUS", "storeCA"), sessions.getAllVisitedSiteIds());
  }

  @Test
  void adminPageListsTheSiteURLs() throws Exception {
    SiteURLManager urls = (SiteURLManager) sNucleus.resolveName("/atg/multisite/SiteURLManager");
    StringBuilder page = new StringBuilder();
    // Each byte is appended as a char, so only single-byte output is reproduced as written.
    ServletOutputStream out = new ServletOutputStream() {
      public void write(int pByte) { page.append((char) pByte); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener pListener) { }
    };
    // The request proxy answers getMethod with GET and returns null from every other method; the
    // test relies on that being enough for the servlet's GET path.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> "getMethod".equals(m.getName()) ? "GET" : null);
    // The response proxy hands out the capturing stream and returns null for everything else, so
    // headers and status go nowhere.
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> "getOutputStream".equals(m.getName()) ? out : null);
    ((HttpServlet) urls.getAdminServlet()).service(request, response);
    // Carriage returns are dropped so the row patterns below can use \n whatever line ending the
    // page writes.
    String html = page.toString().replace("\r", "");
    assertTrue(html.contains("<h2>Site URL Manager</h2>"), html);
    // in the order the URLs are matched: the longest first
    int us = html.indexOf("<td>www.example.com/us</td>\n<td>storeUS</td>");
    int alias = html.indexOf("<td>us.example.com</td>\n<td>storeUS</td>");
    int old = html.indexOf("<td>www.example.com</td>\n<td>storeOld</td>");
    assertTrue(us > 0 && old > us && alias > old, html);
  }

  @Test
  void siteAccessLevelsComeFromTheProfile() throws Exception {
    // alice and bob stay in this repository for the rest of the run.
    MutableRepository profiles = (MutableRepository) sNucleus.resolveName("/test/multisite/Profiles");
    MutableRepositoryItem alice = profiles.createItem("alice", "user");
    // The group level is keyed by the group id without the sg: prefix.
    alice.setPropertyValue("siteGroupAccessLevels", new HashMap<>(Map.of("northAmerica", "READ-ONLY")));
    // a site's own entry wins over its group's
    alice.setPropertyValue("siteAccessLevels", new HashMap<>(Map.of("storeCA", "DENIED")));
    profiles.addItem(alice);
    profiles.addItem(profiles.createItem("bob", "user"));

    SiteAccessInformationFactory factory =
      (SiteAccessInformationFactory) sNucleus.resolveName("/atg/multisite/access/SiteAccessInformationFactory");
    // For alice, storeUS gets READ-ONLY from northAmerica, while storeCA gets its own DENIED.
    UserSiteAccessInformation access = (UserSiteAccessInformation) factory.retrieveSiteAccessInformation("alice");
    assertEquals("READ-ONLY", access.getSiteAccessLevel("storeUS"));
    assertEquals("DENIED", access.getSiteAccessLevel("storeCA"));
    // the group's level beats the site's default level
    assertEquals("READ-ONLY", access.getSiteAccessLevel("storeSoon"));
    // storeCA is left out because its own DENIED overrides the group's READ-ONLY, while storeOld
    // and storeSoon take the group level.
    assertEquals(Set.of("storeUS", "storeOld", "storeSoon"), access.getAllReadOnlyAccessSites());
    // The group is listed because its members have read-only access, but none has full access, so
    // the next set is empty.
    assertEquals(Set.of("sg:northAmerica"), access.getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember());
    assertEquals(Set.of(), access.getAllSiteGroupMembershipsWithFullAccessMember());

    // without entries in the profile, each site's default level applies
    access = (UserSiteAccessInformation) factory.retrieveSiteAccessInformation("bob");
    // bob has no entries, so only storeSoon's default gives full access, and that alone lists the
    // group under full-access memberships.
    assertEquals(Set.of("storeSoon"), access.getAllFullAccessSites());
    assertEquals(Set.of("sg:northAmerica"), access.getAllSiteGroupMembershipsWithFullAccessMember());

    // String.valueOf keeps the check from throwing if the exception has no cause.
    SiteAccessException e = assertThrows(SiteAccessException.class, () -> factory.retrieveSiteAccessInformation("nobody"));
    assertTrue(String.valueOf(e.getCause()).contains("nobody"), String.valueOf(e.getCause()));
  }

  @Test
  void mergingSiteAccessMapsLeavesTheSourcesAlone() throws Exception {
    // Two maps each hold one storeCA entry: one from the group and one the site's own.
    SiteAccessMap group = new SiteAccessMap(), own = new SiteAccessMap();
    group.addToMap("storeCA", new SiteAccess("storeCA", "northAmerica", "READ-ONLY"));
    own.addToMap("storeCA", new SiteAccess("storeCA", "DENIED"));
    // The merge goes into a new map, and the LinkedHashSet fixes the order in which the sources
    // are merged.
    SiteAccessMap merged = new SiteAccessMap().mergeSiteAccessMaps(new LinkedHashSet<>(Arrays.asList(group, own)));
    // The merged map holds both entries while each source still has only its own, so merging does
    // not add to its inputs.
    assertEquals(2, merged.getSiteEntries("storeCA").size());
    assertEquals(1, group.getSiteEntries("storeCA").size());
    assertEquals(1, own.getSiteEntries("storeCA").size());
  }
}
