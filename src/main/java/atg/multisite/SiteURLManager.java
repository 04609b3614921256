package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.servlet.Servlet;

/**
 * Maps URLs to sites: each site's production URL and additional production URLs (a host and
 * path such as <code>www.example.com/shop</code>) name it; a request URL belongs to the site
 * with the longest URL that it starts with. The map is built from the site manager's sites
 * when first needed and rebuilt after the site repository changes.
 */
public class SiteURLManager extends GenericService implements SiteRepositoryChangedListener {

  private SiteManager mSiteManager;
  private volatile OrderedSiteURLInfo mInfo;

  /** Returns the site manager the sites come from. */
  public SiteManager getSiteManager() { return mSiteManager == null ? SiteManager.getSiteManager() : mSiteManager; }
  /** Sets the site manager the sites come from. */
  public void setSiteManager(SiteManager pSiteManager) { mSiteManager = pSiteManager; }

  /** The URLs of the sites, longest first, and the site id of each. */
  public static class OrderedSiteURLInfo {
    private final Set<String> mOrderedURLs;
    private final Map<String, String> mURLToSiteIdMap;

    /** Creates the info from the URLs (kept longest first) and their site ids. */
    public OrderedSiteURLInfo(Map<String, String> pURLToSiteIdMap) {
      TreeSet<String> urls = new TreeSet<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
      urls.addAll(pURLToSiteIdMap.keySet());
      mOrderedURLs = Collections.unmodifiableSet(urls);
      mURLToSiteIdMap = Collections.unmodifiableMap(new HashMap<>(pURLToSiteIdMap));
    }

    /** Returns the URLs, longest first. */
    public Set<String> getOrderedURLs() { return mOrderedURLs; }

    /** Returns the site id of each URL. */
    public Map<String, String> getURLToSiteIdMap() { return mURLToSiteIdMap; }

    /** Returns the id of the site whose longest URL the given URL starts with, or null. */
    public String getSiteIdForURL(String pURL) {
      if (pURL == null) return null;
      String url = normalize(pURL);
      for (String candidate : mOrderedURLs) {
        if (url.equals(candidate) || url.startsWith(candidate.endsWith("/") ? candidate : candidate + "/"))
          return mURLToSiteIdMap.get(candidate);
      }
      return null;
    }
  }

  /** Drops the scheme and a trailing slash of a URL, and lower-cases its host. */
  static String normalize(String pURL) {
    String url = pURL.trim();
    int scheme = url.indexOf("://");
    if (scheme >= 0) url = url.substring(scheme + 3);
    int slash = url.indexOf('/');
    String host = slash < 0 ? url : url.substring(0, slash);
    String path = slash < 0 ? "" : url.substring(slash);
    if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
    return host.toLowerCase() + path;
  }

  /** Returns the URLs of the sites, building them if needed. */
  public OrderedSiteURLInfo getOrderedSiteURLInfo() {
    OrderedSiteURLInfo info = mInfo;
    if (info == null) {
      info = new OrderedSiteURLInfo(readURLs());
      mInfo = info;
    }
    return info;
  }

  /** Returns the id of the site a URL belongs to, or null. */
  public String getSiteIdForURL(String pURL) {
    return getOrderedSiteURLInfo().getSiteIdForURL(pURL);
  }

  /** Forgets the URLs so that they are read again. */
  @Override
  public void siteRepositoryChanged() {
    mInfo = null;
  }

  private Map<String, String> readURLs() {
    Map<String, String> map = new HashMap<>();
    SiteManager manager = getSiteManager();
    if (manager == null) return map;
    try {
      RepositoryItem[] sites = manager.getAllSites();
      if (sites == null) return map;
      for (RepositoryItem site : sites) {
        Object url = site.getPropertyValue(manager.getProductionURLPropertyName());
        if (url != null) map.putIfAbsent(normalize(url.toString()), site.getRepositoryId());
        Object more = site.getPropertyValue(manager.getAdditionalProductionURLPropertyName());
        if (more instanceof Collection) {
          for (Object o : (Collection) more) if (o != null) map.putIfAbsent(normalize(o.toString()), site.getRepositoryId());
        }
        else if (more instanceof Object[]) {
          for (Object o : (Object[]) more) if (o != null) map.putIfAbsent(normalize(o.toString()), site.getRepositoryId());
        }
      }
    }
    catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
    }
    return map;
  }

  /** Returns the admin page that lists the URLs. */
  @Override
  protected Servlet createAdminServlet() {
    SiteURLManagerAdminServlet servlet = new SiteURLManagerAdminServlet(this, getNucleus());
    servlet.registerSiteURLManager(this);
    return servlet;
  }
}
