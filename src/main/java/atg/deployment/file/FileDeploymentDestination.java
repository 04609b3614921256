package atg.deployment.file;

/**
 * The file agent a file deployment goes to, named as "host:port" (the
 * destinationServer of a deployment data item).
 */
public class FileDeploymentDestination
{
  String mServer;

  public FileDeploymentDestination(String pServer)
  {
    mServer = pServer;
  }

  public String getServer()
  {
    return mServer;
  }

  /** The host part of the server name. */
  public String getHost()
  {
    int colon = mServer == null ? -1 : mServer.lastIndexOf(':');
    return colon < 0 ? mServer : mServer.substring(0, colon);
  }

  /** The port part of the server name, or null if it has none. */
  public Integer getPort()
  {
    int colon = mServer == null ? -1 : mServer.lastIndexOf(':');
    return colon < 0 ? null : Integer.valueOf(mServer.substring(colon + 1).trim());
  }

  public String toString()
  {
    return "FileDeploymentDestination[" + mServer + "]";
  }
}
