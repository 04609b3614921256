/*
 * Hashes a password by deriving a PBKDF2 key salted with the login's bytes and returning that key
 * as base16 text, where the parent instead uses the derived key to MAC the password.
 * getLoginPasswordHasher copies the settings into a fresh instance so that login-time hashing
 * follows the same scheme.
 */
package atg.security;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF2PasswordHasherMultiPass extends PBKDF2PasswordHasher {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PBKDF2PasswordHasherMultiPass.java#2 $$Change: 1180345 $";

  /**
   * Return one to use when hashing the login-time password
   * @return a PasswordHasher
   */

  @Override
  public PasswordHasher getLoginPasswordHasher() {
    // The no-argument constructor gives this instance a fresh random hash key, and salt size is
    // not copied, so it keeps its default.
    PBKDF2PasswordHasher hasher = new PBKDF2PasswordHasherMultiPass();
    hasher.setHashIterations(getHashIterations());
    hasher.setKeyLength(getKeyLength());
    hasher.setEncoding(getEncoding());
    hasher.setAlgorithm(getAlgorithm());
    hasher.setPwdHasherComponentPath(getPwdHasherComponentPath());
    return hasher;
  }

  /** *
   * Generate a hashed password using the passed values
   */

  @Override
  public String encryptPassword(String pLogin, String pPassword) {

    String encryptedPw = null;

    try {
      // The login's bytes in the default charset are the salt, so equal passwords under different
      // logins hash differently; a null login throws NullPointerException here.
      byte[] salt = pLogin.getBytes();
      // Get the PBKDF2 hash of the password
      encryptedPw = getHashOfPassword(pPassword, salt, getHashIterations(), getKeyLength(), getAlgorithm());
    } catch (NoSuchAlgorithmException exc) {
      throw new IllegalStateException("Unable to hash password", exc);
    } catch (InvalidKeySpecException exc) {
      throw new IllegalStateException("Unable to hash password", exc);
    } catch (UnsupportedEncodingException exc) {
      throw new IllegalStateException("Unable to hash password", exc);
    }

    return encryptedPw;
  }

  /*
   * Returns the base16-encoded PBKDF2 key derived from the password.
   */
  private String getHashOfPassword(String password, byte[] salt, int iterations, int keyLength, String algorithm)
    throws UnsupportedEncodingException, InvalidKeySpecException, NoSuchAlgorithmException
  {
    // The factory name is "PBKDF2With" plus the algorithm, so an algorithm of HmacSHA512 selects
    // PBKDF2WithHmacSHA512.
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2With" + algorithm);
    KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
    SecretKey tmp = factory.generateSecret(spec);
    new SecretKeySpec(tmp.getEncoded(), algorithm);
    
    // Output is always base16, whatever the encoding setting; the default 512-bit key length gives
    // 64 bytes and so 128 characters.
    return BinaryToTextEncoders.encode("base16",tmp.getEncoded());
  }
}
