package atg.servlet;

import atg.multisite.URLPatternMatchingRuleFilter;
import atg.nucleus.GenericService;

import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Maps virtual context roots (URL prefixes that no web application has) to the context roots
 * of the web applications that serve them: a request for /virtual/page.jsp, with the mapping
 * /virtual=/real, is served by the web application /real as /page.jsp.
 */
public class VirtualContextRootService extends GenericService
{
  Properties mVirtualContextRootMappings = new Properties();

  /** Sets the map of virtual context roots to the context roots that serve them */
  public void setVirtualContextRootMappings(Properties pMappings) {
    mVirtualContextRootMappings = (pMappings == null) ? new Properties() : pMappings;
  }

  /** Returns the map of virtual context roots to the context roots that serve them */
  public Properties getVirtualContextRootMappings() {
    return mVirtualContextRootMappings;
  }

  URLPatternMatchingRuleFilter mURLPatternMatchingRuleFilter;

  /** Sets the filter that gives the URL of a request that the mappings are matched against */
  public void setURLPatternMatchingRuleFilter(URLPatternMatchingRuleFilter pFilter) {
    mURLPatternMatchingRuleFilter = pFilter;
  }

  /** Returns the filter that gives the URL of a request that the mappings are matched against */
  public URLPatternMatchingRuleFilter getURLPatternMatchingRuleFilter() {
    return mURLPatternMatchingRuleFilter;
  }

  //-------------------------------------
  /** Returns the virtual context root a URI starts with, or null */
  String findVirtualContextRoot(String pURI) {
    if (pURI == null)
      return null;
    String best = null;
    for (Map.Entry<Object, Object> e : mVirtualContextRootMappings.entrySet()) {
      String root = (String) e.getKey();
      if ((pURI.equals(root) || pURI.startsWith(root.endsWith("/") ? root : root + "/")) &&
          (best == null || root.length() > best.length()))
        best = root;
    }
    return best;
  }

  /**
   * Returns whether a URI lies under a virtual context root.
   */
  public boolean hasVirtualContextRootMappings(String pURI) {
    return findVirtualContextRoot(pURI) != null;
  }

  /**
   * Returns the web application that serves a path under a virtual context root, or null.
   * @param pContext the servlet context of the web application the request came to
   * @param pPath the request path (starting with the virtual context root)
   * @param pCheckForValidPath whether the path must name a resource of that web application
   */
  public ContextRootSwappingService.ServletContextInfo getContextRootForVirtualContextRoot(
      ServletContext pContext, String pPath, boolean pCheckForValidPath)
  {
    String virtualRoot = findVirtualContextRoot(pPath);
    if (virtualRoot == null)
      return null;
    String realRoot = mVirtualContextRootMappings.getProperty(virtualRoot);
    ServletContext other = pContext.getContext(realRoot);
    if (other == null) {
      if (isLoggingDebug())
        logDebug("no web application at " + realRoot + " for " + pPath);
      return null;
    }
    String servletPath = pPath.substring(virtualRoot.length());
    if (!servletPath.startsWith("/"))
      servletPath = "/" + servletPath;
    if (pCheckForValidPath) {
      try {
        if (other.getResource(servletPath) == null)
          return null;
      }
      catch (java.net.MalformedURLException e) {
        return null;
      }
    }
    return new ContextRootSwappingService.ServletContextInfo(other, realRoot, servletPath);
  }
}
