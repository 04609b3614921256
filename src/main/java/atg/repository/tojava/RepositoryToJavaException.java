package atg.repository.tojava;

/**
 * Thrown when a repository-to-java configuration cannot be turned into its model, or the
 * model into Java.
 */
public class RepositoryToJavaException extends Exception
{
  /** Creates an exception wrapping its cause. */
  public RepositoryToJavaException(Throwable pCause) {
    super(pCause);
  }

  /** Creates an exception with a message. */
  public RepositoryToJavaException(String pMessage) {
    super(pMessage);
  }
}
