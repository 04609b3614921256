package atg.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The identity of whoever runs the current code: the personae that user authorities have
 * issued to it on login. A user has a persona if one of its personae holds it; every user has
 * the everyone persona. The user of the current thread is kept by
 * {@link ThreadSecurityManager}.
 */
public class User implements Serializable {

  private final List<Persona> mPersonae = new ArrayList<>();

  /** Creates a user with no personae. */
  public User() {
  }

  /** Adds a persona to the user; null and repeats are ignored. */
  public void addPersona(Persona pPersona) {
    if (pPersona == null) return;
    synchronized (mPersonae) {
      if (!mPersonae.contains(pPersona)) mPersonae.add(pPersona);
    }
  }

  /** Removes a persona from the user. */
  public void removePersona(Persona pPersona) {
    synchronized (mPersonae) {
      mPersonae.remove(pPersona);
    }
  }

  /**
   * Replaces the personae that the given authority issued to the user with the given ones.
   * @exception InvalidPersonaException if one of them was issued by another authority
   */
  public void setPersonae(UserAuthority pAuthority, Persona[] pPersonae) throws InvalidPersonaException {
    if (pPersonae != null) {
      for (Persona p : pPersonae) {
        if (p == null || !sameAuthority(p.getUserAuthority(), pAuthority))
          throw new InvalidPersonaException(String.valueOf(p));
      }
    }
    synchronized (mPersonae) {
      mPersonae.removeIf(p -> sameAuthority(p.getUserAuthority(), pAuthority));
      if (pPersonae != null) {
        for (Persona p : pPersonae) addPersona(p);
      }
    }
  }

  /** Removes all the personae of the user (logs it out). */
  public void clearPersonae() {
    synchronized (mPersonae) {
      mPersonae.clear();
    }
  }

  /** Returns all the personae of the user, in the order they were added. */
  public Persona[] getPersonae() {
    synchronized (mPersonae) {
      return mPersonae.toArray(new Persona[mPersonae.size()]);
    }
  }

  /** Returns the personae issued to the user by the given authority; empty if none. */
  public Persona[] getPersonae(UserAuthority pAuthority) {
    List<Persona> result = new ArrayList<>();
    synchronized (mPersonae) {
      for (Persona p : mPersonae) {
        if (sameAuthority(p.getUserAuthority(), pAuthority)) result.add(p);
      }
    }
    return result.toArray(new Persona[result.size()]);
  }

  /** Returns the first persona that the given authority issued to the user, or null. */
  public Persona getPrimaryPersona(UserAuthority pAuthority) {
    Persona[] personae = getPersonae(pAuthority);
    return personae.length == 0 ? null : personae[0];
  }

  /** Returns true if one of the user's personae holds the given one. */
  public boolean hasPersona(Persona pPersona) {
    if (pPersona == null) return false;
    if (AliasedPersona.unalias(pPersona) instanceof EveryonePersona) return true;
    for (Persona p : getPersonae()) {
      if (p.hasPersona(pPersona)) return true;
    }
    return false;
  }

  /** Returns true if one of the user's personae carries the given access right. */
  public boolean hasAccessRight(AccessRight pRight) {
    if (pRight == null) return false;
    for (Persona p : getPersonae()) {
      if (p.getAccessRights() != null && p.getAccessRights().contains(pRight)) return true;
    }
    return false;
  }

  static boolean sameAuthority(UserAuthority pA, UserAuthority pB) {
    if (pA == pB) return true;
    if (pA == null || pB == null) return false;
    String a = pA.getUserAuthorityName();
    return a != null && a.equals(pB.getUserAuthorityName());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("User[");
    Persona[] personae = getPersonae();
    for (int i = 0; i < personae.length; i++) {
      if (i > 0) sb.append(", ");
      sb.append(personae[i]);
    }
    return sb.append(']').toString();
  }
}
