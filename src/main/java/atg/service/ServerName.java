package atg.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Names this server among the servers of a cluster, so that a server can tell its own events
 * (cache invalidations, for example) from those of the others. The name is the one configured
 * in serverName, or else hostName:port, where hostName defaults to the local host's name.
 */
public class ServerName extends GenericService {

  //-------------------------------------
  // property: serverName
  private String mServerName;

  /**
   * Sets the name of this server.
   * @param pServerName the name; null to build it from hostName and port
   */
  public void setServerName(String pServerName) { mServerName = pServerName; }

  /** @return the name of this server */
  public String getServerName() {
    if (mServerName != null)
      return mServerName;
    String host = getHostName();
    return getPort() > 0 ? host + ":" + getPort() : host;
  }

  //-------------------------------------
  // property: hostName
  private String mHostName;

  /**
   * Sets the host name used in the server name.
   * @param pHostName the host name
   */
  public void setHostName(String pHostName) { mHostName = pHostName; }

  /** @return the host name used in the server name, by default the local host's */
  public String getHostName() {
    if (mHostName == null) {
      try {
        mHostName = InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException exc) {
        mHostName = "localhost";
      }
    }
    return mHostName;
  }

  //-------------------------------------
  // property: port
  private int mPort;

  /**
   * Sets the port that tells this server from others on the same host.
   * @param pPort the port, or 0 for none
   */
  public void setPort(int pPort) { mPort = pPort; }

  /** @return the port that tells this server from others on the same host */
  public int getPort() { return mPort; }

  /**
   * Logs the name at start.
   */
  @Override
  public void doStartService() throws ServiceException {
    if (isLoggingInfo())
      logInfo("Server name is " + getServerName());
  }

  @Override
  public String toString() {
    return getServerName();
  }
}
