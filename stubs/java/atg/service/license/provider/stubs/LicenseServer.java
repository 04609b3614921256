/*
 * Stand-in for the licence server that HttpLicenseProvider asks, which this program does not
 * hold: the JDK's HTTP server on loopback, which refuses every request, as a licence server
 * that issues no licence. Start it with
 *   bin/run atg.service.license.provider.stubs.LicenseServer PORT
 * and ask it at http://127.0.0.1:PORT/ (any path).
 */
package atg.service.license.provider.stubs;

import atg.core.net.URLUtils;
import atg.service.license.provider.LicenseProviderServlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * A licence server that always refuses: it reads the licence properties from the query, and
 * answers status 500 with the refusal in the header that LicenseProviderServlet sets.
 */
public class LicenseServer {

  final HttpServer mServer;

  /**
   * Listens on a port of the loopback address.
   * @param pPort the port
   * @exception IOException if the port cannot be had
   */
  public LicenseServer(int pPort) throws IOException {
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
    mServer.createContext("/", this::refuse);
  }

  /** Starts serving, and returns this server. */
  public LicenseServer start() {
    mServer.start();
    return this;
  }

  /** Refuses a request, naming the sku it asked for. */
  void refuse(HttpExchange pExchange) throws IOException {
    Properties props = new Properties();
    String query = pExchange.getRequestURI().getRawQuery();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0)
          props.put(URLUtils.unescapeUrlString(pair.substring(0, eq)), URLUtils.unescapeUrlString(pair.substring(eq + 1)));
      }
    }
    String refusal = "no licence is issued for sku " + props.getProperty("sku");
    System.out.println("refused " + props.getProperty("userid") + ": " + refusal);
    pExchange.getResponseHeaders().add(LicenseProviderServlet.HEADER_LICENSEEXCEPTION, refusal);
    pExchange.sendResponseHeaders(500, -1);
    pExchange.close();
  }

  /** Stops serving. */
  public void stop() {
    mServer.stop(0);
  }

  /**
   * Runs the server until the process ends.
   * @param pArgs the port
   */
  public static void main(String[] pArgs) throws IOException {
    new LicenseServer(Integer.parseInt(pArgs[0])).start();
    System.out.println("Licence server stand-in (always refuses) on http://127.0.0.1:" + pArgs[0] + "/");
  }
}
