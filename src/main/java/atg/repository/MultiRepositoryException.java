package atg.repository;

/**
 * A RepositoryException that carries several others, reported together.
 */
public class MultiRepositoryException extends RepositoryException
{
  RepositoryException[] mExceptions;

  /** Creates an exception with a message and the exceptions it reports. */
  public MultiRepositoryException(String pMessage, RepositoryException[] pExceptions) {
    super(pMessage);
    mExceptions = pExceptions;
  }

  /** Returns the exceptions reported. */
  public RepositoryException[] getExceptions() {
    return mExceptions;
  }

  /** Returns the message followed by the messages of the exceptions reported. */
  public String getMessage() {
    StringBuilder sb = new StringBuilder(String.valueOf(super.getMessage()));
    if (mExceptions != null)
      for (RepositoryException e : mExceptions)
        sb.append("\n  ").append(e.getMessage());
    return sb.toString();
  }
}
