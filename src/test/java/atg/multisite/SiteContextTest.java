package atg.multisite;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 8: the shipped site repository (siteRepository.xml on the SQL repository) holds four
 * sites and a site group loaded by an importer; the site manager reads them, the site context
 * manager keeps the current site of each thread, the membership manager expands a group
 * membership to its sites and the URL manager maps URLs to sites.
 */
public class SiteContextTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    // the shipped tables of the site repository, in the layer's in-memory database
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:security_multisite", "SA", "");
         Statement st = c.createStatement()) {
      String sql = new String(Files.readAllBytes(Paths.get("src/main/resources/atg/multisite/siteRepository.sql")),
                              StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
      for (String ddl : sql.split(";")) {
        if (ddl.isBlank()) continue;
        try {
          st.execute(ddl);
        }
        catch (SQLException e) {
          // already there
        }
      }
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/multisite",
      "-initialService", "/Initial" });
    assertNotNull(sNucleus.resolveName("/test/multisite/SiteImporter"));
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null) sNucleus.stopService();
  }

  static Set<String> ids(RepositoryItem[] pItems) {
    return pItems == null ? Set.of() : Arrays.stream(pItems).map(RepositoryItem::getRepositoryId).collect(Collectors.toSet());
  }

  static Set<String> siteIds(Set<Site> pSites) {
    return pSites == null ? Set.of() : pSites.stream().map(Site::getId).collect(Collectors.toSet());
  }

  @Test
  void sitesComeFromTheSiteRepository() throws Exception {
    SiteManager manager = (SiteManager) sNucleus.resolveName("/atg/multisite/SiteManager");
    assertEquals(Set.of("storeUS", "storeCA", "storeOld", "storeSoon"), ids(manager.getAllSites()));
    assertEquals(Set.of("storeUS", "storeCA", "storeSoon"), ids(manager.getEnabledSites()));
    // a site opens on its open date
    assertEquals(Set.of("storeUS", "storeCA", "storeOld"), ids(manager.getActiveSites()));
    assertEquals(4, manager.getSiteCount());

    SiteContextManager contexts = (SiteContextManager) sNucleus.resolveName("/atg/multisite/SiteContextManager");
    Site us = contexts.getSite("storeUS");
    assertEquals("US Store", us.getPropertyValue("name"));
    assertNull(contexts.getSite("nowhere"));

    // the current site belongs to the thread that pushed it
    SiteContext context = contexts.getSiteContext(us);
    assertTrue(contexts.pushSiteContext(context));
    try {
      assertEquals("storeUS", SiteContextManager.getCurrentSiteId());
      AtomicReference<String> other = new AtomicReference<>("unset");
      Thread t = new Thread(() -> other.set(SiteContextManager.getCurrentSiteId()));
      t.start();
      t.join();
      assertNull(other.get());
      // the site and its group are the memberships of the context
      SiteMembershipManager memberships = (SiteMembershipManager) sNucleus.resolveName("/atg/multisite/SiteMembershipManager");
      assertEquals(Set.of("storeUS", "sg:northAmerica"), new HashSet<>(memberships.getSiteMemberships(context)));
    }
    finally {
      assertSame(context, contexts.popSiteContext(context));
    }
    assertNull(SiteContextManager.getCurrentSiteId());

    // the group shares the cart between its sites; disabled and inactive ones only on request
    SiteTools tools = (SiteTools) sNucleus.resolveName("/atg/multisite/SiteTools");
    assertEquals(Set.of("storeUS", "storeCA"), siteIds(tools.getShareableSites(us, "ShoppingCart", false, false)));
    assertEquals(Set.of("storeUS", "storeCA", "storeSoon"), siteIds(tools.getShareableSites(us, "ShoppingCart", true, false)));
    assertEquals(Set.of("storeUS", "storeCA", "storeOld"), siteIds(tools.getShareableSites(us, "ShoppingCart", false, true)));
    assertNull(tools.getShareableSites(us, "Wishlist", false, false), "no group shares an unknown type");

    // a URL belongs to the site with the longest production URL it starts with
    SiteURLManager urls = (SiteURLManager) sNucleus.resolveName("/atg/multisite/SiteURLManager");
    assertEquals("storeUS", urls.getSiteIdForURL("http://www.example.com/us/cart"));
    assertEquals("storeUS", urls.getSiteIdForURL("us.example.com/checkout"));
    assertEquals("storeCA", urls.getSiteIdForURL("www.example.com/ca"));
    assertEquals("storeOld", urls.getSiteIdForURL("www.example.com/usa"));
  }

  @Test
  void groupMembershipsExpandToTheirSites() throws Exception {
    SiteMembershipManager memberships = (SiteMembershipManager) sNucleus.resolveName("/atg/multisite/SiteMembershipManager");
    assertEquals(Set.of("storeUS", "storeCA", "storeOld", "storeSoon", "storeX"),
                 new HashSet<>(memberships.getSiteIds(Arrays.asList("sg:northAmerica", "storeX"))));
    // a group that is gone fails the whole call
    SiteContextException e = assertThrows(SiteContextException.class,
      () -> memberships.getSiteIds(Arrays.asList("storeUS", "sg:gone")));
    assertTrue(e.getMessage().contains("gone"), e.getMessage());
  }

  @Test
  void newSiteReachesTheURLMap() throws Exception {
    SiteManager manager = (SiteManager) sNucleus.resolveName("/atg/multisite/SiteManager");
    SiteURLManager urls = (SiteURLManager) sNucleus.resolveName("/atg/multisite/SiteURLManager");
    assertEquals("storeOld", urls.getSiteIdForURL("www.example.com/mx"));
    atg.repository.MutableRepositoryItem site = (atg.repository.MutableRepositoryItem) manager.createSite("storeMX");
    site.setPropertyValue("name", "Mexico Store");
    site.setPropertyValue("productionURL", "www.example.com/mx");
    manager.saveSite(site);
    // the site repository tells the site manager, which tells the URL manager
    assertEquals("storeMX", urls.getSiteIdForURL("www.example.com/mx/home"));
    manager.getSiteRepository().removeItem("storeMX", "siteConfiguration");
    assertEquals("storeOld", urls.getSiteIdForURL("www.example.com/mx/home"));
  }

  @Test
  void siteSessionsAreKeptPerSiteInEachSession() throws Exception {
    // two HTTP sessions' scopes, each with its own site session manager
    atg.nucleus.GenericContext session = new atg.nucleus.GenericContext();
    atg.nucleus.GenericContext other = new atg.nucleus.GenericContext();
    SiteSessionManager sessions = (SiteSessionManager) sNucleus.resolveName("/atg/multisite/SiteSessionManager", session, true);
    assertSame(sessions, sNucleus.resolveName("/atg/multisite/SiteSessionManager", session, true));
    SiteSessionManager others = (SiteSessionManager) sNucleus.resolveName("/atg/multisite/SiteSessionManager", other, true);
    assertNotSame(sessions, others);

    SiteContext us = sessions.handleSiteRequest("storeUS", null);
    SiteSession usSession = us.getSiteSession();
    assertEquals("storeUS", usSession.getSite().getId());
    assertEquals(Boolean.TRUE, us.getAttribute("atg.multisite.FireSiteSessionStartEvent"));
    assertSame(usSession, sessions.handleSiteRequest("storeUS", null).getSiteSession());
    sessions.handleSiteRequest("storeCA", null);
    assertNull(sessions.handleSiteRequest("noSuchStore", null));
    assertEquals(Arrays.asList("storeUS", "storeCA"), sessions.getAllVisitedSiteIds());
    assertNull(others.getSiteSession("storeUS"));

    // an ended site session is gone, the visit stays on record
    sessions.endSiteSession(usSession);
    assertNull(sessions.getSiteSession("storeUS"));
    assertNotSame(usSession, sessions.handleSiteRequest("storeUS", null).getSiteSession());
    assertEquals(Arrays.asList("storeUS", "storeCA"), sessions.getAllVisitedSiteIds());
  }
}
