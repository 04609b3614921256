package atg.security;

/**
 * Hands out the salt that a login's password is hashed with, so that a client can hash a
 * password for login before sending it.
 */
public interface SaltFetcher {

  /** Returns the salt for the login, or null if there is none. */
  public byte[] getSalt(String pLogin);
}
