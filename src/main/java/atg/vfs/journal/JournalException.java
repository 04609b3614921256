package atg.vfs.journal;

/**
 * Thrown when a Journal cannot be opened, written, read, cleared or closed.
 */
public class JournalException extends Exception
{
  /** @param pMessage what failed */
  public JournalException(String pMessage) {
    super(pMessage);
  }

  /** @param pMessage what failed
   *  @param pCause why */
  public JournalException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
