package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;

/**
 * <p>This is a nucleus component that is notified on site session start.</p>
 */

public interface SiteSessionStartProcessor {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteSessionStartProcessor.java#3 $$Change: 1174377 $";

  /**
   * Called when a new site session has been started.
   * @param pSiteContext The site context.
   * @param pRequest Current request.
   */
  public void processSiteSessionStart(SiteContext pSiteContext, 
                                      DynamoHttpServletRequest pRequest);

} // SiteSessionStartProcessor
