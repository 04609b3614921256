package atg.servlet.sessiontracking;

import atg.nucleus.GenericService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

/**
 * Generates session ids. Each id is built on a template that names the server the session
 * lives on (its address and port, or its server id): the first 8 bytes of the template are
 * filled with random bytes, and the whole is written in hex.
 */
public class SessionIdGenerator extends GenericService
{
  static final SecureRandom sRandom = new SecureRandom();

  int mPort;

  /** Sets the port of the server the sessions live on */
  public void setPort(int pPort) {
    mPort = pPort;
  }

  /** Returns the port of the server the sessions live on */
  public int getPort() {
    return mPort;
  }

  byte[] mDrpId;

  /** Sets the id of the server the sessions live on; if set it is used instead of the address */
  public void setDrpId(byte[] pDrpId) {
    mDrpId = pDrpId;
  }

  /** Returns the id of the server the sessions live on */
  public byte[] getDrpId() {
    return mDrpId;
  }

  //-------------------------------------
  /**
   * Returns a new session id.
   */
  public String generateSessionId() {
    byte[] templ;
    if (getDrpId() != null) {
      templ = getDrpIdSessionIdTemplate(getDrpId());
    }
    else {
      byte[] addr;
      try {
        addr = InetAddress.getLocalHost().getAddress();
      }
      catch (UnknownHostException e) {
        addr = InetAddress.getLoopbackAddress().getAddress();
      }
      if (addr.length != 4)
        addr = new byte[] { 127, 0, 0, 1 };
      templ = getSessionIdTemplate(addr, getPort());
    }
    byte[] random = new byte[8];
    sRandom.nextBytes(random);
    System.arraycopy(random, 0, templ, 0, 8);
    StringBuilder sb = new StringBuilder(templ.length * 2);
    for (byte b : templ)
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    return sb.toString().toUpperCase();
  }

  /**
   * Returns the template of a session id for a server address and port: 8 bytes left for
   * randomness, then the 4 address bytes and the 2 port bytes.
   */
  protected byte[] getSessionIdTemplate(byte[] pAddr, int pPort) {
    byte[] templ = new byte[14];
    System.arraycopy(pAddr, 0, templ, 8, 4);
    templ[12] = (byte) ((pPort >> 8) & 0xFF);
    templ[13] = (byte) (pPort & 0xFF);
    return templ;
  }

  /**
   * Returns the template of a session id for a server id: 8 bytes left for randomness, then
   * the 6 bytes of the id.
   */
  protected byte[] getDrpIdSessionIdTemplate(byte[] pDrpId) {
    byte[] templ = new byte[14];
    System.arraycopy(pDrpId, 0, templ, 8, 6);
    return templ;
  }
}
