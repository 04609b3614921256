package atg.crypto;

import java.security.GeneralSecurityException;

/**
 * Object capabable of encrypting and decrypting a byte array. Provides simple interface
 * similar to the JCE Cipher class.
 **/

public interface Cipher
{

  /** $Id: //product/DAS/version/11.2/Java/atg/crypto/Cipher.java#3 $$Change: 1174377 $ **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/crypto/Cipher.java#3 $$Change: 1174377 $";

  /**
   * Encrypt plain text.
   * @param pPlainText byte array of text to be encrypted.
   * @return byte array of encrypted text.
   **/

  public byte[] encrypt (byte[] pPlainText)
    throws GeneralSecurityException;

  /**
   * Decrypt an encrypted byte array.
   * @param pCipherText byte array of encrypted text.
   * @return byte array of decrypted text.
   **/

  public byte[] decrypt (byte[] pCipherText)
    throws GeneralSecurityException;

}
