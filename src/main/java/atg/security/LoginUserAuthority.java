package atg.security;

/**
 * A user authority that logs users in by login name and password.
 */
public interface LoginUserAuthority extends UserAuthority {

  /**
   * Checks the password of the login and, if it is right, gives the user the login's persona.
   * @param pUser the user to log in
   * @param pLogin the login name
   * @param pPassword the password, as hashed for login by the authority's password hasher
   * @param pHashKey the key that the password was hashed for login with, or null
   * @return true if the user was logged in
   */
  public boolean login(User pUser, String pLogin, String pPassword, Object pHashKey);
}
