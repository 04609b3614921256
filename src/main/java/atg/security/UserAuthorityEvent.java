package atg.security;

import java.util.EventObject;

/**
 * The base class of events fired by a user authority.
 */
public class UserAuthorityEvent extends EventObject {

  /** Creates an event fired by the given authority. */
  public UserAuthorityEvent(UserAuthority pAuthority) {
    super(pAuthority);
  }

  /** Returns the authority that fired the event. */
  public UserAuthority getUserAuthority() {
    return (UserAuthority) getSource();
  }
}
