package atg.servlet.http;

import javax.servlet.http.Cookie;

//-------------------------------------
/**
 * Listener notified by the CookieBuffer about the outcome of setting cookies.
 */
public interface CookieBufferListener
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/http/CookieBufferListener.java#3 $$Change: 1174377 $";

  //-------------------------------------------------------------------------
  /** This method is invoked when the CookieBuffer has successfully
   * set the cookie in the response header.
   *
   * @param pCookie - the Cookie that has been successfully set.
   */
  public void cookieAddCompleted (Cookie pCookie);

  //-------------------------------------------------------------------------
  /** This method is invoked when the CookieBuffer has not been able to successfully
   * set the cookie in the response header after a maximum number of tries.
   *
   * @param pCookie - the Cookie that was not able to be set.
   */
  public void cookieAddFailed (Cookie pCookie);
}
