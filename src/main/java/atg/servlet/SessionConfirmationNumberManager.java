package atg.servlet;

import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.servlet.sessiontracking.SessionConfirmationNumberCache;

/**
 * This class is used to manage the putting/retrieving the
 * SessionConfirmationNumberHolder in and out of the
 * cache and the name context.
**/
public class
  SessionConfirmationNumberManager
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/SessionConfirmationNumberManager.java#3 $$Change: 1174377 $";

  //--------------------------------------------
  static final String SESSION_CONF_NUMBER_CACHE_PATH =
    "atg/dynamo/servlet/sessiontracking/SessionConfirmationNumberCache";
  /**
   * target for name resolution. 
   */
  NameContext mNameContext = null;
  
  //--------------------------------------------
  // Member: sSessionConfirmationNumberCache
  static SessionConfirmationNumberCache sSessionConfirmationNumberCache = null;

  //--------------------------------------------
  static final String SESSION_CONF_NUMBER_HOLDER_NAME =
    "SessionConfirmationNumberHolder";
  /**
   * Store a pointer to the SessionConfirmationNumberHolder
   * for faster lookups
   */
  SessionConfirmationNumberHolder mSessionConfirmationNumberHolder = null;
  
  //---------------------------------------------------------------------------
  // constructor
  /**
   * Creates a manager working on the given name context.
   */
  public SessionConfirmationNumberManager(NameContext pNameContext)
  {
    mNameContext = pNameContext;
  }

  //---------------------------------------------------------------------------
  /**
   * Move the confirmation number from the name context to the cache.
   */
  public void
    moveToCache(String pSessionId)
  {
      // Until a number has been set, the holder only has its random initial value, so nothing is
      // cached.
      if(isSessionConfirmationNumberSet() == false)
        return; // No number!
      
    SessionConfirmationNumberCache scnc = getSessionConfirmationNumberCache();
    if(scnc != null){
      // Store the number in the cache under the session id
      if(pSessionId != null && isSessionConfirmationNumberSet()){
        // Cached under the session id so a later getSessionConfirmationNumber for that id can
        // retrieve it.
        scnc.addToCache
          (pSessionId,
           getSessionConfirmationNumberHolder().getSessionConfirmationNumber());
      }
    }
  }
  
  //-------------------------------------
  /**
   * Resolves the session confirmation number cache once
   * and returns it.
   */
  protected SessionConfirmationNumberCache
    getSessionConfirmationNumberCache()
  {
    // The cache is static, so the class lock guards its lazy lookup. A null result is not
    // remembered and is looked up again on the next call.
    synchronized(SessionConfirmationNumberManager.class){
      Nucleus nucleus = Nucleus.getGlobalNucleus();
      if(sSessionConfirmationNumberCache == null && nucleus != null){
        sSessionConfirmationNumberCache 
          = (SessionConfirmationNumberCache)
          nucleus
          .resolveName(SESSION_CONF_NUMBER_CACHE_PATH);
      }
    }
    return sSessionConfirmationNumberCache;
  }

  //---------------------------------------------------------------------------
  /**
   * Gets the session confirmation number from the
   * SessionConfirmationNumberHolder. If the number has not been set
   * yet, it is first taken from the cache, if there is one.
   * Synchronization on the holder is needed as more than one
   * request thread may call this.
   */
  public long
    getSessionConfirmationNumber(boolean pUseRequestedSessionIdIfNeeded,
                                 // The session or null
                                 String pSessionId)
  {
    SessionConfirmationNumberHolder holder = getSessionConfirmationNumberHolder();
    synchronized(holder){
      // Only the first read consults the cache. The holder lock keeps concurrent requests from
      // both loading it.
      if(isSessionConfirmationNumberSet() == false){
        // We have to check the cache
        SessionConfirmationNumberCache scnc = getSessionConfirmationNumberCache();
        if(scnc != null){
          holder.setSessionConfirmationNumber
            (scnc.getSessionConfirmationNumberForSession(pSessionId,
                                                         true,
                                                         pUseRequestedSessionIdIfNeeded));
        }
        // Marked as set even without a cache; the holder's random initial value then becomes the
        // session's number.
        holder.setSessionConfirmationNumberSet(true);
      }
      
      // At this point, we know that there is a number.      
    }
    // Read outside the lock. The number is fixed once the flag is set, unless
    // setSessionConfirmationNumber is called again.
    return holder.getSessionConfirmationNumber();
  }
  
  //---------------------------------------------------------------------------
  /**
   * Grab a pointer to the locally used item, the
   * SessionConfirmationNumberHolder
   */
  protected synchronized SessionConfirmationNumberHolder
    getSessionConfirmationNumberHolder()
  {
    // First check the name context
    SessionConfirmationNumberHolder holder = (SessionConfirmationNumberHolder)
      mNameContext.getElement(SESSION_CONF_NUMBER_HOLDER_NAME);
    // Created and stored on first use so every later call shares the same holder through the name
    // context.
    if(holder == null){
      holder = new SessionConfirmationNumberHolder();
      mNameContext.putElement
        (SESSION_CONF_NUMBER_HOLDER_NAME, holder);
    }
    // The name context is still read on every call, so a holder replaced there is picked up.
    mSessionConfirmationNumberHolder = holder;
    
    return holder;
  }
  //---------------------------------------------------------------------------
  /**
   * Has the session confirmation number been set in the name context?
   */
  public boolean
    isSessionConfirmationNumberSet()
  {
    // This creates and stores a holder if none exists yet.
    return getSessionConfirmationNumberHolder().isSessionConfirmationNumberSet();
  }

}
