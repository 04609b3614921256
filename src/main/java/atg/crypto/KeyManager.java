package atg.crypto;

import java.security.Key;

/**
 * Component for getting or setting a key based on the alias and password.
 **/

public interface KeyManager {

  /** $Id: //product/DAS/version/11.2/Java/atg/crypto/KeyManager.java#3 $$Change: 1174377 $ **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/crypto/KeyManager.java#3 $$Change: 1174377 $";

  /**
   * Get a key using the alias and the password.
   * @param pAlias alias used to retrieve the key.
   * @param pPassword password.
   * @return the key associated with the alias value.
   * @exception KeyManagerException if an error occurs retrieving the key.
   **/

  public Key getKey (String pAlias, char[] pPassword)
    throws KeyManagerException;

  /**
   * Sets a key using the alias and the password.
   * @param pAlias alias used to set the key.
   * @param pPassword password.
   * @exception KeyManagerException if an error occurs setting the key.
   **/

  public void setKey (String pAlias, Key pKey, char[] pPassword)
    throws KeyManagerException;
    
  
}
