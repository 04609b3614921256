package atg.nucleus;

import javax.servlet.Servlet;

/**
 * This interface indicates that a servlet can be created to provide
 * a URL interface to the component.  The servlet created (or returned
 * in the case of non-service components) should be capable of rendering
 * the admin interface.  The servlet receiving the request carves off
 * the first part of the url after providing the ability to render a view
 * of the object which is then followed by 0 or more path elements
 * indicating the actions a user wishes to perform on the object.
 */

public interface AdminableService  {
  /**
   * Interface fields are implicitly final. Classes such as AdminFileViewer declare their own
   * CLASS_VERSION, which hides this one.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/AdminableService.java#3 $$Change: 1174377 $";

  /**
   * Returns the servlet that provides a web interface to the administration
   * ui of the component.  If there is none then this should return null.
   */
  public Servlet getAdminServlet();
}
