package atg.multisite;

/**
 * Defines String constants used by the Site APIs.
 */

public interface SiteContextConstants {
  /**
   * <code> CLASS_VERSION </code> contains revision information about this interface.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteContextConstants.java#3 $$Change: 1174377 $";
  
  /**
   * Shared string keys for the Site APIs. Callers match on these exact values, so changing one
   * breaks existing lookups.
   */
  public static final String REFERRING_SITE = "referringSite";
  public static final String LAST_VISITED_SITE = "lastVisitedSite";
  public static final String FIRE_SITE_SESSION_START_EVENT = "atg.multisite.FireSiteSessionStartEvent";
  
}
