package atg.userdirectory;

import atg.security.LoginUserAuthority;
import atg.security.PasswordHasher;
import atg.security.Persona;
import atg.security.User;

/**
 * A user directory authority that logs users in: it finds the login in its directories and
 * checks the password against the user's stored password with its password hasher (or, with
 * none, compares them as they are).
 */
public class UserDirectoryLoginUserAuthority extends UserDirectoryUserAuthority implements LoginUserAuthority {

  private PasswordHasher mPasswordHasher;

  /** Returns the hasher that the stored passwords were hashed with. */
  public PasswordHasher getPasswordHasher() { return mPasswordHasher; }

  /** Sets the hasher that the stored passwords were hashed with. */
  public void setPasswordHasher(PasswordHasher pHasher) { mPasswordHasher = pHasher; }

  @Override
  public boolean login(User pUser, String pLogin, String pPassword, Object pHashKey) {
    if (pLogin == null || pPassword == null) return false;
    for (UserDirectory dir : getUserDirectoryList()) {
      atg.userdirectory.User user = dir.findUserByLogin(pLogin);
      if (user == null) continue;
      String stored = user.getPassword();
      boolean ok;
      if (stored == null) ok = false;
      else if (mPasswordHasher == null) ok = stored.equals(pPassword);
      else ok = mPasswordHasher.checkPassword(pPassword, stored, pHashKey);
      if (!ok) break;
      Persona persona = getPersona(dir.getUserDirectoryName() + SEPARATOR + LOGIN + SEPARATOR + pLogin);
      if (persona == null) break;
      if (pUser != null) pUser.addPersona(persona);
      if (isLoggingDebug()) logDebug("logged in " + pLogin);
      fireAuthenticationSucceeded(getAbsoluteName(), pLogin);
      return true;
    }
    fireAuthenticationFailed(getAbsoluteName(), pLogin);
    return false;
  }
}
