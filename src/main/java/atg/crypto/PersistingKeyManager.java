package atg.crypto;

/**
 * Interface that extends KeyManager and adds the persistKeys method to store
 * any keys that have been set using setKey. 
 *
 */
public interface PersistingKeyManager
  extends KeyManager
{
  /** $Id: //product/DAS/version/11.2/Java/atg/crypto/PersistingKeyManager.java#1 $ **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/crypto/PersistingKeyManager.java#1 $";
  /**
   * Persist any keys that have been set.
   * @return boolean true if there any keys to write, and false if no keys were available to write.
   * @throws KeyManagerException
   * @see KeyManager#setKey
   */
  public boolean persistKeys()
    throws KeyManagerException;

}
