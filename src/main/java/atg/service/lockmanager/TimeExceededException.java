package atg.service.lockmanager;

/**
 * Thrown when a lock could not be had within the time the caller allowed.
 */
public class TimeExceededException extends Exception {

  /** Creates the exception. */
  public TimeExceededException() {
  }

  /** @param pMessage the message */
  public TimeExceededException(String pMessage) {
    super(pMessage);
  }
}
