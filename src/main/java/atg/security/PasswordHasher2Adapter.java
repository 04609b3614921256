package atg.security;

/**
 * 
 * <p>
 * Password hashing with a user id.
 * 
 * <p>
 * This class implements methods of PasswordHasher2 for hashing without user id
 * so that they can be called in the context of hashing with user id.
 * 
 */

public abstract class PasswordHasher2Adapter implements PasswordHasher2 {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PasswordHasher2Adapter.java#3 $$Change: 1174377 $";

  /**
   * Dummy login to be passed to the method that uses login
   */
  final static String sDummyLogin = "dummy"; 
  private String mpwdHasherComponentPath;
  
  /**
   * Set Password hasher coponent path
   */
  public void setPwdHasherComponentPath(String pwdHasherComponentPath){
    mpwdHasherComponentPath = pwdHasherComponentPath;
  }
  
  /**
   * Get the Password hasher component path
   * 
   * @return the component path
   */
  @Override
  public String getPwdHasherComponentPath(){
    return mpwdHasherComponentPath;
  }
  /**
   * Generate a hashed password using the configger's hashkey and cipher
   * algorithm Can be any compatible hash algorithm such as SHA-1 This method
   * should be used if we dont care about the user id.
   * 
   * @return encrypted password, simpler interface without user id.
   * @param pPassword
   *          Password that should be encrypted.
   */
  @Override
  public String encryptPassword(String pPassword) {
    return encryptPassword(sDummyLogin, pPassword);
  }

  /**
   * @return True or False for user password against stored value
   * 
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
  @Override
  public boolean checkPassword(String pLoginPassword,
                               String pEncryptedPassword, Object pHashKey) {
    return checkPassword(sDummyLogin, pLoginPassword, pEncryptedPassword,
        pHashKey);
  }

  /**
   * When attempting to login, submit the entered password as a String
   * 
   * @param pPassword
   *          password to be hashed.
   * @return the transformed password, which will be used to compare to what the
   *         UserAuthority produces given a login and the same password
   * 
   */
  @Override
  public String hashPasswordForLogin(String pPassword) {
    return hashPasswordForLogin(sDummyLogin, pPassword);
  }

    
  /**
   * Generated salt based on password hasher configuration. 
   * @return String representing the salt
   */
  public abstract String generateSalt();
  
}
