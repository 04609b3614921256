package atg.core.exception;

/**
 * Thrown when a timeout is reached, for example when a peer system does not respond in a timely
 * manner.
 *
 */
public class TimeoutException extends Exception {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/TimeoutException.java#3 $$Change: 1174377 $";



  /**
   * Constructs a new <code>TimeoutException</code> with a detailed message.
   *
   * @param pMessage  The detail message (which is saved for later retrieval by the
   *                  <code>{@link #getMessage()}</code> method).
   * @param pCause    The cause.  A <code>null</code> value is permitted (which is saved for later retrieval by the <code>{@link #getCause()}</code>
   *                  method).
   */
  public TimeoutException(String pMessage, Throwable pCause)
  {
      // getCause() returns pCause, which StackTraceUtils follows before any other link.
      super(pMessage, pCause);
  }

  /**
   * Constructs a new <code>TimeoutException</code> with a detailed message
   * and no root cause.
   *
   * @param pMessage  The detail message (which is saved for later retrieval by the
   *                  <code>{@link #getMessage()}</code> method).
   */
  public TimeoutException(String pMessage)
  {
      // The cause stays unset here and may still be given once through initCause.
      super(pMessage);
  }

  /**
   * Constructs a new <code>TimeoutException</code> with an underlying cause and no additional detail.
   *
   * @param pCause   The cause.  A <code>null</code> value is permitted (which is saved for later
   *                 retrieval by the <code>{@link #getCause()}</code> method).
   */
  public TimeoutException(Throwable pCause)
  {
      // The detail message defaults to pCause.toString(), or null when pCause is null.
      super(pCause);
  }

  /**
   * Constructs a new <code>TimeoutException</code> with no additional detail.
   */
  public TimeoutException()
  {
      // getMessage() returns null here, so a caller formatting it must allow for that.
      super();
  }
}
