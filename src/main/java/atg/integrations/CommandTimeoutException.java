package atg.integrations;

/**
 * Exception thrown by Commands when the operation performed by the command times out.
 */
public class CommandTimeoutException extends CommandInvocationException {
  /**
   * CLASS_VERSION is the version of the file that this exception was imported from.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/CommandTimeoutException.java#3 $$Change: 1174377 $";

  /**
   * Extends CommandInvocationException, so parent catch blocks also get timeouts. Catch this type
   * first to handle timeouts separately.
   */
  public CommandTimeoutException() {
    super();
  }
  public CommandTimeoutException(String pStr) {
    super(pStr);
  }
  public CommandTimeoutException(Throwable pSourceException) {
    super(pSourceException);
  }
  public CommandTimeoutException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }
}
