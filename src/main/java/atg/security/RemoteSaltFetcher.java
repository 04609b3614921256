package atg.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A salt fetching interface for remote clients.
 * It's up to implementors to make sure that the salt remains constant for
 * a given login.
 */
public interface RemoteSaltFetcher extends Remote {
  /** The class version identifier **/
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/RemoteSaltFetcher.java#3 $$Change: 1174377 $"; 

  /**
   * Returns a byte array "salt" for a given user.  Salt is random binary
   * data that is added to the message to be hashed to avoid dictionary attacks.
   *
   * @param pLogin the user name of the user for whom salt is needed.  
   * @return a byte array salt for the user.  May be null if no salt 
   * value is to be generated for this user.
   *
   * @exception RemoteException general error reported by the RMI system.
   */
  public byte[] getSalt(String pLogin) throws RemoteException;
}
