package atg.multisite;

/**
 * A SiteBaseURLProcessor modifies the base URL of a link depending on the site.
 */
public interface SiteBaseURLProcessor {
  /**
   * <code> CLASS_VERSION </code> contains revision information about this interface.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteBaseURLProcessor.java#3 $$Change: 1174377 $";

  /**
   * Processes the given site base URL and returns the result.
   */
  public String processSiteBaseURL(String pBaseURL);

  /**
   * Return if this processor is enabled or not.
   */
  public boolean isEnabled();
}
