package atg.nucleus;

import atg.naming.AbsoluteNameable;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The administration page of a component: an HTML page with the component's
 * name and description, and what the subclass prints in printAdmin.
 *
 * @param <T> the class of the component
 */
public class ServiceAdminServlet<T> extends HttpServlet {

  static final long serialVersionUID = 1L;

  /** The component shown */
  protected final T mService;

  /** The Nucleus of the component */
  final transient Nucleus mNucleus;

  /**
   * @param pService the component shown
   * @param pNucleus its Nucleus
   */
  @SuppressWarnings("unchecked")
  public ServiceAdminServlet(Object pService, Nucleus pNucleus) {
    mService = (T) pService;
    mNucleus = pNucleus;
  }

  /** @return the component shown */
  public T getService() {
    return mService;
  }

  /** @return the Nucleus of the component */
  public Nucleus getNucleus() {
    return mNucleus;
  }

  /**
   * Writes the page.
   */
  @Override
  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.setContentType("text/html; charset=UTF-8");
    ServletOutputStream out = pResponse.getOutputStream();
    String name = getServiceName();
    out.println("<html><head><title>" + escape(name) + "</title></head><body>");
    out.println("<h1>" + escape(name) + "</h1>");
    if (mService instanceof GenericService && ((GenericService) mService).getServiceInfo() != null)
      out.println("<p>" + escape(((GenericService) mService).getServiceInfo()) + "</p>");
    printAdmin(pRequest, pResponse, out);
    out.println("</body></html>");
    out.flush();
  }

  /**
   * Prints the part of the page of this kind of component.  By default
   * nothing.
   * @param pRequest the request
   * @param pResponse the response
   * @param pOut where the page is written
   * @exception ServletException if the page cannot be made
   * @exception IOException if writing fails
   */
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut)
    throws ServletException, IOException
  {
  }

  /**
   * Returns an HTML link to the administration page of a component.
   * @param pPath the absolute name of the component
   * @param pRequest the request, whose servlet path the link is made under
   * @return the link
   */
  protected String formatServiceLink(String pPath, HttpServletRequest pRequest) {
    return "<a href=\"" + escape(formatServiceName(pPath, pRequest)) + "\">" + escape(pPath) + "</a>";
  }

  /**
   * Returns the link target of the page of a component.
   * @param pPath the absolute name of the component
   * @param pRequest the request, whose servlet path the target is made under
   * @return the target
   */
  protected String formatServiceName(String pPath, HttpServletRequest pRequest) {
    String base = pRequest == null ? "" : pRequest.getContextPath() + pRequest.getServletPath();
    return base + (pPath == null ? "" : pPath);
  }

  /**
   * Returns an object as HTML: a link to its administration page when it is
   * a component of the Nucleus, else its escaped printed form.
   * @param pObject the object
   * @param pRequest the request, whose servlet path a link is made under
   * @return the HTML
   */
  protected String formatObject(Object pObject, HttpServletRequest pRequest) {
    String path = (pObject == null || mNucleus == null) ? null : mNucleus.getAbsoluteName(pObject);
    return path != null ? formatServiceLink(path, pRequest) : escape(String.valueOf(pObject));
  }

  /**
   * Appends URL-encoded name=value pairs to a URL as query parameters, for
   * an HTML attribute: the pairs are joined by an escaped "&amp;", and the
   * URL is taken as it is (already fit for HTML, as a result of this method).
   * @param pBaseURL the URL
   * @param pNameValuePairs names and values, one after the other
   * @return the URL with the parameters
   * @exception IOException if the encoding is not supported
   */
  public String appendToUrlAndEscape(String pBaseURL, Object... pNameValuePairs) throws IOException {
    StringBuilder url = new StringBuilder(pBaseURL == null ? "" : pBaseURL);
    String sep = url.indexOf("?") < 0 ? "?" : "&amp;";
    for (int i = 0; i + 1 < pNameValuePairs.length; i += 2) {
      url.append(sep).append(java.net.URLEncoder.encode(String.valueOf(pNameValuePairs[i]), "UTF-8"))
         .append('=').append(java.net.URLEncoder.encode(String.valueOf(pNameValuePairs[i + 1]), "UTF-8"));
      sep = "&amp;";
    }
    return url.toString();
  }

  /**
   * Appends URL-encoded name=value pairs to a URL in place, as
   * appendToUrlAndEscape(String, Object...) does.
   * @param pURL the URL, which the parameters are appended to
   * @param pNameValuePairs names and values, one after the other
   * @return pURL
   * @exception IOException if the encoding is not supported
   */
  public StringBuilder appendToUrlAndEscape(StringBuilder pURL, Object... pNameValuePairs) throws IOException {
    pURL.replace(0, pURL.length(), appendToUrlAndEscape(pURL.toString(), pNameValuePairs));
    return pURL;
  }

  String getServiceName() {
    if (mService instanceof AbsoluteNameable) {
      String name = ((AbsoluteNameable) mService).getAbsoluteName();
      if (name != null) return name;
    }
    if (mNucleus != null) {
      String name = mNucleus.getAbsoluteName(mService);
      if (name != null) return name;
    }
    return String.valueOf(mService);
  }

  /**
   * Escapes HTML special characters.
   * @param pText the text
   * @return the escaped text
   */
  protected static String escape(String pText) {
    if (pText == null) return "";
    return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
