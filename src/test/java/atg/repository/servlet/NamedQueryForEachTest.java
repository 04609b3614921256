/*
 * Starts Nucleus once with the named-query layer, adds three person items, and drives the
 * NamedQueryForEach droplet through a Dynamo request built on proxy servlet objects. Each open
 * parameter is an OParam that appends to one shared StringBuilder. The returned page therefore
 * records which open parameters ran, in what order, and with which count, size and element values.
 */
package atg.repository.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import java.io.File;
import java.lang.reflect.Proxy;
import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The NamedQueryForEach droplet of the config layer repository/namedquery runs the
 * named query of the People repository's person view and renders its open parameters.
 */
public class NamedQueryForEachTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/namedquery";

  static Nucleus sNucleus;
  static MutableRepository sPeople;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    sPeople = (MutableRepository) sNucleus.resolveName("/atg/repository/test/People");
    Object[][] people = { { "1", "Carl", 52 }, { "2", "Ann", 41 }, { "3", "Bob", 29 } };
    for (Object[] p : people) {
      MutableRepositoryItem item = sPeople.createItem((String) p[0], "person");
      item.setPropertyValue("name", p[1]);
      item.setPropertyValue("age", p[2]);
      sPeople.addItem(item);
    }
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /** An open parameter that writes what it sees into the page. */
  static class OParam extends GenericServlet {
    final StringBuilder mPage;
    final String mText;
    OParam(StringBuilder pPage, String pText) { mPage = pPage; mText = pText; }
    /**
     * "output" writes count/size:name for the current element, "error" writes whether a
     * repositoryException parameter is set, and any other text is written as it is: a bracket for
     * the start and end, or the word empty.
     */
    public void service(ServletRequest pReq, ServletResponse pRes) {
      DynamoHttpServletRequest req = (DynamoHttpServletRequest) pReq;
      if (mText.equals("output"))
        mPage.append(req.getObjectParameter("count")).append('/').append(req.getObjectParameter("size"))
          .append(':').append(((RepositoryItem) req.getObjectParameter("element")).getPropertyValue("name")).append(' ');
      else if (mText.equals("error"))
        mPage.append("error:").append(req.getObjectParameter("repositoryException") != null);
      else
        mPage.append(mText);
    }
  }

  static String render(String pQueryName, Object pMinAge) throws Exception {
    // Every method of these proxies returns null; they are here only so the Dynamo request and
    // response have something to wrap.
    HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(
      NamedQueryForEachTest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> null);
    HttpServletResponse httpRes = (HttpServletResponse) Proxy.newProxyInstance(
      NamedQueryForEachTest.class.getClassLoader(), new Class[] { HttpServletResponse.class }, (p, m, a) -> null);
    DynamoHttpServletRequest req = new DynamoHttpServletRequest(http, sNucleus);
    DynamoHttpServletResponse res = new DynamoHttpServletResponse(httpRes);
    StringBuilder page = new StringBuilder();
    // minAge goes in before pushFrame, so it lies in the frame under the droplet's own parameters,
    // which name it only through inputParams.
    req.setParameter("minAge", pMinAge);
    req.pushFrame();
    req.setParameter("queryName", pQueryName);
    req.setParameter("repository", sPeople);
    req.setParameter("itemDescriptor", "person");
    req.setParameter("inputParams", ":minAge");
    // Each open parameter gets its own OParam, and all of them write into the same page.
    for (String o : new String[] { "outputStart", "output", "outputEnd", "empty", "error" })
      req.setParameter(o, new OParam(page, o.equals("outputStart") ? "[" : o.equals("outputEnd") ? "]" : o));
    NamedQueryForEach droplet = (NamedQueryForEach) sNucleus.resolveName("/atg/repository/test/NamedQueryForEach");
    droplet.service(req, res);
    return page.toString();
  }

  @Test
  void rendersTheNamedQuerysItems() throws Exception {
    // olderThan 30 matches Carl (52) and Ann (41) and renders Ann first, with count running 1 to 2
    // and size 2. Nobody is over 60, so only empty renders, without the brackets. youngerThan ends
    // in the error open parameter with the exception set.
    assertEquals("[1/2:Ann 2/2:Carl ]", render("olderThan", 30));
    assertEquals("empty", render("olderThan", 60));
    assertEquals("error:true", render("youngerThan", 30));
  }
}
