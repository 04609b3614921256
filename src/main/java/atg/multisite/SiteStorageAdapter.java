package atg.multisite;

import java.util.Set;

/**
 * The SiteStorageAdapter interface defines the methods required of a class
 * responsible for retrieving Site information from some underlying store.<p>
 */

public interface SiteStorageAdapter {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteStorageAdapter.java#4 $$Change: 1179550 $";

  /**
   * Retrieves the Site with the specified site Id.  This call would typically
   * find the Site in the underlying store, and return the constructed
   * Site object to the caller.
   * 
   * @param pSiteId - the id of the site to retrieve
   * @return Site object.  If there's no site matching the specified identifier, returns null.
   * @exception SiteContextException if an error occurs.
   */
  public Site getSite(String pSiteId)
    throws SiteContextException;

  /**
   * Retrieves a set of sites with the specified site Ids.  If none of the sites match
   * the specified identifiers, an empty set is returned.
   *
   * @param pSiteIds - a set of site ids
   * @return a set of sites
   * @exception SiteContextException if an error occurs
   */
  public Set<Site> getSites(Set<String> pSiteIds)
    throws SiteContextException;

  /**
   * Retrieves all site objects for the specified Site type.
   *
   * @param pSiteType the Site type
   * @return an array of site objects
   * @exception SiteContextException if an error occurs
   */
  public Site[] getSitesByType(String pSiteType)
    throws SiteContextException;

  /**
   * Retrieves all available sites as an array of Site objects.
   *
   * @return an array of site objects
   * @exception SiteContextException if an error occurs
   */
  public Site[] getAllSites()
    throws SiteContextException;

} // SiteStorageAdapter
