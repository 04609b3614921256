package atg.servlet;

import atg.naming.DynamoSessionNameContext;
import atg.naming.NameContext;
import atg.nucleus.ConfigurationLock;
import atg.nucleus.GenericContext;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ComponentName;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

//--------------------------------------------------------------------------------------
/**
 * A SessionNameContext is the name context of a Nucleus session. It holds the
 * components in session scope.<P>
 *
 * Several http sessions (for example of different web applications) may share the
 * same Nucleus session. These are tracked as the child sessions of this context.
 */
//--------------------------------------------------------------------------------------- 
public class SessionNameContext extends GenericContext 
implements HttpSessionBindingListener, Externalizable, DynamoSessionNameContext
{
  public static String CLASS_VERSION = 
   "$Id: //product/DAS/version/11.2/Java/atg/servlet/SessionNameContext.java#4 $$Change: 1179550 $";

  //-----------------------------------
  // MEMBERS
  //-----------------------------------
  /**
   * Handles the session confirmation number
   */
  SessionConfirmationNumberManager mSessionConfirmationNumberManager
    = new SessionConfirmationNumberManager(this);  

  //-----------------------------------
  // warn only once if the session manager is missing
  static boolean sFirstTime = true; 
  
  //-----------------------------------
  // reference to Nucleus  
  Nucleus mNucleus;
  
  //-----------------------------------
  // Id for this session
  String mId;   
  
  //-----------------------------------
  // Set when this context has been de-serialized.
  public boolean mRestored = false;  
  
  //-----------------------------------
  // Set to false once the context has been invalidated.
  public boolean mValid = true;       
    
  //-----------------------------------
  // If this is bound to the session manager or not. If so, we do not need to stop the session
  // as soon as the wrapper count reaches zero. Instead,
  // only stop the session when both boundToSessionManager and the wrapper count are zero.
  public boolean mBoundToSession = false;    
  
  //-----------------------------------
  // The number of wrapping name contexts that are currently using this SessionNameContext for 
  // resolving beans in session scope.
  public volatile AtomicInteger mNumWrappingNameContexts = new AtomicInteger(0);

  //-----------------------------------
  // Set while the session is being stopped; element locks are then cleared before they are returned.
  volatile boolean mStoppingSession = false;
  
  //-----------------------------------
  /**
   * The set of session objects currently associated with this nucleus session context.
   */
  public ArrayList<SessionInfo> mSessionInfos = new ArrayList<SessionInfo>();

  //-------------------------------------
  private SessionNameContext() {
  }

  //-------------------------------------
  /**
   * Adds a child session and the corresponding ServletContext to this nucleus session 
   * context. This can be used to identify the set of sessions for a user that share the 
   * same nucleus context.
   *
   * @param pChildSession the new child session
   * @param pServletContext the child session's ServletContext
   **/
  public void addChildSessionAndServletContext(HttpSession pChildSession,
                                               ServletContext pServletContext) {
    if (isLoggingDebug()) {
      debug("[ ADD CHILD SESSION ]\ncontext =" + pChildSession);
    }

    // The list is guarded by its own monitor, and every method here that reads or changes it locks
    // it. Duplicates are not checked, so the same HttpSession can be added twice. That is why
    // removal takes only the first match.
    synchronized(mSessionInfos) {
      mSessionInfos.add(new SessionInfo(pChildSession, pServletContext));
    }
  }

  //-------------------------------------
  /**
   * Removes the <b>first</b> occurrence of a child session from this nucleus session 
   * context.
   * 
   * @param pChildSession the session to remove
   * @return true if the specified child session was removed
   **/
  public boolean removeChildSessionAndServletContext(HttpSession pChildSession) {
    if (isLoggingDebug()) {
      debug("[ REMOVE CHILD SESSION ]\ncontext =" + pChildSession);
    }

    synchronized(mSessionInfos) {
      for (Iterator i = mSessionInfos.iterator(); i.hasNext(); ) {
        SessionInfo infoCur = (SessionInfo)i.next();
       
        // Matches by identity, not equals, so a different HttpSession object with the same id is
        // not found.
        if (pChildSession == infoCur.getHttpSession()) {
          // Removing through the list while the iterator is open is sound only because the loop
          // returns at once. Continuing the loop would throw ConcurrentModificationException.
          mSessionInfos.remove(infoCur);
          return true;
        }
      }
    }

    return false;
  }

  //-------------------------------------
  /**
   * Returns the array of child sessions.
   * 
   * @return the array of child sessions
   **/
  public HttpSession []getChildSessions() {
    synchronized(mSessionInfos) {
      // Builds a snapshot under the lock, so callers can walk the result without holding it.
      HttpSession []result = new HttpSession[mSessionInfos.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = mSessionInfos.get(i).getHttpSession();
      }

      return result;
    }
  }

  //-------------------------------------
  /**
   * Returns the session id for the given child session. If the session isn't found null is returned. 
   * 
   * @param pChildSession the HttpSession for which we would like to find the session id
   * @return the session id if found or null if not found
   **/
  public String findSessionIdForSession(HttpSession pChildSession) {
    synchronized(mSessionInfos) {
      for (Iterator i = mSessionInfos.iterator(); i.hasNext(); ) {
        SessionInfo infoCur = (SessionInfo)i.next();
       
        if (pChildSession == infoCur.getHttpSession()) {
          // This is the id read when the child was added, so it stays available after the session
          // is invalidated. It is null if the session was already invalid at that time.
          return infoCur.getId();
        }
      }
    }

    return null;
  } 

  //-------------------------------------
  private boolean mShouldFireSessionStart = true;
  ConfigurationLock mMyConfigurationLock;
  
  @Override
  public boolean shouldFireSessionStart() {
    return mShouldFireSessionStart;
  }
    
  //-------------------------------------
  /**
   * Sets the state so that the caller knows that session started was already fired.
   **/
  @Override
  public void sessionStartFired() {
    // One-way: nothing in this class sets the flag back to true.
    mShouldFireSessionStart = false;
  }

  //-------------------------------------
  int incrementWrapperCount() {    
    if (isLoggingDebug())
      debug("increment wrapper count current count=" + mNumWrappingNameContexts);

    return mNumWrappingNameContexts.incrementAndGet();
  }

  //-------------------------------------------
  /**
   * Returns the number of name contexts referencing this session name context.
   */
  public int getWrapperCount() {
    return mNumWrappingNameContexts.get();
  }

  //-------------------------------------
  int decrementWrapperCount() {
    if (isLoggingDebug())
      debug("decrement wrapper count current count=" + mNumWrappingNameContexts);
    
    boolean bStopSession = false;
    int result;
      
    synchronized(mNumWrappingNameContexts) {  // to have the test and the decrementing seem atomic
      // The count never goes below zero. An extra decrement is ignored and reports 0.
      if (mNumWrappingNameContexts.get() == 0)
        return 0;
      
      // Only the last wrapper of an unbound context stops the session. Example: count 2 goes to 1
      // and the session is kept. Count 1 with mBoundToSession false means stop and return 0. With
      // mBoundToSession true the count drops to 0, but the session lives on until
      // unboundFromSessionManager.
      if (mNumWrappingNameContexts.get() == 1 && !mBoundToSession) {
        if (isLoggingDebug()) 
          debug("SessionNameContext  now has 0 referencing web applications. The Nucleus session will now be stopped.");    
                
        bStopSession = true;
      }
      
      result  = mNumWrappingNameContexts.decrementAndGet();
    }    
    
    // stopSession runs outside the monitor, after the count has already reached 0, so the lock is
    // not held across the session manager calls.
    if (bStopSession)
      stopSession();      
    return result;            
  }
  
  //-------------------------------------
  /**
   * Invalidate this session. This will stop the present session.
   * Once the session is invalidated there is nothing to restart it.
   */
  @Override
  public void invalidate() {
    try {
      if (isLoggingDebug())
        debug("Invalidating session name context id=" + mId + "\n# of referencing child sessions=" +
          mSessionInfos.size());      
         
      // Cleared before stopping so that getValidNameContext returns null from now on. Clearing
      // mBoundToSession means the binding cannot keep the session alive.
      mValid = false;
      mBoundToSession = false;
      stopSession();
    }
    finally {
      //--------------------------------
      // Move the confirmation numbers of the child sessions into the cache
      if (mSessionConfirmationNumberManager.isSessionConfirmationNumberSet()) {
        // This runs even when stopping throws. Each child's number is keyed by that child's own
        // session id, while stopSession has already cached the number under mId.
        synchronized(mSessionInfos) {
          for (Iterator i = mSessionInfos.iterator(); i.hasNext(); ) { 
            SessionInfo infoCur = (SessionInfo)i.next();                   
            
            // The stored id is null if the session was already invalid when it was added
            try {
              String sessionId = (infoCur.getId() != null) ? infoCur.getId() : infoCur.getHttpSession().getId();
              mSessionConfirmationNumberManager.moveToCache(sessionId);
            }
            catch (IllegalStateException pException) {
              // the session is invalid and has no readable id
            }
          }
        }        
      }
            
      synchronized(mSessionInfos) {
         mSessionInfos.clear();
      }
      // Dropping Nucleus makes the invalidation final; nothing in this class sets it again.
      mNucleus = null;
    }
  }
  
  //-------------------------------------
  /**
   * Returns false if the context has been invalidated or has been restored
   * without an existing context in the session manager.
   */
  @Override
  public boolean isValid() {
    if (!mValid)
      return false;
    
    // A restored context counts as invalid whenever the session manager has no live context under
    // its id.
    if (isRestored())
      return false;
    
    return true;
  }

  //-------------------------------------
  /*
   * If this GenericContext has been de-serialized and no existing context is found.
   * From atg.nucleus.GenericContext
   */
  @Override
  public boolean isRestored() {    
    // A context that was never de-serialized is not treated as restored, and no lookup is made.
    if (!mRestored)
      return mRestored;
    
    // A restored context stays usable only while the session manager still holds a context under
    // mId.
    if (findExistingNameContext() == null)
      return true;    
    
    return false;    
  }
  
  //-------------------------------------
  /*
   * Get the context to use. If this context has been de-serialized then the context
   * held by the session manager is returned.
   * @return this context, the context held by the session manager, or null
   */
  @Override
  public NameContext getValidNameContext(HttpSession pSession) {
    //--------------------------------------
    // An invalidated context has no valid name context.
    if (!mValid)
      return null;
    
    // A restored copy never answers for itself. It hands over to the context the session manager
    // holds, which may be null.
    return (mRestored) ? findExistingNameContext() : this;
  }
  
  //-------------------------------------------
  NameContext findExistingNameContext() {
    //--------------------------------------------
    // Without an Id there is no old context to find.
    if (mId == null)
      return null;
    
    // The session manager is asked on every call, so the result follows what is bound there at
    // that moment.
    GenericSessionManager mgr = (GenericSessionManager)NameContextManager.getSessionManager(mNucleus);

    if (mgr != null) return (NameContext)mgr.getElement(mId);
    
    return null;
  }
  
  //-------------------------------------
  /**
   * Construct a SessionNameContext, given a Nucleus object.
   * @param pNucleus the reference to Nucleus
   */
  public SessionNameContext(Nucleus pNucleus) {
    mNucleus = pNucleus;
    setLoggingDebug(false);
  }
  
  //-------------------------------------
  @Override
  public void valueBound(HttpSessionBindingEvent event) {    
    // Get the HttpSession where we are bound
    HttpSession session = event.getSession();
    // Prefer the parent session id stored in the session; fall back to the session's own id.
    String id = null;
    
    if (session != null)
      id = ServletUtil.getParentSessionIdFromAttribute(session);

    if (id == null && session != null)
      id = session.getId();  // it could be null   
    
    // pId stays null if the event carries no session.
    boundToSessionManager(id, event.getSession());
  }  

  //-------------------------------------   
  public void boundToSessionManager(String pId, HttpSession pSession) {
    if (isLoggingDebug()) 
      debug("binding to session manager id=" + pId);    
    
    mBoundToSession = true; // don't kill the session just because all the contexts are depleted temporarily

    NameContext ctx = getContainerNameContext();
    // A second binding replaces mId after the warning. The entry under the earlier id is not
    // removed here.
    if (mId != null) 
      warning("bound into more than one scope.");   
    mId = pId;
    
    // initialize the confirmation number 
    // unless this is a Dynamo J2EE server
    if (!ServletUtil.isDynamoJ2EEServer()) {
      // Called only after mId is set, because the confirmation number is requested for mId.
      getSessionConfirmationNumber(true);
    }

    if (ctx != null)
    {
      // A GenericSessionManager holds both this context and the HttpSession under the same id, and
      // unbindFromNameContext removes both. Any other container receives only the HttpSession.
      if (ctx instanceof GenericSessionManager)
      {
        // bind this context and the HttpSession into the session manager
        ctx.putElement(mId, this);
        ((GenericSessionManager) ctx).putSession(mId, pSession);        
      }
      else
      {
        ctx.putElement(mId, pSession);
      }
    }        
  }
  
  //---------------------------------------
  @Override
  public void valueUnbound(HttpSessionBindingEvent event) {
    unboundFromSessionManager(event.getSession());   
  }  
  
  //---------------------------------------
  /**
   * Marks that the session manager no longer references this context. The Nucleus session
   * is only stopped if no wrapping name contexts remain.
   */
  public void unboundFromSessionManager(HttpSession pSession) {
    mBoundToSession = false; // the SessionNameContext is no longer bound to the session manager
    if (mId == null) {
      //--------------------------------------------------
      // Without an Id, try to read it from the session restored marker
      // if the session manager reports the attribute serialization bug.
      HttpSession session =  pSession;
      
      if (session != null) {
        GenericSessionManager mgr = (GenericSessionManager) NameContextManager.getSessionManager(mNucleus);
        if (mgr != null && mgr.getAttributeSerializationBug()) {
          SessionRestoredMarker srm = (SessionRestoredMarker)session.getAttribute(ServletUtil.SESSION_RESTORED_MARKER);          
          if (srm != null) 
            mId = srm.mParentId;
        }
      }      
      
      if (mId == null) {
        if (isLoggingDebug()) 
          debug("The of Id this name context is null. It cannot be unbound. ");
        return;
      }
    }
    
    // With wrappers still active, stopping is left to decrementWrapperCount. Since mBoundToSession
    // is now false, it stops the session when the last wrapper goes.
    if (mNumWrappingNameContexts.get() < 1) {
      if (isLoggingDebug()) 
        debug("There are no WrappingNameContexts so Nucleus session " + mId + " is now being stopped.");
      stopSession();
    }
  }
  
  //-------------------------------------
  void stopSession() {
    // A successful stop nulls mId, so a repeated call ends here.
    if (mId == null) {
      if (isLoggingDebug()) 
        debug("The of Id this name context is null. It cannot be unbound. ");
      return;
    }

    // The number must be moved to the cache under mId before mId is cleared below.
    if (mSessionConfirmationNumberManager.isSessionConfirmationNumberSet()) {
      mSessionConfirmationNumberManager.moveToCache(mId);
    }
    
    //------------------------------------------
    // While stopping, element locks requested for session scoped components are cleared first
    mStoppingSession = true;
    
    try {
      // Order matters: the context is unbound from the session manager first, then stopped.
      // Unbinding happens even if stopService later fails.
      NameContext ctx = getContainerNameContext();
      
      // Remove this context and the session from the session manager
      unbindFromNameContext(ctx);
      
      // try stopping this service
      try {
        stopService();
        // no restart for this session. Once this session is stopped its gone
        mId = null; 
      } 
      catch (ServiceException e) {
        error("Unable to stop session: " + getName() + " : " + e);
      }    
    }
    finally { // ensure the flag is reset
      mStoppingSession = false;
    }
  }
  
  //-------------------------------------
  /**
   * Returns the lock for the given name. While the session is being stopped the
   * existing lock is cleared first.
   * @param pName the bean being resolved
   */
  @Override
  public ConfigurationLock getElementLock(ComponentName pName) {
    // Clearing first means a name resolved during shutdown gets a new lock instead of the one kept
    // for that name.
    if (mStoppingSession)
      super.clearElementLock(pName);
    
    return super.getElementLock(pName);
  }
    
  //-------------------------------------
  private void unbindFromNameContext(NameContext pContext) {
    // Without a container nothing is unbound. getContainerNameContext has then already warned, at
    // most once.
    if (pContext != null)
    {
      if (isLoggingDebug()) 
        debug("Unbinding from name context.");

      if (pContext instanceof GenericSessionManager)
      {
        if (isLoggingDebug()) {
          debug("*** unbinding session name context " + 
                 mId + " from "+ pContext);
        }
        
        // unbind the SessionNameContext from the session manager
        pContext.removeElement(mId);
 
        if (isLoggingDebug()) {
          debug("*** unbinding session object " + 
                 mId + " from "+ pContext);
        }
        // remove the HttpSession from the session manager
        ((GenericSessionManager) pContext).removeSession(mId);
        
        if (isLoggingDebug()) {
          debug("*** clearing session restored marker " + 
                 mId + " from "+ pContext);
        }
        // make sure the SessionRestoredMarker is removed
        ((GenericSessionManager) pContext).clearSessionRestoredMarker(mId);
      }
      else
      {
        pContext.removeElement(mId);                    
      }           
    }    
  }

  //-------------------------------------
  GenericContext getContainerNameContext() {
    GenericContext ctx = (GenericContext) mNucleus.resolveName(ServletUtil.GENERIC_SESSION_MANAGER_PATH);

    // sFirstTime is static, so the missing-manager warning is logged once per JVM, not once per
    // session.
    if (ctx == null && sFirstTime) {
      warning("Missing Session context: " + ServletUtil.GENERIC_SESSION_MANAGER_PATH);
      sFirstTime = false;
    }
    return ctx;
  }  
  
  //-------------------------------------  
  /**
   * writeExternal - write this component out (serialize it)
   * @param pOut The stream to which to write the component
   * @exception IOException thrown if error writing stream
   */
  @Override
  public void writeExternal(ObjectOutput pOut) throws IOException {
    // Nothing is written, so no state of this class survives serialization: not mId, the wrapper
    // count or the child list.
    if (isLoggingDebug()) {
      debug("serializing the SessionNameContext for id: " + mId);
      debug("serializing: number of wrapping name contexts = : " + mNumWrappingNameContexts);
      (new Throwable()).printStackTrace();
    }

    // write nothing for this class
  }
  
  //-------------------------------------
  /**
   * readExternal - read this component (de-serialize it)
   * @param pIn the stream from which to read the component
   * @exception IOException thrown if error reading stream
   * @exception ClassNotFoundException thrown on casting error
   */
  @Override
  public void readExternal(ObjectInput pIn)
    throws IOException, ClassNotFoundException
  {
    // Nothing is read back. mId keeps whatever the constructor left, so isRestored and
    // getValidNameContext depend on mId being set again.
    if (isLoggingDebug()) {
      debug("de-serializing the SessionNameContext for id: " + mId);
      debug("de-serializing: number of wrapping name contexts = : " + mNumWrappingNameContexts);
      (new Throwable()).printStackTrace();
    } 

    // read nothing for this class
    mRestored = true;
  }
  
  //---------------------------------------
  public String getSessionId() { 
    return mId; 
  }
  
  //---------------------------------------
  /**
   * Get the Confirmation Number for this Session.
   *
   * @param pUseRequestedSessionIdIfNeeded a boolean flag specifying that 
   *                                       the getRequestedSessionId() value 
   *                                       should be used if necessary.
   */
  public long getSessionConfirmationNumber(boolean pUseRequestedSessionIdIfNeeded) {  
    return mSessionConfirmationNumberManager.getSessionConfirmationNumber(pUseRequestedSessionIdIfNeeded, mId);
  } 
  
  @Override
  public ConfigurationLock getConfigurationLock() {
    ConfigurationLock l;
    // Falls back to a lock owned by this context when the superclass has none. It is created
    // lazily under this object's monitor, so concurrent callers share one instance.
    if((l = super.getConfigurationLock()) == null)
    {
      synchronized(this)
      {
        if(mMyConfigurationLock == null)
          mMyConfigurationLock = new ConfigurationLock();
        return mMyConfigurationLock;
      }
    }
    return l;
  }

  //----------------------------------------
  /**
   * Debug an informational message
   */
  private void debug(Object pMessage) {
    System.out.println("*** debug " + mId + ": " + pMessage);
  }
  //----------------------------------------
  /**
   * Log an error message
   */
  private void error(Object pMessage) {
    logError(mId + ": " + pMessage);
  }
  //----------------------------------------
  /**
   * Log a warning message
   */
  private void warning(Object pMessage) {
    logWarning(mId + ": " + pMessage);
  }

  //----------------------------------------
  @Override
  public void setLoggingDebug(boolean pDebug) {
    super.setLoggingDebug(pDebug);
  }
  
  //----------------------------------------  
  @Override
  protected Servlet createAdminServlet() {
    return new SessionNameContextAdminServlet(this, getNucleus());
  }
  
  //----------------------------------------
  /**
   * Stores information about a single session.
   **/
  protected static class SessionInfo {
    String mId;
    HttpSession mHttpSession;
    ServletContext mServletContext;

    /**
     * The id is read once here, so it remains known after the session is invalidated.
     */
    SessionInfo(HttpSession pHttpSession, ServletContext pServletContext) {
      mHttpSession = pHttpSession;
      mServletContext = pServletContext;

      try {
        mId = mHttpSession.getId();
      }
      catch (IllegalStateException pException) {
        // the session is already invalid; the id stays null
      }
    }

    public String getId() {
      return mId;
    }

    public HttpSession getHttpSession() {
      return mHttpSession;
    }

    public ServletContext getServletContext() {
      return mServletContext;
    }
  }
  
  //----------------------------------------
  public class SessionNameContextAdminServlet extends ServiceAdminServlet {
    public SessionNameContextAdminServlet(Object pService, Nucleus pNucleus) {
      super(pService, pNucleus);
    }

    @Override
    protected void printAdmin(
      HttpServletRequest pRequest, 
      HttpServletResponse pResponse, 
      ServletOutputStream pOut) throws ServletException, IOException {
        pOut.println("<HR>");
        pOut.println("<P>This table displays the set of http sessions that are " +
                     "sharing this Nucleus session. These shared sessions will " +
                     "each have access to the same copies of session scoped Nucleus " +
                     "components.</P>");

        pOut.println("<TABLE border=1>"+
                     "<TR><TH>session id</TH><TH>web application</TH>" +
                     "<TH>creation time</TH><TH>last accessed time</TR>");
 
      SessionNameContext s = (SessionNameContext)mService; 
      if (s == null || s.mSessionInfos == null) {
             if (mSessionInfos == null || mSessionInfos.size() == 0)
               pOut.println("<TD colspan =\"3\">No child sessions sharing this Nucleus session context.</TD>");
      }
      else { 
        synchronized(s.mSessionInfos) {
          for (Iterator i = mSessionInfos.iterator(); i.hasNext(); ) { 
            SessionInfo infoCur = (SessionInfo)i.next();
            HttpSession ses = infoCur.getHttpSession();
            pOut.print("<TR><TD>" + infoCur.getId() + 
                       "</TD><TD>" + infoCur.getServletContext().getServletContextName() + 
                       "</TD>");
            
            // Caught per row, so one expired session only marks its own cells and the rest of the
            // table is still written.
            try {
              pOut.print("<TD>" + new Date(ses.getCreationTime()).toString() + "</TD>");
              pOut.print("<TD>" + new Date(ses.getLastAccessedTime()).toString() + "</TD>");
            }
            catch (IllegalStateException pException) { // occurs if session has been expired
              pOut.println("<TD colspan=\"2\">expired</td>");
            }
            pOut.println("</TR>");
          }
        }
      }
        
      pOut.println("</TABLE>");
    }
  }
}
