package atg.crypto;

import atg.servlet.sessiontracking.SimpleUniqueIdGenerator;

import java.security.GeneralSecurityException;

/**
 * An id generator that encrypts the id using a Cipher.
 * This extends SimpleUniqueIdGenerator and overrides the generateId ()
 * method. To extend, or overide the id generated see:
 * SimpleUniqueIdGenerator.generateRepositoryId ().
 **/

public class EncryptIdGenerator
extends SimpleUniqueIdGenerator
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/crypto/EncryptIdGenerator.java#3 $$Change: 1174377 $";

  //----------------------------------------
  // property cipher
  //----------------------------------------
  Cipher mCipher;
  public void setCipher (Cipher pCipher) { mCipher = pCipher; }
  public Cipher getCipher () { return mCipher; }

  //----------------------------------------
  // public methods
  //----------------------------------------

  /**
   * Generate an encrypted id using the cipher object. The id generated
   * by an extension of SimpleUniqueIdGenerator, generateRepositoryId ()
   * or generateString (), is encrypted so the following methods to do extend
   * the id will get the encrypted value: generateRepositoryId () and
   * generateString ().
   **/

  public byte[] generateId ()
  {
    byte[] result = super.generateId( );
    try {
      result = mCipher.encrypt (result);
    } catch (GeneralSecurityException e) {
      throw new SecurityException( "EncryptIdGenerator received "+ e );
    }
    return result;
  }

}
