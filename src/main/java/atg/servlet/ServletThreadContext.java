package atg.servlet;

import atg.repository.RepositoryItem;

import javax.servlet.http.HttpServletRequest;

/**
 * A utility class that holds the servlet objects which are bound to a single thread.
 */
public class ServletThreadContext
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/ServletThreadContext.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  /** Debugging purposes only - if we've tracked setCurrentRequest calls, this tells where it was last set*/
  Exception mLastRequestSetException;
  /** The DynamoHTTPServletRequest for the current thread */
  DynamoHttpServletRequest mRequest;
  /** The DynamoHTTPServletResponse for the current thread */
  DynamoHttpServletResponse mResponse;
  /** The user profile for the current thread */
  RepositoryItem mUserProfile;
  /** A cached request to be used by the SessionConfNumberManager*/
  HttpServletRequest mSessionConfNumCacheRequest;

  //-------------------------------------
  // Property: Request
  //-------------------------------------
  /** Holds the DynamoHttpServletRequest for the current thread, returning the previous one */
  public DynamoHttpServletRequest setRequest(DynamoHttpServletRequest pRequest) { 
    // Returning the previous value lets callers restore it after nested use. The other setters
    // follow the same pattern.
    DynamoHttpServletRequest old = mRequest;
    
    mRequest = pRequest;
    // The stack is captured only when tracking is on, since creating an Exception records the
    // current stack. It marks where this request was last set.
    if (ServletUtil.getService().isTrackSetCurrentRequest()) {
      mLastRequestSetException = new Exception("previous request set here.");
    }
    return old;
  }
  /** Returns the DynamoHttpServletRequest bound to the current thread, or null */
  public DynamoHttpServletRequest getRequest() { return mRequest; }
  

  //-------------------------------------
  // Property: Response
  //-------------------------------------
  /** Holds the DynamoHttpServletResponse for the current thread, returning the previous one */
  public DynamoHttpServletResponse setResponse(DynamoHttpServletResponse pResponse) { 
    DynamoHttpServletResponse old = mResponse;
    mResponse = pResponse; 
    return old; 
  }
  /** Returns the DynamoHttpServletResponse bound to the current thread, or null */
  public DynamoHttpServletResponse getResponse() { return mResponse; }


  //-------------------------------------
  // Property: UserProfile
  //-------------------------------------
  /** Holds the User Profile for the current thread, returning the previous one */
  public RepositoryItem setUserProfile(RepositoryItem pUserProfile) { 
    RepositoryItem old = mUserProfile;
    mUserProfile = pUserProfile;
    return old; 
  }
  /** Returns the user's profile associated with the current thread, or null */
  public RepositoryItem getUserProfile() { return mUserProfile; }


  //-------------------------------------
  // Property: SessionConfNumCacheRequest
  //-------------------------------------
  /** Holds the SessionConfNumCacheRequest for the current thread, returning the previous one */
  public HttpServletRequest setSessionConfNumCacheRequest(HttpServletRequest pSessionConfNumCacheRequest) { 
    HttpServletRequest old = mSessionConfNumCacheRequest;
    mSessionConfNumCacheRequest = pSessionConfNumCacheRequest;
    return old; 
  }
  /** Returns the SessionConfNumCacheRequest bound to the current thread, or null */
  public HttpServletRequest getSessionConfNumCacheRequest() { return mSessionConfNumCacheRequest; }


  //-------------------------------------
  // methods
  //-------------------------------------
  /** Returns true if the user profile, request and response are all null */
  public boolean isEmpty() {
    // The session confirmation cache request and the tracking exception are not checked, so a
    // context holding only those still counts as empty.
    return ((mUserProfile == null) && (mRequest == null) && (mResponse == null));
  }
  
  /** 
   * Resets the properties of this ServletThreadContext to the properties from the
   * passed in ServletThreadContext.
   */
  public void copyFrom(ServletThreadContext pServletThreadContext) {
    // Copies references only, so both contexts share the same request, response and profile
    // objects. A null argument throws NullPointerException.
    this.mUserProfile = pServletThreadContext.mUserProfile;
    this.mResponse = pServletThreadContext.mResponse;
    this.mRequest = pServletThreadContext.mRequest;
    this.mLastRequestSetException = pServletThreadContext.mLastRequestSetException;
    this.mSessionConfNumCacheRequest = pServletThreadContext.mSessionConfNumCacheRequest;
  }

}
