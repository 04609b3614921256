package atg.security;

import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;

/**
 * Remote wrapper around a SaltFetcher.
 */
public class RemoteSaltFetcherImpl
  implements RemoteSaltFetcher
{
  /** The class version identifier **/
  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/11.2/Java/atg/security/RemoteSaltFetcherImpl.java#3 $$Change: 1174377 $";

  /**
   * Set once by the private constructor; every call is delegated to it.
   */
  private SaltFetcher mSaltFetcher;
  
  // Constructors --------------------------------------------------------------

  /**
   * Private constructor called from createProxy.
   */
  private RemoteSaltFetcherImpl(SaltFetcher pSaltFetcher)
    throws RemoteException
  {
    super();
    mSaltFetcher = pSaltFetcher;
  }

  // Create Proxy --------------------------------------------------------------

  /**
   * Creates a proxy for a SaltFetcher.
   * @param pSaltFetcher the SaltFetcher to proxy.
   * @exception RemoteException on catastrophic failure.
   */
  public static RemoteSaltFetcher createProxy(SaltFetcher pSaltFetcher)
    throws RemoteException {
    // Callers receive the session proxy, never the bare implementation.
    return
      (RemoteSaltFetcher)UserSessionProxy.createProxy
      (new RemoteSaltFetcherImpl(pSaltFetcher));
  }

  // RemoteSaltFetcher ----------------------------------------------------------
  
  /**
   * Returns the salt for a given login.
   *
   * @param pLogin A login name.
   */
  public byte [] getSalt(String pLogin) throws RemoteException {
    // The result is returned unchanged, including null, which means no salt is used for this
    // login.
    return mSaltFetcher.getSalt(pLogin);
  }
}
