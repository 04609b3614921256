package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain persona: a name issued by a user authority, with attributes, access rights and
 * the sub-personae it holds.
 */
public class GenericPersona implements Persona, Serializable {

  private String mName;
  private transient UserAuthority mAuthority;
  private List<Persona> mSubPersonae = new ArrayList<>();
  private Map<String, Object> mAttributes = new HashMap<>();
  private Set<AccessRight> mAccessRights = new LinkedHashSet<>();

  /**
   * Creates a persona of the given name issued by the given authority.
   */
  public GenericPersona(String pName, UserAuthority pAuthority) {
    mName = pName;
    mAuthority = pAuthority;
  }

  @Override
  public String getName() { return mName; }

  @Override
  public UserAuthority getUserAuthority() { return mAuthority; }

  /**
   * Returns true if the given persona is this one or is held, directly or through other
   * sub-personae, by this one.
   */
  @Override
  public boolean hasPersona(Persona pPersona) {
    if (pPersona == null) return false;
    Persona target = AliasedPersona.unalias(pPersona);
    if (target instanceof EveryonePersona) return true;
    return hasPersona(target, new ArrayList<Persona>());
  }

  private boolean hasPersona(Persona pTarget, List<Persona> pVisited) {
    if (equals(pTarget)) return true;
    pVisited.add(this);
    synchronized (mSubPersonae) {
      for (Persona sub : mSubPersonae) {
        Persona p = AliasedPersona.unalias(sub);
        if (pVisited.contains(p)) continue;
        if (p instanceof GenericPersona) {
          if (((GenericPersona) p).hasPersona(pTarget, pVisited)) return true;
        }
        else if (p.hasPersona(pTarget)) return true;
      }
    }
    return false;
  }

  @Override
  public Persona[] getSubPersonae() {
    synchronized (mSubPersonae) {
      return mSubPersonae.toArray(new Persona[mSubPersonae.size()]);
    }
  }

  @Override
  public void setSubPersonae(Persona[] pSubPersonae) throws InvalidPersonaException {
    synchronized (mSubPersonae) {
      mSubPersonae.clear();
      if (pSubPersonae != null) {
        for (Persona p : pSubPersonae) addSubPersona(p);
      }
    }
  }

  /**
   * Adds a sub-persona. A persona cannot hold itself, nor one that already holds it.
   */
  @Override
  public void addSubPersona(Persona pSubPersona) throws InvalidPersonaException {
    if (pSubPersona == null || pSubPersona.hasPersona(this))
      throw new InvalidPersonaException(String.valueOf(pSubPersona));
    synchronized (mSubPersonae) {
      if (!mSubPersonae.contains(pSubPersona)) mSubPersonae.add(pSubPersona);
    }
  }

  @Override
  public void removeSubPersona(Persona pSubPersona) {
    synchronized (mSubPersonae) {
      mSubPersonae.remove(pSubPersona);
    }
  }

  @Override
  public Object getAttribute(String pName) {
    synchronized (mAttributes) {
      return mAttributes.get(pName);
    }
  }

  /** Sets (or, with a null value, removes) a named attribute. */
  public void setAttribute(String pName, Object pValue) {
    synchronized (mAttributes) {
      if (pValue == null) mAttributes.remove(pName);
      else mAttributes.put(pName, pValue);
    }
  }

  @Override
  public boolean hasRole(String pRoleName) {
    if (mAuthority == null) return false;
    Persona role = mAuthority.getPersona(pRoleName);
    return role != null && hasPersona(role);
  }

  /** Returns the access rights of this persona together with those of its sub-personae. */
  @Override
  public Collection getAccessRights() {
    Set<AccessRight> rights = new LinkedHashSet<>();
    collectAccessRights(rights, new ArrayList<Persona>());
    return rights;
  }

  private void collectAccessRights(Set<AccessRight> pRights, List<Persona> pVisited) {
    pVisited.add(this);
    synchronized (mAccessRights) {
      pRights.addAll(mAccessRights);
    }
    for (Persona sub : getSubPersonae()) {
      Persona p = AliasedPersona.unalias(sub);
      if (pVisited.contains(p)) continue;
      if (p instanceof GenericPersona) ((GenericPersona) p).collectAccessRights(pRights, pVisited);
      else if (p.getAccessRights() != null) pRights.addAll(p.getAccessRights());
    }
  }

  /** Gives this persona an access right of its own. */
  public void addAccessRight(AccessRight pRight) {
    synchronized (mAccessRights) {
      mAccessRights.add(pRight);
    }
  }

  /** Takes an access right of its own from this persona. */
  public void removeAccessRight(AccessRight pRight) {
    synchronized (mAccessRights) {
      mAccessRights.remove(pRight);
    }
  }

  /** Personae are equal when they have the same class, name and authority. */
  @Override
  public boolean equals(Object pOther) {
    if (pOther == this) return true;
    if (pOther instanceof AliasedPersona) return pOther.equals(this);
    if (pOther == null || pOther.getClass() != getClass()) return false;
    GenericPersona other = (GenericPersona) pOther;
    if (mName == null ? other.mName != null : !mName.equals(other.mName)) return false;
    String a = mAuthority == null ? null : mAuthority.getUserAuthorityName();
    String b = other.mAuthority == null ? null : other.mAuthority.getUserAuthorityName();
    return a == null ? b == null : a.equals(b);
  }

  @Override
  public int hashCode() {
    return mName == null ? 0 : mName.hashCode();
  }

  @Override
  public String toString() {
    return SecurityUtils.personaToString(this);
  }

  private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
    pIn.defaultReadObject();
    mAuthority = SerializedUserAuthority.read(pIn);
  }

  private void writeObject(ObjectOutputStream pOut) throws IOException {
    pOut.defaultWriteObject();
    SerializedUserAuthority.write(pOut, mAuthority);
  }
}
