package atg.security;

/**
 * Thrown by an account manager when an account of a capped type cannot be created
 * because the type has reached its limit.
 */
public class TooManyAccountsException extends SecurityException {

  /** Creates an exception with no message. */
  public TooManyAccountsException() { super(); }

  /** Creates an exception with the given message. */
  public TooManyAccountsException(String pMessage) { super(pMessage); }
}
