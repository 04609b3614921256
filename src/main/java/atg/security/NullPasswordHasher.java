package atg.security;

public class NullPasswordHasher implements PasswordHasher {

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/NullPasswordHasher.java#3 $$Change: 1174377 $";

  private String mpwdHasherComponentPath;

  /**
   * This implementation returns the same string again
   */

  @Override
  public String encryptPassword(String pPassword) {
    return pPassword;
  }

  /**
   * This implementation compares two strings for equality
   */

  @Override
  public boolean checkPassword(String pLoginPassword, String pEncryptedPassword, Object pHashKey) {
    if (pLoginPassword == null || pEncryptedPassword == null) return false;
    return pLoginPassword.equals(pEncryptedPassword);
  }

  /**
   * This implementation returns the same string again
   */

  @Override
  public String hashPasswordForLogin(String pPassword) {
    return pPassword;
  }

  /**
   * This implementation returns null always
   */

  @Override
  public Object getPasswordHashKey() {
    return null;
  }

  /**
   * This implementation returns itself always
   */

  @Override
  public PasswordHasher getLoginPasswordHasher() {
    return this;
  }

  public void setPwdHasherComponentPath(String pwdHasherComponentPath) {
    mpwdHasherComponentPath = pwdHasherComponentPath;
  }

  @Override
  public String getPwdHasherComponentPath() {
    return mpwdHasherComponentPath;
  }

}
