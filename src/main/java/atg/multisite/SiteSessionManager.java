package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Class that manages browsing sessions within sites.  One or more SiteSession
 * instances are typically kept in an HTTP session but the SiteSession object
 * is independent of the servlet engine.
 */

public class SiteSessionManager extends GenericService {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteSessionManager.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------
  // property: Sessions
  private Map<String, SiteSession> mSessions;

  //---------------------------------------------------------------
  // property: Attributes
  private Map<String, Object> mAttributes;


  //---------------------------------------------------------------
  // property: SiteSessionStartProcessors
  private SiteSessionStartProcessor[] mSiteSessionStartProcessors;

  /** 
   * Sets the SiteSessionStartProcessors property.
   * This is a list of site session start processor nucleus components.
   *
   * @param pSiteSessionStartProcessors the new SiteSessionStartProcessors value
   */
  public void setSiteSessionStartProcessors(SiteSessionStartProcessor[] 
                                            pSiteSessionStartProcessors) {
    mSiteSessionStartProcessors = pSiteSessionStartProcessors;
  }

  /** 
   * Gets the SiteSessionStartProcessors property.
   * This is a list of site session start processor nucleus components.
   *
   * @return the SiteSessionStartProcessors value
   */
  public SiteSessionStartProcessor[] getSiteSessionStartProcessors() {
    return mSiteSessionStartProcessors;
  }

  //---------------------------------------------------------------
  // property: SiteSessionEndProcessors
  private SiteSessionEndProcessor[] mSiteSessionEndProcessors;

  /** 
   * Sets the SiteSessionEndProcessors property.
   * This is a list of site session end processor nucleus components.
   *
   * @param pSiteSessionEndProcessors the new SiteSessionEndProcessors value
   */
  public void setSiteSessionEndProcessors(SiteSessionEndProcessor[] 
                                          pSiteSessionEndProcessors) {
    mSiteSessionEndProcessors = pSiteSessionEndProcessors;
  }

  /** 
   * Gets the SiteSessionEndProcessors property.
   * This is a list of site session end processor nucleus components.
   *
   * @return the SiteSessionEndProcessors value
   */
  public SiteSessionEndProcessor[] getSiteSessionEndProcessors() {
    return mSiteSessionEndProcessors;
  }

  //---------------------------------------------------------------
  // property: SiteRequestProcessors
  private SiteRequestProcessor[] mSiteRequestProcessors;

  /** 
   * Sets the SiteRequestProcessors property.
   * This is a list of site request processor nucleus components.
   *
   * @param pSiteRequestProcessors the new SiteRequestProcessors value
   */
  public void setSiteRequestProcessors(SiteRequestProcessor[] 
                                       pSiteRequestProcessors) {
    mSiteRequestProcessors = pSiteRequestProcessors;
  }

  /** 
   * Gets the SiteRequestProcessors property.
   * This is a list of site request processor nucleus components.
   *
   * @return the SiteRequestProcessors value
   */
  public SiteRequestProcessor[] getSiteRequestProcessors() {
    return mSiteRequestProcessors;
  }

  //---------------------------------------------------------------
  // property: SiteContextManager
  private SiteContextManager mSiteContextManager;

  /** 
   * Sets the SiteContextManager property.
   * This is the site context manager nucleus component.
   *
   * @param pSiteContextManager the new SiteContextManager value
   */
  public void setSiteContextManager(SiteContextManager 
                                    pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }

  /** 
   * Gets the SiteContextManager property.
   * This is the site context manager nucleus component.
   *
   * @return the SiteContextManager value
   */
  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  //---------------------------------------------------------------
  // property: SiteSnapshotCacheId
  private String mSiteSnapshotCacheId;

  /** 
   * Sets the SiteSnapshotCacheId property.
   * This id identifies a site snapshot cache entry registered with the
   * SiteContextManager.
   *
   * @param pSiteSnapshotCacheId the new SiteSnapshotCacheId value
   */
  public void setSiteSnapshotCacheId(String pSiteSnapshotCacheId) {
    mSiteSnapshotCacheId = pSiteSnapshotCacheId;
  }

  /** 
   * Gets the SiteSnapshotCacheId property.
   * This id identifies a site snapshot cache entry registered with the
   * SiteContextManager.
   *
   * @return the SiteSnapshotCacheId value
   */
  public String getSiteSnapshotCacheId() {
    return mSiteSnapshotCacheId;
  }

  //---------------------------------------------------------------
  // property: SiteGroupSnapshotCacheId
  private String mSiteGroupSnapshotCacheId;

  /** 
   * Sets the SiteGroupSnapshotCacheId property.
   * This is the site group snapshot cache id.
   *
   * @param pSiteGroupSnapshotCacheId the new SiteGroupSnapshotCacheId value
   */
  public void setSiteGroupSnapshotCacheId(String pSiteGroupSnapshotCacheId) {
    mSiteGroupSnapshotCacheId = pSiteGroupSnapshotCacheId;
  }

  /** 
   * Gets the SiteGroupSnapshotCacheId property.
   * This is the site group snapshot cache id.
   *
   * @return the SiteGroupSnapshotCacheId value
   */
  public String getSiteGroupSnapshotCacheId() {
    return mSiteGroupSnapshotCacheId;
  }


  //---------------------------------------------------------------
  // property: URLManagementSnapshotCacheId
  private String mURLManagementSnapshotCacheId;

  /** 
   * Sets the URLManagementSnapshotCacheId property.
   * This is the URLManagement snapshot cache id.
   *
   * @param pURLManagementSnapshotCacheId the new URLManagementSnapshotCacheId value
   */
  public void setURLManagementSnapshotCacheId(String pURLManagementSnapshotCacheId) {
    mURLManagementSnapshotCacheId = pURLManagementSnapshotCacheId;
  }

  /** 
   * Gets the URLManagementSnapshotCacheId property.
   * This is the URLManagement snapshot cache id.
   *
   * @return the URLManagementSnapshotCacheId value
   */
  public String getURLManagementSnapshotCacheId() {
    return mURLManagementSnapshotCacheId;
  }


  //---------------------------------------------------------------
  // property: StickySiteId
  private String mStickySiteId;

  /** 
   * Sets the StickySiteId property.
   * This is the sticky site id (if using sticky sites for this session).
   *
   * @param pStickySiteId the new StickySiteId value
   */
  public void setStickySiteId(String pStickySiteId) {
    mStickySiteId = pStickySiteId;
  }

  /** 
   * Gets the StickySiteId property.
   * This is the sticky site id (if using sticky sites for this session).
   *
   * @return the StickySiteId value
   */
  public String getStickySiteId() {
    return mStickySiteId;
  }


  //---------------------------------------------------------------
  // property: AllVisitedSiteIds
  private List<String> mAllVisitedSiteIds;

  /** 
   * Sets the AllVisitedSiteIds property.
   * This is a record of all the sites visited in the current session.
   *
   * @param pAllVisitedSiteIds the new AllVisitedSiteIds value
   */
  public void setAllVisitedSiteIds(List<String> pAllVisitedSiteIds) {
    mAllVisitedSiteIds = pAllVisitedSiteIds;
  }

  /** 
   * Gets the AllVisitedSiteIds property.
   * This is a record of all the sites visited in the current session.
   *
   * @return the AllVisitedSiteIds value
   */
  public List<String> getAllVisitedSiteIds() {
    return mAllVisitedSiteIds;
  }


  //-------------------------------------
  /**
   * Start the service.
   *
   * @exception ServiceException if an error occurs
   */

  @Override
  public void doStartService() throws ServiceException {
    // The session and attribute maps exist only after the service starts. Before that,
    // handleSiteRequest, endSiteSession, getAttribute and setAttribute throw NullPointerException,
    // and getAttributeNames returns null.
    mSessions = new HashMap<String, SiteSession>();
    mAttributes = new HashMap<String, Object>();
  } // doStartService

  //-------------------------------------
  /**
   * Stop the service, ending all open site sessions.
   *
   * @exception ServiceException if an error occurs
   */
  @Override
  public void doStopService() throws ServiceException {
    // Runs every end processor for each open site session and empties the session map, so a
    // restarted service begins with no sessions.
    processSiteSessionsEnd();
  } // doStopService


  //-------------------------------------
  // SITE SESSIONS
  //-------------------------------------


  /**
   * Obtains a SiteSession object for the given site context and places it in
   * the site context as well.  If the site session manager is not managing
   * an open SiteSession instance for the entered site context's site, then
   * the site session start processors are invoked.
   *
   * @param pSite The site context, this could be more appropriately called
   * the site authentication context.
   * @param pRequest The current request used for responding to the request
   * if an existing Session for the given Site Context is not found.
   * @return The site context, or null if it has no site.
   */

  public SiteContext handleSiteRequest(SiteContext pSite, 
                                       DynamoHttpServletRequest pRequest) {
    // A context without a site gets no session and triggers no processors; the caller receives
    // null.
    if (pSite == null || pSite.getSite() == null)
      return null;

    String siteId = pSite.getSite().getId();
    SiteSession session = null;
    boolean isSessionStart = false;

    // Lookup, creation and put happen under one lock on the map. When two requests for the same
    // site race, only one creates the session and only that one sets isSessionStart, so start
    // processors fire once per site session.
    synchronized(mSessions) {
      session = mSessions.get(siteId);

      // If we have a session for this site that the client already 
      // has opened use it.  Otherwise create one.
      if (session == null) {
        // No site session.  We need to create one.
        isSessionStart = true;
        
        session = new SiteSession(pSite.getSite(), this);
        String httpSessionId = null;

        // The HTTP session id is recorded only when the request, its session and the id are all
        // present; otherwise it stays null.
        if (pRequest!=null && (pRequest.getSession()!=null) && (pRequest.getSession().getId()!=null)){
          httpSessionId = pRequest.getSession().getId();
          session.setHttpSessionId(httpSessionId);
        }
        mSessions.put(pSite.getSite().getId(), session);

        // The visited list is created lazily and may also be replaced through
        // setAllVisitedSiteIds. The contains check keeps each site id once, in first-visit order.
        // It stays when the site session ends.
        if (mAllVisitedSiteIds==null){
          mAllVisitedSiteIds = new ArrayList<String>();
        }

        if (!mAllVisitedSiteIds.contains(siteId)) {
          mAllVisitedSiteIds.add(siteId);
        }
      }
    }

    // This runs outside the lock, so request and start processors never block other threads'
    // session lookups. The access time is refreshed on every request, new session or not.
    pSite.setSiteSession(session);
    session.setLastAccessTime(System.currentTimeMillis());

    // The processor arrays must be configured, even if empty. Iterating a null array throws
    // NullPointerException. Request processors run before the start-event attribute is set and
    // before start processors.
    for (SiteRequestProcessor srp : mSiteRequestProcessors){
      srp.processSiteRequest(pSite,pRequest);
    }

    // If we created a new site session fire out a start event.
    if (isSessionStart) {
      // Set only when this call created the session, so later code can tell a first request from a
      // repeat.
      pSite.setAttribute("atg.multisite.FireSiteSessionStartEvent",
                         Boolean.TRUE);

      // Just a quick diagnostic message
      if (isLoggingDebug()) {
        logDebug("site session start: "+session.toString()+
                 "; sessionId: "+session.getHttpSessionId());
      }

      // Fire the start event
      for (SiteSessionStartProcessor sssp : mSiteSessionStartProcessors) {
        sssp.processSiteSessionStart(pSite, pRequest);
      }
    }

    return pSite;
  } // handleSiteRequest


  /**
   * Obtains a SiteSession object for the given site context and places it in
   * the site context as well.  If the site session manager is not managing
   * an open SiteSession instance for the entered site context's site, then
   * the site session start processors are invoked.
   *
   * @param pSiteId The site ID, that will be retrieved using getSiteContext.
   * @param pRequest The current request used for responding to the request
   * if an existing Session for the given Site Context is not found.
   * @return The site context, or null if none could be obtained.
   */

  public SiteContext handleSiteRequest(String pSiteId,
                                       DynamoHttpServletRequest pRequest) {
    // Without a SiteContextManager nothing is registered or looked up.
    if (getSiteContextManager()==null) {
      return null;
    }

    // When live snapshots are enabled, every call registers again and overwrites the stored cache
    // id, even for an existing site session.
    if (getSiteContextManager().isSiteSnapshotsEnabledLive()){
      // A site snapshot caching session is created regardless
      // of whether a new site session is being created or not.
      setSiteSnapshotCacheId(getSiteContextManager().registerSessionWithSnapshotCache());
    }

    SiteContext site = null;
    // A lookup failure is logged and swallowed. The site stays null, and the overload below then
    // returns null without starting a session.
    try {
      site = getSiteContextManager().getSiteContext(pSiteId);
    } catch (SiteContextException ex) {
      logError(ex);
    }
    return handleSiteRequest(site, pRequest);
  } // handleSiteRequest

  //-------------------------------------
  /**
   * Fires SiteSessionEvent events for the closing of any SiteSession instances.<p>
   **/

  public void processSiteSessionsEnd() {
    // The lock is held while end processors run, so no new session can be added mid-iteration.
    synchronized(mSessions) {
      Set<String> sessions = mSessions.keySet();
      Iterator<String> iSiteIds = sessions.iterator();
      SiteSession session = null;

      // This is placed here so we can safely remove items from the
      // Map that is being iterated upon.
      Set<String> sessionsToRemove = new HashSet<String>(sessions.size());

      while (iSiteIds.hasNext()) {
        String siteId = iSiteIds.next();
        session = mSessions.get(siteId);
        // An entry mapped to null gets no end processing and is left in the map.
        if (session != null) {
          sessionsToRemove.add(siteId);

          if (isLoggingDebug()) {
            logDebug("site session end: "+session.toString()+
                     "; sessionId: "+session.getHttpSessionId());
          }

          for(SiteSessionEndProcessor seep : mSiteSessionEndProcessors) {
            seep.processSiteSessionEnd(session);
          }
        }
      }

      for(String removeSiteId : sessionsToRemove) {
        mSessions.remove(removeSiteId);
      }
   }
  } // processSiteSessionsEnd

  //-------------------------------------
  /**
   * Fires a SiteSessionEvent for the closing of the given SiteSession object.<p>
   * Removes the object from the internal site session list, if present.
   * @param pSiteSession the site session that has ended.
   **/

  public void endSiteSession(SiteSession pSiteSession) {
    // Sessions without a site or site id are ignored silently.
    if (pSiteSession == null ||
      pSiteSession.getSite() == null ||
      pSiteSession.getSite().getId() == null)
      return;

    // Verify that we haven't already removed this
    synchronized (mSessions) {
      // The check is by site id only. Holding the lock means a second call for the same site finds
      // no entry, so end processors do not run twice. If an end processor throws, the entry is not
      // removed.
      if (mSessions.containsKey(pSiteSession.getSite().getId())) {
        // Before we do anything with this close it
        for(SiteSessionEndProcessor seep : mSiteSessionEndProcessors) {
          seep.processSiteSessionEnd(pSiteSession);
        }
        // Now actually get rid of it
        mSessions.remove(pSiteSession.getSite().getId());
      }
    }
  } // endSiteSession

  //-------------------------------------
  /**
   * Retrieves the list of sites currently associated with open SiteSession objects.
   */

  public Map<String, SiteSession> getSiteSessions() {
    // Returns the live map, not a copy. The manager changes it only while holding a lock on this
    // same map.
    return mSessions;
  } // getSiteSessions

  //-------------------------------------
  /**
   * Retrieves the SiteSession object for the given site context.  The
   * site context's internal SiteSession object could be null in the
   * event that no SiteSession was established for the given site.  If
   * SiteSession instances are resolved then the SiteSessionEvent
   * notifications should be fired for the given site context.
   *
   * @param pSiteContext The site context, this would be what is returned
   * from a SiteContextManager call to getSiteContextForPage.
   * @return A SiteSession object otherwise returns null.
   */

  public SiteSession getSiteSession(SiteContext pSiteContext) {
    // Throws NullPointerException for a null context or a context without a site. The read takes
    // no lock.
    return getSiteSessions().get(pSiteContext.getSite().getId());
  } // getSiteSession

  //-------------------------------------
  /**
   * Retrieves the SiteSession object for the given site context ID.  The
   * SiteSession could be null in the
   * event that no SiteSession was established for the given site.  If
   * SiteSession instances are resolved then the SiteSessionEvent
   * notifications should be fired for the given site.
   *
   * @param pSiteContextId The site.id
   * @return A SiteSession object otherwise returns null.
   */

  public SiteSession getSiteSession(String pSiteContextId) {
    return getSiteSessions().get(pSiteContextId);
  } // getSiteSession


  //-------------------------------------
  /**
   * Retrieves the set of attribute names for any attributes that
   * may have been bound to the object.
   *
   * @return Returns null if no attributes have been bound else
   * returns a Set object.
   */
  public Set<String> getAttributeNames(){
    if (mAttributes==null){
      return null;
    }

    // This is a live view; later setAttribute calls show up in it.
    return mAttributes.keySet();
  } // getAttributeNames

  //-------------------------------------
  /**
   * Retrieves the software object that has been bound using
   * the given name.
   *
   * @param pName The name for the given attribute you wish to retrieve.
   *
   * @return A software object if it exists, otherwise the value
   * is null.
   */
  public Object getAttribute(String pName){
    return mAttributes.get(pName);
  } // getAttribute

  //-------------------------------------
  /**
   * Binds the software object into the attributes map with the
   * designated key.
   *
   * @param pName Name used to bind software object into map.
   * @param pValue Software object to bind into map.
   */
  public void setAttribute(String pName, Object pValue){
    mAttributes.put(pName,pValue);
  } // setAttribute

} // SiteSessionManager
