package atg.service.license.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.service.license.provider.stubs.LicenseServer;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HTTP licence provider asks a licence server on loopback; the stand-in server
 * always refuses, and the refusal reaches the caller as a LicenseProviderException.
 */
public class HttpLicenseProviderTest {

  static LicenseServer sServer;

  @BeforeAll
  static void start() throws Exception {
    sServer = new LicenseServer(20810).start();
  }

  @AfterAll
  static void stop() {
    sServer.stop();
  }

  @Test
  void refusalReachesCaller() {
    HttpLicenseProvider provider = new HttpLicenseProvider("http://127.0.0.1:20810/license");
    Properties props = new Properties();
    props.put("userid", "admin");
    props.put("password", "secret");
    props.put("sku", "SKU 1");
    LicenseProviderException exc = assertThrows(LicenseProviderException.class, () -> provider.getLicense(props));
    assertEquals("no licence is issued for sku SKU 1", exc.getMessage(), "the request carries the sku");
  }

  @Test
  void unreachableServerIsReportedAsIOFailure() {
    HttpLicenseProvider provider = new HttpLicenseProvider("http://127.0.0.1:20811/license");
    LicenseProviderException exc = assertThrows(LicenseProviderException.class, () -> provider.getLicense(new Properties()));
    assertTrue(exc.getMessage().startsWith("Cannot reach the licence server"), exc.getMessage());
  }
}
