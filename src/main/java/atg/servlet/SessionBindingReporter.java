package atg.servlet;

import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.VariableArgumentApplicationLogging;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;

/**
 * Session attribute that tracks the SessionNameContexts a session
 * is mapped to. The valueBound event increments the wrapper count
 * of each SessionNameContext; the valueUnbound event decrements it.
 */
public class
  SessionBindingReporter
  implements
    HttpSessionBindingListener,
    HttpSessionActivationListener,
    Serializable
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/SessionBindingReporter.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Property: Logger
  //-------------------------------------
  protected static VariableArgumentApplicationLogging sLogger = (VariableArgumentApplicationLogging)
    ClassLoggingFactory.getFactory ()
    .getLoggerForClass(SessionBindingReporter.class);

  /**
   * Returns the logger of this class.
   */
  public VariableArgumentApplicationLogging 
    getLogger() { return sLogger; }

  //-------------------------------------
  /**
   * Constructor
   */
  private SessionBindingReporter() {}

  //-------------------------------------
  // Member: mContext
  //-------------------------------------
  private transient ArrayList<SessionNameContext> mContext = null;

  //-------------------------------------
  // Member: mContextIds
  //-------------------------------------
  private ArrayList<String> mContextIds = null;

  //-------------------------------------
  // Member: mValid
  //-------------------------------------
  private transient AtomicBoolean mValid = new AtomicBoolean(true);
  /** 
   * Returns true if the holder is valid
   */
  public boolean isValid() { 
    // Sometimes, due to deserialization or cloning, we find ourselves
    // without a proper mValid
    if (mValid == null) {
      // mValid is transient and field initializers do not run on deserialization, so it comes back
      // null; it is recreated as valid.
      mValid = new AtomicBoolean(true);
    }
    return mValid.get(); 
  }

  //-------------------------------------
  /**
   * Constructor
   */
  public SessionBindingReporter(SessionNameContext[] pContexts)
  {
    mContext = new ArrayList<SessionNameContext>(2);
    mContextIds = new ArrayList<String>(2);
    
    // Goes through addContext, so duplicate contexts or ids in the array are stored once; a null
    // array throws.
    for(int i=0; i < pContexts.length; i++)
      addContext(pContexts[i]);
  }  

  //-------------------------------------
  /**
   * Allows the contexts to change during run-time.
   */
  void setContext(SessionNameContext[] pContexts) {
    // Once valueUnbound has marked this invalid, changes are ignored.
    if(pContexts == null || !isValid())
      return;
    
    synchronized(this){   
      if(mContext == null) mContext = 
        new ArrayList<SessionNameContext>(2);
      if(mContextIds == null) mContextIds = 
        new ArrayList<String>(2);
      else
        mContextIds.clear();
      mContext.clear();
      
      // Unlike addContext, entries here are added without checking for duplicates.
      for(int i=0; i < pContexts.length; i++){
        mContext.add(pContexts[i]);
        mContextIds.add(pContexts[i].mId);
      }
    }
  }

  //-------------------------------------
  /**
   * Add another context.  
   */
  void addContext(SessionNameContext pContext){
    synchronized(this){   
      if(mContext == null) 
        mContext = new ArrayList<SessionNameContext>(2);
      if(mContextIds == null) 
        mContextIds = new ArrayList<String>(2);
      
      // Objects and ids are checked separately, so a context whose id is already stored (as after
      // a rebuild from ids) is not listed twice.
      if(mContext.contains(pContext) == false)
        mContext.add(pContext);
      
      if(mContextIds.contains(pContext.mId) == false)
        mContextIds.add(pContext.mId);
    }
  }

  //-------------------------------------
  /**
   * Clears the contexts held in memory.
   */
  void removeContexts(){
    if(!isValid())
      return;
    synchronized(this){   
      // Only the in-memory list is cleared; the ids are kept. Because the list stays non-null,
      // resetContexts will not refill it.
      if(mContext != null)
        mContext.clear();
    }
  }
  
  //-------------------------------------
  /**
   * Increments the wrapper count of each context and maps
   * the session and its servlet context to it.
   */
  public void valueBound
      (HttpSessionBindingEvent pEvent )
  {
    getLogger().vlogTrace("valueBound({0}), with id of {0.session.id}",pEvent);
    ServletContext servletContext = pEvent.getSession().getServletContext();
    HttpSession session = pEvent.getSession();
    synchronized(this){   

      // After deserialization only the ids exist, so the contexts are looked up again. This throws
      // if the ids are null too.
      if(mContext == null) { resetContexts(); }
      
      // Increment the wrapper count of each parent context
      for(Iterator i = mContext.iterator(); i.hasNext();){ 

        SessionNameContext c = (SessionNameContext)i.next();
        // Every bind counts up. valueUnbound counts down only for a context that actually removed
        // this session.
        c.incrementWrapperCount();
        // Map the session and servlet context to the session name context
        c.addChildSessionAndServletContext(pEvent.getSession(), servletContext);
     
        getLogger().vlogDebug("{0} updated ServletContext {1} to now references session name context {2} (id={2.sessionId}), after value bound name {3.name} from event {3} on session",
                              this,servletContext,c,pEvent);
        c = null;
      }     
    }
  }
  
  //-------------------------------------
  /**
   * Removes the mapping between the session and its
   * parent name contexts, then clears the contexts.
   */
  public void valueUnbound
      (HttpSessionBindingEvent pEvent )
  {
    String id = null;
    try{
      getLogger().vlogTrace("valueUnbound({0}), with id of {0.session.id}",pEvent);
      boolean bCleared = false;
      HttpSession session = pEvent.getSession();
      id = session.getId();
      try{
        // isValid is called first so mValid is non-null. Setting it to false makes setContext,
        // removeContexts and getContext no-ops from now on.
        if(isValid()) mValid.set(false);
        synchronized(this)
        {   

          // After deserialization the contexts are not loaded yet,
          // so rebuild them from the ids.
          if(mContext == null) { resetContexts(); }
        
          // No SessionNameContext counter available
          if(mContext == null) { bCleared = true; return; }
        
          // For each parent/name context to which 
          // this session is mapped, remove the session.
          for(Iterator i =  mContext.iterator(); i.hasNext();)
          { 
            SessionNameContext c = (SessionNameContext)i.next();
            // Contexts that are neither running nor holding a session id are skipped.
            if(c.isRunning() || c.getSessionId() != null){
              // Call the parent session to make sure that
              // this session is really about to go away.
              boolean bRemovedSession = c.removeChildSessionAndServletContext(pEvent.getSession());
              // The count is decremented only when the parent really dropped this session, so an
              // unmapped session never lowers it.
              if(bRemovedSession) {
                getLogger().vlogDebug("{0} unbinding parent session name context {1} (id={1.sessionId}) from session {2} (id={2.id})",
                                      this,c,session);
                // Unbind from the session manager
                c.unboundFromSessionManager(pEvent.getSession());
                // Decrement the wrapper count
                int count = c.decrementWrapperCount();
      
                getLogger().vlogDebug("{0}, wrapper count = {1}", this, count);
              }
            }
          
          }
        }
      }finally{
        // Both lists are emptied but left non-null. A repeated unbind then loops over nothing
        // instead of decrementing the counts a second time.
        if(!bCleared){
          synchronized(this){   
            if(mContext != null) mContext.clear();
            if(mContextIds != null) mContextIds.clear();
          }
        }
      }
    }catch(java.lang.ThreadDeath y){
      // ThreadDeath must propagate for Thread.stop to work. Every other failure is logged and
      // swallowed so the unbind itself does not fail.
      throw y;
    }catch(Throwable y){
      if(getLogger().isLoggingWarning())
        getLogger().logWarning(
          "Exception processing valueUnbound for session " +
          id + " (enable logDebug for more detail) " + y);
      if(getLogger().isLoggingDebug())
        getLogger().logDebug(
          "Exception processing valueUnbound for session " + 
          id+": " + y, y);
    }
  }

  //-------------------------------------
  /**
   * Logs the activation of the session.
   */
  public void sessionDidActivate
      (HttpSessionEvent pEvent )
  {
    getLogger().vlogDebug("session did activate, event = {0}, context = {0.session.servletContext}",pEvent);
  }
  
  //-------------------------------------
  /**
   * Logs the passivation of the session.
   */
  public void sessionWillPassivate
      (HttpSessionEvent pEvent )
  {
    getLogger().vlogDebug("session will passivate, event = {0}, context = {0.session.servletContext}",pEvent);
  }

  //-------------------------------------
  /**
   * Recaculate which name contexts we are mapped to.  This
   * is necessary when we deserialize.
   */
  private synchronized boolean resetContexts(){
    boolean resetAny = false;
    if(mContextIds != null){
      GenericSessionManager manager = (GenericSessionManager)
        NameContextManager.getSessionManager();
      // Created even if no id resolves, so callers can always iterate the list after this call.
      if(mContext == null) {
        mContext = new ArrayList<SessionNameContext>(2);
      }
      synchronized(this){
        
        Iterator iter = mContextIds.iterator();
        ArrayList toBeRemoved = new ArrayList(mContextIds.size());
        while(iter.hasNext()){
          String id = (String)iter.next();
          // Null ids are skipped but left in the id list.
          if(id == null)
            continue;
          SessionNameContext nc
            = (SessionNameContext)manager.listElement(id);
          if(nc != null){
            mContext.add(nc);
            resetAny = true;
          }else{
            // Unresolved ids are collected here and removed after the loop. Removing them inside
            // the iteration would throw ConcurrentModificationException.
            toBeRemoved.add(id);
          }
        }
        // Remove all of the contexts that we couldn't re-create.
        Iterator removeIter = toBeRemoved.iterator();
        while(removeIter.hasNext()){

          mContextIds.remove(removeIter.next());
        }
      }
      return resetAny;
    }else{
      // Both constructors and deserialization leave the ids set, so reaching this means the state
      // is broken.
      throw new java.lang.RuntimeException("mContextIds is null.");
    }
  }
  
  //-------------------------------------
  /**
   * Return all SessionNameContexts that are mapped to 
   * the session in question.
   */
  public ArrayList getContext(){
    // After unbinding, callers get a fresh empty list rather than the cleared one.
    if(!isValid())
      return new ArrayList(2);
    synchronized(this){
      if(mContext == null)
        resetContexts();

      // A copy is returned so callers can iterate it without holding this lock.
      return new ArrayList(mContext);
    }
      
  }

  //-------------------------------------
  private void writeObject(ObjectOutputStream pObjectOutputStream)
    throws IOException
  {
    synchronized(this){
      // Written under the lock so the id list cannot change mid-write. The contexts are transient,
      // so only the ids are stored.
      pObjectOutputStream.defaultWriteObject();
    }
  }
}
