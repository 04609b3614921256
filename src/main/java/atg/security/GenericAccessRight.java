package atg.security;

import java.io.Serializable;

/**
 * An access right known by its name. Rights compare equal by class and name.
 */
public class GenericAccessRight implements AccessRight, Serializable {

  private String mName;
  private String mDisplayName;
  private String mDescription;

  /** Creates a right of the given name, which is also its display name. */
  public GenericAccessRight(String pName) {
    this(pName, pName, null);
  }

  /** Creates a right with the given name, display name and description. */
  public GenericAccessRight(String pName, String pDisplayName, String pDescription) {
    mName = pName;
    mDisplayName = pDisplayName;
    mDescription = pDescription;
  }

  /**
   * Returns the generic access right named by the string (trimmed), or null for null.
   * Whether the right is known is decided by the domain or policy that checks it.
   */
  public static AccessRight fromString(String pName) {
    if (pName == null) return null;
    return new GenericAccessRight(pName.trim());
  }

  @Override
  public String getName() { return mName; }

  @Override
  public String getDisplayName() { return mDisplayName; }

  @Override
  public String getDescription() { return mDescription; }

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this) return true;
    if (pOther == null || pOther.getClass() != getClass()) return false;
    String other = ((GenericAccessRight) pOther).mName;
    return mName == null ? other == null : mName.equals(other);
  }

  @Override
  public int hashCode() {
    return mName == null ? 0 : mName.hashCode();
  }

  @Override
  public String toString() {
    return mName;
  }
}
