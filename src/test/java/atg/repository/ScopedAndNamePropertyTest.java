package atg.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import atg.repository.rql.RqlStatement;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A relativedistinguishedname property of an in-memory repository
 * reads and writes "type=value" over its value property, and a scoped property of the SQL
 * repository keeps its value in the current request, falling back to its default property
 * (config layer repository/scoped).
 */
public class ScopedAndNamePropertyTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/scoped";

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE scoped_user (id VARCHAR(40) NOT NULL PRIMARY KEY, name VARCHAR(254))");
    }
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  @AfterEach
  void unbind() {
    ServletUtil.setCurrentRequest(null);
  }

  /** A request over a container request that only keeps attributes. */
  static DynamoHttpServletRequest newRequest() {
    Map<String, Object> attrs = new HashMap<>();
    HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(
      ScopedAndNamePropertyTest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
        if (m.getName().equals("getAttribute"))
          return attrs.get(a[0]);
        if (m.getName().equals("setAttribute"))
          attrs.put((String) a[0], a[1]);
        return null;
      });
    DynamoHttpServletRequest req = new DynamoHttpServletRequest(http, sNucleus);
    ServletUtil.setCurrentRequest(req);
    return req;
  }

  @Test
  void relativeDistinguishedNameWrapsItsValueProperty() throws Exception {
    MutableRepository repo = (MutableRepository) sNucleus.resolveName("/atg/repository/test/Users");
    assertEquals(RelativeDistinguishedNamePropertyDescriptor.class,
                 repo.getItemDescriptor("user").getPropertyDescriptor("dn").getClass());
    MutableRepositoryItem u = repo.createItem("u1", "user");
    u.setPropertyValue("login", "ann");
    repo.addItem(u);
    assertEquals("uid=ann", u.getPropertyValue("dn"));
    u.setPropertyValue("dn", "uid=bob");
    assertEquals("bob", u.getPropertyValue("login"));
    // a name without "type=" is refused, and the stored value stays
    assertThrows(IllegalArgumentException.class, () -> u.setPropertyValue("dn", "carol"));
    assertEquals("uid=bob", repo.getItem("u1", "user").getPropertyValue("dn"));
    MutableRepositoryItem empty = repo.createItem("u2", "user");
    assertNull(empty.getPropertyValue("dn"));
  }

  @Test
  void scopedPropertyLivesInTheRequest() throws Exception {
    MutableRepository repo = (MutableRepository) sNucleus.resolveName("/atg/repository/test/SqlUsers");
    MutableRepositoryItem u = repo.createItem("s1", "user");
    u.setPropertyValue("name", "Ann");
    repo.addItem(u);
    RepositoryItem item = repo.getItem("s1", "user");

    // no request: the default property answers
    assertEquals("Ann", item.getPropertyValue("greeting"));

    // in a request the value set is held by the request's RequestPropertyDescriptorData
    ScopedPropertyDescriptor greeting =
      (ScopedPropertyDescriptor) repo.getItemDescriptor("user").getPropertyDescriptor("greeting");
    DynamoHttpServletRequest req = newRequest();
    ((MutableRepositoryItem) item).setPropertyValue("greeting", "Hello Ann");
    assertEquals("Hello Ann", item.getPropertyValue("greeting"));
    assertEquals("Ann", item.getPropertyValue("name"));
    ScopedPropertyDescriptorData data =
      (ScopedPropertyDescriptorData) req.resolveName("/atg/repository/RequestPropertyDescriptorData");
    assertEquals("Hello Ann", data.getPropertyValue(item, greeting));
    // a null kept in scope reads as null, without falling back to the default
    greeting.setStoreNullInScope(true);
    greeting.setPropertyValue((RepositoryItemImpl) item, RepositoryItemImpl.NULL_OBJECT);
    assertNull(item.getPropertyValue("greeting"));
    greeting.setStoreNullInScope(false);

    // another request does not see it
    newRequest();
    assertEquals("Ann", item.getPropertyValue("greeting"));

    // queries on the scoped property run against its queryable property's column
    RepositoryItem[] found = RqlStatement.parseRqlStatement("greeting = ?0")
      .executeQuery(repo.getView("user"), new Object[] { "Ann" });
    assertEquals(1, found.length);
  }
}
