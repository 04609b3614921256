package atg.multisite;

/**
 * Told by the {@link SiteSessionManager} when a site session ends.
 */
public interface SiteSessionEndProcessor {

  /** Processes the end of a site session. */
  public void processSiteSessionEnd(SiteSession pSiteSession);
}
