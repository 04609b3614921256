package atg.multisite;

import java.util.Collection;
import java.util.Set;

/**
 * A SiteContext is the runtime context of a Site, including the SiteSession to which it belongs.
 */
public interface SiteContext {
  /**
   * <code> CLASS_VERSION </code> contains revision information about this interface.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteContext.java#3 $$Change: 1174377 $";

  /**
   * Sets the SiteSession that this SiteContext belongs to.
   */
  public void setSiteSession(SiteSession pSiteSession);

  /**
   * Gets the SiteSession that this SiteContext belongs to.
   */
  public SiteSession getSiteSession();

  /**
   * Sets the Site that this SiteContext enables.
   */
  public void setSite(Site pSite);

  /**
   * Gets the Site that this SiteContext enables.
   */
  public Site getSite();

  /**
   * Set the other Sites that this site context has access to.
   */
  public void setAdditionalSites(Collection<Site> pAdditionalSites);

  /**
   * Get the other Sites that this site context has access to.
   */
  public Collection<Site> getAdditionalSites();

  /**
   * Setter for the property siteContextManager.
   */
  public void setSiteContextManager(SiteContextManager pSiteContextManager);

  /**
   * Getter for the property siteContextManager.
   */
  public SiteContextManager getSiteContextManager();

  /**
   * Get the names of all attributes currently in the sitecontext.
   */
  public Set<String> getAttributeNames();

  /**
   * Associates an attribute with this SiteContext. If a SiteContext already has an attribute at the given name, this will
   * overwrite it.
   */
  public void setAttribute(String pName, Object pValue);

  /**
   * Retrieves an attribute associated with this SiteContext.
   */
  public Object getAttribute(String pName);
  
  /**
   * Returns whether this site context is an empty site context.
   */
  public boolean isEmptySiteContext();
}
