package atg.service.filter.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.adapter.html.SimpleRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.service.modules.Module;
import atg.service.response.output.OutputCustomizer;
import atg.service.response.output.OutputException;
import atg.service.response.output.ResponseGenerator;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * BeanFilterRegistry filters a repository item and a bean by the filters of its
 * definition file, and ResponseGenerator writes the result as JSON, as text and to a response.
 */
public class BeanFilterJsonTest {

  static Nucleus sNucleus;
  static BeanFilterRegistry sRegistry;
  static ResponseGenerator sGenerator;
  static MutableRepositoryItem sBook;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/json", "-initialService", "/Initial" });
    sRegistry = (BeanFilterRegistry) sNucleus.resolveName("/services/test/BeanFilterRegistry");
    sGenerator = (ResponseGenerator) sNucleus.resolveName("/services/test/ResponseGenerator");
    SimpleRepository books = (SimpleRepository) sNucleus.resolveName("/services/test/Books");
    MutableRepositoryItem author = books.createItem("author");
    author.setPropertyValue("name", "Ada");
    author.setPropertyValue("email", "ada@example.test");
    books.addItem(author);
    sBook = books.createItem("book");
    sBook.setPropertyValue("title", "Engines");
    sBook.setPropertyValue("price", 12.5);
    sBook.setPropertyValue("costPrice", 4.0);
    sBook.setPropertyValue("published", new GregorianCalendar(1843, 9, 5).getTime());
    sBook.setPropertyValue("author", author);
    books.addItem(sBook);
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  static JSONObject json(Object pTarget, String pFilterId) throws Exception {
    Object filtered = sRegistry.applyFilter(pTarget, pFilterId, null);
    return new JSONObject(sGenerator.generateResponse(filtered,
      Collections.singletonMap(OutputCustomizer.StandardOptionKey.Format, "json")));
  }

  @Test
  void repositoryItemIsFilteredAndWrittenAsJson() throws Exception {
    JSONObject summary = json(sBook, null);
    assertEquals("Engines", summary.getString("title"));
    assertEquals(12.5, summary.getDouble("price"));
    assertEquals("1843-10-05", summary.getString("published"));
    assertEquals("Ada", summary.getString("writer"));
    assertFalse(summary.has("costPrice"));
    assertFalse(summary.has("author"));

    // the detailed filter adds the author, filtered by the author's own filter
    JSONObject detailed = json(sBook, "detailed");
    assertEquals("Engines", detailed.getString("title"));
    assertEquals("ada@example.test", detailed.getJSONObject("author").getString("email"));
  }

  @Test
  void beanIsFilteredByItsClassAndWrittenToAResponse() throws Exception {
    Module module = new Module();
    module.setModuleName("Shop");
    module.setAdminHomePageFragmentURL("/admin/shop");
    Object filtered = sRegistry.applyFilter(module, null, null);
    StringWriter body = new StringWriter();
    PrintWriter writer = new PrintWriter(body);
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
    // the writer customizer writes to the response of the current request, as in a web request
    DynamoHttpServletResponse dynResponse = new DynamoHttpServletResponse(response);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest((HttpServletRequest) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> null), sNucleus);
    request.setResponse(dynResponse);
    ServletUtil.setCurrentRequest(request);
    try {
      sGenerator.generateAndWriteResponse(filtered, dynResponse, null);
    }
    finally {
      ServletUtil.setCurrentRequest(null);
    }
    writer.flush();
    JSONObject json = new JSONObject(body.toString());
    assertEquals("Shop", json.getString("moduleName"));
    assertEquals(false, json.getBoolean("expert"));
    assertFalse(json.has("adminHomePageFragmentURL"));
  }

  @Test
  void formatWithoutCustomizerIsRefused() throws Exception {
    assertThrows(OutputException.class, () -> sGenerator.generateResponse(Map.of("a", 1),
      Collections.singletonMap(OutputCustomizer.StandardOptionKey.Format, "xml")));
  }
}
