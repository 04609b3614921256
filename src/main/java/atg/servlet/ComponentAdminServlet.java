package atg.servlet;

import atg.nucleus.AdminableService;
import atg.nucleus.Nucleus;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the admin pages of the web application: a request for /nucleus/some/Component
 * (the servlet's mapping followed by a component name) is answered by the admin servlet of
 * that component (GenericService.getAdminServlet). A name that resolves to nothing gets 404;
 * a component without an admin servlet gets a plain page naming it.
 */
public class ComponentAdminServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String name = pRequest.getPathInfo();
    if (name == null || name.length() == 0)
      name = "/";
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    if (nucleus == null) {
      pResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Nucleus is not running");
      return;
    }
    DynamoHttpServletRequest drequest = ServletUtil.getDynamoRequest(pRequest);
    Object component = "/".equals(name) ? nucleus
      : (drequest != null) ? drequest.resolveName(name) : nucleus.resolveName(name);
    if (component == null) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No component " + name);
      return;
    }
    Servlet admin = (component instanceof AdminableService)
      ? ((AdminableService) component).getAdminServlet() : null;
    if (admin != null) {
      admin.service(pRequest, pResponse);
      return;
    }
    pResponse.setContentType("text/html; charset=UTF-8");
    pResponse.getWriter().println("<html><body><h1>" + ServletUtil.escapeHtmlString(name) +
      "</h1><p>" + ServletUtil.escapeHtmlString(String.valueOf(component)) + "</p></body></html>");
  }
}
