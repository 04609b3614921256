package atg.servlet.http;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.PipelineableServletImpl;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

//-----------------------------------------------------------------------
/**
 * A pipeline servlet used to maintain consistent cookies when multiple
 * processes are writing to one cookie.  It does this by looking at all of the
 * cookies that are in the request and comparing them to the cookies
 * that are waiting to be set in the response.
 *
 * The cookies that will be set in the response are in a queue that is obtained
 * by looking up "/atg/servlet/http/CookieBuffer" using the DynamoHttpServletRequest.
 * If any of the cookies in the queue match cookies that are in the request, then
 * we know the cookie has successfully been set.   Any cookies that remain in the
 * cookie queue are then set in the response.
 *
 */
public class CookieBufferServlet
  extends PipelineableServletImpl
{
  //-----------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/http/CookieBufferServlet.java#3 $$Change: 1174377 $";

  //-----------------------------------------------------------------------

  /** This is the URI to the cookie buffer component
   */
  private static final String COOKIE_BUFFER_PATH =
    "/atg/servlet/http/CookieBuffer";

  //===========================================================================
  /**
   * @param pRequest - a DynamoHttpServletRequest representing the request
   * @param pResponse - a DynamoHttpServletResponse representing the response
   */
  public void service (DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    // Get the request cookies and the cookie buffer.
    Cookie[] requestCookies = pRequest.getCookies ();
    // The buffer is looked up through the request on every call.
    CookieBuffer cookieBuffer;

    cookieBuffer  =
      (CookieBuffer )pRequest.resolveName (COOKIE_BUFFER_PATH);

    // This runs before passRequest so that queued cookies go into the headers before later
    // servlets can commit the response.
    doCookieBufferStuff (cookieBuffer, requestCookies, pResponse);

    passRequest (pRequest, pResponse);
  }

  //===========================================================================
  /**
   * This method makes the response contain the current cookies waiting
   * in the cookie buffer, AND removes matching cookies from the cookie
   * buffer if they are found in the request.
   *
   * @param pBuffer the cookie buffer
   * @param pRequestCookies Array containing cookies from the request
   * @param pResponse the DynamoHttpServletResponse representing the response
   *
   * Note:  The cookies from the queue should be added to the response in reverse.
   * This is because a cookie in the front of the queue may overwrite another
   * cookie in the queue.  By adding the queue in reverse, the response will
   * contain the first element in the queue with that cookie.
   */
  protected void doCookieBufferStuff (CookieBuffer pBuffer,
                                      Cookie[] pRequestCookies,
                                      DynamoHttpServletResponse pResponse)
  {
    // With no request cookies the map is empty, and every queued cookie counts as unconfirmed.
    Map cookieMap = CookieUtils.getCookieMapFromArray (pRequestCookies);

    // This is a snapshot, because the loop below removes and re-adds cookies in the live queue.
    List cookieQueue = pBuffer.getCookieQueueCopy ();

    // Walks from the tail (oldest) to the head. Example: queue [A, B, C] with A newest is visited
    // C, B, A. Each re-add goes to the front, so the queue ends as [A, B, C] again and the
    // response carries C, B, A, with the newest last.
    ListIterator itr =
      cookieQueue.listIterator (cookieQueue.size ());

    while (itr.hasPrevious ())
    {
      // get the next cookie
      Cookie queueCookie = (Cookie)itr.previous ();

      // get the cookie with same name as queueCookie from request
      Cookie requestCookie = (Cookie)cookieMap.get (queueCookie.getName ());

      // isEquals() cannot be used because expire time will be different
      if (requestCookie != null &&
        requestCookie.getValue().equals(queueCookie.getValue()))
      {
        // Only the value is matched, so a request cookie with an equal value confirms the queued
        // one whatever its path or domain.
        pBuffer.removeCookieFromBuffer (queueCookie);

        // Notify listeners that the cookie was successfully written to the response.
        pBuffer.notifyCookieBufferListeners (queueCookie,
                                             CookieBuffer.COOKIE_ADD_COMPLETED);
      }
      else
      {
        // add the cookie in the response.
        int addAttempts = pBuffer.getCookieAddAttempts (queueCookie.getName ());
        // With the default of 5, a cookie counted 4 times is sent once more and one counted 5
        // times is dropped.
        int maxAttempts = pBuffer.getMaxQueueAttempts ();

        if (addAttempts < maxAttempts)
        {
          // The cookie is removed and put back at the front with its count kept, since it is the
          // same cookie. The count rises only if this response is not yet committed.
          pBuffer.addCookieToBuffer (queueCookie, pResponse);
        }
        else
        {
          // Clears the name and the count before failure is reported, so listeners may queue a
          // cookie of the same name again.
          pBuffer.removeCookieFromBuffer (queueCookie);

          // Notify listeners that the cookie was not able to be written to the response.
          pBuffer.notifyCookieBufferListeners (queueCookie,
                                               CookieBuffer.COOKIE_ADD_FAILED);
        }
      }
    }
  }
}
