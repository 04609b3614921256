package atg.adapter.secure;

/**
 * How far a secured item descriptor checks access: not at all, on the item type only (the
 * descriptor's access control list), or on each item's data too (the item's own access control
 * list, falling back to the descriptor's default one).
 */
public enum SecurityMode {
  /** No access checks. */
  UNSECURED,
  /** Checks against the item descriptor's access control list only. */
  SECURED_TYPE,
  /** Checks against each item's access control list as well. */
  SECURED_DATA
}
