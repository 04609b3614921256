package atg.service.license.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 8: the HTTP licence provider asks a licence server on loopback; the stand-in server
 * always refuses, and the refusal reaches the caller as a LicenseProviderException.
 */
public class HttpLicenseProviderTest {

  static HttpServer sServer;
  static final AtomicReference<String> sQuery = new AtomicReference<String>();

  @BeforeAll
  static void start() throws Exception {
    // licence-server stand-in: always refuses, as LicenseProviderServlet reports a refusal
    sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 20810), 0);
    sServer.createContext("/license", exchange -> {
      sQuery.set(exchange.getRequestURI().getRawQuery());
      exchange.getResponseHeaders().add(LicenseProviderServlet.HEADER_LICENSEEXCEPTION, "licence refused");
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    sServer.start();
  }

  @AfterAll
  static void stop() {
    sServer.stop(0);
  }

  @Test
  void refusalReachesCaller() {
    HttpLicenseProvider provider = new HttpLicenseProvider("http://127.0.0.1:20810/license");
    Properties props = new Properties();
    props.put("userid", "admin");
    props.put("password", "secret");
    props.put("sku", "SKU 1");
    LicenseProviderException exc = assertThrows(LicenseProviderException.class, () -> provider.getLicense(props));
    assertEquals("licence refused", exc.getMessage());
    assertTrue(sQuery.get().contains("sku=SKU"), sQuery.get());
  }

  @Test
  void unreachableServerIsReportedAsIOFailure() {
    HttpLicenseProvider provider = new HttpLicenseProvider("http://127.0.0.1:20811/license");
    LicenseProviderException exc = assertThrows(LicenseProviderException.class, () -> provider.getLicense(new Properties()));
    assertTrue(exc.getMessage().startsWith("Cannot reach the licence server"), exc.getMessage());
  }
}
