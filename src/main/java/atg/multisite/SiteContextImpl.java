/*
 * Holds the runtime state of one site visit: the site, the session that owns it, the manager,
 * other sites this context can reach, and a map of named attributes. The constructor sets the
 * manager and site and creates the attribute map, and the session is set afterward through its
 * setter. Two contexts are equal when both are flagged empty, or when their sites have the same id
 * and they hold the very same session object. hashCode follows the same rules, so these contexts
 * can serve as map keys.
 */
package atg.multisite;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Concrete implementation of SiteContext.
 */

public class SiteContextImpl implements SiteContext {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteContextImpl.java#3 $$Change: 1174377 $";

  /**
   * Created in the constructor, so setAttribute and getAttribute can use it without a null check.
   * HashMap also accepts null names and values.
   */
  private HashMap<String, Object> mAttributes;
  private SiteSession mSiteSession;

  @Override
  public void setSiteSession(SiteSession pSiteSession) {
    mSiteSession = pSiteSession;
  }

  @Override
  public SiteSession getSiteSession() {
    return mSiteSession;
  }

  private Site mSite;

  @Override
  public void setSite(Site pSite) {
    mSite = pSite;
  }

  @Override
  public Site getSite() {
    return mSite;
  }

  /**
   * Starts as an immutable empty list, so getAdditionalSites gives an empty collection rather than
   * null until a caller replaces it.
   */
  private Collection<Site> mAdditionalSites = Collections.emptyList();

  @Override
  public void setAdditionalSites(Collection<Site> pAdditionalSites) {
    mAdditionalSites = pAdditionalSites;
  }

  @Override
  public Collection<Site> getAdditionalSites() {
    return mAdditionalSites;
  }

  private SiteContextManager mSiteContextManager;

  @Override
  public void setSiteContextManager(SiteContextManager pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }

  @Override
  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  private boolean mEmptySiteContext;
  
    public void setEmptySiteContext(boolean pEmptySiteContext) {
    mEmptySiteContext = pEmptySiteContext;
  }
    
    @Override
    public boolean isEmptySiteContext() {
      return mEmptySiteContext;
    }

  /**
   * Generic Constructor
   */
  public SiteContextImpl(SiteContextManager pSiteContextManager, Site pSite) {
    mSiteContextManager = pSiteContextManager;
    mAttributes = new HashMap<String, Object>();
    mSite = pSite;
    mEmptySiteContext = false;
  }

  @Override
  public Set<String> getAttributeNames() {
    if (mAttributes == null) {
      return null;
    }

    // Returns the map's live key set, so removing a name from it also removes that attribute.
    return mAttributes.keySet();
  }

  @Override
  public void setAttribute(String pName, Object pValue) {
    mAttributes.put(pName, pValue);
  }

  @Override
  public Object getAttribute(String pName) {
    return mAttributes.get(pName);
  }

  @Override
  public boolean equals(Object pObj) {
   if (!(pObj instanceof SiteContextImpl)) {
     return false;
   }
   
   SiteContextImpl obj = (SiteContextImpl) pObj;
   
   // Two empty contexts are equal whatever sites or sessions they hold.
   if (obj != null && obj.isEmptySiteContext() && isEmptySiteContext()){
     return true;
   }
   
   if (obj == null ||
       obj.getSite()==null ||
       getSite()==null ||
       !obj.getSite().getId().equals(getSite().getId())) {
     return false;
   } else {
     if (obj.getSiteSession()==null) {
       if (getSiteSession()==null) {
         return true;
       } else {
         return false;
       }
     } else {
       // Sessions are compared by identity, not equals, to match identityHashCode in hashCode. For
       // example, two contexts for site "a" with separate session objects are not equal.
       if (obj.getSiteSession()==getSiteSession()) {
         return true;
       } else {
         return false;
       }
     }
   }
  }

  @Override
  public int hashCode() {
    if (isEmptySiteContext()) {
      return 0;
    }
    int result = (getSite() == null || getSite().getId() == null) ? 0 : getSite().getId().hashCode();
    // With site id hash h and session identity hash s, the result is 31*h+s. A null session adds
    // 0, because identityHashCode(null) is 0.
    return 31 * result + System.identityHashCode(getSiteSession());
  }

  @Override
  public String toString() {
    return new String("" + (getSite()==null ? "(nosite)" : getSite().getId()) + ", siteSession:" + getSiteSession());
  }
}
