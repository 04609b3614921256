package atg.security;

/**
 * An unchecked wrapper for a {@link SecurityException}, for code paths (such as
 * collection methods) whose signatures cannot throw checked exceptions.
 */
public class RuntimeSecurityException extends RuntimeException {

  /** Wraps the given security exception. */
  public RuntimeSecurityException(SecurityException pSourceException) {
    super(pSourceException == null ? null : pSourceException.getMessage(), pSourceException);
  }

  /** Returns the wrapped security exception. */
  public SecurityException getSourceException() {
    return (SecurityException) getCause();
  }
}
