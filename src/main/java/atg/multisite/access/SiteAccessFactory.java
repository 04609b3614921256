package atg.multisite.access;

/**
 *
 * SiteAccessFactory interface.
 * This interface defines the method to be implemented by
 * the site access factory to obtain the site access information of a specific user.
 *
 */
public interface SiteAccessFactory {

  /**
   * Class Version
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessFactory.java#4 $$Change: 1179550 $";

  /**
   * Retrieves the site information of a user
   *
   * @param pUserId the id of the user
   *
   * @return SiteAccessInformation the SiteAccessInformation object that represents the users sites information processed
   * @throws Exception generic exception thrown
   */
  public SiteAccessInformation retrieveSiteAccessInformation (String pUserId)
      throws Exception;

  /**
   * Populates the sites map information
   *
   * @param pUserId the id of the user
   * @return SiteAccessMap
   * @throws Exception generic exception thrown
   */
  public SiteAccessMap populateSiteEntries(String pUserId) throws Exception;
}
