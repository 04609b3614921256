package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes a reference to a user authority into a serialized persona and finds the authority
 * again when the persona is read back. Authorities that are not serializable themselves are
 * written by name and found in the registry of started authorities.
 */
public class SerializedUserAuthority {

  private static final ConcurrentHashMap<String, UserAuthority> sAuthorities =
    new ConcurrentHashMap<>();

  /** Registers an authority so that personae serialized with it can be read back. */
  public static void register(UserAuthority pAuthority) {
    if (pAuthority != null && pAuthority.getUserAuthorityName() != null)
      sAuthorities.put(pAuthority.getUserAuthorityName(), pAuthority);
  }

  /** Returns the registered authority of the given name, or null. */
  public static UserAuthority getUserAuthority(String pName) {
    return pName == null ? null : sAuthorities.get(pName);
  }

  /** Writes a reference to the authority to the stream. */
  public static void write(ObjectOutputStream pOut, UserAuthority pAuthority) throws IOException {
    if (pAuthority == null) {
      pOut.writeObject(null);
    }
    else if (pAuthority instanceof Serializable) {
      pOut.writeObject(pAuthority);
    }
    else {
      register(pAuthority);
      pOut.writeObject(pAuthority.getUserAuthorityName());
    }
  }

  /** Reads back an authority written by {@link #write}. */
  public static UserAuthority read(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
    Object o = pIn.readObject();
    if (o instanceof UserAuthority) return (UserAuthority) o;
    if (o instanceof String) return getUserAuthority((String) o);
    return null;
  }
}
