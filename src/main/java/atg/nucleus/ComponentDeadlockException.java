package atg.nucleus;

/**
 * Thrown by acquireComponentWriteLock() if the current request's transaction
 * would go into a deadlock situation.
 */
public class ComponentDeadlockException
  extends RuntimeException
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentDeadlockException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member Constructors
  //-------------------------------------

  /**
   * Default Constructor
   */
  public ComponentDeadlockException()
  {
  }

  /**
   * String constructor
   */
  public ComponentDeadlockException (String pStr)
  {
    // Because this extends RuntimeException, callers of acquireComponentWriteLock need not catch
    // or declare it.
    super (pStr);
  }

  /**
   * String and exception constructor
   */
  public ComponentDeadlockException (String pStr, Throwable pRootCause)
  {
    super (pStr, pRootCause);
  }

  /**
   * Exception constructor
   */
  public ComponentDeadlockException(Throwable pRootCause)
  {
    // With only a cause, the message is taken from the cause's toString, as RuntimeException does.
    super (pRootCause);
  }
}
