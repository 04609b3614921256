package atg.servlet.http;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * Buffers cookies until they are seen in a request, re-adding them to
 * responses until they are confirmed or the maximum number of attempts
 * is reached.
 */
public class CookieBuffer
  extends GenericService
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/http/CookieBuffer.java#3 $$Change: 1174377 $";

  //-------------------------------------
  static final String COOKIE_RESOURCE_BUNDLE =
    "atg.servlet.http.CookieBufferResources";

  /**
   * <code>COOKIE_ADD_COMPLETED</code> is passed to the notification method
   * when the cookie was successfully added to the response header.
   */
  public static final int COOKIE_ADD_COMPLETED = 0;

  /**
   * <code>COOKIE_ADD_FAILED</code> is passed to the notification method
   * when the attempt to add the cookie to the response header was not
   * successful (the maximum number of attempts have been tried).
   */
  public static final int COOKIE_ADD_FAILED    = 1;

  //-------------------------------------
  /**
   * This hashtable keeps a count of how many attempts have been made
   * to add a particular cookie to the response header.
   */
  Hashtable mQueueCookieAttempts = new Hashtable ();

  //-------------------------------------
  /**
   * <code>mCookieNames</code> contains the set of all cookie names
   * that are currently in the CookieBuffer.
   */
  Set mCookieNames = new HashSet ();

  //-------------------------------------
  /**
   * This queue is used to store the cookies until they are set in the response.
   * The cookie is added to the queue each time addCookieToBuffer is invoked.
   */
  LinkedList mCookieQueue = new LinkedList ();

  //-------------------------------------
  /**
   * Sets the <code>CookieQueue</code>.
   */
  public void setCookieQueue (LinkedList pCookieQueue)
  {
    // The list passed in becomes the live queue itself, so later changes to it by the caller
    // change what this buffer resends.
    mCookieQueue = pCookieQueue;
  }

  //-------------------------------------
  /**
   * This method returns a reference to the internal queue.
   *
   * @see #getCookieQueueCopy
   */
  public List getCookieQueue ()
  {
    // Returns the live queue, not a snapshot, and takes no lock. Code that iterates while the
    // buffer may change should use getCookieQueueCopy.
    return (mCookieQueue);
  }

  //-------------------------------------
  /**
   * This method makes a copy of the internal cookie queue and the handler may
   * treat the returned queue as read-only and must not attempt to alter the
   * queue.
   *
   * @return <code>List</code> containing the cookies in the internal queue.
   */
  public synchronized List getCookieQueueCopy ()
  {
    // The copy is taken under the buffer's lock. CookieBufferServlet iterates this copy while
    // calling addCookieToBuffer and removeCookieFromBuffer, which change the live queue; iterating
    // the live list there would throw ConcurrentModificationException.
    List cookieQueueCopy = new ArrayList ();
    cookieQueueCopy.addAll (mCookieQueue);

    return (cookieQueueCopy);
  }

  //-------------------------------------
  int mMaxQueueAttempts = 5;

  /**
   * This property sets the maximum number of times to write a cookie to the
   * response header before the CookieBuffer's listeners are notified that the
   * CookieBuffer was not able to add the cookie to the response.
   *
   * @param pMaxQueueAttempts The maximum number of attempts.
   * 
   * @beaninfo preferred: true
   */
  public void setMaxQueueAttempts (int pMaxQueueAttempts)
  {
    // CookieBufferServlet resends a queued cookie while its attempt count is below this value.
    // With 5, counts 0 through 4 lead to a resend, and at 5 the cookie is dropped and
    // COOKIE_ADD_FAILED is sent. Zero or less drops any unconfirmed cookie on the next request.
    // addCookieToBuffer itself does not check this limit.
    mMaxQueueAttempts = pMaxQueueAttempts;
  }
  /**
   * This property sets the maximum number of times to write a cookie to the
   * response header before the CookieBuffer's listeners are notified that the
   * CookieBuffer was not able to add the cookie to the response.
   *
   * @return The maximum number of times a cookie can be set to the response
   * header.
   */
  public int getMaxQueueAttempts ()
  {
    return (mMaxQueueAttempts);
  }

  //-------------------------------------
  CookieBufferListener mCookieBufferListeners[];
  /**
   * Notification walks this list; mCookieBufferListeners is only an array view of it, rebuilt on
   * add and remove.
   */
  List                 mEventListeners  = new LinkedList ();

  /**
   * The CookieBufferListeners are notified when a cookie has been successfully
   * added to the response or when a cookie was not able to be added
   * successfully (see maxQueueAttempts).
   *
   * @param pCookieBufferListeners The listener array.
   * 
   * @beaninfo bindable: true
   *           description: List of cookieBufferListeners. 
   */
  public void setCookieBufferListeners (CookieBufferListener[] pCookieBufferListeners)
  {
    // Entries are inserted at the front in array order, ahead of listeners added earlier, which
    // stay. The array field holds just the passed array until an add or remove rebuilds it.
    mCookieBufferListeners = pCookieBufferListeners;

    synchronized (mEventListeners)
    {
      // A null array leaves the existing listeners untouched.
      if (mCookieBufferListeners != null)
      {
        for (int i = 0; i < mCookieBufferListeners.length; i++)
        {
          mEventListeners.add (i, mCookieBufferListeners[i]);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * The CookieBufferListeners are notified when a cookie has been successfully
   * added to the response or when a cookie was not able to be added
   * successfully (see maxQueueAttempts).
   *
   * @return The array of cookieBufferListeners.
   */
  public CookieBufferListener[] getCookieBufferListeners ()
  {
    return (mCookieBufferListeners);
  }

  //-------------------------------------
  /**
   * Add a CookieBufferListener to the listener array.
   * 
   * @param pListener A listener to attempt to add, if it is not already listed.
   */
  public void addCookieBufferListener (CookieBufferListener pListener)
  {
    synchronized (mEventListeners)
    {
      // contains uses equals, so a listener already present is not added a second time.
      if (!mEventListeners.contains (pListener))
      {
        mEventListeners.add (pListener);
        mCookieBufferListeners = (CookieBufferListener [])mEventListeners.toArray (new CookieBufferListener[0]);
      }
    }
  }

  //-------------------------------------
  /**
   * Remove a CookieBufferListener to the listener array.
   * 
   * @param pListener A listener to attempt to remove, if it is listed.
   */
  public void removeCookieBufferListener (CookieBufferListener pListener)
  {
    synchronized (mEventListeners)
    {
      if (mEventListeners.contains (pListener))
      {
        // List.remove drops only the first equal entry.
        mEventListeners.remove (pListener);
            
        mCookieBufferListeners = (CookieBufferListener [])mEventListeners.toArray (new CookieBufferListener[0]);
      }
    }
  }

  //-------------------------------------
  boolean mRequeueCookiePostFailure = true;
  /**
   * If the property is true, then the cookie will be requeued if it was
   * unsuccessfully added to the response.
   * 
   * @beaninfo expert: true
   */
  public void setRequeueCookiePostFailure (boolean pRequeueCookiePostFailure)
  {
    // When false, addCookieToBuffer drops a cookie whose count is above 2, whatever
    // maxQueueAttempts is.
    mRequeueCookiePostFailure = pRequeueCookiePostFailure;
  }

  //-------------------------------------
  /**
   * Returns true if the cookie will be requeued if it was unsuccessfully added
   * to the response.
   */
  public boolean isRequeueCookiePostFailure ()
  {
    return (mRequeueCookiePostFailure);
  }

  //=========================================================================
  /**
   * The cookie is added to the cookie queue and the response.  A cookie that
   * has the same name as another cookie will overwrite the previous cookie.
   *
   * @param pCookie - the cookie that will be set.
   *
   * @see #addCookieToBuffer for details about how cookies are overwritten.
   *
   */
  public synchronized void addCookieToBuffer (Cookie pCookie)
  {
    // Try to set if the response is not already commited.
    DynamoHttpServletResponse response = ServletUtil.getCurrentResponse ();
    
    // The response is the current thread's. Outside a request it may be null, and then the cookie
    // is only queued and no attempt is counted.
    addCookieToBuffer (pCookie, response);
  }

  //-------------------------------------
  /**
   * Refer to the other version of addCookieToBuffer for details.
   *
   * @param pCookie  the cookie that will be set.
   * @param pResponse the response
   *
   * @see #addCookieToBuffer (Cookie pCookie)
   */
  public synchronized void addCookieToBuffer (Cookie pCookie,
                                              DynamoHttpServletResponse pResponse)
  {
    // Set.add returns false when the name is already buffered. The older cookie of that name is
    // then removed, so the queue holds at most one cookie per name.
    if (!mCookieNames.add (pCookie.getName ()))
    {
      removeCookieFromQueue (pCookie);
    }

    // If cookies are not requeued after a failure and a cookie with this
    // name has already been tried more than 2 times, drop the cookie and
    // notify the listeners of the failure.
    if (!mRequeueCookiePostFailure)
    {
      if ((mCookieNames.contains (pCookie.getName ())) &&
          (getCookieAddAttempts (pCookie.getName ()) > 2))
      {
        // This also clears the name and the count, so a later cookie of this name starts again at
        // 0 attempts.
        removeCookieFromBuffer (pCookie);
        notifyCookieBufferListeners (pCookie, COOKIE_ADD_FAILED);
        return;
      }
    }

    // adds the cookie to the queue.
    mCookieQueue.addFirst (pCookie);

    // The cookie is already at the front of the queue. Even if it cannot go into this response,
    // CookieBufferServlet resends it on a later request.
    try
    {
      // A committed response cannot take new headers. The cookie stays queued and its count is not
      // raised.
      if ((pResponse != null) &&
          (!pResponse.isCommitted ()))
      {
        pResponse.addCookie (pCookie);

        // The count rises only after a header was actually added, so it counts sends rather than
        // calls.
        incrementQueueCookieAttempt (pCookie.getName());
      }
    }
    catch (IllegalStateException e)
    {
      // addCookie can throw this if the response was committed after the check. The exception is
      // logged, the cookie stays queued and the count is unchanged.
      if (isLoggingError ())
        logError (e);
    }
    finally
    {
    }
  }

  //=========================================================================
  /**
   * This method removes the cookie from the internal queue.
   *
   * @param pCookie The cookie to remove
   */
  public synchronized void removeCookieFromBuffer (Cookie pCookie)
  {
    // remove the cookie from the internal cookie queue
    removeCookieFromQueue (pCookie);

    // remove the attempt count of the cookie.
    mQueueCookieAttempts.remove (pCookie.getName());

    // remove the cookie from the set of cookie names.
    mCookieNames.remove (pCookie.getName ());
  }

  //=========================================================================
  /** This method gets the number of times an attempt to add the 
   * cookie to the response header has been made.  The initial number
   * of attempts is 0 for a cookie that has not yet been processed.
   *
   * @param pCookieName   The String to lookup the cookie in the <i>mQueueCookieAttempts<i> Hashtable.
   *
   * @return The count of times that an attempt has been made to
   *          add the cookie to a response; 0 if no attempts have been made.
   */
  public int getCookieAddAttempts (String pCookieName)
  {
    // Hashtable does not accept null keys, so a null name throws NullPointerException.
    Integer i =
      (Integer )mQueueCookieAttempts.get (pCookieName);

    // A name that was never sent, or that was reset, counts as 0 attempts.
    return (((i == null) ? 0 : i.intValue ()));
  }

  //=========================================================================
  /**
   * This method calls the appropriate event listener method to signal
   * that attempts to write the cookie succeeded or failed.
   *
   */
  public void notifyCookieBufferListeners (Cookie pCookie, int pEvent)
  {
    // Dispatch the event
    Iterator		       itr;

    synchronized (mEventListeners)
    {
      itr = new ArrayList (mEventListeners).iterator ();
    }

    // The first listener that throws ends the loop. Later listeners miss this event, and the
    // Throwable is logged, not passed to the caller.
    try
    {
      while ((itr != null) && itr.hasNext ())
      {
        CookieBufferListener   listener;

        listener = (CookieBufferListener )itr.next ();

        // Event codes other than the two constants notify no one.
        if (pEvent == COOKIE_ADD_COMPLETED)
          listener.cookieAddCompleted (pCookie);
        else  if (pEvent == COOKIE_ADD_FAILED)
          listener.cookieAddFailed (pCookie);
      }
    }
    catch (Throwable t)
    {
      if (isLoggingError ())
        logError (t);
    }
  }

  //=========================================================================
  /**
   * This method increments the count of the # of attempts to add
   * the cookie to the response header in the <i>mQueueCookieAttempts<i>
   * Hashtable.
   *
   * @param pCookieName The String to lookup the cookie in the <i>mQueueCookieAttempts<i> Hashtable.
   *
   */
  private void incrementQueueCookieAttempt (String pCookieName)
  {
    Integer i =
      (Integer )mQueueCookieAttempts.get (pCookieName);

    // The first counted send stores 1.
    if (i == null)
      i = new Integer (1);
    else
      i = new Integer (i.intValue () + 1);

    mQueueCookieAttempts.put (pCookieName, i);
  }

  //=========================================================================
  /**
   * This method removes the cookie from the internal queue.
   *
   * Side Effects --
   *
   * After this method is invoked, no cookie with the same name as <i>pCookie</i>
   * will exist in the internal cookie queue.
   *
   * @param pCookie - The cookie to be removed from the internal queue.
   *
   */
  private void removeCookieFromQueue (Cookie pCookie)
  {
    // Stops at the first match. This relies on addCookieToBuffer keeping at most one cookie per
    // name in the queue.
    for (Iterator itr = mCookieQueue.iterator (); itr.hasNext ();)
    {
      Cookie cookie = (Cookie)itr.next ();

      if (cookie.getName ().equals (pCookie.getName ()))
      {
        itr.remove ();

        // if the cookie has changed, reset its attempt count
        if (!CookieUtils.isEquals(cookie, pCookie))
        {
          // The count is kept when the new cookie has the same name, value and maxAge as the
          // queued one. Re-adding an identical cookie therefore still moves it toward the attempt
          // limit.
          mQueueCookieAttempts.remove (cookie.getName ());
        }

        break;
      }
    }
  }
}
