package atg.integrations;

import atg.core.exception.ContainerException;

/**
 * Exception thrown when errors occur invoking a Command.
 */
public class CommandInvocationException extends ContainerException {
  /**
   * CLASS_VERSION is the version of the file that this exception was imported from.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/CommandInvocationException.java#3 $$Change: 1174377 $";

  /**
   * Base type of CommandTimeoutException and InvalidInputException, so a catch of this type also
   * receives both of them.
   */
  public CommandInvocationException() {
    super();
  }
  public CommandInvocationException(String pStr) {
    super(pStr);
  }
  /**
   * The source exception is handed to ContainerException with no message of its own.
   */
  public CommandInvocationException(Throwable pSourceException) {
    super(pSourceException);
  }
  public CommandInvocationException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }
}
