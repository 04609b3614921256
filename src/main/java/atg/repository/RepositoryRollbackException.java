package atg.repository;

/**
 * A RepositoryException thrown when the transaction of a repository operation was rolled back.
 */
public class RepositoryRollbackException extends RepositoryException
{
  /** Creates an exception with no message. */
  public RepositoryRollbackException() { super(); }

  /** Creates an exception with a message. */
  public RepositoryRollbackException(String pMessage) { super(pMessage); }

  /** Creates an exception caused by another. */
  public RepositoryRollbackException(Throwable pSourceException) { super(pSourceException); }

  /** Creates an exception with a message caused by another. */
  public RepositoryRollbackException(String pMessage, Throwable pSourceException) { super(pMessage, pSourceException); }
}
