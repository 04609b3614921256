package atg.repository.tojava;

/**
 * Thrown when a repository-to-java configuration cannot be turned into its model.
 */
public class RepositoryToJavaException extends Exception
{
  /** Creates an exception wrapping its cause. */
  public RepositoryToJavaException(Throwable pCause) {
    super(pCause);
  }
}
