package atg.adapter.version;

import atg.repository.RepositoryException;

/**
 * Thrown when an asset cannot be checked out because another check-out of it is in progress.
 */
public class ConcurrentCheckoutException extends RepositoryException {

  /** Create with a message. */
  public ConcurrentCheckoutException(String pMessage) {
    super(pMessage);
  }

  /** Create with a message and the exception that caused it. */
  public ConcurrentCheckoutException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
