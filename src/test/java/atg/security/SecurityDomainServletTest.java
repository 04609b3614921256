/*
 * Starts Nucleus with the access and web test layers over the user-directory tables and sends
 * proxy-backed requests through a configured pipeline head. send wraps an HTTP request and
 * response in Dynamo objects, links the two, services the head and returns each redirect target.
 * Tests swap the guard's next servlet for a recorder, and one of them empties its domains and
 * restores them afterwards. The guard is a shared component, so those changes reach both tests.
 */
package atg.security;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.PipelineableServletImpl;
import atg.servlet.security.SecurityDomainServlet;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SecurityDomainServlet, inserted into a request pipeline by its configuration, passes a
 * URL that the URL security domain allows and refuses and redirects one that it denies.
 */
public class SecurityDomainServletTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    // The whole USER_DIRECTORY_SQL array is passed as the scripts to run.
    AccessControlTest.runSql("jdbc:hsqldb:mem:security_access", AccessControlTest.USER_DIRECTORY_SQL);
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/security/access"
        + File.pathSeparator + "src/test/resources/security/web",
      "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null) sNucleus.stopService();
  }

  /** Sends a request for pURI (in context /app, without a session) into the pipeline. */
  static List<String> send(PipelineableServletImpl pHead, String pURI) throws Exception {
    // Filled by sendRedirect and returned once the pipeline has finished.
    List<String> redirects = new ArrayList<>();
    HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(
      SecurityDomainServletTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
      (proxy, m, args) -> {
        // Other methods get false, 0 or 0L for primitive returns, because a proxy returning null
        // for a primitive type throws NullPointerException.
        switch (m.getName()) {
          case "getRequestURI": return pURI;
          case "getContextPath": return "/app";
          case "getMethod": return "GET";
          default:
            Class<?> t = m.getReturnType();
            return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : t == long.class ? 0L : null;
        }
      });
    HttpServletResponse httpResponse = (HttpServletResponse) Proxy.newProxyInstance(
      SecurityDomainServletTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
      (proxy, m, args) -> {
        switch (m.getName()) {
          case "sendRedirect": redirects.add((String) args[0]); return null;
          // Encoding hands the URL back unchanged, so the recorded redirect is exactly what the
          // servlet built.
          case "encodeRedirectURL": case "encodeURL": return args[0];
          default:
            Class<?> t = m.getReturnType();
            return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
        }
      });
    DynamoHttpServletRequest request = new DynamoHttpServletRequest(http, sNucleus);
    DynamoHttpServletResponse response = new DynamoHttpServletResponse(httpResponse);
    // Request and response are linked both ways before servicing.
    request.setResponse(response);
    response.setRequest(request);
    pHead.service(request, response);
    return redirects;
  }

  @Test
  void deniedUrlIsRedirectedAllowedUrlPasses() throws Exception {
    SecurityDomainServlet guard =
      (SecurityDomainServlet) sNucleus.resolveName("/test/security/SecurityDomainServlet");
    PipelineableServletImpl head =
      (PipelineableServletImpl) sNucleus.resolveName("/test/security/PipelineHead");
    // The guard became the head's next servlet through configuration.
    assertSame(guard, head.getNextServlet(), "inserted after the head");
    List<String> served = new ArrayList<>();
    // The recorder replaces the guard's next servlet and stays in place afterwards, since the
    // guard is shared.
    guard.setNextServlet(new GenericServlet() {
      @Override
      public void service(ServletRequest pReq, ServletResponse pRes) {
        served.add(((HttpServletRequest) pReq).getRequestURI());
      }
    });

    // Only admins may use /admin; the anonymous request user is refused and, having no valid
    // session, sent to the session-expired page of this web application.
    assertEquals(List.of("/app/login.jsp"), send(head, "/admin/index.jsp"));
    assertTrue(served.isEmpty(), "a refused request goes no further");

    // Everyone may use /public.
    assertEquals(List.of(), send(head, "/public/index.jsp"));
    assertEquals(List.of("/public/index.jsp"), served);
  }

  @Test
  void noDomainsDenyTheRequest() throws Exception {
    SecurityDomainServlet guard =
      (SecurityDomainServlet) sNucleus.resolveName("/test/security/SecurityDomainServlet");
    SecurityDomain[] domains = guard.getSecurityDomains();
    // finally puts the original array back so that other tests still see the configured domains.
    guard.setSecurityDomains(new SecurityDomain[0]);
    try {
      // With no domains, even a URL that everyone may use is refused and redirected.
      assertEquals(List.of("/app/login.jsp"),
        send((PipelineableServletImpl) sNucleus.resolveName("/test/security/PipelineHead"), "/public/index.jsp"));
    }
    finally {
      guard.setSecurityDomains(domains);
    }
  }
}
