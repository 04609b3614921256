package atg.security;

import atg.service.datacollection.DataListener;

/**
 * A user authority names the personae (users, groups, roles) of one source of identities and
 * tells its listeners about logins that succeed or fail.
 */
public interface UserAuthority {

  /** Returns the name of this authority, unique among the authorities of a program. */
  public String getUserAuthorityName();

  /** Tells the authority that the given user is gone, so it can drop what it keeps for it. */
  public void userDestroyed(User pUser);

  /** Returns the persona with the given key (usually a name), or null if there is none. */
  public Persona getPersona(Object pKey);

  /** Adds a listener for {@link AuthenticationSucceededEvent}s. */
  public void addAuthenticationSucceededListener(DataListener pListener);

  /** Removes a listener for {@link AuthenticationSucceededEvent}s. */
  public void removeAuthenticationSucceededListener(DataListener pListener);

  /** Adds a listener for {@link AuthenticationFailedEvent}s. */
  public void addAuthenticationFailedListener(DataListener pListener);

  /** Removes a listener for {@link AuthenticationFailedEvent}s. */
  public void removeAuthenticationFailedListener(DataListener pListener);
}
