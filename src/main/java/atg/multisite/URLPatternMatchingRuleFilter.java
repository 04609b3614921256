package atg.multisite;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;

/**
 * Gives the URL of a request (host, port and path, without the query) that the sites' URLs of
 * the {@link SiteURLManager} are matched against.
 */
public class URLPatternMatchingRuleFilter extends GenericService {

  /** Something (such as an admin page) that wants to know the rule filter. */
  public interface URLPatternMatchingRuleFilterRegistrar {
    /** Registers the rule filter. */
    public void registerRuleFilter(URLPatternMatchingRuleFilter pRuleFilter);
  }

  private SiteURLManager mSiteURLManager;
  private URLPatternMatchingRuleFilterRegistrar[] mRegistrars;

  /** Returns the manager of the sites' URLs. */
  public SiteURLManager getSiteURLManager() { return mSiteURLManager; }
  /** Sets the manager of the sites' URLs. */
  public void setSiteURLManager(SiteURLManager pManager) { mSiteURLManager = pManager; }

  /** Returns the registrars told about this filter at start. */
  public URLPatternMatchingRuleFilterRegistrar[] getRegistrars() { return mRegistrars; }
  /** Sets the registrars told about this filter at start. */
  public void setRegistrars(URLPatternMatchingRuleFilterRegistrar[] pRegistrars) { mRegistrars = pRegistrars; }

  @Override
  public void doStartService() {
    if (mRegistrars != null) for (URLPatternMatchingRuleFilterRegistrar r : mRegistrars) r.registerRuleFilter(this);
  }

  /** Returns the URLs the filter matches against, or null without a manager. */
  public SiteURLManager.OrderedSiteURLInfo getOrderedSiteURLInfo() {
    return mSiteURLManager == null ? null : mSiteURLManager.getOrderedSiteURLInfo();
  }

  /** Returns the URL of the request that the sites' URLs are matched against. */
  public String getPatternMatchingURLForRequest(DynamoHttpServletRequest pRequest) {
    StringBuilder sb = new StringBuilder(pRequest.getServerName());
    int port = pRequest.getServerPort();
    if (port > 0 && port != 80 && port != 443) sb.append(':').append(port);
    sb.append(pRequest.getRequestURI());
    return sb.toString();
  }

}
