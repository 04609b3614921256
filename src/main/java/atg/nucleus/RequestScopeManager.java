package atg.nucleus;

import atg.core.util.IntHashtable;
import atg.naming.NameContext;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.lang.ref.WeakReference;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

/**
 * This class is a manager class responsible for storing and 
 * executing task against the request scope.
 */

public class
  RequestScopeManager
    extends GenericContext
    implements Schedulable,
               ScopeManager
{
  //-------------------------------------
  /**
  * Class version string
  */

  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/RequestScopeManager.java#4 $$Change: 1179550 $";


  //-------------------------------------
  // member variables
  //-------------------------------------
  public final String REQUEST_SCOPE_PREFIX="RequestScope-";

  
  //-------------------------------------
  /** Dictionary of (request-object, name) pairs for each time a new GenericContext is created */
  Dictionary mKeyToName = new Hashtable();
  
  //-------------------------------------
  /** Dictionary of (request-object, GenericContext) pairs for each time a new GenericContext is created */
  Dictionary mKeyToContext = new Hashtable();
  
  
  //-------------------------------------
  /** Table of counter ID value, RequestScopeStore pairs created when the saveRequestScopeOnRedirect is turned on */
  IntHashtable mRequestScopeStore = new IntHashtable();
    
  //-------------------------------------
  AtomicInteger mIdCounter = new AtomicInteger();

  //------------------------------------- 
  int mLostRequestScopeTimerId = -1;
  
  //-------------------------------------
  // service methods  
  //-------------------------------------
  
  /**
   * Construct the RequestScopeManager.
   */
  
  public RequestScopeManager () {
    super(GenericContext.ConcurrencyModel.CONCURRENT);
  }
  
  //-------------------------------------
  
  @Override
  public void
    doStartService () 
      throws ServiceException
  {
    // The -1 check keeps a restart from scheduling a second cleanup job. Without a scheduler,
    // saved scopes are never expired.
    if (getScheduler() != null 
        && mLostRequestScopeTimerId == -1)
    {
      ScheduledJob j =
        new ScheduledJob
          ("LostRequestScopeCheck ",
           "Checks for request scopes that are lost",
           getAbsoluteName(),
           getLostRequestScopeSchedule(),
           this,
           ScheduledJob.SEPARATE_THREAD);
      
      // The returned id is kept so that doStopService can remove this job.
      mLostRequestScopeTimerId = getScheduler ().addScheduledJob (j);
    }
  }

  //-------------------------------------
  
  @Override
  public void
    doStopService () 
      throws ServiceException
  {
    if (getScheduler() != null 
        && mLostRequestScopeTimerId != -1) 
    {
      getScheduler ().removeScheduledJob (mLostRequestScopeTimerId);
      
      // This is reset so that the next start schedules the job again.
      mLostRequestScopeTimerId = -1;
    }
  }

  //-------------------------------------
  // property: scheduler
  //-------------------------------------
  
    Scheduler mScheduler = null;
  /**
   * Gets the component responsible for tickling scheduled jobs.
   */
  public Scheduler getScheduler()
  {
    return mScheduler;
  }

  /**
   * Sets the component responsible for tickling scheduled jobs.
   */
  public void setScheduler(Scheduler pScheduler)
  {
    mScheduler = pScheduler;
  }

  //-------------------------------------
  // property: lostRequestScopeSchedule
  //-------------------------------------
  
    Schedule mLostRequestScopeSchedule;
    
    /**
     * Sets the schedule that describes when lost request scopes should be removed.
     */
    public void setLostRequestScopeSchedule(Schedule pLostRequestScopeSchedule)
    {
      mLostRequestScopeSchedule = pLostRequestScopeSchedule;
    }
    
    /**
     * Gets the schedule that describes when lost request scopes should be removed.
     */
    public Schedule getLostRequestScopeSchedule()
    {
      // The schedule is built once, on first use, from the current expiration, which it uses for
      // both timing arguments (300000 ms by default). Changing the expiration afterward does not
      // alter an already built schedule.
      if (mLostRequestScopeSchedule == null) {
        mLostRequestScopeSchedule =
          new PeriodicSchedule
          (getRequestScopeExpirationMilliseconds(),
           getRequestScopeExpirationMilliseconds(),
           false);
      }
    
      return mLostRequestScopeSchedule;
    }

  //-------------------------------------
  // property: requestScopeExpirationMilliseconds
  //-------------------------------------
    
  static final int DEFAULT_REQUEST_SCOPE_EXPIRATION_MILLIS = (5 * 60 * 1000); // 5 Minutes
  /**
   * The same value sets how long a saved scope survives and, by default, how often the cleanup job
   * runs.
   */
  int mRequestScopeExpirationMilliseconds = DEFAULT_REQUEST_SCOPE_EXPIRATION_MILLIS;

  /**
   * Sets the duration of time that a request scope is valid before
   * it is considered lost.
   */
  public void setRequestScopeExpirationMilliseconds(int pRequestScopeExpirationMilliseconds)
  {
    mRequestScopeExpirationMilliseconds = pRequestScopeExpirationMilliseconds;
  }
  
  /**
   * Gets the duration of time that a request scope is valid before
   * it is considered lost.
   */
  public int getRequestScopeExpirationMilliseconds()
  {
    return mRequestScopeExpirationMilliseconds;
  }
  
  // --------------------------------------------------------------------------
  // property SaveRequestScopeOnRedirect
  // --------------------------------------------------------------------------
  
  /**
   *  If true, the RequestScope is saved across redirects.
   */
  boolean mSaveRequestScopeOnRedirect = true;
  
  /**
   * Set the saveRequestScopeOnRedirect property.
   * @beaninfo
   *   description: If true, the RequestScope is saved across redirects.
   */
  public void setSaveRequestScopeOnRedirect(boolean pSaveRequestScopeOnRedirect)
  {
    mSaveRequestScopeOnRedirect = pSaveRequestScopeOnRedirect;
  }

  /** 
   * Return the saveRequestScopeOnRedirect property.
   */
  public boolean getSaveRequestScopeOnRedirect()
  {
    return mSaveRequestScopeOnRedirect;
  }

  //-------------------------------------
  // method: getNumSavedRequestScopes
  //-------------------------------------
  
    /**
     * Gets the number of request scopes that were saved but not 
     * yet restored.
     */
    public int getNumSavedRequestScopes()
    {
      return mRequestScopeStore.size();
    }
    
    //-------------------------------------
    
    public int generateId() {
      // The first id is 1. Ids are unique per manager until the int counter wraps.
      return mIdCounter.incrementAndGet();
    }
    
    //-------------------------------------
    
    public int readId() {
      // This returns the last issued id without using one up.
      return mIdCounter.get();
    }
  //-------------------------------------
  // method: getContext
  //-------------------------------------
  
  /**
   * Equivalent to calling getContext(pKey, generateId())
   */
  public GenericContext getContext (Object pKey)
  {
    return getContext(pKey, generateId());
  }

  /**
   * prepare a request scope for use
   * @param pKey an object associated with a request scope
   * @param pId The ID of the new request scope. Existing request scopes with the same ID will get overridden
   * @return a GenericContext.
   */
  public GenericContext getContext (Object pKey, int pId)
  {
    GenericContext ret = null;
    
    // This stops and unregisters any context still bound to this key, so a reused key never holds
    // two scopes.
    removeContext( pKey ); // get rid of any old stale request contexts
    
    ret = new RequestScopeGenericContext (pKey, pId);
    
    // For example, id 42 gives the element name "RequestScope-42", which saveRequestScope can
    // parse back into 42.
    String name = REQUEST_SCOPE_PREFIX+pId;
    putElement( name, ret );
    mKeyToName.put( pKey, name );
    mKeyToContext.put( pKey, ret );
    
    if( isLoggingDebug() ) {
      logDebug( "Add request scope for ID"+pId+", rs "+ret
               +" ret.nameContext = "+ret.getNameContext() );
    }

    // A failed start is only logged; the context is already registered and is returned anyway.
    ServiceEvent ev = new ServiceEvent( this, ret, getNucleus(), null );
    try {
      ret.startService( ev );
    }
    catch( ServiceException exc ) {
      if( isLoggingError() ) {
        logError ("ServiceException starting request scope service" + exc);
      }
    }
    
    return ret ;
  }
  
  //-------------------------------------
  // method: saveRequestScope
  //-------------------------------------
  
  /**
   * Save request scope associate with pKey. Return the srequest-id used to restore
   * the saved request scope.
   * @param pKey the key (probably a ServletRequest) object that uniquely identifies the request
   * @param pSessionId the ID of the session that owns the request
   * @return a request scope ID
   */
  public int saveRequestScope( Object pKey, String pSessionId ) {
    // -1 is the "not saved" result for every early exit in this method.
    if( !getSaveRequestScopeOnRedirect() )
      return -1;
    
    GenericContext ctx = (GenericContext) mKeyToContext.get( pKey );
    if( ctx == null )
      return -1;
    
    int id = -1;  // the ID of the request scope that will be used to retrieve the scope later
    // Contexts created by this manager carry their own id; other contexts fall back to the number
    // parsed from their name.
    if( ctx instanceof RequestScopeGenericContext ) {
      RequestScopeGenericContext ctxRequest = (RequestScopeGenericContext) ctx;
      if (!ctxRequest.owningSessionStillValid()) {
        // If the request scope we're saving was created from a session, and that session
        // is dead, we will not save it, as this session is invalid, and the
        // request scope will not be valid. We don't want to save anything from an invalid session.
        if (isLoggingDebug()) {
          logDebug ("Request scope " + pKey + " will not be saved, since the session that created it is no longer valid.");
        }
        
        return -1;
      }
      
      id = ctxRequest.getId();
    }
    
    // Saving does not unbind the context from pKey or remove its element. It is also kept in the
    // store until it is claimed or expires.
    String name = (String) mKeyToName.get( pKey );
    if( name == null )
      return -1;
    
    RequestScopeStore store = new RequestScopeStore( ctx, pSessionId );
    if( id == -1 ) {
      try {
        // This parses the text after the first '-', so "RequestScope-42" gives 42.
        id = Integer.parseInt (name.substring( name.indexOf('-')+1 ));
          
      }
      catch( NumberFormatException exc ) {
        if( isLoggingError() )
          logError( "internal-error - bad name in request scope context" );
      }
    }
    
    mRequestScopeStore.put( id, store );
        
    if( isLoggingDebug() )
      logDebug( "Saving request scope with id: "+id+" for session: "+pSessionId );
    
    return id;
  }
  
  //-------------------------------------
  // method: getSavedRequestScope
  //-------------------------------------
  
  /**
   * Fetch the request scope with the given id
   */
  public GenericContext getSavedRequestScope( Object pKey, int pId, String pSessionId ) {
    if( !getSaveRequestScopeOnRedirect() )
      return null;
    
    RequestScopeStore rs = (RequestScopeStore) mRequestScopeStore.get( pId );
    if( rs == null ) {
      if( isLoggingDebug() )
        logDebug( "did not find request scope saved for requestid: "+pId);
      return null;
    }

    GenericContext ctx = rs.context;
    
    // A null saved session id matches any caller. A mismatch leaves the entry in the store until
    // it expires.
    if( rs.sessionId != null && !rs.sessionId.equals( pSessionId ) ) {
      if( isLoggingDebug() ) {
        logDebug( "session id in request ("+pSessionId
                 +") does not match session id in saved request scope ("
                 + rs.sessionId +")" );
      }
      return null;
    }
    
    // A claimed entry is removed, so a saved scope can be restored only once.
    if( ctx != null )
      mRequestScopeStore.remove( pId );
    
    String name = REQUEST_SCOPE_PREFIX+pId;
    
    // Any context already bound to this key is stopped before the restored one takes its place.
    removeContext( pKey );    
    putElement( name, ctx );
    mKeyToName.put( pKey, name );
    mKeyToContext.put( pKey, ctx );

    return ctx;
  }
  
  //-------------------------------------
  // method: getManagedScopeName
  //-------------------------------------

  /**
   * Gets the name of this managed scope.
   *
   * @see ScopeManager#getManagedScopeName
   */
  public String getManagedScopeName()
  {
    return "request";
  }

  //-------------------------------------
  // method: performScheduledTask
  //-------------------------------------
  
  /**
   * Checks the table of that stores the 'saved' request
   * scopes and removes those request scopes that have
   * outlived their welcome.
   */
  public void performScheduledTask (Scheduler pScheduler, ScheduledJob pJob)
  {
    // After each removal the scan starts over with a fresh enumeration instead of continuing the
    // one over the changed table.
    boolean removedAny;
    
    do {
      removedAny = false;
      
      synchronized (mRequestScopeStore) {
        Enumeration e = mRequestScopeStore.keys();
        Object key;
        int intKey;
        RequestScopeStore rs;
        long now = System.currentTimeMillis ();
        
        while(e.hasMoreElements()) {
          key = e.nextElement();
          intKey = ((Integer) key).intValue();
          
          // An entry is kept while now <= savedTime + expiration. With the default, one saved at
          // time T is removed by the first run after T + 300000 ms.
          rs = (RequestScopeStore) mRequestScopeStore.get( intKey );
          
          // If this entry hasn't outlived it's welcome, skip it.
          if (rs == null || now <= (rs.savedTime + getRequestScopeExpirationMilliseconds())) {
            continue;
          }
          
          // This request scope has outlived its welcome,
          // remove it and continue on our merry way.
          if (mRequestScopeStore.remove (intKey) != null) {
            removedAny = true;
            
            if (isLoggingDebug()) {
              logDebug ("Removing unclaimed request scope " + REQUEST_SCOPE_PREFIX + intKey );
            }
            
            break;
          }
        }
      }
    } while(removedAny);
  }
  
  //-------------------------------------
  // method: removeContext
  //-------------------------------------
  
  /**
   * removes a request scope 
   * @return true if a scope was removed
   */
  public boolean removeContext (Object pKey)
  {
    GenericContext ret = (GenericContext) mKeyToContext.get( pKey );
    if( ret == null )
      return false;
    
    // The GenericContext is also a Nucleus Service, so
    // we need to stop its service before dropping it.
    try {
      // A failed stop is logged, and the removal still goes ahead.
      ret.stopService();
    }
    catch (ServiceException exc) {
      if (isLoggingError()) {
        logError ("ServiceException stopping request scope service: " + exc);
      }
    }
    
    // The debug log below still reads the name mapping, so that mapping is removed last.
    removeElement( (String) mKeyToName.get( pKey ) );
    if( isLoggingDebug() )
      logDebug( "Removed "+ret+" associated with " + (String) mKeyToName.get( pKey ) );
    mKeyToContext.remove( pKey );
    mKeyToName.remove( pKey );
    
    return true;
  }

  //-------------------------------------
  // method - getRootContextForRequest
  //-------------------------------------
  
    public NameContext getRootContextForRequest(DynamoHttpServletRequest pRequest) {
        
        ResolveNameHelper helper = pRequest.getResolveNameHelper();
        
        // The request scope is created once per resolver. Later calls for the same request reuse
        // the cached root.
        NameContext ncResult = helper.getCachedRootContextForScope(getManagedScopeName());
        
        if (ncResult == null) {
            // Each creation takes a new id from generateId.
            ncResult = getContext(pRequest);
            
            //now tell the resolver that we have figured out the root context for
            //this scope name and for this request.
            helper.cacheScopeRootContext(getManagedScopeName(), ncResult);

            //make the originating request available within the request scope
            ncResult.putElement("OriginatingRequest", pRequest);
        }
        
        return ncResult;
    }
    
    //-------------------------------------
    // method : CanReferenceOtherScope
    //
    // It is a request scope manager so we allow this always
    //-------------------------------------
    
      public boolean canReferenceOtherScope(ScopeManager pScopeManager) {
        return true;
      }
  
      public boolean isInheritsEffectiveScope() { return false; }

    //-------------------------------------
    // class RequestScopeStore
    //-------------------------------------
    
    class RequestScopeStore {
        String sessionId = null;
        /**
         * This is set when the scope is saved, and performScheduledTask measures expiry from it.
         */
        long savedTime = System.currentTimeMillis();
        GenericContext context;
        RequestScopeStore( GenericContext pContext, String pSessionId ) {
            context = pContext;
            sessionId = pSessionId;
        }
    } // class RequestScopeStore
  
    public static class RequestScopeGenericContext extends GenericContext2 {
      WeakReference<HttpSession> mSessionReference;
      
      private final int mId;
      private final String mIdAsString;
      
      public int getId() { return mId; }
      public String getIdAsString() { return mIdAsString; }
      
      /**
       * Without a session reference, this context always counts as owned by a valid session.
       */
      public RequestScopeGenericContext() {
        super(false);
        mId = -1;
        mIdAsString = "-1";
      }

      RequestScopeGenericContext(Object pKey, int pId) {
        super(false);
        
        mId = pId;
        mIdAsString = Integer.toString (pId);
        
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
        
        if (request != null) {
          // getSession(false) never creates a session just to record an owner.
          HttpSession session = request.getRequest().getSession(false);
          
          if (session != null) {
            // The reference is weak so a saved scope does not keep an ended session in memory. A
            // collected session counts as invalid.
            mSessionReference = new WeakReference<HttpSession>(session);
          }
        }
        
        if(mSessionReference == null && isLoggingDebug()) {
          logDebug("Failed to get current session for request scope id " + pId + " with key " + pKey);
        }
      }
      
      public boolean owningSessionStillValid() {
        if (mSessionReference == null) {
          return true;
        }
        
        HttpSession session = mSessionReference.get();
        
        if (session == null) {
          return false;
        }
        
        // an invalidated session throws IllegalStateException on access
        try {
          // The attribute name does not matter; the read only probes whether the session is still
          // valid.
          session.getAttribute("foo");
          return true;
        }
        catch (IllegalStateException e) {
          return false;
        }
      }
    
    } // class RequestScopeGenericContext
} // class RequestScopeManager
