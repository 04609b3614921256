package atg.repository.loader;

/**
 * An error a job met on one file: the file and the exception.
 */
public class Error implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private final String mSourcePath;
  private final Exception mException;

  /**
   * Creates the error.
   * @param pSourcePath the file being processed, or null
   * @param pException the exception met
   */
  public Error(String pSourcePath, Exception pException) {
    mSourcePath = pSourcePath;
    mException = pException;
  }

  /** Returns the file being processed, or null. */
  public String getSourcePath() { return mSourcePath; }

  /** Returns the exception met. */
  public Exception getException() { return mException; }

  @Override
  public String toString() {
    return (mSourcePath == null ? "" : mSourcePath + ": ") + mException;
  }
}
