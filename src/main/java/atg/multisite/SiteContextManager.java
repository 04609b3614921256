package atg.multisite;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.GlobalContextType;
import atg.repository.MembershipContext;
import atg.service.dynamo.LangLicense;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;

//------------------------------------------------------------------------------

/**
 * SiteContextManager provides APIs for finding/creating SiteContexts for sites
 * or the empty site. SiteContextManager also lets you get a list of sites
 * available.
 *
 *
 * @see Site
 **/

public class SiteContextManager
  extends GenericService
{
  //---------------------------------------------------------------------------

  // Class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteContextManager.java#4 $$Change: 1179550 $";

  /**
   * Resource bundle.
   */
  static final String RESOURCE_NAME = "atg.multisite.Resources";
  /**
   * The bundle is loaded once when the class loads, using the licensed default locale.
   */
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Holds the instantiated implementation of this class.
   */
  static SiteContextManager sSiteContextManager;
  
  /** 
   * This is the per-thread stack of site contexts. We use the stack to 
   * allow us to temporarily reset the current site for a thread.
   * Implemented as a ThreadLocal so each thread has its own stack.
   */
  private static ThreadLocal mSiteStack = new ThreadLocal() {
    // Each thread lazily gets its own empty Stack on its first get(). Entries pushed on one thread
    // are never visible to another.
    protected synchronized Object initialValue() {
      Stack s = new Stack();

      return s;
    }
  };

  /*******************************
   * properties
   *******************************/


  /**
   * Property holding the SiteStorageAdapter to use to 
   * retrieve Site and SiteGroup information
   */
  private SiteStorageAdapter mSiteStorageAdapter;
  
  /**
   * @param pSiteStorageAdapter The SiteStorageAdapter which is to be used 
   * to retrieve Site and SiteGroup information
  **/
  public void setSiteStorageAdapter(SiteStorageAdapter pSiteStorageAdapter)
  { 
    mSiteStorageAdapter = pSiteStorageAdapter;
  }
  /**
   * @return The SiteStorageAdapter which is to be used to retrieve 
   * Site and SiteGroup information
  **/
  public SiteStorageAdapter getSiteStorageAdapter()
  {
    return mSiteStorageAdapter;
  }

  /**
   * Property that turns on the stack warning logging feature. Since such
   * logging is expensive, it defaults to being off.
   */
  private boolean mEnableStackWarnings;

  /**
   * @param pEnableStackWarnings Whether or not logWarning is called for stack failures
   */
  public void setEnableStackWarnings(boolean pEnableStackWarnings)
  {
    mEnableStackWarnings = pEnableStackWarnings;
  }

  /**
   * @return whether or not logWarning is called for stack failures.
   */
  public boolean isEnableStackWarnings()
  {
    return mEnableStackWarnings;
  }
  
  /**
   * Property holding the SiteManager 
   * which is used to manage the Site&SG relationship
   */
  private SiteManager mSiteManager;
  
  /**
   * @param pSiteManager The SiteManager which is to be used to 
   * manage the Site&SG relationship
  **/
  public void setSiteManager(SiteManager pSiteManager)
  { mSiteManager = pSiteManager; }
  
  /**
   * @return The SiteManager which is to be used to manage the Site&SG relationship
  **/
  public SiteManager getSiteManager()
  { return mSiteManager; }

  /**
   * Property holding the ProfileRealmManager 
   * which is used to determine if profile realms are 
   * enabled for the given site.
   */
  private ProfileRealmManager mProfileRealmManager; 

  /**
   * @param pProfileRealmManager the ProfileRealmManager which is to be used
   *        to determine if profile realms are enabled for the given site.
   */   
  public void setProfileRealmManager(ProfileRealmManager pProfileRealmManager)
  {
    mProfileRealmManager = pProfileRealmManager;
  }
    
  /**
   * @return the ProfileRealmManager which is to be used to decide
   *         if profile realms are enabled for the given site.
   */ 
  public ProfileRealmManager getProfileRealmManager()
  {
    return mProfileRealmManager;
  }
  
  private SiteMembershipManager mSiteMembershipManager;
  
  /**
   * @param pSiteMembershipManager Set the SiteMembershipManager instance
   **/
  public void setSiteMembershipManager(SiteMembershipManager pSiteMembershipManager)
  {
    mSiteMembershipManager = pSiteMembershipManager;
  }
  
  /**
   * @return The SiteMembership manager instance
   **/
  public SiteMembershipManager getSiteMembershipManager()
  {
    return mSiteMembershipManager;
  }
  
  //-------------------------------------
  // Constructors and initialization
  //-------------------------------------

  //-----------------------------------
  /**
   * Constructor
   **/
  public SiteContextManager()
  {
    // Only the first instance constructed becomes the static instance. Later instances do not
    // replace it.
    if (sSiteContextManager == null) sSiteContextManager = this;
  }

  /**
   * This defaults to true, so membership contexts are kept in step unless configured off.
   */
  boolean mMaintainMembershipContext     = true;

  /**
   * This returns boolean value which indicates whether SiteContextManager extracts site ids 
   * from the SiteContext and pushes them as MembershipContexts or not.
   *
   * @return - returns boolean
   */
  public boolean isMaintainMembershipContext ()
  {
    return mMaintainMembershipContext;
  }

  /**
   * This method sets the flag for siteId copy from SiteContext to MembershipContext
   *
   * @param  pMaintain - boolean
   */
  public void setMaintainMembershipContext (boolean pMaintain)
  {
    mMaintainMembershipContext = pMaintain;
  }

  //-----------------------------------
  /**
   * doStartService is called when the service starts up.
   **/
  public void doStartService ()
    throws ServiceException
  {
    super.doStartService();
  }

  /**
   * Get the Site associated with the passed-in siteId and returns it as a Site object
   *
   * @param pSiteId A String containing the siteId for which the user wants the associated Site
   * @return The Site associated with the passed-in siteId
   *
   * @exception SiteContextException thrown in case of some type of error
   **/
  public Site getSite (String pSiteId)
    throws SiteContextException
  {
    // A null id gives null here, whereas getSiteContext(String) throws for null.
    if (pSiteId == null)
      return (null);

    Site site = null;

    // Without a storage adapter, every id is treated as not found.
    if (getSiteStorageAdapter() == null)
      return null;
    site = getSiteStorageAdapter().getSite(pSiteId);

    return site;
  }

  /**
   * Gets the Sites associated with the passed-in Site Ids and
   * returns them as a Set.
   *
   * @param pSiteIds The Set of Site Ids for which the associated Sites
   * are to be retrieved
   *
   * @return The Sites associated with the passed-in Site Ids
   *
   * @exception SiteContextException thrown in case of errors
   **/
  public Set<Site> getSites (Set<String> pSiteIds)
    throws SiteContextException
  {
    if (pSiteIds == null)
      return (Collections.emptySet());

    // The returned empty set is immutable.
    if (getSiteStorageAdapter() == null)
      return (Collections.emptySet());

    return (getSiteStorageAdapter().getSites(pSiteIds));
  }

  //---------------------------------------------------------------------------
  /**
   * This method pushes a SiteContext object onto the SiteContextManager's
   * stack of SiteContext objects.  If the pSiteContext parameter
   * is null, an exception is thrown.
   *
   * @param pSiteContext The SiteContext to push onto the SiteContext stack
   *
   * @return true on success, or false if the stack push failed.
   *
   * @exception SiteContextException thrown in case of errors
   **/
  public boolean pushSiteContext (SiteContext pSiteContext)
    throws SiteContextException
  {
    // If the SiteContext is null, throw an exception.
    if (pSiteContext == null)
      throw new SiteContextException (ResourceUtils.getUserMsgResource
        ("siteContextManagerPushSiteContextNullSiteContext", RESOURCE_NAME, sResourceBundle));

    boolean success;

    StackTraceElement ste = null;
    
    if (isEnableStackWarnings()) {
      // A fresh Throwable's trace has this method at index 0 and its caller at index 1. Building
      // it is costly, so the caller is captured only while stack warnings are enabled.
      Throwable t = new Throwable();
      StackTraceElement[] steArray = t.getStackTrace();
      // the caller of this method
      ste = steArray[1]; 
    }
      
      StackElement elem = new StackElement(pSiteContext, ste);
      
      if (((Stack) mSiteStack.get()).push(elem) == null)
        success = false;
      else
        success = true;
      
      // Each site push adds one frame to the MembershipContext stack, and popSiteContext removes
      // one. The flag must not change between a push and its pop, or the two stacks fall out of
      // step.
      if (isMaintainMembershipContext())
        pushMembershipContexts(pSiteContext);

      if(isLoggingDebug())
      {
        logDebug("pushed site context: " + elem);
        displayStackContents ();
      }

    return success;
  }

  //---------------------------------------------------------------------------
  /**
   * This method pops the top SiteContext off the SiteContextManager's
   * stack.
   *
   * @param pSiteContext The SiteContext which should be popped from the stack and returned
   *
   * @return The SiteContext on the top of the stack, or null if
   * the stack is empty.
   **/
  public SiteContext popSiteContext (SiteContext pSiteContext)
  {
    // ignoreWarning is false.
    return popSiteContext(pSiteContext, false);
  }
  
  //---------------------------------------------------------------------------
  /**
   * This method pops the top SiteContext off the SiteContextManager's
   * stack.
   *
   * @param pSiteContext The SiteContext which should be popped from the stack and returned
   * @param pIgnoreWarning if a logWarning should not be generated
   *
   * @return The SiteContext on the top of the stack, or null if
   * the stack is empty.
   **/
  public SiteContext popSiteContext (SiteContext pSiteContext, boolean pIgnoreWarning)
  {
    StackTraceElement ste = null;
    
    if (isEnableStackWarnings()) {
      Throwable t = new Throwable();
      StackTraceElement[] steArray = t.getStackTrace();
      // the caller of this method
      ste = steArray[1]; 
      
      // When the one-argument popSiteContext delegates here, frame 1 is that overload and not the
      // real caller. Stepping to frame 2 records the same caller location that pushSiteContext
      // recorded, so a matched push and pop compare equal.
      if (ste != null && ste.getClassName() != null && ste.getClassName().equals("atg.multisite.SiteContextManager") &&
          ste.getMethodName() != null && ste.getMethodName().equals("popSiteContext") ) {
        // It was called from within the pop method. Retrieve the element before that one.
        ste = steArray[2];
      }
    }
      
    // This entry is built only for comparing with the stack top and for log messages. It is never
    // pushed.
    StackElement elem = new StackElement(pSiteContext, ste);

    // If the stack is empty, we can't pop anything off so just return null.
    if (((Stack)mSiteStack.get()).empty())
    {
      // Popping an empty stack is not an error. It returns null, and the warning can be suppressed
      // per call.
      if (isEnableStackWarnings() && !pIgnoreWarning)
        logWarning("Attempt to pop SiteContext off empty stack: " + elem);
      return (null);
    }

    // The top is only peeked here for comparison. The pop below happens even when it does not
    // match what the caller passed, so a mismatch produces a warning, not a refusal.
    StackElement stackTop = (StackElement)((Stack)mSiteStack.get()).peek();
    
    // If the element does not match the top of our stack, log a warning.
    if (isEnableStackWarnings() && !stackTop.equals (elem) && !pIgnoreWarning)
    {
      logWarning("Attempt to pop SiteContext off stack without providing the correct " +
                 "information about the current SiteContext, or the push and pop calls " +
                 "are being made from different locations, which can lead to stack errors." +
                 " Attempted to pop:" + elem +
                 "; actual top of stack: " + stackTop);
    }

    if(isLoggingDebug())
    {
      logDebug("popping site context: " + elem);
      displayStackContents ();
    }
    
    // Pop the site off and return it.
    StackElement poppedElem = (StackElement)((Stack)mSiteStack.get()).pop();
    
    // This pops the membership frame added by pushMembershipContexts. An empty site stack returns
    // earlier and leaves the membership stack alone.
    if (isMaintainMembershipContext())
    {
      // restore previously existing MembershipContext
      MembershipContext.popMembershipContexts();
    }
    
    if (poppedElem == null) { 
      return null;
    } else { 
      return poppedElem.getSiteContext();
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method clears the stack of all current site contexts.
   **/
  public void clearSiteContextStack ()
  {
    // This only empties the site stack. Membership contexts pushed alongside these entries are not
    // popped.
    Stack s = (Stack) mSiteStack.get();
    while (! s.empty())
      s.pop ();
  }

  //---------------------------------------------------------------------------
  /**
   * This method gets the site Id of the site on the top of the
   * stack.
   *
   * @return The Id of the site on the stack or null
   * if the stack is empty.
   **/
  public static String getCurrentSiteId()
  {
    Site site = getCurrentSite();

    String id = null;
    if (site != null)
      id = site.getId();

    return id;
  }
  
  //---------------------------------------------------------------------------
  /**
   * This method gets the Site of the site on the top of the
   * stack.
   *
   * @return The site object of the site on the stack or null
   * if the stack is empty.
   **/

  public static Site getCurrentSite()
  {
    Site site = null;
    if (getCurrentSiteContext() == null)
      site = null;
    else
      site = getCurrentSiteContext().getSite();
    
    return site;
  }
  
  //---------------------------------------------------------------------------
  /**
   * This method returns the SiteContext object for the object
   * at the top of the stack.  The stack is not altered.
   *
   * @return a SiteContext object retrieved from the stack,
   * or null if the stack is empty.
   */
  public static SiteContext getCurrentSiteContext()
  {
    // This reads only the calling thread's stack, so the result depends on which thread calls it.
    Stack siteContextStack = ( (Stack) mSiteStack.get() );

    if (siteContextStack.empty())
      return null;
    else {
      StackElement elem  = (StackElement) siteContextStack.peek();

      // check if element is null
      if (elem != null) {
        // An empty site context on top is reported as null, the same as an empty stack. Callers
        // cannot tell the two apart through this method.
        if (elem.getSiteContext() != null && 
            !(elem.getSiteContext().isEmptySiteContext()))
        {
          return elem.getSiteContext();
        }
        else
        {
          return null;
        }
      }
      else 
      {
        return null;
      }
    }
  }
  
  /**
   * Push membership contexts onto the stack.
   * 
   * @param pSiteContext - The site context object containing the site associated with 
   * the active membership contexts.
   * @throws SiteContextException 
   */
  private void pushMembershipContexts(SiteContext pSiteContext) throws SiteContextException {
    
    // A null or empty context maps to the global membership context, not to an empty set.
    // pushSiteContext rejects null before reaching here.
    if (pSiteContext == null || 
        pSiteContext.isEmptySiteContext())
    {
      //support global membership contexts
      MembershipContext.pushMembershipContexts(GlobalContextType.ALL);
    }
    else
    {
      Collection<Site> additionalSites = pSiteContext.getAdditionalSites();
      // A HashSet is used so a site that appears both in the memberships and in the additional
      // sites is pushed once.
      Collection<MembershipContext> memContexts = new HashSet<MembershipContext>();
      if (getSiteMembershipManager() == null)
      {
        // Without a membership manager, only the context's own site is a member. A non-empty
        // context must have a non-null site here.
        memContexts.add(new MembershipContext(pSiteContext.getSite().getId()));
      }
      else
      {
        // The membership manager decides the member sites. The context's own site is added only if
        // the manager returns it.
        Collection<String> siteIds = getSiteMembershipManager().getSiteMemberships(pSiteContext);
        for (String siteId : siteIds)
        {
          memContexts.add(new MembershipContext(siteId));
        }
      }
    
      if (additionalSites != null)
      {
        for (Iterator<Site> iter = additionalSites.iterator();
             iter.hasNext();)
        {
          Site extraSite = iter.next();
          memContexts.add(new MembershipContext(extraSite.getId()));
        }
      }
    
      MembershipContext.pushMembershipContexts(memContexts);  
    }
  }
  
  //---------------------------------------------------------------------------
  /**
   * Utility method to determine if there is an active SiteSession on the stack
   *
   * @return
   *    The current SiteSession object or null if none is present.
   *
   */
  private static SiteSession getCurrentSiteSession()
  {
    // Unlike getCurrentSiteContext, this still returns the session when the top entry is an empty
    // site context.
    Stack siteContextStack = ((Stack) mSiteStack.get());
    
    if (siteContextStack.empty())
    {
      return (null);
    }
    
    SiteSession session = null;
    StackElement elem  = (StackElement) siteContextStack.peek();
    
    if (elem != null)
    {
      SiteContext context = elem.getSiteContext();
      if (context != null)
      {
        session = context.getSiteSession();
      }
    }
    
    return (session);
  }
  
  //---------------------------------------------------------------------------
  /**
   * This method returns a SiteContext object for the specified site id. If the
   * pSiteId is null, an exception is thrown.
   *
   * @param pSiteId the siteId that is to be used to generate the SiteContext
   *
   * @return a SiteContext object based on the siteId found. null if no such SiteContext
   * is found.
   *
   * @exception SiteContextException thrown in case of errors associated with identifying or creating
   * the associated SiteContext
   */
  public SiteContext getSiteContext (String pSiteId)
    throws SiteContextException
  {
    // A null id throws, but an unknown id returns null. Errors during lookup are logged and also
    // yield null, so callers see no exception for them.
    if (pSiteId == null)
      throw new SiteContextException ( ResourceUtils.getUserMsgResource
        ("siteContextManagerGetSiteContextNullSiteId", RESOURCE_NAME, sResourceBundle));

    SiteContext siteContextObj = null;

    try
    {
      Site site = null;
      
      site = getSite(pSiteId);

      if (site == null)
        return null;

      siteContextObj = getSiteContext(site);
      
    }
    catch (SiteContextException e)
    {
      // The exception is swallowed after logging, and null is returned in place of a context.
      logError (e);
    }
    
    return siteContextObj;
  }

  //---------------------------------------------------------------------------
  /**
   * This method returns a SiteContext object for the specified site. If the
   * pSite is null, an exception is thrown.
   *
   * @param pSite the site to be used to generate the SiteContext
   *
   * @return the SiteContext for the site
   *
   * @exception SiteContextException thrown in case of some type of error
   */
  public SiteContext getSiteContext (Site pSite)
    throws SiteContextException
  {
    // If the site is null, throw an exception.
    if (pSite == null)
      throw new SiteContextException(ResourceUtils.getUserMsgResource
        ("siteContextManagerGetSiteContextNullSite", RESOURCE_NAME, sResourceBundle));

    SiteContextImpl siteContextObj = null;

    // A new SiteContextImpl is built on every call. Nothing is cached, so repeated calls return
    // different objects, and those are not equal under StackElement.equals.
    siteContextObj = new SiteContextImpl(this, pSite);

    // Determine if there is an active sitesession.
    SiteSession session = getCurrentSiteSession();
    if (session != null)
      siteContextObj.setSiteSession(session);

    return siteContextObj;
  }

  /**
   * This method returns a SiteContext object for the empty site. 
   *
   * @return the empty SiteContext object
   */
  public SiteContext getEmptySiteContext() 
  {  
    // Create the SiteContext for the empty site.
    SiteContextImpl siteContextObj = new SiteContextImpl(this, null);
    // The empty site context has a null site. Code reading getSite() from a context must check
    // isEmptySiteContext first.
    siteContextObj.setEmptySiteContext(true);
    
    SiteSession session = getCurrentSiteSession();
    if (session != null)
    {
      siteContextObj.setSiteSession(session);
    }
    
    return siteContextObj;
  }
  
  //---------------------------------------------------------------------------
  /**
   * Posts the contents of the SiteContextStack to the log for debugging purposes.
   */
  protected void displayStackContents()
  {
    Stack stack = (Stack) mSiteStack.get ();
    int stackSize = stack.size ();

    logDebug("SiteContext Stack contents:");
    logDebug("#######################");
    logDebug("### top of stack    ###");

    // Index size-1 is the top and index 0 is the bottom. For example, with three entries this
    // prints [2], [1], [0].
    for (int i = stackSize - 1; i >= 0; i--) {
      StackElement elem = (StackElement) stack.elementAt (i);

      logDebug("[" + i + "] = " + elem.toString ());
    }

    logDebug("### bottom of stack ###");
    logDebug("#######################");
  }
  
  /**
   * Utility method which interacts with the SiteStorageAdapter to obtain the snapshot id
   * for the current site cache and register the session with the snapshot cache.
   * It is used only with a RepositorySiteStorageAdapter; for any other adapter
   * this will return null
   * @return - the snapshot cache id, or null
   */
  protected String registerSessionWithSnapshotCache() {
    String cacheId = null;
    if (getSiteStorageAdapter() != null &&
        getSiteStorageAdapter() instanceof RepositorySiteStorageAdapter)
    {
      // The current cache id is read first and then registered, so this session stays tied to that
      // snapshot. Adapters of any other type give null and register nothing.
      cacheId = ((RepositorySiteStorageAdapter)getSiteStorageAdapter()).getCurrentSiteCacheId();
      ((RepositorySiteStorageAdapter)getSiteStorageAdapter()).registerSessionWithSnapshotCache(cacheId);
    }
    return cacheId;
  }
  
  /**
   * Utility method which interacts with the SiteStorageAdapter to find out if 
   * site snapshots are enabled or not.
   * 
   * @return - true if site snapshots are enabled else false
   */
  protected boolean isSiteSnapshotsEnabledLive()
  {
    // Only RepositorySiteStorageAdapter supports snapshots. Any other adapter, or none, counts as
    // disabled.
    if (getSiteStorageAdapter() != null &&
        getSiteStorageAdapter() instanceof RepositorySiteStorageAdapter)
    {
      return ((RepositorySiteStorageAdapter)getSiteStorageAdapter()).isSiteSnapshotsEnabledLive();
    }
    return false;
  }

  /**
   * @return true if profile realms are enabled
   */
  public boolean isProfileRealmsEnabled()
  {
    // A missing ProfileRealmManager counts as realms disabled.
    if ((getProfileRealmManager() != null) &&
        (getProfileRealmManager().isProfileRealmsEnabled()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  //---------------------------------------------------------------------------
  /**
   * This class represents the information that is stored on the stack
   * 
   */
  private class StackElement {
    private SiteContext mSiteContext;
    private StackTraceElement mStackTraceElement;
    
    public void setSiteContext (SiteContext pSiteContext) { 
      mSiteContext = pSiteContext;
    }
    
    public SiteContext getSiteContext() {
      return mSiteContext;
    }
    
    public void setStackTraceElement(StackTraceElement pStackTraceElement) {
      mStackTraceElement = pStackTraceElement;
    }
    
    public StackTraceElement getStackTraceElement() {
      return mStackTraceElement;
    }
    
    public StackElement(SiteContext pSiteContext, StackTraceElement pElement) {
      mSiteContext = pSiteContext;
      mStackTraceElement = pElement;
    }
    
    
    /**
     * This method checks for equality. The SiteContexts are compared by
     * identity, the calling locations by class and method name.
     */
    public boolean equals (Object pObj) {
      
      // Handle null and different class type.
      if (pObj == null) {
        return false;
      }
      if (! (pObj instanceof StackElement)) {
        return false;
      }
      StackElement elem = (StackElement) pObj;
      
      // Check for the same SiteContext object
      if (elem.getSiteContext () != getSiteContext ()) {
        return false;
      }
      
      // Check for the same calling class/method
      StackTraceElement ste1 = elem.getStackTraceElement ();
      StackTraceElement ste2 = getStackTraceElement ();
      
      // When warnings were off at either call, the frame is null on that side. Two null frames
      // match, but a null frame against a captured one does not.
      if (ste1 == null) {
        if (ste2 != null) {
          return false;
        }
      } else {
        // Line numbers are ignored, so a push and a pop at different lines of the same method
        // still match. The same method name in an overload also matches.
        if (ste2 == null ||
            (! ste1.getClassName ().equals (ste2.getClassName ())) ||
            (! ste1.getMethodName ().equals (ste2.getMethodName ()))) {
          return false;
        }
      }
      
      return true;
    }
    
    /**
     * Print the information inside this object
     */
    public String toString () {
      StringBuilder strbuf = new StringBuilder ();
      strbuf.append ("siteContext:").append (getSiteContext ());
      
      StackTraceElement ste = getStackTraceElement ();
      if (ste != null) {
        strbuf.append (", callingMethod:").append (ste.getClassName ());
        // The output shows the class name and line number, while equality uses the class and
        // method name.
        strbuf.append (", lineNumber:").append (ste.getLineNumber ());
      }
      return strbuf.toString ();
    }
  }
  
  /**
   * Returns the stored SiteContextManager
   */
  public static SiteContextManager getSiteContextManager()
  {
    return sSiteContextManager;
  }
}
