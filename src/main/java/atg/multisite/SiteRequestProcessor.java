package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;

/**
 * Told by the {@link SiteSessionManager} about each request made within a site.
 */
public interface SiteRequestProcessor {

  /** Processes a request made within the site of the context. */
  public void processSiteRequest(SiteContext pSiteContext, DynamoHttpServletRequest pRequest);
}
