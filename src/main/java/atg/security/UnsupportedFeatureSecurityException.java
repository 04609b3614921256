package atg.security;

/**
 * Thrown when a secured object is asked for a security feature that it does not support.
 */
public class UnsupportedFeatureSecurityException extends SecurityException {

  /** Creates an exception with no message. */
  public UnsupportedFeatureSecurityException() { super(); }

  /** Creates an exception naming the unsupported feature. */
  public UnsupportedFeatureSecurityException(String pMessage) { super(pMessage); }
}
