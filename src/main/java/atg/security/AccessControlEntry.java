package atg.security;

import java.io.Serializable;

/**
 * One entry of an access control list: a persona and the access rights that the entry grants
 * it or, for a negative entry, denies it.
 */
public class AccessControlEntry implements Serializable {

  /** The type of an entry that grants its rights. */
  public static final int GRANT = 1;
  /** The type of an entry that denies its rights. */
  public static final int DENY = 2;

  private final Persona mPersona;
  private final AccessRight[] mAccessRights;
  private final int mType;

  /** Creates an entry granting the rights to the persona. */
  public AccessControlEntry(Persona pPersona, AccessRight[] pAccessRights) {
    this(pPersona, pAccessRights, GRANT);
  }

  /**
   * Creates an entry of the given type: {@link #GRANT} or {@link #DENY}.
   */
  public AccessControlEntry(Persona pPersona, AccessRight[] pAccessRights, int pType) {
    if (pType != GRANT && pType != DENY)
      throw new IllegalArgumentException("access control entry type " + pType);
    mPersona = pPersona;
    mAccessRights = pAccessRights == null ? new AccessRight[0] : pAccessRights.clone();
    mType = pType;
  }

  /** Returns the persona that the entry applies to. */
  public Persona getPersona() { return mPersona; }

  /** Returns the rights of the entry. */
  public AccessRight[] getAccessRights() { return mAccessRights.clone(); }

  /** Returns the type of the entry: {@link #GRANT} or {@link #DENY}. */
  public int getType() { return mType; }

  /** Returns true if the entry denies its rights. */
  public boolean isNegative() { return mType == DENY; }

  /** Returns true if the entry lists the given right. */
  public boolean hasAccessRight(AccessRight pRight) {
    for (AccessRight right : mAccessRights) {
      if (right.equals(pRight)) return true;
    }
    return false;
  }

  /**
   * Returns true if the entry applies to the given user: the user holds its persona.
   */
  public boolean appliesTo(User pUser) {
    if (AliasedPersona.unalias(mPersona) instanceof EveryonePersona) return true;
    return pUser != null && pUser.hasPersona(mPersona);
  }

  /** Returns the entry in the form that {@link AccessControlList#parse} reads. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (isNegative()) sb.append(AccessControlList.DENY_PREFIX);
    sb.append(mPersona == null ? "" : mPersona.getName()).append(':');
    for (int i = 0; i < mAccessRights.length; i++) {
      if (i > 0) sb.append(',');
      sb.append(mAccessRights[i].getName());
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof AccessControlEntry)) return false;
    AccessControlEntry other = (AccessControlEntry) pOther;
    return mType == other.mType && java.util.Objects.equals(mPersona, other.mPersona)
      && java.util.Arrays.equals(mAccessRights, other.mAccessRights);
  }

  @Override
  public int hashCode() {
    return (mPersona == null ? 0 : mPersona.hashCode()) * 31 + mType;
  }
}
