package atg.multisite;

import java.util.HashMap;
import java.util.Map;

/**
 * A browsing session within one site: which site, the HTTP session it belongs to, when it
 * was last used, and attributes of its own. The {@link SiteSessionManager} of an HTTP session
 * keeps one for each site visited.
 */
public class SiteSession {

  private final Site mSite;
  private final SiteSessionManager mSiteSessionManager;
  private String mHttpSessionId;
  private long mLastAccessTime;
  private long mCreationTime = System.currentTimeMillis();
  private final Map<String, Object> mAttributes = new HashMap<>();

  /** Creates the session of a site, kept by the given manager. */
  public SiteSession(Site pSite, SiteSessionManager pManager) {
    mSite = pSite;
    mSiteSessionManager = pManager;
    mLastAccessTime = mCreationTime;
  }

  /** Returns the site. */
  public Site getSite() { return mSite; }

  /** Returns the manager that keeps the session. */
  public SiteSessionManager getSiteSessionManager() { return mSiteSessionManager; }

  /** Returns the id of the HTTP session, or null. */
  public String getHttpSessionId() { return mHttpSessionId; }

  /** Sets the id of the HTTP session. */
  public void setHttpSessionId(String pId) { mHttpSessionId = pId; }

  /** Returns when the session was last used, in milliseconds. */
  public long getLastAccessTime() { return mLastAccessTime; }

  /** Sets when the session was last used. */
  public void setLastAccessTime(long pTime) { mLastAccessTime = pTime; }

  /** Returns when the session began. */
  public long getCreationTime() { return mCreationTime; }

  /** Returns an attribute of the session, or null. */
  public synchronized Object getAttribute(String pName) { return mAttributes.get(pName); }

  /** Sets an attribute of the session. */
  public synchronized void setAttribute(String pName, Object pValue) { mAttributes.put(pName, pValue); }

  @Override
  public String toString() {
    return "SiteSession[" + (mSite == null ? "(nosite)" : mSite.getId()) + "]";
  }
}
