package atg.security;

/**
 * The base class of the checked exceptions thrown by the security system.
 */
public class SecurityException extends Exception {

  /** Creates an exception with no message. */
  public SecurityException() { super(); }

  /** Creates an exception with the given message. */
  public SecurityException(String pMessage) { super(pMessage); }

  /** Creates an exception wrapping the given cause. */
  public SecurityException(Throwable pCause) { super(pCause); }

  /** Creates an exception with the given message and cause. */
  public SecurityException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
