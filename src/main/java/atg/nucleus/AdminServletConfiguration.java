package atg.nucleus;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This component stores design configuration information for ServiceAdminServlet;
 * currently it is only the cookie index for the user's preferred style, and the
 * List of components that inserts additional content into the content section of
 * the page.
 */
public class AdminServletConfiguration extends GenericService {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/AdminServletConfiguration.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  int mDefaultStyleIndex;

  /**
   * Null until set. The setter stores the caller's array and the getter returns that same array,
   * so changes to its elements are seen by every user of this configuration.
   */
  private AdminContextPlugin[] mBodyHeaderAdminContentPlugins;

  //-----------------------------------
  /**
   *  Sets the Cookie Index for the user's Preferred style.
   **/
  public void setDefaultStyleIndex(int pDefaultStyleIndex) {
    // Stored as given, with no range check against the available styles.
    mDefaultStyleIndex = pDefaultStyleIndex;
  }

  /**
   *  Returns the Cookie Index for the user's Preferred style.
   **/
  public int getDefaultStyleIndex() {
    return mDefaultStyleIndex;
  }
  //-----------------------------------
  /**
   * Sets the body header admin content plugins.
   * @param pBodyHeaderAdminContentInserters an array of <code>AdminContextPlugin</code> objects
   */
  public void setBodyHeaderAdminContentPlugins(AdminContextPlugin[] pBodyHeaderAdminContentInserters) {
    mBodyHeaderAdminContentPlugins = pBodyHeaderAdminContentInserters;
  }

  /**
   * Gets the body header admin content plugins
   * @return an array of <code>AdminContextPlugin</code> objects
   */
  public AdminContextPlugin[] getBodyHeaderAdminContentPlugins() {
    // May return null. Callers must check for null before iterating.
    return mBodyHeaderAdminContentPlugins;
  }

  //-----------------------------------
  // Interfaces
  //-----------------------------------


  public interface AdminContextPlugin {
    /**
     * This method is called with the Admin Servlet to add content to a page.
     * It is usually used to put out content that depends on the pObject.
     *
     **/
    public void insertContent(HttpServletRequest pRequest, HttpServletResponse pResponse,
                              ServletOutputStream pOut, ServiceAdminServlet pAdminServlet,
                              Object pObject) throws ServletException, IOException;

  } // End interface AdminContextPlugin

}
