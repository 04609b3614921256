package atg.service.webhook;

import java.security.KeyStoreException;

import javax.crypto.SecretKey;

/**
 * Interface for essential methods that a component that reads secret keys
 * from a KeyStore needs to implement.
 *
 */
interface SecretKeyManager<S> {
  /**
   * S is the type of the kid passed to getSecretKey. A null kid asks for a default key, and a null
   * result means no key was found rather than an error.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/SecretKeyManager.java#1 $";

  /**
   * Returns the appropriate secret key from the keystore for the specified
   * kid.
   *
   * @param pSource The source the secret key is requested for
   * @param pKid
   *          The value of the kid or null if default key is OK if one can be
   *          found.
   * @param pOutgoing
   *          If true, get the key for outgoing messages, otherwise get the
   *          key for incoming messages.
   * @return the secret key, or null if not found.
   * @throws KeyStoreException
   *           if a KeyStore error occurs
   */
  public abstract SecretKey
      getSecretKey(String pSource, S pKid, boolean pOutgoing)
          throws KeyStoreException;

}
