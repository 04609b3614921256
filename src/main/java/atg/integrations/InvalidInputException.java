package atg.integrations;

/**
 * Exception thrown by Commands when the input specified for the command is invalid for the specific
 * command being executed.
 */
public class InvalidInputException extends CommandInvocationException {
  /**
   * CLASS_VERSION is the version of the file that this exception was imported from.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/InvalidInputException.java#3 $$Change: 1174377 $";

  /**
   * Extends CommandInvocationException. Catch it before the parent to tell bad input apart from
   * other failures.
   */
  public InvalidInputException() {
    super();
  }
  public InvalidInputException(String pStr) {
    super(pStr);
  }
  public InvalidInputException(Throwable pSourceException) {
    super(pSourceException);
  }
  public InvalidInputException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }
}
