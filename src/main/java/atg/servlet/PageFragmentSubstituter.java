package atg.servlet;

import javax.servlet.ServletException;

/**
 * Replaces the page a request renders by another one (for example a variant of the page),
 * as registered on the request with SubstituterUtils.
 */
public interface PageFragmentSubstituter
{
  /**
   * Returns the path of the page to render instead of the given one.
   * @param pRequest the request
   * @param pPath the page's path within the web application (e.g. "/checkout/shipping.jsp")
   * @param pContextRoot the web application's context root
   * @return the substituted page path, or pPath unchanged
   */
  public String performPageSubstitution(DynamoHttpServletRequest pRequest, String pPath, String pContextRoot)
    throws ServletException;
}
