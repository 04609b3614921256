package atg.multisite;

import atg.repository.RepositoryItem;

/**
 * Implementations of this interface will be responsible for determining if
 * a specified Site is currently in an active state.
 */
public interface SiteStateProcessor {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteStateProcessor.java#3 $$Change: 1174377 $";

  /**
   * Determines whether the Site represented by the specified item is in an
   * active state or not.
   * @param pSiteItem represents the Site object for which the active state should be determined
   * @return a boolean value that is set to <CODE>true</CODE> if the
   * Site represented by the specified item is active.
   */
  boolean isSiteActive(RepositoryItem pSiteItem);

} // SiteStateProcessor
