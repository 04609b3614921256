package atg.service.webhook;

import atg.core.util.function.Supplier;
import atg.crypto.KeyManager;
import atg.crypto.KeyManagerException;
import atg.crypto.KeyStoreKeyManager;
import atg.crypto.PersistingKeyManager;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.security.AliasedPasswordBroker;
import atg.security.PasswordBrokerException;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Default implementation of SecretKeyManager that uses a KeyManager to store keys and uses an
 * AliasedPasswordBroker or a KeyStoreKeyManager's embedded KeyStorePasswordBroker to store the
 * password for the KeyManager. For keys, this generates keys of type KeyGenerator.getInstance("HmacSHA1")
 * when needed and persists them.
 * @see KeyManager,KeyStoreKeyManager,AliasedPasswordBroker,KeyStorePasswordBroker,KeyGenerator,javax.crypto.SecretKey
 */
public class SecretKeyManagerImpl extends GenericService
  implements SecretKeyManager<Void>
{

  //----------------------------------------
  // constants
  //----------------------------------------
  
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/SecretKeyManagerImpl.java#1 $";

  /**
   * Name of key generator algorithm to use.
   */
  public static final String KEY_GENERATOR_ALGORITHM = "HmacSHA1";

  //----------------------------------------
  // members
  //----------------------------------------

  private String mKeyPasswordAliasName = "atg.service.webhook.KeyPassword";

  //----------------------------------------
  // properties
  //----------------------------------------
  
  //---------------------------------------- 
  // property: mKeyPasswordAliasName
  //---------------------------------------- 
 
  /**
   * Set the alias name for the password for the keystore.
   * @param pKeyPasswordAliasName the name to set
   */
  public void setKeyPasswordAliasName(String pKeyPasswordAliasName)  
  {
    mKeyPasswordAliasName = pKeyPasswordAliasName;
  }
  
  /**
   * Get the alias name for the keystore password.
   * @return the name
   */
  public String getKeyPasswordAliasName()  
  {
    return mKeyPasswordAliasName;
  }
  
  //---------------------------------------- 
  // property: mAliasedPasswordBroker
  //----------------------------------------
  
  private AliasedPasswordBroker mAliasedPasswordBroker;
  
  /**
   * Set the AliasedPasswordBroker used to get or store the password to use to retrieve keys.
   * If no value is set, this will use the password broker of the KeyManager, if it is a KeyStoreKeyManager.
   * @param pAliasedPasswordBroker the broker to use
   */
  public void setAliasedPasswordBroker(AliasedPasswordBroker pAliasedPasswordBroker)  
  {
    mAliasedPasswordBroker = pAliasedPasswordBroker;
  }
  
  /**
   * Get the AliasedPasswordBroker used to get or store the password to use to retrieve keys.
   * @return the broker to use
   */
  public AliasedPasswordBroker getAliasedPasswordBroker()  
  {
    return mAliasedPasswordBroker;
  }
  
  //---------------------------------------- 
  // property: mKeyManager
  //----------------------------------------
  
  private KeyManager mKeyManager;
  
  /**
   * Set the KeyManager used to keep keys.
   * @param pKeyManager the KeyManager
   */
  public void setKeyManager(KeyManager pKeyManager)
  {
    mKeyManager = pKeyManager;
  }
  
  /**
   * Get the KeyManager used to keep keys.
   * @return the KeyManager
   */
  public KeyManager getKeyManager()
  {
    return mKeyManager;
  }
  
  //---------------------------------------- 
  // property: mPasswordGenerator
  //----------------------------------------
  
  private Supplier<String> mPasswordGenerator;
  
  /**
   * Set the password generator used when no password is present for the keystore.
   * @param pPasswordGenerator the password generator
   */
  public void setPasswordGenerator(Supplier<String> pPasswordGenerator)  
  {
    mPasswordGenerator = pPasswordGenerator;
  }
  
  /**
   * Get the password generator used when no password is present for the keystore.
   * @return the password generator
   */
  public Supplier<String> getPasswordGenerator()  
  {
    return mPasswordGenerator;
  }
  
  //---------------------------------------- 
  // method: generatePassword
  //----------------------------------------
  
  /**
   * Helper method that generates the password for the keystore.
   * @return the password
   */
  protected String generatePassword()
  {
    return getPasswordGenerator().get();
  }

  //----------------------------------------
  // method: getSecretKey
  //----------------------------------------

  @SuppressWarnings("resource")
  @Override
  public SecretKey getSecretKey(String pKeyAlias, Void pKeyCreationSpecification, boolean pRecreate)
    throws KeyStoreException
  {
    KeyManager keyMgr = getKeyManager();
    
    AliasedPasswordBroker passwordBroker = getAliasedPasswordBroker();
    // A broker set on this component takes precedence; the key manager's own broker is used only
    // when none is set and the manager is a KeyStoreKeyManager. Repeating the startup fallback
    // here also covers a broker property set to null after startup.
    if (passwordBroker == null && keyMgr instanceof KeyStoreKeyManager) {
      passwordBroker = ((KeyStoreKeyManager)keyMgr).getPasswordBroker();
    }

    String password;
    try {
      // One password, looked up under getKeyPasswordAliasName(), protects every key alias this
      // manager stores, so all aliases share it.
      password = passwordBroker.getPassword(getKeyPasswordAliasName());
      
      // On first use, a new password is generated and stored under the alias, so later calls and
      // later keys use the same value.
      if (password == null) {
        password = generatePassword();
        // FIXME - consider storing this once and then rereading it
        passwordBroker.setPassword(getKeyPasswordAliasName(), password);
      }
    }
    catch (PasswordBrokerException exc) {
      // Broker failures are rethrown as the interface's declared KeyStoreException, keeping the
      // broker exception as the cause.
      throw new KeyStoreException(exc);
    }

    SecretKey key = null;
    
    try {
      // With pRecreate the stored key is never read, so a new key is generated and replaces
      // whatever was stored under pKeyAlias.
      if (!pRecreate) {
        // note: only the alias password is checked, we do not check the password of the keystore.
        // this might be worth doing
        key = (SecretKey)keyMgr.getKey(pKeyAlias, password.toCharArray());
      }
      // Null covers both the recreate case and a key manager that returns no key for the alias;
      // either way a new key is generated.
      if (key == null) {
        // HmacSHA1 is a standard JCE algorithm name, so NoSuchAlgorithmException is expected only
        // from a provider set lacking it.
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_GENERATOR_ALGORITHM);
        key = keyGen.generateKey();

        // The key is stored under the same password that getKey uses above, so the next call
        // without pRecreate can read it back.
        keyMgr.setKey(pKeyAlias, key, password.toCharArray());
        
        // Only a PersistingKeyManager is asked to persist here; for any other key manager, no
        // persist step is called after setKey.
        if (keyMgr instanceof PersistingKeyManager) {
          ((PersistingKeyManager)keyMgr).persistKeys();
        }
      }
      return key;
    }
    catch (NoSuchAlgorithmException exc) {
      throw new KeyStoreException(exc);
    }
    catch (KeyManagerException exc) {
      // A KeyStoreException wrapped by the key manager is unwrapped so callers see it directly;
      // other key manager failures are wrapped instead.
      if (exc.getCause() instanceof KeyStoreException) {
        throw (KeyStoreException)exc.getCause();
      }
      throw new KeyStoreException(exc);
    }
  }

  @Override
  public void doStartService() throws ServiceException
  {
    super.doStartService();
    
    // Resolves the fallback broker once at startup, so getAliasedPasswordBroker reports the broker
    // in use; a broker set in configuration is kept.
    if (getKeyManager() instanceof KeyStoreKeyManager && getAliasedPasswordBroker() == null) {
      setAliasedPasswordBroker(((KeyStoreKeyManager)getKeyManager()).getPasswordBroker());
    }
  }
}
