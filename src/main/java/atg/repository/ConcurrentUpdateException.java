package atg.repository;

/**
 * A RepositoryException thrown when an item was changed by another transaction since it was read.
 */
public class ConcurrentUpdateException extends RepositoryException
{
  /** Creates an exception with no message. */
  public ConcurrentUpdateException() { super(); }

  /** Creates an exception with a message. */
  public ConcurrentUpdateException(String pMessage) { super(pMessage); }

  /** Creates an exception caused by another. */
  public ConcurrentUpdateException(Throwable pSourceException) { super(pSourceException); }

  /** Creates an exception with a message caused by another. */
  public ConcurrentUpdateException(String pMessage, Throwable pSourceException) { super(pMessage, pSourceException); }
}
