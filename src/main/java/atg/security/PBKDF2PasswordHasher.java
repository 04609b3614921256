package atg.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF2PasswordHasher extends PasswordHasher2Adapter {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PBKDF2PasswordHasher.java#3 $$Change: 1174377 $";

  /**
   * Construct one with a random hash key (salt)
   */
  public PBKDF2PasswordHasher() {
    mHashKey = new Long(new SecureRandom().nextLong());
  }

  /**
   * Construct one with the provided key
   */

  public PBKDF2PasswordHasher(Long pHashKey) {
    mHashKey = pHashKey;
  }

  private Long mHashKey;
  private String mAlgorithm;

  /**
   * @return the cryptographic algorithm used to generate the hash.
   */

  public String getAlgorithm() {
    return mAlgorithm;
  }

  /**
   * Specifies the cryptographic algorithm used to generate the hash.
   */

  public void setAlgorithm(String pAlgorithm) {
    mAlgorithm = pAlgorithm;
  }

  private String mEncoding = "base16";

  /**
   * @return the method to convert from bytes to characters.
   */

  public String getEncoding() {
    return mEncoding;
  }

  /**
   * Specify the method to convert from bytes to characters. By default, base16 (hexadecimal) is used.
   * 
   * @see NullEncoder
   * @see Base16Encoder
   * @see Base64Encoder
   */

  public void setEncoding(String pMethod) {
    mEncoding = pMethod;
  }

  /** How many iterations of the PBKDF2 algorithm to use. Higher is more CPU intensive to brute-force weak passwords. */
  private int mHashIterations = 1000;
  public void setHashIterations(int pHashIterations) { mHashIterations = pHashIterations; }
  public int getHashIterations() { return mHashIterations; }

  /** How many bytes of salt generateSalt() produces. */
  private int mSaltSize = 20;
  public void setSaltSize(int pSaltSize) { mSaltSize = pSaltSize; }
  public int getSaltSize() { return mSaltSize; }

  /** Target length in bits. Length-limited to the output of the hash function. */
  private int mKeyLength = 512;
  public void setKeyLength(int pKeyLength) { mKeyLength = pKeyLength; }
  public int getKeyLength() { return mKeyLength; }

  /**
   * Return the hash key of this hasher
   * @return the hash key
   */

  @Override
  public Object getPasswordHashKey() { return mHashKey; }

  /**
   * Return one to use when hashing the login-time password
   * @return a PasswordHasher
   */

  @Override
  public PasswordHasher getLoginPasswordHasher() {
    PBKDF2PasswordHasher hasher = new PBKDF2PasswordHasher();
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
      byte[] salt = pLogin.getBytes();
      // Get the secret key to use for the hash
      SecretKeySpec secret = getSecret(pPassword, salt, mHashIterations, mKeyLength, mAlgorithm);
      // Get the hash of the password
      byte[] data = getHashOfPassword(secret, pPassword, mAlgorithm);
      encryptedPw = BinaryToTextEncoders.encode(mEncoding, data);
    } catch (NoSuchAlgorithmException exc) {
      throw new IllegalStateException("Unable to hash password", exc);
    } catch (InvalidKeySpecException exc) {
      throw new IllegalStateException("Unable to hash password", exc);
    } catch (UnsupportedEncodingException exc) {
      throw new IllegalStateException("Unable to hash password", exc);
    } catch (InvalidKeyException exc) {
      throw new IllegalStateException("Unable to hash password", exc);
    }

    return encryptedPw;
  }

  /*
   * Returns the secret to use to hash the password.
   */
  private SecretKeySpec getSecret(String password, byte[] salt, int iterations, int keyLength, String algorithm)
    throws UnsupportedEncodingException, InvalidKeySpecException, NoSuchAlgorithmException
  {
    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2With" + algorithm);
    KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
    SecretKey tmp = factory.generateSecret(spec);
    return new SecretKeySpec(tmp.getEncoded(), algorithm);
  }

  /*
   * Returns the hash of the password
   */
  private byte[] getHashOfPassword(SecretKeySpec secret, String plainPassword, String algorithm)
    throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException
  {
    // Generate the hash using the secret key and the password
    Mac mac = Mac.getInstance(algorithm);
    mac.init(secret);

    byte[] password = plainPassword.getBytes("UTF-8");
    byte[] hashedPassword = mac.doFinal(password);

    return hashedPassword;
  }


  /**
   * Returns true if pLogin, pLoginPassword, pEncryptedPassword and pHashKey are non-null and
   * pLoginPassword equals pEncryptedPassword.
   */

  @Override
  public boolean checkPassword(String pLogin, String pLoginPassword, String pEncryptedPassword, Object pHashKey) {

    if (pLogin == null || pLoginPassword == null || pEncryptedPassword == null || pHashKey == null) return false;
    return pLoginPassword.equals(pEncryptedPassword);
  }

  /**
   * This implementation returns the result of encryptPassword(pLogin, pPassword)
   */

  @Override
  public String hashPasswordForLogin(String pLogin, String pPassword) {

    String encryptedPassword = encryptPassword(pLogin,pPassword);

    return encryptedPassword;
  }


  /*
   * Used to generate the salt
   */
      public byte[] getSalt(int salt_size) {
        SecureRandom secureRandom = null;

        //First try the SHA1PRNG from the SUN provider
        //If not available, fall back to the default SecureRandom
        //
        try {
          secureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e) {
          secureRandom = new SecureRandom();
        }

        byte[] salt = new byte[salt_size];
        secureRandom.nextBytes(salt);
        return salt;
      }

      /**
       * Generated salt based on password hasher configuration.
       * @return String representing the salt based on the value returned from getSalt()
       */

      @Override
      public String generateSalt() {
      String saltString = null;
      byte[] saltBytes = getSalt(mSaltSize);
      if (saltBytes != null )
      {
      saltString = BinaryToTextEncoders.encode(mEncoding, saltBytes);
      return saltString;
      }
           return saltString;
          }


}
