package atg.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of {@link AccessControlEntry access control entries}. Its string form is the
 * entries separated by semicolons, each a persona name, a colon and rights separated by
 * commas; an entry that denies starts with "!", e.g.
 * <code>admin:read,write;!$everyone:write</code>.
 */
public class AccessControlList implements Serializable {

  /** Separates the entries of the string form. */
  public static final String ENTRY_SEPARATOR = ";";
  /** Starts an entry that denies its rights. */
  public static final String DENY_PREFIX = "!";

  /** The list neither grants nor denies the right. */
  public static final int NO_DECISION = 0;
  /** The list grants the right. */
  public static final int GRANTED = 1;
  /** The list denies the right. */
  public static final int DENIED = 2;

  private final List<AccessControlEntry> mEntries = new ArrayList<>();
  private boolean mReadOnly;

  /** Creates an empty list. */
  public AccessControlList() {
  }

  /** Creates a list holding the given entries. */
  public AccessControlList(AccessControlEntry[] pEntries) {
    if (pEntries != null) Collections.addAll(mEntries, pEntries);
  }

  /** Creates a copy of the given list. */
  public AccessControlList(AccessControlList pOther) {
    if (pOther != null) mEntries.addAll(pOther.mEntries);
  }

  /** Creates a list holding the entries of the first list followed by those of the second. */
  public AccessControlList(AccessControlList pFirst, AccessControlList pSecond) {
    this(pFirst);
    if (pSecond != null) mEntries.addAll(pSecond.mEntries);
  }

  /** Returns true if the list can no longer be changed. A copy of it can. */
  public boolean isReadOnly() { return mReadOnly; }

  /** Makes the list read-only (or changeable again). */
  public void setReadOnly(boolean pReadOnly) { mReadOnly = pReadOnly; }

  /**
   * Appends an entry.
   * @exception UnsupportedOperationException if the list is read-only
   */
  public synchronized void add(AccessControlEntry pEntry) {
    if (mReadOnly) throw new UnsupportedOperationException("read-only access control list");
    if (pEntry != null) mEntries.add(pEntry);
  }

  /**
   * Removes an entry; returns true if it was in the list.
   * @exception UnsupportedOperationException if the list is read-only
   */
  public synchronized boolean remove(AccessControlEntry pEntry) {
    if (mReadOnly) throw new UnsupportedOperationException("read-only access control list");
    return mEntries.remove(pEntry);
  }

  /** Returns the entries of the list. */
  public synchronized AccessControlEntry[] getAccessControlEntries() {
    return mEntries.toArray(new AccessControlEntry[mEntries.size()]);
  }

  /** Returns the entries for the given persona, or null if there are none. */
  public synchronized AccessControlEntry[] getEntriesForPersona(Persona pPersona) {
    List<AccessControlEntry> result = new ArrayList<>();
    for (AccessControlEntry entry : mEntries) {
      if (entry.getPersona() != null && entry.getPersona().equals(pPersona)) result.add(entry);
    }
    return result.isEmpty() ? null : result.toArray(new AccessControlEntry[result.size()]);
  }

  /**
   * Decides the access of a user: {@link #DENIED} if an entry that
   * applies to the user denies the right, else {@link #GRANTED} if one
   * grants it, else {@link #NO_DECISION}.
   */
  public int checkAccess(User pUser, AccessRight pRight) {
    return checkAccess(getAccessControlEntries(), pUser, pRight);
  }

  static int checkAccess(AccessControlEntry[] pEntries, User pUser, AccessRight pRight) {
    int result = NO_DECISION;
    if (pEntries == null) return result;
    for (AccessControlEntry entry : pEntries) {
      if (!entry.hasAccessRight(pRight) || !entry.appliesTo(pUser)) continue;
      if (entry.isNegative()) return DENIED;
      result = GRANTED;
    }
    return result;
  }

  @Override
  public String toString() {
    return toString(getAccessControlEntries());
  }

  /** Returns the string form of the entries, or null for a null array. */
  public static String toString(AccessControlEntry[] pEntries) {
    if (pEntries == null) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pEntries.length; i++) {
      if (i > 0) sb.append(ENTRY_SEPARATOR);
      sb.append(pEntries[i]);
    }
    return sb.toString();
  }

  /**
   * Parses the string form against the personae of the given authority, as used by security
   * domains: the rights are {@link GenericAccessRight}s of the names given. Returns null if
   * the string is null, or does not parse, or names a persona the authority does not know.
   */
  public static AccessControlEntry[] parse(String pValue, UserAuthority pAuthority) {
    if (pValue == null) return null;
    try {
      AccessControlList acl = parse(pValue, pAuthority, false, false);
      return acl == null ? new AccessControlEntry[0] : acl.getAccessControlEntries();
    }
    catch (SecurityException e) {
      return null;
    }
  }

  /**
   * Parses the string form against the user authority of the configuration, as used by
   * secured objects: rights named like the {@link StandardAccessRights} are those. With
   * <code>pBestEffort</code>, entries that name unknown personae are skipped instead of
   * failing. Returns null for a null or blank string.
   */
  public static AccessControlList parse(String pValue, SecurityConfiguration pConfig, boolean pBestEffort)
    throws InvalidPersonaException, InvalidAccessRightException, InvalidAccessControlListException
  {
    return parse(pValue, pConfig == null ? null : pConfig.getUserAuthority(), pBestEffort, true);
  }

  private static AccessControlList parse(String pValue, UserAuthority authority, boolean pBestEffort,
                                         boolean pStandardRights)
    throws InvalidPersonaException, InvalidAccessRightException, InvalidAccessControlListException
  {
    if (pValue == null || pValue.trim().length() == 0) return null;
    AccessControlList acl = new AccessControlList();
    for (String part : pValue.split(ENTRY_SEPARATOR)) {
      String entry = part.trim();
      if (entry.length() == 0) continue;
      int type = AccessControlEntry.GRANT;
      if (entry.startsWith(DENY_PREFIX)) {
        type = AccessControlEntry.DENY;
        entry = entry.substring(DENY_PREFIX.length()).trim();
      }
      int colon = entry.lastIndexOf(':');
      if (colon <= 0) throw new InvalidAccessControlListException(part);
      String personaName = entry.substring(0, colon).trim();
      Persona persona = null;
      if (authority != null) persona = authority.getPersona(personaName);
      if (persona == null && EveryonePersona.NAME.equals(personaName))
        persona = new EveryonePersona(authority);
      if (persona == null) {
        if (pBestEffort) continue;
        throw new InvalidPersonaException(personaName);
      }
      List<AccessRight> rights = new ArrayList<>();
      for (String rightName : entry.substring(colon + 1).split(",")) {
        if (rightName.trim().length() == 0) continue;
        AccessRight right = GenericAccessRight.fromString(rightName);
        if (pStandardRights && StandardAccessRights.getAccessRight(right.getName()) != null)
          right = StandardAccessRights.getAccessRight(right.getName());
        rights.add(right);
      }
      if (rights.isEmpty()) throw new InvalidAccessRightException(part);
      acl.add(new AccessControlEntry(persona, rights.toArray(new AccessRight[rights.size()]), type));
    }
    return acl;
  }
}
