package atg.multisite;

/**
 * Signals exceptions in the multisite system.
 */

public class SiteContextException extends java.lang.Exception {
  // ---------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteContextException.java#3 $$Change: 1174377 $";

  /**
   * SiteContextException constructor has a message
   */

  public SiteContextException(String pMessage) {
    // No cause is recorded, so getCause() returns null.
    super(pMessage);
  } // constructor

  /**
   * SiteContextException constructor has a message and nested information
   */

  public SiteContextException(String pMessage, Throwable pNested) {
    // The nested throwable is kept as the cause and is returned by getCause().
    super(pMessage, pNested);
  } // constructor

  /**
   * SiteContextException constructor has just nested information
   */

  public SiteContextException(Throwable pNested) {
    // With only a cause, the message becomes the cause's toString(), or null when the cause is
    // null.
    super(pNested);
  } // constructor
} // SiteContextException
