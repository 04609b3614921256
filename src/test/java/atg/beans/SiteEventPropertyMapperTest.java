package atg.beans;

import static org.junit.jupiter.api.Assertions.*;

import atg.multisite.Site;
import atg.multisite.SiteContext;
import atg.multisite.SiteContextManager;
import atg.multisite.dms.SiteChangedMessage;
import atg.nucleus.Nucleus;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dynamic beans over multisite: with SiteEventPropertyMapper registered for a message class, the
 * property that carries @SiteId reads as the Site of the site repository (layer core/multisite,
 * two sites loaded by an importer), other properties as they are.
 */
public class SiteEventPropertyMapperTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    // the shipped tables of the site repository, in the layer's in-memory database
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:core_multisite", "SA", "");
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
      "src/main/config" + File.pathSeparator + "src/test/resources/core/multisite",
      "-initialService", "/Initial" });
    assertNotNull(sNucleus.resolveName("/test/multisite/SiteImporter"));
    DynamicBeans.registerPropertyMapper(SiteChangedMessage.class,
                                        new SiteEventPropertyMapper(SiteChangedMessage.class));
  }

  @AfterAll
  static void stop() throws Exception {
    DynamicBeans.sMappers.remove(SiteChangedMessage.class);
    if (sNucleus != null) sNucleus.stopService();
  }

  @Test
  void siteIdPropertyReadsAsTheSite() throws Exception {
    SiteContextManager contexts = (SiteContextManager) sNucleus.resolveName("/atg/multisite/SiteContextManager");
    SiteContext context = contexts.getSiteContext("storeUS");
    assertTrue(contexts.pushSiteContext(context));
    try {
      SiteChangedMessage message = new SiteChangedMessage(SiteContextManager.getCurrentSiteId(), "storeCA");
      Object site = DynamicBeans.getPropertyValue(message, "newSiteId");
      assertTrue(site instanceof Site, String.valueOf(site));
      assertEquals("storeCA", ((Site) site).getId());
      assertEquals("Canada Store", ((Site) site).getPropertyValue("name"));
      // a property without the annotation is read as it is
      assertSame(SiteChangedMessage.class, DynamicBeans.getPropertyValue(message, "class"));
      // an id that names no site reads as no site
      assertNull(DynamicBeans.getPropertyValue(new SiteChangedMessage(null, "nowhere"), "newSiteId"));
    }
    finally {
      assertSame(context, contexts.popSiteContext(context));
    }
  }

  @Test
  void blankOrUnknownPropertyIsRefused() {
    SiteChangedMessage message = new SiteChangedMessage("storeUS", "storeCA");
    PropertyNotFoundException e =
      assertThrows(PropertyNotFoundException.class, () -> DynamicBeans.getPropertyValue(message, " "));
    assertTrue(e.getMessage().contains("blank"), e.getMessage());
    assertThrows(PropertyNotFoundException.class, () -> DynamicBeans.getPropertyValue(message, "siteName"));
  }
}
