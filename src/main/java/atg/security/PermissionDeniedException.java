package atg.security;

/**
 * Thrown when the current user lacks the access right that an operation requires.
 */
public class PermissionDeniedException extends SecurityException {

  /** Creates an exception with no message. */
  public PermissionDeniedException() { super(); }

  /** Creates an exception with the given message. */
  public PermissionDeniedException(String pMessage) { super(pMessage); }
}
