package atg.servlet;

import javax.servlet.ServletContext;

/**
 * Finds the web application (servlet context) that serves a request path when requests of
 * one context root are to be served by another one.
 */
public class ContextRootSwappingService
{
  /**
   * A web application found for a path: its servlet context, its context root and the path
   * of the request within it.
   */
  public static class ServletContextInfo
  {
    final ServletContext mContext;
    final String mContextRoot;
    final String mServletPath;

    /**
     * @param pContext the web application's servlet context
     * @param pContextRoot its context root
     * @param pServletPath the path of the request within it
     */
    public ServletContextInfo(ServletContext pContext, String pContextRoot, String pServletPath) {
      mContext = pContext;
      mContextRoot = pContextRoot;
      mServletPath = pServletPath;
    }

    /** Returns the web application's servlet context */
    public ServletContext getContext() { return mContext; }

    /** Returns the web application's context root */
    public String getContextRoot() { return mContextRoot; }

    /** Returns the path of the request within the web application */
    public String getServletPath() { return mServletPath; }
  }
}
