package atg.crypto;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.annotation.Hidden;
import atg.security.AliasedPasswordBroker;
import atg.security.PasswordBrokerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * KeyManager that uses a java.security.KeyStore to get and store keys.
 * Utilizes resources in atg.crypto.CryptoResources.
 **/

public class KeyStoreKeyManager
  extends GenericService
  implements PersistingKeyManager
{
	
  /** $Id: //product/DAS/version/11.2/Java/atg/crypto/KeyStoreKeyManager.java#4 $$Change: 1179550 $ **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/crypto/KeyStoreKeyManager.java#4 $$Change: 1179550 $";

  // Resource bundles.

  final static String BUNDLE_NAME =
    "atg.crypto.CryptoResources";
  final static ResourceBundle BUNDLE =
    ResourceBundle.getBundle (BUNDLE_NAME, Locale.getDefault ());

  //----------------------------------------
  // property securityProviders
  //----------------------------------------
  String[] mSecurityProviders;
  public void setSecurityProviders (String[] pSecurityProviders) {
    mSecurityProviders = pSecurityProviders; }
  public String[] getSecurityProviders () { return mSecurityProviders; }

  //----------------------------------------
  // property keyStore
  //----------------------------------------
  KeyStore mKeyStore;
  void setKeyStore (KeyStore pKeyStore) {
    mKeyStore = pKeyStore; }
  KeyStore getKeyStore () { return mKeyStore; }

  //----------------------------------------
  // property storeType
  //----------------------------------------
  String mStoreType;
  public void setStoreType (String pStoreType) {
    mStoreType = pStoreType; }
  public String getStoreType () { return mStoreType; }

  //----------------------------------------
  // property provider
  //----------------------------------------
  String mProvider;
  public void setProvider (String pProvider) { mProvider = pProvider; }
  public String getProvider () { return mProvider; }

  //----------------------------------------
  // property password
  //----------------------------------------
  String mPassword;
  public void setPassword (String pPassword) { mPassword = pPassword; }
  @Hidden
  public String getPassword () { return mPassword; }

  //----------------------------------------
  // property file
  //----------------------------------------
  File mFile;
  public void setFile (File pFile) { mFile = pFile; }
  public File getFile () { return mFile; }

  //----------------------------------------
  // property keyStorePasswordAlias
  //----------------------------------------
  String mKeyStorePasswordAlias = "atg-key-store";
  public void setKeyStorePasswordAlias (String pKeyStorePasswordAlias) {
    mKeyStorePasswordAlias = pKeyStorePasswordAlias; }
  public String getKeyStorePasswordAlias () {
    return mKeyStorePasswordAlias; }

  //----------------------------------------
  // property passwordBroker
  //----------------------------------------
  AliasedPasswordBroker mPasswordBroker = null;
  public void setPasswordBroker (AliasedPasswordBroker pPasswordBroker) {
    mPasswordBroker = pPasswordBroker; }
  public AliasedPasswordBroker getPasswordBroker () { return mPasswordBroker; }

  //----------------------------------------
  // public methods
  //----------------------------------------

  /**
   * Retrieves a key from the keystore.
   * @param pAlias name of the alias for the key.
   * @param pPassword password for the key that is being retrieved.
   * @exception KeyManagerException thrown in the alias has not been regsitered
   * the algorithm for recovering the key cannot be found, or the key cannot be recovered.
   **/

  public Key getKey (String pAlias, char[] pPassword)
    throws KeyManagerException {
    try {
      return (getKeyStore ().getKey (pAlias, pPassword));
    }
    catch (KeyStoreException kse) {
      throw new KeyManagerException (kse);
    }
    catch (NoSuchAlgorithmException nsae) {
      throw new KeyManagerException (nsae);
    }
    catch (UnrecoverableKeyException urke) {
      throw new KeyManagerException (urke);
    }
  }
  
  /**
   * Sets a key in the KeyStore
   **/

  public void setKey (String pAlias, Key pKey, char[] pPassword)
    throws KeyManagerException
  {
    try {
      getKeyStore ().setKeyEntry (pAlias, pKey, pPassword, null);
    }
    catch (KeyStoreException kse) {
      throw new KeyManagerException (kse);
    }
  }
  
  /**
   * Create a keystore using security providers.
   **/

  void createKeyStore ()
    throws KeyStoreException, NoSuchProviderException
  {
    String storeType = getStoreType ();
    String provider = getProvider ();
    KeyStore keyStore = null;
    if (isLoggingDebug ()) {
      logDebug ("Creating keyStore storeType=" + storeType
                + " provider=" + provider);
    }
    if (provider != null)
      keyStore = KeyStore.getInstance (storeType, provider);
    else
      keyStore = KeyStore.getInstance (storeType);
    setKeyStore (keyStore);
  }

  /**
   * For each security provider string, use Class.forName
   * to instantiate the Provider, and then add the provider
   * to set of available security providers.
   * @exception InstantiationException if the security provider classname
   * represents an interface or an abstract class.
   **/

  void addSecurityProviders ()
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    String[] securityProviders = getSecurityProviders ();
    if (securityProviders != null) {
      for (int i=0; i<securityProviders.length; i++) {
        Class<?> providerClass = Class.forName (securityProviders[i]);
        Provider provider = (Provider) providerClass.newInstance ();
        Security.addProvider (provider);
      }
    }
  }

  /**
   * Create and initialize the keystore.
   **/

  void initializeKeyStore ()
    throws KeyStoreException, NoSuchProviderException, IOException,
  	   NoSuchAlgorithmException, CertificateException,
  	   InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    addSecurityProviders ();
    createKeyStore ();
    loadKeyStore ();
  }

  public void doStartService ()
              throws ServiceException
  {
    if (getPassword () == null && getPasswordBroker () != null
        && getKeyStorePasswordAlias () != null) {
      try {
        mPassword = getPasswordBroker ().getPassword (getKeyStorePasswordAlias ());
      }
      catch (PasswordBrokerException exc) { throw new ServiceException (exc); }
    }
    try {
      initializeKeyStore ();
    }
    catch (Exception e) {
      if (isLoggingError ()) logError ("Error starting KeyStoreKeyManager", e);
      throw new ServiceException (e);
    }
  }

  /**
   * Loads a key store from the {@link #getFile()} path.  If {@link #getFile()} is
   * {@code null} then this method attempts a {@link KeyStore} load without
   * providing {@link java.io.InputStream} parameter.  This allows the load method
   * to generate a empty key store to be used by the {@link #setKey(String, Key, char[])}
   * methods of the keystore manager implementation.
   */
  public void loadKeyStore ()
    throws IOException, NoSuchAlgorithmException, CertificateException
  {
    File f = getFile();
    char[] keyStorePassword;
    if( getPassword() == null ) keyStorePassword = null;
    else                        keyStorePassword = getPassword().toCharArray();
    
    if (isLoggingDebug ()) {
      logDebug ("loading fileName=" + (f != null ? f.getAbsolutePath() : "null")
                + " password=" + (getPassword () != null ? "****" : "null"));
    }

    if (f == null || !f.exists())
    {
      if( isLoggingWarning() )
        logWarning("File " + (f != null ? f.getAbsolutePath() : "null") +
                   " does not exist. using null input stream to load keystore.");
      
      getKeyStore().load(null,keyStorePassword);
      return;
    }

    FileInputStream fis = null;
    try {
      fis = new FileInputStream (f);
      getKeyStore ().load (fis, keyStorePassword);
    }
    finally {
      if (fis != null) fis.close ();
    }
  }

  public synchronized void storeKeyStore()
    throws KeyStoreException, IOException, NoSuchAlgorithmException,
                                           CertificateException
  {
    File f = getFile();
    char[] keyStorePassword;
    if( getPassword() == null ) keyStorePassword = null;
    else                        keyStorePassword = getPassword().toCharArray();
    
    if (isLoggingDebug ()) {
      logDebug ("storing fileName=" + f.getAbsolutePath() +
                " password=" + (getPassword () != null ? "****" : "null"));
    }

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream( f );
      getKeyStore().store( fos, keyStorePassword );
    }
    finally {
      if( fos != null ) fos.close();
    }
  }

  @Override
  public boolean persistKeys() throws KeyManagerException
  {
    File f = getFile();
    if (f == null) {
      return false;
    }
    
    try {
      storeKeyStore();
    } catch (IOException e) {
      throw new KeyManagerException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new KeyManagerException(e);
    } catch (CertificateException e) {
      throw new KeyManagerException(e);
    } catch (KeyStoreException e) {
      throw new KeyManagerException(e);
    }
    return true;
  }
}
