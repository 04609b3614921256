package atg.purge;

/**
 * Thrown when an item cannot be purged because its processing failed.
 */
public class PurgeException extends Exception {

  /** Create with a message. */
  public PurgeException(String pMessage) {
    super(pMessage);
  }

  /** Create from the failure that caused it. */
  public PurgeException(Throwable pCause) {
    super(pCause);
  }

  /** Create with a message and the failure that caused it. */
  public PurgeException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
