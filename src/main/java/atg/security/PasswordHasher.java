package atg.security;

import java.io.Serializable;

public interface PasswordHasher extends Serializable {

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PasswordHasher.java#3 $$Change: 1174377 $";

  /** *
   * Generate a hashed password using the configger's hashkey and cipher
   * algorithm Can be any compatible hash algorithm such as SHA-1
   */

  public String encryptPassword(String pPassword);

  /** *
   * Verify that a login-entered password is the same as the one stored in a
   * profile, after accounting for hashing. This method has only indirect
   * knowledge of the profile, hence the other things it needs to know about it
   * are passed here.
   * 
   * @param pLoginPassword
   *          The String entered from a login form
   * @param pEncryptedPassword
   *          The String stored in the profile
   * @param pHashKey
   *          The salt (eg) to compare on
   */

  public boolean checkPassword(String pLoginPassword, String pEncryptedPassword, Object pHashKey);

  /**
   * When attempting to login, submit the entered password as a String
   * 
   * @param pPassword
   *          The String entered from a login form
   * @return the transformed password, which will be used to compare to what the
   *         UserAuthority produces given a login and the same password
   * 
   */

  public String hashPasswordForLogin(String pPassword);

  /**
   * Return the hashkey used to create password hashes, used during setup although
   * note that checkPassword() also takes one of these as a parameter in case
   * different hashers can be used.
   * 
   * @return the hashkey used to create password hashes, used during setup
   */

  public Object getPasswordHashKey();

  /**
   * Return the password hasher to use during login(). This
   * may be linked to the setup hasher or some default, and is passed as a
   * parameter by the code checking the password, something like this ...
   * 
   * profile.checkEncryptedPassword (loginPassword, profile.getPassword(),
   * profile.getPasswordHasher(), profile.getPasswordHashKey() );
   * 
   * @return the password hasher used during login()
   */

  public PasswordHasher getLoginPasswordHasher();

  /**
   * Return the Password hasher component path
   * 
   * @return the component path
   */

  public String getPwdHasherComponentPath();
}
