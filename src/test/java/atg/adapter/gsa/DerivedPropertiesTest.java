/*
 * Checks the derived properties, named queries, secure logging and site filtering of the Catalog
 * repository defined by catalog.xml. Setup runs the catalog.sql script on an in-memory HSQLDB
 * database and keeps that connection open for the whole class, so the database lives until after
 * Nucleus stops. Each test creates products and categories through the repository, then reads them
 * back or runs RQL queries on the product view. Items from one test stay visible to the others, so
 * the queries narrow themselves to that test's own names or prefixes, such as Q, U or Gear.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.xml.TemplateParser;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.MembershipContext;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryViewImpl;
import atg.repository.SecureLoggingContext;
import atg.repository.rql.RqlStatement;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The derived properties and named queries of a definition file (catalog.xml), read and run
 * through the SQL repository's items and views; queries and sorts on a derived property (a union
 * on each of its expressions); a property masked by secure logging; and the
 * site filter that the SQL query builder adds to queries of an item type with a context
 * membership property.
 */
public class DerivedPropertiesTest {

  static final String LAYER = "src/test/resources/gsa/dp";

  /**
   * Held from start to stop so the in-memory database is not dropped between tests.
   */
  static Connection sConnection;
  static Nucleus sNucleus;
  static GSARepository sRepository;

  @BeforeAll
  static void start() throws Exception {
    sConnection = DriverManager.getConnection("jdbc:hsqldb:mem:gsa_dp", "SA", "");
    try (Statement st = sConnection.createStatement()) {
      // Unlike the library setup, any statement that fails here makes the whole setup fail.
      for (String ddl : new String(Files.readAllBytes(Paths.get(LAYER, "test/gsa/catalog.sql")),
                                   StandardCharsets.UTF_8).split(";"))
        if (!ddl.isBlank())
          st.execute(ddl);
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + LAYER, "-initialService", "/Initial" });
    sRepository = (GSARepository) sNucleus.resolveName("/test/gsa/Catalog");
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
    // Closed only after Nucleus has stopped, so the repository never loses its database while it
    // is still running.
    sConnection.close();
  }

  @Test
  void derivedPropertiesFollowTheirExpressions() throws Exception {
    // The category is added first so that the product refers to a stored item.
    MutableRepositoryItem category = sRepository.createItem("category");
    category.setPropertyValue("name", "tools");
    sRepository.addItem(category);
    MutableRepositoryItem product = sRepository.createItem("product");
    product.setPropertyValue("name", "Widget");
    product.setPropertyValue("category", category);
    product.setPropertyValue("tags", new HashSet<>(Arrays.asList("metal")));
    sRepository.addItem(product);
    String id = product.getRepositoryId();

    // firstNonNull: displayName is null, so the name
    RepositoryItem item = sRepository.getItem(id, "product");
    assertEquals("Widget", item.getPropertyValue("label"));
    // firstWithLocale: no French name (fr_FR, then fr), so the default locale's (en)
    assertEquals("Widget", item.getPropertyValue("localName"));
    // union of the tags and the category's name
    assertEquals(new HashSet<>(Arrays.asList("metal", "tools")), item.getPropertyValue("keywords"));
    // section is derived to the category item, and its descriptor reports category as its item
    // type.
    assertEquals(category.getRepositoryId(), ((RepositoryItem) item.getPropertyValue("section")).getRepositoryId());
    assertEquals("category", ((GSAItemDescriptor) sRepository.getItemDescriptor("product"))
                 .getPropertyDescriptor("section").getPropertyItemDescriptor().getItemDescriptorName());

    MutableRepositoryItem m = sRepository.getItemForUpdate(id, "product");
    // With displayName set, label's first non-null expression is now displayName, not name.
    m.setPropertyValue("displayName", "Fancy widget");
    m.setPropertyValue("nameFr", "Machin");
    // the alias writes through to name
    m.setPropertyValue("title", "Widget 2");
    sRepository.updateItem(m);
    item = sRepository.getItem(id, "product");
    assertEquals("Fancy widget", item.getPropertyValue("label"));
    assertEquals("Widget 2", item.getPropertyValue("name"));
    assertEquals("Machin", item.getPropertyValue("localName"));

    // the override property wins over the derivation
    m = sRepository.getItemForUpdate(id, "product");
    // Once labelOverride is set, it replaces the label derived above.
    m.setPropertyValue("labelOverride", "Special");
    sRepository.updateItem(m);
    assertEquals("Special", sRepository.getItem(id, "product").getPropertyValue("label"));
  }

  @Test
  void queriesAndSortsOnADerivedPropertyFollowItsExpressions() throws Exception {
    // label: labelOverride if set, else the first non-null of displayName and name
    String[][] products = { { "Qa", "Quince", null }, { "Qb", null, null }, { "Qc", "Quark", "Quiet" } };
    for (String[] p : products) {
      MutableRepositoryItem item = sRepository.createItem("product");
      item.setPropertyValue("name", p[0]);
      item.setPropertyValue("displayName", p[1]);
      item.setPropertyValue("labelOverride", p[2]);
      sRepository.addItem(item);
    }
    RepositoryViewImpl view = (RepositoryViewImpl) sRepository.getView("product");
    // Quark finds nothing because Qc's override hides its displayName. Sorting the labels Qb,
    // Quiet and Quince gives the names Qb Qc Qa, since b sorts before u and e sorts before n.
    String[][] cases = { { "label = ?0", "Quince", "Qa" }, { "label = ?0", "Qb", "Qb" }, { "label = ?0", "Quiet", "Qc" },
                         { "label = ?0", "Quark", "" }, { "label STARTS WITH ?0 ORDER BY label", "Q", "Qb Qc Qa" } };
    for (String[] c : cases) {
      RepositoryItem[] items = RqlStatement.parseRqlStatement(c[0]).executeQuery(view, new Object[] { c[1] });
      StringBuilder names = new StringBuilder();
      // A query with no match may give null instead of an array, which counts here as no names, as
      // in the expected empty string for Quark.
      for (int i = 0; items != null && i < items.length; i++)
        names.append(i > 0 ? " " : "").append(items[i].getPropertyValue("name"));
      assertEquals(c[2], names.toString(), c[0] + " with " + c[1]);
    }
  }

  @Test
  void queriesOnAUnionHoldWhenAnyExpressionDoes() throws Exception {
    // keywords: the union of the tags and the category's name
    MutableRepositoryItem category = sRepository.createItem("category");
    category.setPropertyValue("name", "Ux-chess");
    sRepository.addItem(category);
    MutableRepositoryItem product = sRepository.createItem("product");
    product.setPropertyValue("name", "Ux");
    product.setPropertyValue("category", category);
    product.setPropertyValue("tags", new HashSet<>(Arrays.asList("Ux-go")));
    sRepository.addItem(product);
    RqlStatement includes = RqlStatement.parseRqlStatement("keywords INCLUDES ?0");
    // Ux-go matches through the tags and Ux-chess through the category's name, each by a different
    // expression of the union.
    for (String keyword : new String[] { "Ux-go", "Ux-chess" }) {
      RepositoryItem[] items = includes.executeQuery(sRepository.getView("product"), new Object[] { keyword });
      // Null counts as zero, and the keyword is the message, so a failure shows which expression
      // missed.
      assertEquals(1, items == null ? 0 : items.length, keyword);
      assertEquals(product.getRepositoryId(), items[0].getRepositoryId());
    }
    // the union is empty only when every expression is: a product with a category but no tags is not
    MutableRepositoryItem untagged = sRepository.createItem("product");
    untagged.setPropertyValue("name", "Uy");
    untagged.setPropertyValue("category", category);
    sRepository.addItem(untagged);
    MutableRepositoryItem bare = sRepository.createItem("product");
    bare.setPropertyValue("name", "Uz");
    sRepository.addItem(bare);
    // Of the products whose names start with U, Ux and Uy have a category; only Uz has neither
    // tags nor a category.
    RepositoryItem[] empty = RqlStatement.parseRqlStatement("keywords IS NULL AND name STARTS WITH ?0")
      .executeQuery(sRepository.getView("product"), new Object[] { "U" });
    assertEquals(1, empty.length);
    assertEquals("Uz", empty[0].getPropertyValue("name"));
  }

  @Test
  void secureLoggingPropertiesAreMaskedInChangeEvents() throws Exception {
    MutableRepositoryItem product = sRepository.createItem("product");
    product.setPropertyValue("name", "Card holder");
    sRepository.addItem(product);
    // catalog.xml marks card as a secure-logging property.
    assertTrue(SecureLoggingContext.isSecureLoggingProperty(product, "card"));
    List<PropertiesChangedEvent> events = new ArrayList<>();
    GSAItemDescriptor desc = (GSAItemDescriptor) sRepository.getItemDescriptor("product");
    PropertiesChangedListener listener = events::add;
    // The descriptor is shared by every test, so the listener is removed in finally.
    desc.addPropertiesChangedListener(listener);
    try {
      product = sRepository.getItemForUpdate(product.getRepositoryId(), "product");
      product.setPropertyValue("card", "4111222233334444");
      sRepository.updateItem(product);
      assertFalse(events.isEmpty());
      // The last event is the one for this update. Of the 16 digits, 12 become asterisks and the
      // last four, 4444, stay readable.
      String logged = events.get(events.size() - 1).toSecureLoggingString();
      assertTrue(logged.contains("card=************4444"), logged);
      assertFalse(logged.contains("4111"), logged);
    }
    finally {
      desc.removePropertiesChangedListener(listener);
    }
  }

  @Test
  void namedQueryOfTheDefinitionRuns() throws Exception {
    for (String name : new String[] { "Gear B", "Gear A", "Bolt" }) {
      MutableRepositoryItem p = sRepository.createItem("product");
      p.setPropertyValue("name", name);
      sRepository.addItem(p);
    }
    RepositoryViewImpl view = (RepositoryViewImpl) sRepository.getView("product");
    // byNamePrefix is declared in catalog.xml; the prefix Gear leaves out Bolt, and the results
    // come back as Gear A, then Gear B.
    RqlStatement statement = view.getNamedQuery("byNamePrefix");
    assertNotNull(statement);
    RepositoryItem[] items = statement.executeQuery(view, new Object[] { "Gear" });
    assertEquals(2, items.length);
    assertEquals("Gear A", items[0].getPropertyValue("name"));
    assertEquals("Gear B", items[1].getPropertyValue("name"));
  }

  @Test
  void queriesSeeOnlyTheItemsOfTheCurrentSites() throws Exception {
    // Each row is a name and its one site; Shared has no siteIds at all.
    String[][] products = { { "Site A only", "siteA" }, { "Site B only", "siteB" }, { "Shared", null } };
    for (String[] p : products) {
      MutableRepositoryItem item = sRepository.createItem("product");
      item.setPropertyValue("name", p[0]);
      if (p[1] != null)
        item.setPropertyValue("siteIds", new HashSet<>(Arrays.asList(p[1])));
      sRepository.addItem(item);
    }
    GSAItemDescriptor desc = (GSAItemDescriptor) sRepository.getItemDescriptor("product");
    // The membership property is set only for this test and cleared again in finally.
    desc.setContextMembershipProperty(desc.getPropertyDescriptor("siteIds"));
    RepositoryViewImpl view = (RepositoryViewImpl) sRepository.getView("product");
    // The three names confine the query to this test's products.
    RqlStatement statement = RqlStatement.parseRqlStatement("name = ?0 OR name = ?1 OR name = ?2");
    Object[] names = { "Site A only", "Site B only", "Shared" };
    // With siteA as the current site, Site A only and the site-less Shared are seen, while Site B
    // only is left out.
    MembershipContext.pushMembershipContexts(Arrays.asList(new MembershipContext("siteA")));
    try {
      Set<Object> seen = new HashSet<>();
      for (RepositoryItem item : statement.executeQuery(view, names))
        seen.add(item.getPropertyValue("name"));
      assertEquals(new HashSet<>(Arrays.asList("Site A only", "Shared")), seen);
    }
    finally {
      // Popped in finally, so a failed assertion leaves no site context behind for the other
      // tests.
      MembershipContext.popMembershipContexts();
      desc.setContextMembershipProperty(null);
    }
    // With no context and no membership property, all three products match again.
    assertEquals(3, statement.executeQuery(view, names).length);
  }

  @Test
  void aBadDerivationRejectsTheDefinition() throws Exception {
    // The four derivations name an unknown method, give an alias two expressions, point the
    // override at a property that does not exist, and use an expression naming an unknown
    // property.
    String[] derivations = {
      "<derivation method=\"noSuchMethod\"><expression>name</expression></derivation>",
      "<derivation method=\"alias\"><expression>name</expression><expression>name</expression></derivation>",
      "<derivation override-property=\"nothing\"><expression>name</expression></derivation>",
      "<derivation><expression>noSuchProperty</expression></derivation>" };
    for (int i = 0; i < derivations.length; i++) {
      // Each case gets its own type name, so the absence check applies only to that rejected
      // definition.
      String type = "bad" + i;
      String xml = "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">\n"
        + "<gsa-template><item-descriptor name=\"" + type + "\">"
        + "<table name=\"dp_category\" type=\"primary\" id-column-name=\"id\">"
        + "<property name=\"name\" column-name=\"name\" data-type=\"string\"/></table>"
        + "<property name=\"derived\" data-type=\"string\">" + derivations[i] + "</property>"
        + "</item-descriptor></gsa-template>\n";
      assertThrows(RepositoryException.class, () -> TemplateParser.addToTemplate(
          new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), type + ".xml",
          sRepository.getXMLToDOMParser(), sRepository, 3, new PrintWriter(new StringWriter())), derivations[i]);
      assertNull(sRepository.getItemDescriptor(type));
    }
  }
}
