package atg.core.exception;

/**
 * This interface is implemented by exceptions that can contain other
 * exceptions; for example, any wrapper or remote exception.
 */

public interface ContainableException {
  /**
   * StackTraceUtils.getSourceException follows this link only when getCause() returns null.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/ContainableException.java#3 $$Change: 1174377 $";
    
  /**
   * Retrieve the source or contained exception.
   * @return the source or contained exception
   */
  public Throwable getSourceException();
}
