package atg.service.webhook;

/**
 * Exception to describe a problem with a {@link WebHookMessage}.
 */
public class WebHookException
  extends Exception
{

  //-------------------------------------
  // constants
  //-------------------------------------

  /** Class version string. */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookException.java#1 $";

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructor.
   * @param pMessage the message
   */
  public WebHookException(String pMessage)
  {
    // Used for problems with a WebHookMessage, such as a missing signature, when sending it.
    super(pMessage);
  }

  /**
   * Constructor.
   * @param pCause the cause
   */
  public WebHookException(Throwable pCause)
  {
    // Per Throwable, the detail message becomes the cause's toString(), or null for a null cause.
    super(pCause);
  }

  /**
   * Constructor.
   * @param pMessage the message
   * @param pCause the cause
   */
  public WebHookException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }

}
