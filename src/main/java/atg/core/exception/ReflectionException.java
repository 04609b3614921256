/*
 * Checked exception that wraps the root cause of a failed reflective call, available afterwards
 * through getCause.
 */
package atg.core.exception;

/**
 * This exception wraps checked exceptions thrown by reflection method calls
 */

public class ReflectionException
  extends Exception
{
  //-------------------------------------------------------------
  /** version ID */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/ReflectionException.java#1 $";

  //-------------------------------------------------------------
  public ReflectionException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

  //-------------------------------------------------------------
  public ReflectionException(Throwable pRootCause) {
    // With only a cause, Throwable sets the message to the cause's toString, or to null when the
    // cause is null.
    super(pRootCause);
  }
}
