/*
 * Starts one embedded Tomcat for the class with two web applications. The root application comes
 * from src/main/webapp; the config path is passed as a context parameter, the test pages are
 * mounted at /test, and three filters are added in code. A /target application receives forwarded
 * and redirected requests. In-memory HSQLDB databases are filled before and after startup. Tests
 * send real HTTP requests through get; reusing one client keeps its cookies and so its session,
 * while a fresh client() starts a new session. Many pages print key=value pairs joined by ';',
 * which fields turns into a map. A few tests call filter or droplet classes directly, without
 * going through Tomcat.
 */
package atg.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.ApplicationParameter;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the web application (src/main/webapp) in an embedded Tomcat on 127.0.0.1, with the
 * shipped config layer and the test layer src/test/resources/web/config, and the test pages
 * of src/test/resources/web/pages; each test drives its pages with HTTP requests.
 */
public class WebApplicationTest
{
  /**
   * This port must be free; the expected redirect Location in conditionalForwarding is built from
   * it.
   */
  static final int PORT = 20601;
  static Tomcat sTomcat;

  @BeforeAll
  static void startWebApplication() throws Exception {
    // The runner may load this class in its own class loader: Tomcat's threads and the web
    // application's class loader must see the same classes.
    Thread.currentThread().setContextClassLoader(WebApplicationTest.class.getClassLoader());
    // Tomcat's working files go to a new temporary directory on each run.
    File base = Files.createTempDirectory("webapp-test").toFile();
    sTomcat = new Tomcat();
    sTomcat.setBaseDir(base.getAbsolutePath());
    sTomcat.setHostname("127.0.0.1");
    sTomcat.getConnector().setPort(PORT);
    // The address property binds the connector to the loopback interface only, matching the
    // hostname above.
    sTomcat.getConnector().setProperty("address", "127.0.0.1");
    // An empty context path makes this the root application, so test paths such as /test/x.jsp
    // carry no context prefix.
    Context ctx = sTomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
    ctx.setParentClassLoader(WebApplicationTest.class.getClassLoader());
    ApplicationParameter configPath = new ApplicationParameter();
    configPath.setName("atg.nucleus.configPath");
    // Both layers are passed as absolute paths joined by a comma, so they do not depend on
    // Tomcat's working directory.
    configPath.setValue(new File("src/main/config").getAbsolutePath() + "," +
                        new File("src/test/resources/web/config").getAbsolutePath());
    // With override false, a context parameter of the same name in the application's web.xml
    // cannot replace this value.
    configPath.setOverride(false);
    ctx.addApplicationParameter(configPath);
    WebResourceRoot resources = new StandardRoot(ctx);
    // Pre-resources are searched before the application's own files, so /test/x.jsp is served from
    // src/test/resources/web/pages/x.jsp even if the webapp has a file of that name.
    resources.addPreResources(new DirResourceSet(resources, "/test",
                                                 new File("src/test/resources/web/pages").getAbsolutePath(), "/"));
    ctx.setResources(resources);
    // Cross-context access lets the root application obtain the /target context, which the
    // forwarding filter's targetWebAppContext names.
    ctx.setCrossContext(true);
    // Paths starting /fwd/ are forwarded and paths starting /red/ are redirected to /target; every
    // other path passes through.
    addFilter(ctx, "forwarding", "atg.filter.ConditionalForwardingFilter", "/*",
              "targetWebAppContext", "/target", "forwardPrefixes", "/fwd/", "redirectPrefixes", "/red/");
    addFilter(ctx, "soap", "atg.webservice.filter.SOAPFactoriesFilter", "/*",
              "javax.xml.soap.MessageFactory", "example.TestMessageFactory");
    // The transaction filter is mapped only to tx.jsp, so no other page runs inside its
    // transaction.
    addFilter(ctx, "transaction", "atg.servlet.UserTransactionFilter", "/test/tx.jsp");
    sTomcat.addWebapp("/target", new File("src/test/resources/web/target").getAbsolutePath())
      .setParentClassLoader(WebApplicationTest.class.getClassLoader());
    // The user directory is filled before Tomcat starts, so it already holds its users when the
    // application's components come up.
    atg.security.AccessControlTest.runSql("jdbc:hsqldb:mem:web_directory", atg.security.AccessControlTest.USER_DIRECTORY_SQL);
    sTomcat.start();

    // The fruit rows are inserted out of order (pear, apple, fig) so that sorted output such as
    // apple;fig;pear shows the pages did the ordering.
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:webtags", "SA", "");
         java.sql.Statement st = c.createStatement()) {
      st.execute("CREATE USER WEB PASSWORD 'pw' ADMIN");
      st.execute("CREATE TABLE fruit (name VARCHAR(20))");
      st.execute("INSERT INTO fruit VALUES ('pear'), ('apple'), ('fig')");
    }
  }

  /**
   * pParams alternates names and values; an odd count throws ArrayIndexOutOfBoundsException at i +
   * 1.
   */
  static void addFilter(Context pContext, String pName, String pClass, String pPattern, String... pParams) {
    FilterDef def = new FilterDef();
    def.setFilterName(pName);
    def.setFilterClass(pClass);
    for (int i = 0; i < pParams.length; i += 2)
      def.addInitParameter(pParams[i], pParams[i + 1]);
    pContext.addFilterDef(def);
    FilterMap map = new FilterMap();
    map.setFilterName(pName);
    // Each filter gets one URL pattern, and Tomcat applies mapped filters in the order they were
    // added.
    map.addURLPattern(pPattern);
    pContext.addFilterMap(map);
  }

  @AfterAll
  static void stopWebApplication() throws Exception {
    // sTomcat is null if startup failed before the Tomcat was built.
    if (sTomcat != null) {
      // destroy after stop releases the connector and its port.
      sTomcat.stop();
      sTomcat.destroy();
    }
  }

  static HttpResponse<String> get(HttpClient pClient, String pPath, String... pHeaders) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + pPath));
    // HttpRequest.Builder.headers rejects an empty array as well as an odd one, so it is called
    // only when headers were given.
    if (pHeaders.length > 0)
      b.headers(pHeaders);
    // The client does not follow redirects by default, which lets the tests see 302 and 307
    // responses directly.
    return pClient.send(b.build(), HttpResponse.BodyHandlers.ofString());
  }

  static HttpClient client() {
    // The CookieManager stores the session cookie so later requests on the same client return it.
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  /**
   * Each part is split at its first '='; for example, "a=1;b=x=y\n" gives a→1 and b→x=y. A
   * trailing ';' adds nothing because split drops trailing empty strings, but a part with no '='
   * makes substring(0, -1) throw.
   */
  static Map<String, String> fields(String pBody) {
    Map<String, String> m = new HashMap<String, String>();
    for (String kv : pBody.trim().split(";")) {
      int eq = kv.indexOf('=');
      m.put(kv.substring(0, eq), kv.substring(eq + 1));
    }
    return m;
  }

  /** A page runs through the pipeline; scoped components and the locale resolve */
  @Test
  public void pipelineScopesAndLocale() throws Exception {
    assertTrue(Nucleus.getGlobalNucleus() != null, "NucleusServlet started Nucleus");
    HttpClient client = client();
    // The locale parameter and the Accept-Language header disagree here: the page reports the
    // header's fr_CA as its locale and keeps the parameter's de_DE as remembered.
    HttpResponse<String> r1 = get(client, "/test/pipeline.jsp?locale=de_DE", "Accept-Language", "fr-CA,en;q=0.5");
    assertEquals(200, r1.statusCode(), r1.body());
    Map<String, String> f1 = fields(r1.body());
    assertEquals("true", f1.get("dynamo"));
    assertEquals("fr_CA", f1.get("locale"));
    assertEquals("de_DE", f1.get("remembered"));
    assertEquals("true", f1.get("sameRequest"));

    // The same client sends the same session cookie, so only the request component should change.
    Map<String, String> f2 = fields(get(client, "/test/pipeline.jsp", "Accept-Language", "en-GB").body());
    assertEquals("en_GB", f2.get("locale"));
    assertEquals(f1.get("session"), f2.get("session"), "same session, same session component");
    assertNotEquals(f1.get("request"), f2.get("request"), "each request its own request component");

    // A new client has no cookie and gets a new session; remembered is null there, so the de_DE
    // value was kept per session.
    Map<String, String> f3 = fields(get(client(), "/test/pipeline.jsp").body());
    assertNotEquals(f1.get("session"), f3.get("session"), "another session, another session component");
    assertEquals("null", f3.get("remembered"));
  }

  /** Droplets in a page render their open parameters: URLArgument and the security droplets */
  @Test
  public void dropletsRenderOpenParameters() throws Exception {
    HttpResponse<String> r = get(client(), "/test/droplets.jsp");
    assertEquals(200, r.statusCode(), r.body());
    String[] lines = r.body().trim().split("\n");
    assertEquals("[output:/next.jsp]", lines[0].trim());
    // Either form of the URL is accepted: with or without a ;jsessionid segment before the query.
    assertTrue(lines[1].trim().matches("url=/next\\.jsp(;jsessionid=\\w+)?\\?q=a\\+b"), lines[1]);
    assertEquals("[empty]", lines[2].trim());
    // UserSearchDroplet finds users by name in the directory, sorted by last name; GetAssignedPrincipalsDroplet
    // lists an object's principals and whether each has a right (a denying entry has it, but
    // it is not allowed).
    assertEquals("[users:[carol, bob, root]][empty:[]]", lines[3].trim());
    assertEquals("[roles:[editors];users:[bob=true/true, carol=true/false]][none:true]", lines[4].trim());
  }

  /** SendErrorServlet answers with its configured error code */
  @Test
  public void sendErrorDroplet() throws Exception {
    assertEquals(403, get(client(), "/test/error.jsp").statusCode());
    assertEquals(404, get(client(), "/test/notfound.jsp").statusCode(), "errorCode is configurable");
  }

  /** The sort tag sorts arrays, reverses, and skips its body for no values */
  @Test
  public void sortTag() throws Exception {
    HttpResponse<String> r = get(client(), "/test/sort.jsp");
    assertEquals(200, r.statusCode(), r.body());
    String[] lines = r.body().trim().split("\n");
    assertEquals("sorted=[apple, fig, pear]", lines[0].trim());
    assertEquals("reversed=[3, 2, 1]", lines[1].trim());
    assertEquals("end", lines[2].trim());
  }

  /** A component's admin servlet is served under a path that names it */
  @Test
  public void adminPages() throws Exception {
    // The admin page's path is /nucleus followed by the component's Nucleus path, and the page
    // shows that path.
    HttpResponse<String> r = get(client(), "/nucleus/atg/dynamo/servlet/dafpipeline/HeadPipelineServlet");
    assertEquals(200, r.statusCode(), r.body());
    assertTrue(r.body().contains("/atg/dynamo/servlet/dafpipeline/HeadPipelineServlet"), r.body());
    assertEquals(404, get(client(), "/nucleus/no/such/Component").statusCode());
  }

  /** ConditionalForwardingFilter forwards and redirects by prefix; its main prints matches */
  @Test
  public void conditionalForwarding() throws Exception {
    HttpResponse<String> r = get(client(), "/fwd/where.jsp");
    assertEquals(200, r.statusCode(), r.body());
    // A forward stays inside the server, so the status is 200 and the target page prints its own
    // request URI, now under /target.
    assertEquals("target:/target/fwd/where.jsp", r.body().trim());
    HttpResponse<String> red = get(client(), "/red/page.jsp?a=1");
    // The 307 Location puts /target in front of the original path and keeps its query string.
    assertEquals(307, red.statusCode());
    assertEquals("http://127.0.0.1:" + PORT + "/target/red/page.jsp?a=1",
                 red.headers().firstValue("Location").orElse(null));
    assertEquals(200, get(client(), "/test/echo.jsp?q=plain").statusCode(), "other paths pass");

    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.PrintStream old = System.out;
    // main prints to System.out, so output is captured here and restored in finally, keeping a
    // failure from leaving other tests' output redirected.
    System.setOut(new java.io.PrintStream(bytes, true));
    try {
      // The first argument is a comma-separated list of prefixes; each remaining argument is a
      // path to test against them.
      atg.filter.ConditionalForwardingFilter.main(new String[] { "/a/,/b/", "/a/x", "/c/x" });
    }
    finally {
      System.setOut(old);
    }
    // Carriage returns are removed so the comparison also holds with Windows line endings.
    assertEquals("matches(/a/x) = true\nmatches(/c/x) = false", bytes.toString().trim().replace("\r", ""));
  }

  /** SOAPFactoriesFilter sets its system properties; UserTransactionFilter runs a transaction */
  @Test
  public void soapAndTransactionFilters() throws Exception {
    HttpResponse<String> r = get(client(), "/test/tx.jsp");
    assertEquals(200, r.statusCode(), r.body());
    // The filter's init parameter became a JVM-wide system property, which stays set for the rest
    // of the run.
    assertEquals("example.TestMessageFactory", System.getProperty("javax.xml.soap.MessageFactory"));
    // tx.jsp prints the status from inside the filter's transaction, so it is active.
    assertEquals("status=" + javax.transaction.Status.STATUS_ACTIVE, r.body().trim());
  }

  /** UserTransactionFilter reports a commit that rolled back, and a transaction it cannot look up */
  @Test
  public void transactionFilterReportsFailures() {
    // A one-element array lets the proxy's lambda change the status it reports.
    int[] status = { javax.transaction.Status.STATUS_NO_TRANSACTION };
    Object ut = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] { javax.transaction.UserTransaction.class }, (p, m, a) -> {
        // begin marks the transaction active, commit always throws a RollbackException, and
        // getStatus reports the current value; every other call gets null.
        if (m.getName().equals("begin")) status[0] = javax.transaction.Status.STATUS_ACTIVE;
        if (m.getName().equals("commit")) throw new javax.transaction.RollbackException("rolled back");
        return m.getName().equals("getStatus") ? status[0] : null;
      });
    UserTransactionFilter filter = new UserTransactionFilter() {
      // lookup is overridden so that no naming service is needed: one name fails and every other
      // name returns the proxy.
      @Override public Object lookup(String pName) throws javax.naming.NamingException {
        if (pName.equals("/no/such/UserTransaction")) throw new javax.naming.NamingException(pName);
        return ut;
      }
    };
    filter.setUserTransactionName("/test/UserTransaction");
    // Here the lookup succeeds but commit rolls back; after the name change, the lookup itself
    // fails. Both must surface as ServletException, with null request and response and a chain
    // that does nothing.
    assertThrows(javax.servlet.ServletException.class, () -> filter.handleDoFilter(null, null, (q, s) -> {}));
    filter.setUserTransactionName("/no/such/UserTransaction");
    assertThrows(javax.servlet.ServletException.class, () -> filter.handleDoFilter(null, null, (q, s) -> {}));
  }

  /** Parameters are cleaned by the sanitizer, or rejected by the strict validator */
  @Test
  public void parameterChecks() throws Exception {
    String evil = java.net.URLEncoder.encode("<b>ok</b><script>alert(1)</script>", "UTF-8");
    String cleaned = get(client(), "/test/echo.jsp?q=" + evil).body().trim();
    // The sanitizer keeps the text "ok" but removes the script element.
    assertTrue(cleaned.startsWith("q=") && cleaned.contains("ok") && !cleaned.contains("script"), cleaned);
    // In strict mode, markup and the word "forbidden" are both rejected so the page sees no value,
    // while "fine" passes unchanged.
    assertEquals("q=null", get(client(), "/test/echo.jsp?mode=strict&q=" + evil).body().trim());
    assertEquals("q=null", get(client(), "/test/echo.jsp?mode=strict&q=forbidden").body().trim());
    assertEquals("q=fine", get(client(), "/test/echo.jsp?mode=strict&q=fine").body().trim());
  }

  /** A session's Nucleus context, confirmation number and cookie buffer; invalidation stops it */
  @Test
  public void sessions() throws Exception {
    HttpClient client = client();
    Map<String, String> f1 = fields(get(client, "/test/session.jsp?cookie=v1").body());
    assertEquals("true", f1.get("bound"), "the session's name context is in the session manager");
    // The first request buffers one cookie; on the second request the browser has sent it back, so
    // the queue is empty.
    assertEquals("1", f1.get("queued"));
    assertNotEquals("0", f1.get("conf"));
    Map<String, String> f2 = fields(get(client, "/test/session.jsp").body());
    assertEquals(f1.get("conf"), f2.get("conf"), "the confirmation number stays with the session");
    assertEquals("0", f2.get("queued"), "the browser returned the buffered cookie");
    // After invalidation, the session's name context is no longer bound.
    assertEquals("bound=false", get(client, "/test/session.jsp?invalidate=1").body().trim());
  }

  /** The example tags query HSQLDB; the test tag streams its output and drops its body */
  @Test
  public void exampleAndTestTags() throws Exception {
    HttpResponse<String> r = get(client(), "/test/examples.jsp");
    assertEquals(200, r.statusCode(), r.body());
    assertEquals("fruit=apple;fig;pear;", r.body().trim());
    String streamed = get(client(), "/test/testtag.jsp").body().trim();
    // The expected string is "EndTag <P>" repeated exactly 1000 times, with no body content
    // between repeats.
    assertEquals("EndTag <P>".repeat(1000), streamed);
  }

  /** The JDBC browser droplets create, fill, describe, query and drop a table in HSQLDB */
  @Test
  public void jdbcBrowserDroplets() throws Exception {
    String insert = java.net.URLEncoder.encode("INSERT INTO veg VALUES ('kale')", "UTF-8");
    // A single request creates VEG, describes it and runs the insert, which reports one updated
    // row.
    HttpResponse<String> r1 = get(client(), "/test/jdbc.jsp?create=VEG&table=VEG&query=" + insert);
    assertEquals(200, r1.statusCode(), r1.body());
    assertTrue(r1.body().contains("Creating table VEG"), r1.body());
    assertTrue(r1.body().contains("[updates=1]"), r1.body());
    assertTrue(r1.body().contains("[table=true:VEG]"), r1.body());
    String select = java.net.URLEncoder.encode("SELECT name FROM veg", "UTF-8");
    // The second request selects from VEG, then drops it while describing FRUIT instead.
    HttpResponse<String> r2 = get(client(), "/test/jdbc.jsp?drop=VEG&table=FRUIT&query=" + select);
    assertTrue(r2.body().contains("[row=true:kale]"), r2.body());
    assertTrue(r2.body().contains("The table was dropped."), r2.body());
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:webtags", "SA", "")) {
      // HSQLDB stores unquoted names in upper case, so the metadata lookup uses "VEG".
      assertTrue(!c.getMetaData().getTables(null, null, "VEG", null).next(), "VEG was dropped");
    }
  }

  /** On a plain data source whose connection does not auto-commit, commit keeps the work */
  @Test
  public void jdbcBrowserCommitOnPlainDataSource() throws Exception {
    // This is a plain HSQLDB data source outside Nucleus, given straight to a droplet built with
    // new.
    org.hsqldb.jdbc.JDBCDataSource ds = new org.hsqldb.jdbc.JDBCDataSource();
    ds.setUrl("jdbc:hsqldb:mem:webcommit");
    ds.setUser("SA");
    ds.setPassword("");
    atg.servlet.jdbcbrowser.JDBCBrowserDroplet droplet = new atg.servlet.jdbcbrowser.JDBCBrowserDroplet();
    droplet.setConnectionPool(ds);
    java.sql.Connection c = droplet.checkOut("test");
    c.createStatement().execute("CREATE TABLE herb (name VARCHAR(20))");
    // Auto-commit is turned off only after the CREATE, so just the INSERT is left waiting for
    // commit(c, null).
    c.setAutoCommit(false);
    c.createStatement().execute("INSERT INTO herb VALUES ('dill')");
    droplet.commit(c, null);
    droplet.checkIn(c);
    // The row is counted through a fresh connection from the same data source, after the first one
    // was checked in.
    try (java.sql.Connection c2 = ds.getConnection();
         java.sql.ResultSet rs = c2.createStatement().executeQuery("SELECT COUNT(*) FROM herb")) {
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1), "the committed row stays");
    }
  }

  /** An oparam with an empty body renders nothing */
  @Test
  public void emptyOpenParameter() throws Exception {
    HttpResponse<String> r = get(client(), "/test/oparam.jsp");
    assertEquals(200, r.statusCode(), r.body());
    assertEquals("[]", r.body().trim());
  }

  /** BrowserTyper and BrowserRequestTyper tell the browser; SendRedirectServlet redirects */
  @Test
  public void browserAndRedirectDroplets() throws Exception {
    // The User-Agent names Firefox and not Chrome, which the page reports through both the droplet
    // and the typer.
    HttpResponse<String> r = get(client(), "/test/browser.jsp", "User-Agent", "Mozilla/5.0 Firefox/120.0");
    assertEquals(200, r.statusCode(), r.body());
    String body = r.body().replace("\r", "");
    assertTrue(body.contains("Firefox=true\nChrome=false"), body);
    assertTrue(body.contains("typer.Firefox=true"), body);
    HttpResponse<String> red = get(client(), "/test/redirect.jsp");
    // The 302 is visible because the client does not follow redirects.
    assertEquals(302, red.statusCode());
    assertTrue(red.headers().firstValue("Location").orElse("").endsWith("/"));
  }

  /** An impressionId parameter counts a click in the session's store; the first one is sent */
  @Test
  public void impressionClicks() throws Exception {
    HttpClient client = client();
    Map<String, String> shown = fields(get(client, "/test/impressions.jsp?show=42").body());
    assertEquals("0", shown.get("clicks"));
    // sent is the counter before any click; the first click must raise it by exactly one.
    int sent = Integer.parseInt(shown.get("sent"));
    Map<String, String> first = fields(get(client, "/test/impressions.jsp?impressionId=42").body());
    assertEquals("1", first.get("clicks"));
    assertEquals(String.valueOf(sent + 1), first.get("sent"));
    assertEquals("atg.impression.ImpressionClicked", first.get("type"));
    assertEquals("42", first.get("impression"));
    assertEquals("true", first.get("session"));
    Map<String, String> second = fields(get(client, "/test/impressions.jsp?impressionId=42").body());
    assertEquals("2", second.get("clicks"));
    assertEquals(first.get("sent"), second.get("sent"), "only the first click is sent");
    // A fresh client has its own session with no impressions, which the page prints as "none".
    assertEquals("none", fields(get(client(), "/test/impressions.jsp?impressionId=42").body()).get("clicks"),
                 "another session has its own impressions");

    // sReceived is static and shared, so it is cleared first; only items from this invalidation
    // are searched.
    atg.impression.tracking.RecordingDataListener.sReceived.clear();
    assertEquals("invalidated", get(client, "/test/impressions.jsp?invalidate=1").body().trim());
    Object flushed = null;
    // The history may arrive after the response, so the list is polled up to 50 times at 100 ms,
    // about 5 seconds in all.
    for (int i = 0; i < 50 && flushed == null; i++) {
      for (Object o : atg.impression.tracking.RecordingDataListener.sReceived)
        if (o instanceof atg.impression.tracking.ImpressionHistory &&
            ((atg.impression.tracking.ImpressionHistory) o).getClickCount() == 2)
          flushed = o;
      Thread.sleep(100);
    }
    assertTrue(flushed != null, "the ended session's impressions went to the data collector queue");
  }

  /** NamedQueryForEach runs a repository's named query in a page and renders its open parameters */
  @Test
  public void namedQueryForEach() throws Exception {
    atg.repository.MutableRepository people =
      (atg.repository.MutableRepository) Nucleus.getGlobalNucleus().resolveName("/test/repository/People");
    // With minAge 30, Carl (52) and Ann (41) match and Bob (29) does not; the page renders
    // index/count:name, with Ann first.
    Object[][] rows = { { "1", "Carl", 52 }, { "2", "Ann", 41 }, { "3", "Bob", 29 } };
    for (Object[] row : rows) {
      atg.repository.MutableRepositoryItem item = people.createItem((String) row[0], "person");
      item.setPropertyValue("name", row[1]);
      item.setPropertyValue("age", row[2]);
      people.addItem(item);
    }
    assertEquals("[1/2:Ann 2/2:Carl ]", get(client(), "/test/namedquery.jsp?query=olderThan&minAge=30").body().trim());
    // No one is older than 60, so the empty open parameter renders.
    assertEquals("empty", get(client(), "/test/namedquery.jsp?query=olderThan&minAge=60").body().trim());
    assertEquals("error:true", get(client(), "/test/namedquery.jsp?query=youngerThan&minAge=30").body().trim());
  }

  /** NavHistoryCollector keeps the session's trail: push, pop, a named page, the back button */
  @Test
  public void navHistoryCollector() throws Exception {
    HttpClient client = client();
    String page = "/test/navhistory.jsp?";
    assertEquals("[A]", get(client, page + "item=A&count=1").body().trim());
    get(client, page + "item=B&count=2");
    assertEquals("[A, B, C]", get(client, page + "item=C&count=3").body().trim());
    assertEquals("[A, B]", get(client, page + "item=B&action=pop&count=4").body().trim());
    assertEquals("[A, B, NavHistoryItem : /test/navhistory.jsp D]", get(client, page + "name=D&count=5").body().trim());
    assertEquals("[E]", get(client, page + "item=E&count=2").body().trim(), "an older count is the back button");
    // The page is requested with no query string at all, so there is no item or count.
    assertEquals("[E]", get(client, page.substring(0, page.length() - 1)).body().trim(), "no item, no change");
    assertEquals("[X]", get(client(), page + "item=X").body().trim(), "another session has its own trail");
  }

  /** UserLoginManager logs the session's user in; ThreadUserBinderServlet binds it to the thread */
  @Test
  public void loginAndThreadUser() throws Exception {
    HttpClient client = client();
    Map<String, String> f1 = fields(get(client, "/test/login.jsp").body());
    assertEquals("true", f1.get("bound"), "the session's user is bound to the request thread");
    // "User[]" is the printed form of the session's user before any login.
    assertEquals("User[]", f1.get("user"));
    Map<String, String> wrong = fields(get(client, "/test/login.jsp?login=bob&password=wrong").body());
    assertEquals("false", wrong.get("ok"));
    assertEquals("User[]", wrong.get("user"));
    Map<String, String> in = fields(get(client, "/test/login.jsp?login=bob&password=hunter2").body());
    assertEquals("true", in.get("ok"));
    assertTrue(in.get("user").contains("bob"), in.get("user"));
    Map<String, String> next = fields(get(client, "/test/login.jsp").body());
    assertEquals("true", next.get("bound"));
    assertEquals(in.get("user"), next.get("user"), "the next request's thread has the logged-in user");
    // The form login component stays the same across all requests of one session, including the
    // login itself.
    assertEquals(f1.get("form"), next.get("form"), "one form login session a session");
    Map<String, String> other = fields(get(client(), "/test/login.jsp").body());
    assertEquals("User[]", other.get("user"), "another session is not logged in");
    assertNotEquals(f1.get("form"), other.get("form"));
  }
}
