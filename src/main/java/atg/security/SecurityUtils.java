package atg.security;

/**
 * Helpers shared by the security classes.
 */
public class SecurityUtils {

  /**
   * Returns the printable form of a persona: its authority's name, a colon and its own name,
   * e.g. <code>UserDirectory:Profile$login$admin</code>.
   */
  public static String personaToString(Persona pPersona) {
    if (pPersona == null) return "null";
    UserAuthority authority = pPersona.getUserAuthority();
    String authorityName = authority == null ? null : authority.getUserAuthorityName();
    return (authorityName == null ? "" : authorityName + ":") + pPersona.getName();
  }
}
