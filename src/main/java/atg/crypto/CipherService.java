/*
 * Encrypts and decrypts byte arrays with two javax.crypto.Cipher instances, one per direction,
 * both built once when the service starts. doStartService first resolves the two key passwords,
 * either from properties or by alias through the password broker. It then registers any extra JCE
 * providers listed by class name. Finally it builds the encrypt and decrypt ciphers, using keys
 * fetched from the KeyManager by alias and password. encrypt and decrypt each guard their own
 * cipher with a separate lock, so an encryption can overlap a decryption but two calls in the same
 * direction cannot.
 */
package atg.crypto;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.annotation.Hidden;
import atg.security.AliasedPasswordBroker;
import atg.security.PasswordBrokerException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of Cipher that uses a KeyManager to read key used to encrypt
 * or decrypt data using a symmetric key algorithm. Provides simple interface
 * similar to the JCE Cipher class. Utilizes the ResourceBundle atg.crypto.CryptoResources
 * for error messages.
 **/

public class CipherService
extends GenericService
implements Cipher {

  /** $Id: //product/DAS/version/11.2/Java/atg/crypto/CipherService.java#3 $$Change: 1174377 $ **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/crypto/CipherService.java#3 $$Change: 1174377 $";

  // Resource bundles.
  
  final static String BUNDLE_NAME =
    "atg.crypto.CryptoResources";
  /**
   * Loaded once when the class loads, using the default locale; doStartService takes its
   * missing-password messages from it.
   */
  final static ResourceBundle BUNDLE =
    ResourceBundle.getBundle (BUNDLE_NAME, Locale.getDefault ());

  /**
   * A javax.crypto.Cipher holds state between init and doFinal and is not meant for concurrent
   * use, so each shared cipher gets its own lock; with one lock per direction, encrypt and decrypt
   * calls do not block each other.
   */
  private final ReentrantLock mDecyptLock = new ReentrantLock ();
  private final ReentrantLock mEncyptLock = new ReentrantLock ();

  //----------------------------------------
  // property encryptPasswordAlias
  //----------------------------------------
  String mEncryptPasswordAlias = "atg-cipher-encrypt";
  public void setEncryptPasswordAlias (String pEncryptPasswordAlias) {
    mEncryptPasswordAlias = pEncryptPasswordAlias; }
  public String getEncryptPasswordAlias () {
    return mEncryptPasswordAlias; }

  //----------------------------------------
  // property decryptPasswordAlias
  //----------------------------------------
  String mDecryptPasswordAlias = "atg-cipher-decrypt";
  public void setDecryptPasswordAlias (String pDecryptPasswordAlias) {
    mDecryptPasswordAlias = pDecryptPasswordAlias; }
  public String getDecryptPasswordAlias () {
    return mDecryptPasswordAlias; }

  //----------------------------------------
  // property passwordBroker
  //----------------------------------------
  AliasedPasswordBroker mPasswordBroker = null;
  public void setPasswordBroker (AliasedPasswordBroker pPasswordBroker) {
    mPasswordBroker = pPasswordBroker; }
  public AliasedPasswordBroker getPasswordBroker() { return mPasswordBroker; }

  //----------------------------------------
  // property securityProviders
  //----------------------------------------
  String[] mSecurityProviders;
  public void setSecurityProviders (String[] pSecurityProviders) {
    mSecurityProviders = pSecurityProviders; }
  public String[] getSecurityProviders () { return mSecurityProviders; }

  //----------------------------------------
  // property encryptCipher
  //----------------------------------------
  javax.crypto.Cipher mEncryptCipher;
  public void setEncryptCipher (javax.crypto.Cipher pEncryptCipher) {
    mEncryptCipher = pEncryptCipher; }
  public javax.crypto.Cipher getEncryptCipher () { return mEncryptCipher; }

  //----------------------------------------
  // property decryptCipher
  //----------------------------------------
  javax.crypto.Cipher mDecryptCipher;
  public void setDecryptCipher (javax.crypto.Cipher pDecryptCipher) {
    mDecryptCipher = pDecryptCipher; }
  public javax.crypto.Cipher getDecryptCipher () { return mDecryptCipher; }

  //----------------------------------------
  // property transformation
  //----------------------------------------
  String mTransformation = "AES";
  public void setTransformation (String pTransformation) {
    mTransformation = pTransformation; }
  public String getTransformation () { return mTransformation; }

  //----------------------------------------
  // property provider
  //----------------------------------------
  String mProvider = "SunJCE";
  public void setProvider (String pProvider) { mProvider = pProvider; }
  public String getProvider () { return mProvider; }

  //----------------------------------------
  // property keyManager
  //----------------------------------------
  KeyManager mKeyManager;
  public void setKeyManager (KeyManager pKeyManager) {
    mKeyManager = pKeyManager; }
  public KeyManager getKeyManager () { return mKeyManager; }

  //----------------------------------------
  // property encryptKeyAlias
  //----------------------------------------
  String mEncryptKeyAlias;
  public void setEncryptKeyAlias (String pEncryptKeyAlias) {
    mEncryptKeyAlias = pEncryptKeyAlias; }
  public String getEncryptKeyAlias () { return mEncryptKeyAlias; }

  //----------------------------------------
  // property encryptKeyPassword
  //----------------------------------------
  String mEncryptKeyPassword;
  public void setEncryptKeyPassword (String pEncryptKeyPassword) {
    mEncryptKeyPassword = pEncryptKeyPassword; }
  @Hidden
  public String getEncryptKeyPassword () { return mEncryptKeyPassword; }

  /**
   * keyManager must be set before start. A null password property becomes a null char array rather
   * than an empty one, and any KeyManagerException reaches initializeEncryptCipher as a plain
   * Exception.
   */
  Key getEncryptKey ()
    throws Exception {
    char[] password = null;
    if (getEncryptKeyPassword () != null)
      password = getEncryptKeyPassword ().toCharArray ();
    return getKeyManager ().getKey (getEncryptKeyAlias (), password);
  }

  //----------------------------------------
  // property decryptKeyAlias
  //----------------------------------------
  String mDecryptKeyAlias;
  public void setDecryptKeyAlias (String pDecryptKeyAlias) {
    mDecryptKeyAlias = pDecryptKeyAlias; }
  public String getDecryptKeyAlias () { return mDecryptKeyAlias; }

  //----------------------------------------
  // property decryptKeyPassword
  //----------------------------------------
  String mDecryptKeyPassword;
  public void setDecryptKeyPassword (String pDecryptKeyPassword) {
    mDecryptKeyPassword = pDecryptKeyPassword; }
  @Hidden
  public String getDecryptKeyPassword () { return mDecryptKeyPassword; }

  /**
   * For data encrypted by this service to decrypt here, decryptKeyAlias and encryptKeyAlias must
   * resolve to the same symmetric key.
   */
  Key getDecryptKey ()
    throws Exception {
    char[] password = null;
    if (getDecryptKeyPassword () != null)
      password = getDecryptKeyPassword ().toCharArray ();
    return getKeyManager ().getKey (getDecryptKeyAlias (), password);
  }

  /**
   * Each entry is a fully qualified Provider class, created through its no-arg constructor and
   * appended by Security.addProvider at the lowest priority; addProvider ignores a provider whose
   * name is already installed. A class that cannot be loaded or created stops the loop and fails
   * the start.
   */
  void addSecurityProviders ()
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    String[] securityProviders = getSecurityProviders ();
    if (securityProviders != null) {
      for (int i=0; i<securityProviders.length; i++) {
        Class providerClass = Class.forName (securityProviders[i]);
        Provider provider = (Provider) providerClass.newInstance ();
        Security.addProvider (provider);
      }
    }
  }

  /**
   * The order matters: passwords are resolved before the ciphers are built because getEncryptKey
   * and getDecryptKey read them, and providers are added before Cipher.getInstance so that a
   * provider named in the provider property can be found.
   */
  public void doStartService ()
    throws ServiceException
  {
    if (getEncryptKeyPassword () == null && getDecryptKeyPassword () != null) {
    }

    // If we did not get both passwords as properties, try to get them from broker.
    if (getEncryptKeyPassword () == null
        && getPasswordBroker () != null && getEncryptPasswordAlias () != null) {
      // The broker is asked only when the password property is null and both the broker and the
      // alias are set; a broker failure aborts the start.
      try {
        mEncryptKeyPassword = getPasswordBroker ().getPassword (getEncryptPasswordAlias ());
      }
      catch (PasswordBrokerException exc) { throw new ServiceException (exc); }
    }
    // Same lookup for the decrypt password, done independently, so one password can come from a
    // property and the other from the broker.
    if (getDecryptKeyPassword () == null
        && getPasswordBroker () != null && getDecryptPasswordAlias () != null) {
      try {
        mDecryptKeyPassword = getPasswordBroker ().getPassword (getDecryptPasswordAlias ());
      }
      catch (PasswordBrokerException exc) { throw new ServiceException (exc); }
    }
    // Both passwords are required here, even though getEncryptKey and getDecryptKey would accept
    // null; with no password from either source, the start fails with a localized message.
    if (mEncryptKeyPassword == null)
      throw new ServiceException (ResourceUtils.getMsgResource
                                  ("cipherService.noEncryptPassword", BUNDLE_NAME, BUNDLE));
    if (mDecryptKeyPassword == null)
      throw new ServiceException (ResourceUtils.getMsgResource
                                  ("cipherService.noDecryptPassword", BUNDLE_NAME, BUNDLE));

    // Any failure in provider registration, key lookup or cipher init is logged and wrapped, so
    // the service does not start with half-built ciphers.
    try {
      addSecurityProviders ();
      initializeCiphers ();
    }
    catch (Exception e) {
      if (isLoggingError ())
        logError (e);
      throw new ServiceException (e);
    }
  }

  /**
   * Initialize the encrypt cipher by loading the encrypt key 
   * from the key manager and setting up the java.crypto.Cipher.
   **/

  void initializeEncryptCipher ()
    throws Exception
  {
    // With the default transformation "AES", the provider applies its own default mode and
    // padding. init receives only a key, so the transformation must be one whose decrypt side
    // needs no IV or other parameters.
    javax.crypto.Cipher c =
      javax.crypto.Cipher.getInstance (getTransformation (), getProvider ());
    c.init (c.ENCRYPT_MODE, getEncryptKey ());
    // The cipher is published only after init has succeeded.
    setEncryptCipher (c);
  }

  /**
   * Initialize the decrypt cipher.
   **/

  void initializeDecryptCipher ()
    throws Exception
  {
    javax.crypto.Cipher c =
      javax.crypto.Cipher.getInstance (getTransformation (), getProvider ());
    c.init (c.DECRYPT_MODE, getDecryptKey ());
    setDecryptCipher (c);
  }

  /**
   * Initialize both encrypt and decrypt java.crypto.Cipher objects.
   **/

  void initializeCiphers ()
    throws Exception
  {
    // The encrypt cipher is built first; if that fails, the decrypt cipher is never built.
    initializeEncryptCipher ();
    initializeDecryptCipher ();
  }

  //----------------------------------------
  // public methods
  //----------------------------------------

  /**
   * Encrypt plain text using the encrypt key and cipher. If isLoggingDebug
   * is enabled, log the length of the text that was encrypted.
   * @param pPlainText byte array of text to be encrypted.
   **/

  public byte[] encrypt (byte[] pPlainText)
    throws GeneralSecurityException {

    // The caller's array is passed to doFinal as is, without a copy.
    byte[] clear = pPlainText;

    // Only the length is logged, never the content.
    if (isLoggingDebug())
      logDebug ("encrypting plaintext: len = " + pPlainText.length);

    // doFinal returns the cipher to its post-init state, so the same instance serves every call;
    // the lock keeps two threads from interleaving on it.
    mEncyptLock.lock ();
    byte[] cipherText;
    try {
      cipherText = getEncryptCipher().doFinal (clear);
    } finally {
      // Runs even when doFinal throws, for example IllegalBlockSizeException, so a failed call
      // never leaves the lock held.
      mEncyptLock.unlock ();
    }

    return cipherText;
  }

  /**
   * Decrypt an encrypted byte array.
   * @param pCipherText byte array of encrypted text.
   * @return byte array of decrypted text.
   **/

  public byte[] decrypt (byte[] pCipherText)
    throws GeneralSecurityException {

    if (isLoggingDebug())
      logDebug ("decrypting ciphertext: len = " + pCipherText.length);
    
    // Uses the decrypt lock only, so this call can run while an encryption is in progress.
    mDecyptLock.lock ();
    byte[] plainText;

    try {
      // A wrong key or corrupted input usually surfaces here as BadPaddingException, which reaches
      // the caller as a GeneralSecurityException.
      plainText = getDecryptCipher().doFinal (pCipherText);
    } finally {
      mDecyptLock.unlock ();
    }
    return plainText;
  }
  
}
