package atg.multisite;

/**
 * Told by the {@link SiteManager} when the site repository has changed.
 */
public interface SiteRepositoryChangedListener {

  /** Called after the site repository has changed. */
  public void siteRepositoryChanged();
}
