package atg.multisite.access;

/**
 * SiteAccessInformation.
 *
 */
public abstract class SiteAccessInformation {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessInformation.java#4 $$Change: 1179550 $";

  /** Sites map that is Configured by the selected site access process type*/
  private SiteAccessMap mSiteAccessMap = new SiteAccessMap();

  /**
   * Getter method site map data property
   *
   * @return the assigned sites map
   */
  public SiteAccessMap getSiteAccessMap() {
    // The fallback map is new and not stored in the field, so changes to it are lost.
    if (mSiteAccessMap != null) {
      return mSiteAccessMap;
    }
    return new SiteAccessMap();
  }

  /**
   * Setter method to set the site access map
   *
   * @param pSiteAccessMap site access information for injection into the data property
   */
  public void setSiteAccessMap(SiteAccessMap pSiteAccessMap) {
    // A null argument is ignored and the current map is kept.
    if (pSiteAccessMap != null) {
      mSiteAccessMap = pSiteAccessMap;
    }
  }

  /**
   * The getter has no null fallback. The field starts non-null and the setter refuses null.
   */
  private SiteAccessMap mUnprocessedSites = new SiteAccessMap();

  public SiteAccessMap getUnprocessedSites() {
    return mUnprocessedSites;
  }

  /**
   * A null argument is ignored and the current map is kept.
   */
  public void setUnprocessedSites(SiteAccessMap pUnprocessedSites) {
    if (pUnprocessedSites != null) {
      mUnprocessedSites = pUnprocessedSites;
    }
  }

}
