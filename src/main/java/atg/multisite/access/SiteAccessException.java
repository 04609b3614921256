/*
 * Checked exception whose four constructors pass their arguments straight to the matching
 * Exception constructors, so callers must catch or declare it.
 */
package atg.multisite.access;

/**
 * SiteAccessException.
 *
 */
public class SiteAccessException extends Exception {

  /**
   * Class Version
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessException.java#4 $$Change: 1179550 $";

  public SiteAccessException() {
    super();
  }

  public SiteAccessException(String pMessage) {
    super(pMessage);
  }

  /**
   * Keeps the given cause, so getCause and stack traces show the underlying failure alongside this
   * message.
   */
  public SiteAccessException(String pMessage , Throwable pCause) {
    super(pMessage , pCause);
  }

  public SiteAccessException(Throwable pThrowable) {
    super(pThrowable);
  }
}
