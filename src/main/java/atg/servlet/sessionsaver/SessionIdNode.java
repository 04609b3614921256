package atg.servlet.sessionsaver;

import java.io.Serializable;

/**
 * One session of a federation, with the server it lives on (host address and port) and the
 * backup server its data is saved to. A node can be read from a session id made by
 * SavingSessionIdGenerator: after 8 random bytes, the id holds the host's 4 address bytes and
 * 2 port bytes, then the backup server's 4 address bytes and 2 port bytes, all in hex.
 * Two nodes are equal when they name the same host and backup servers.
 */
public class SessionIdNode implements Serializable
{
  private static final long serialVersionUID = 1L;

  String mSessionId;
  String mHostIpAddress;
  int mHostPort;
  String mBackupIpAddress;
  int mBackupPort;

  /**
   * Creates a node from its parts.
   */
  public SessionIdNode(String pSessionId, String pHostIpAddress, int pHostPort,
                       String pBackupIpAddress, int pBackupPort) {
    mSessionId = pSessionId;
    mHostIpAddress = pHostIpAddress;
    mHostPort = pHostPort;
    mBackupIpAddress = pBackupIpAddress;
    mBackupPort = pBackupPort;
  }

  /**
   * Reads a node from a session id made by SavingSessionIdGenerator (40 hex digits).
   * @throws IllegalArgumentException if the id does not hold a host and a backup server
   */
  public SessionIdNode(String pSessionId) {
    mSessionId = pSessionId;
    if (pSessionId == null || pSessionId.length() < 40)
      throw new IllegalArgumentException("Not a backed-up session id: " + pSessionId);
    byte[] b = new byte[20];
    for (int i = 0; i < 20; i++)
      b[i] = (byte) Integer.parseInt(pSessionId.substring(2 * i, 2 * i + 2), 16);
    mHostIpAddress = address(b, 8);
    mHostPort = ((b[12] & 0xFF) << 8) | (b[13] & 0xFF);
    mBackupIpAddress = address(b, 14);
    mBackupPort = ((b[18] & 0xFF) << 8) | (b[19] & 0xFF);
  }

  static String address(byte[] pBytes, int pOffset) {
    return (pBytes[pOffset] & 0xFF) + "." + (pBytes[pOffset + 1] & 0xFF) + "." +
      (pBytes[pOffset + 2] & 0xFF) + "." + (pBytes[pOffset + 3] & 0xFF);
  }

  /** Returns the session id */
  public String getSessionId() { return mSessionId; }

  /** Returns the address of the server the session lives on */
  public String getHostIpAddress() { return mHostIpAddress; }

  /** Returns the port of the server the session lives on */
  public int getHostPort() { return mHostPort; }

  /** Returns the address of the backup server */
  public String getBackupIpAddress() { return mBackupIpAddress; }

  /** Returns the port of the backup server */
  public int getBackupPort() { return mBackupPort; }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof SessionIdNode))
      return false;
    SessionIdNode n = (SessionIdNode) pOther;
    return mHostPort == n.mHostPort && mBackupPort == n.mBackupPort &&
      String.valueOf(mHostIpAddress).equals(String.valueOf(n.mHostIpAddress)) &&
      String.valueOf(mBackupIpAddress).equals(String.valueOf(n.mBackupIpAddress));
  }

  @Override
  public int hashCode() {
    return String.valueOf(mHostIpAddress).hashCode() * 31 + mHostPort * 17 +
      String.valueOf(mBackupIpAddress).hashCode() + mBackupPort;
  }

  @Override
  public String toString() {
    return "SessionIdNode[" + mSessionId + " on " + mHostIpAddress + ":" + mHostPort +
      ", backup " + mBackupIpAddress + ":" + mBackupPort + "]";
  }
}
