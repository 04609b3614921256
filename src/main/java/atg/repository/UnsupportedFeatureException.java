package atg.repository;

/**
 * Thrown when a repository is asked for a feature it does not support.
 */
public class UnsupportedFeatureException extends RepositoryException
{
  /** Creates the exception. */
  public UnsupportedFeatureException() { super(); }

  /** Creates the exception with a message. */
  public UnsupportedFeatureException(String pMessage) { super(pMessage); }
}
