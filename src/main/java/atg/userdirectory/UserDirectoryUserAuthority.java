package atg.userdirectory;

import atg.nucleus.ServiceException;
import atg.security.GenericPersona;
import atg.security.GenericUserAuthority;
import atg.security.Persona;
import atg.security.PrincipalUserAuthority;
import atg.security.SerializedUserAuthority;
import atg.security.User;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user authority whose personae are the principals (users, organizations, roles) of one or
 * more user directories. A persona is named
 * <code>directory$kind$key</code>: kind "login" names a user by login, "user" a user by
 * primary key, "org" an organization and "role" a role by primary key, e.g.
 * <code>Profile$login$admin</code>. A bare key names a user by primary key (or else by login) in any directory.
 * A directory persona holds the personae of its effective principals (its organizations and
 * roles) and carries their access rights.
 */
public class UserDirectoryUserAuthority extends GenericUserAuthority implements PrincipalUserAuthority {

  /** Separates the parts of a persona name. */
  public static final String SEPARATOR = "$";
  /** The kind of a user named by login. */
  public static final String LOGIN = "login";
  /** The kind of a user named by primary key. */
  public static final String USER = "user";
  /** The kind of an organization. */
  public static final String ORGANIZATION = "org";
  /** The kind of a role. */
  public static final String ROLE = "role";

  private String mUserAuthorityName;
  private UserDirectory[] mUserDirectoryList = new UserDirectory[0];
  private PersonaFactory mPersonaFactory;

  /** Registers the authority so that personae serialized with it can be read back. */
  @Override
  public void doStartService() throws ServiceException {
    SerializedUserAuthority.register(this);
  }

  /** Returns the name of the authority; by default its component name. */
  @Override
  public String getUserAuthorityName() {
    if (mUserAuthorityName == null) return getAbsoluteName();
    return mUserAuthorityName;
  }

  /** Sets the name of the authority. */
  public void setUserAuthorityName(String pName) { mUserAuthorityName = pName; }

  /** Returns the directories of the authority. */
  public UserDirectory[] getUserDirectoryList() { return mUserDirectoryList; }

  /** Sets the directories of the authority. */
  public void setUserDirectoryList(UserDirectory[] pDirectories) {
    mUserDirectoryList = pDirectories == null ? new UserDirectory[0] : pDirectories;
  }

  /** Returns the directories of the authority keyed by their names. */
  public Map getUserDirectories() {
    Map<String, UserDirectory> map = new LinkedHashMap<>();
    for (UserDirectory dir : mUserDirectoryList) map.put(dir.getUserDirectoryName(), dir);
    return Collections.unmodifiableMap(map);
  }

  /** Returns the factory that makes the personae of users named by login, or null. */
  public PersonaFactory getPersonaFactory() { return mPersonaFactory; }

  /** Sets the factory that makes the personae of users named by login. */
  public void setPersonaFactory(PersonaFactory pFactory) { mPersonaFactory = pFactory; }

  @Override
  public void userDestroyed(User pUser) {
  }

  /**
   * Returns the persona for a key: a persona name (see the class comment), a bare user
   * primary key, or a {@link DirectoryPrincipal}. Returns null if nothing matches.
   */
  @Override
  public Persona getPersona(Object pKey) {
    if (pKey instanceof DirectoryPrincipal) return getPersonaForPrincipal((DirectoryPrincipal) pKey);
    if (!(pKey instanceof String)) return null;
    String name = (String) pKey;
    String[] parts = splitName(name);
    if (parts == null) {
      for (UserDirectory dir : mUserDirectoryList) {
        DirectoryPrincipal p = dir.findUserByPrimaryKey(name);
        if (p == null) p = dir.findUserByLogin(name);
        if (p != null) return createPersona(personaName(p), p);
      }
      return null;
    }
    UserDirectory dir = (UserDirectory) getUserDirectories().get(parts[0]);
    if (dir == null) return null;
    if (LOGIN.equals(parts[1]) && mPersonaFactory != null) return mPersonaFactory.createPersona(parts[2], this);
    DirectoryPrincipal principal = findPrincipal(dir, parts[1], parts[2]);
    return principal == null ? null : createPersona(name, principal);
  }

  private static String[] splitName(String pName) {
    int first = pName.indexOf(SEPARATOR);
    if (first < 0) return null;
    int second = pName.indexOf(SEPARATOR, first + 1);
    if (second < 0) return null;
    return new String[] {
      pName.substring(0, first), pName.substring(first + 1, second), pName.substring(second + 1)
    };
  }

  private static DirectoryPrincipal findPrincipal(UserDirectory pDir, String pKind, String pKey) {
    if (LOGIN.equals(pKind)) return pDir.findUserByLogin(pKey);
    if (USER.equals(pKind)) return pDir.findUserByPrimaryKey(pKey);
    if (ORGANIZATION.equals(pKind)) return pDir.findOrganizationByPrimaryKey(pKey);
    if (ROLE.equals(pKind)) return pDir.findRoleByPrimaryKey(pKey);
    return null;
  }

  /** Returns the persona name of a directory principal. */
  public String personaName(DirectoryPrincipal pPrincipal) {
    String dir = pPrincipal.getUserDirectory() == null ? "" : pPrincipal.getUserDirectory().getUserDirectoryName();
    if (pPrincipal instanceof atg.userdirectory.User) {
      String login = ((atg.userdirectory.User) pPrincipal).getLogin();
      if (login != null) return dir + SEPARATOR + LOGIN + SEPARATOR + login;
      return dir + SEPARATOR + USER + SEPARATOR + pPrincipal.getPrimaryKey();
    }
    String kind = (pPrincipal instanceof Role) ? ROLE : ORGANIZATION;
    return dir + SEPARATOR + kind + SEPARATOR + pPrincipal.getPrimaryKey();
  }

  /** Creates the persona of a directory principal under the given name. */
  protected Persona createPersona(String pName, DirectoryPrincipal pPrincipal) {
    return new DirectoryPersona(pName, this, pPrincipal);
  }

  /** Returns the directory principal of a persona of this authority, or null. */
  @Override
  public DirectoryPrincipal getPrincipalForPersona(Persona pPersona) {
    if (pPersona instanceof DirectoryPersona) return ((DirectoryPersona) pPersona).getPrincipal();
    if (pPersona == null) return null;
    Persona p = getPersona(pPersona.getName());
    return (p instanceof DirectoryPersona) ? ((DirectoryPersona) p).getPrincipal() : null;
  }

  /** Returns the persona of a directory principal (or a persona given as principal), or null. */
  @Override
  public Persona getPersonaForPrincipal(Principal pPrincipal) {
    if (pPrincipal instanceof Persona) return (Persona) pPrincipal;
    if (!(pPrincipal instanceof DirectoryPrincipal)) return null;
    DirectoryPrincipal principal = (DirectoryPrincipal) pPrincipal;
    return createPersona(personaName(principal), principal);
  }

  /**
   * The persona of a directory principal. It holds the personae of the principal's effective
   * principals and carries their access rights.
   */
  public static class DirectoryPersona extends GenericPersona {

    private final transient DirectoryPrincipal mPrincipal;

    /** Creates the persona of a principal. */
    public DirectoryPersona(String pName, UserDirectoryUserAuthority pAuthority, DirectoryPrincipal pPrincipal) {
      super(pName, pAuthority);
      mPrincipal = pPrincipal;
    }

    /** Returns the directory principal. */
    public DirectoryPrincipal getPrincipal() { return mPrincipal; }

    private Collection effective() {
      Collection c = mPrincipal == null ? null : mPrincipal.getEffectivePrincipals();
      return c == null ? Collections.emptyList() : c;
    }

    @Override
    public boolean hasPersona(Persona pPersona) {
      if (super.hasPersona(pPersona)) return true;
      if (!(pPersona instanceof DirectoryPersona)) return false;
      DirectoryPrincipal target = ((DirectoryPersona) pPersona).getPrincipal();
      return target != null && (target.equals(mPrincipal) || effective().contains(target));
    }

    @Override
    public Persona[] getSubPersonae() {
      UserDirectoryUserAuthority authority = (UserDirectoryUserAuthority) getUserAuthority();
      List<Persona> result = new ArrayList<>();
      for (Object o : effective()) {
        if (o instanceof DirectoryPrincipal && !o.equals(mPrincipal) && authority != null)
          result.add(authority.getPersonaForPrincipal((DirectoryPrincipal) o));
      }
      Collections.addAll(result, super.getSubPersonae());
      return result.toArray(new Persona[result.size()]);
    }

    @Override
    public Collection getAccessRights() {
      Set<Object> rights = new LinkedHashSet<>(super.getAccessRights());
      if (mPrincipal != null && mPrincipal.getAccessRights() != null) rights.addAll(mPrincipal.getAccessRights());
      for (Object o : effective()) {
        if (o instanceof DirectoryPrincipal && ((DirectoryPrincipal) o).getAccessRights() != null)
          rights.addAll(((DirectoryPrincipal) o).getAccessRights());
      }
      return rights;
    }
  }
}
