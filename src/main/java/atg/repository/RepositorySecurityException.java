package atg.repository;

/**
 * A RepositoryException thrown when the security policy denies an operation on a secured repository.
 */
public class RepositorySecurityException extends RepositoryException
{
  /** Creates an exception with no message. */
  public RepositorySecurityException() { super(); }

  /** Creates an exception with a message. */
  public RepositorySecurityException(String pMessage) { super(pMessage); }

  /** Creates an exception caused by another. */
  public RepositorySecurityException(Throwable pSourceException) { super(pSourceException); }

  /** Creates an exception with a message caused by another. */
  public RepositorySecurityException(String pMessage, Throwable pSourceException) { super(pMessage, pSourceException); }
}
