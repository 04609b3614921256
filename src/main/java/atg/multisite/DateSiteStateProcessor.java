package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import java.util.Date;

/**
 * Decides a site's state by its dates: a site is active from its open date (none: always
 * open) until its closing date (none: never closes). The names of the date properties are the
 * site manager's.
 */
public class DateSiteStateProcessor extends GenericService implements SiteStateProcessor {

  private SiteManager mSiteManager;

  /** Returns the site manager that names the date properties. */
  public SiteManager getSiteManager() { return mSiteManager == null ? SiteManager.getSiteManager() : mSiteManager; }
  /** Sets the site manager that names the date properties. */
  public void setSiteManager(SiteManager pSiteManager) { mSiteManager = pSiteManager; }

  /**
   * Returns true if the site has opened and not yet closed.
   * @param pSiteItem the site
   */
  @Override
  public boolean isSiteActive(RepositoryItem pSiteItem) {
    if (pSiteItem == null) return false;
    SiteManager manager = getSiteManager();
    Date now = new Date();
    Object open = pSiteItem.getPropertyValue(manager.getOpenDatePropertyName());
    Object close = pSiteItem.getPropertyValue(manager.getCloseDatePropertyName());
    boolean active = !(open instanceof Date && now.before((Date) open)) && !(close instanceof Date && !now.before((Date) close));
    if (isLoggingDebug()) logDebug("site " + pSiteItem.getRepositoryId() + " active: " + active);
    return active;
  }
}
