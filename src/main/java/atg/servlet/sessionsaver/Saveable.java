package atg.servlet.sessionsaver;

import atg.servlet.DynamoHttpServletRequest;

import javax.servlet.http.HttpSession;

/**
 *  Save/Restore this item using the SessionSaverServlet - it will copy in data
 *  as necessary in response to this class and associated SavedComponent entries.
 *  * A comtainer will use this interface to let the SessionSaverServlet know that
 *  the session data may not reflect the full state - the servlet
 *  will check all registered Saveable items (registered with the SS servlet) and
 *  call saveData() to  synchronize the containers with the session for :
 *  this item needs a save;, 
 *  you can look at the session without risking a new instance this way
 *  ( letting you save data into the session at any time during the request)
 *  Note: calling getSession() through the request will create a new session if there
 *  was not one created.
 *  @see SessionSaverServlet
 *  @see Restoreable
 */
public interface Saveable extends Restoreable {
  /**
   * Revision
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/Saveable.java#3 $$Change: 1174377 $";
  
  /**
   * Saveable items may implement this interface
   * in order to be given a chance to save their
   * data at the end of the request to the session.
   * Note that there will be no call from the SessionSaverServlet after the data is stored.
   * Items that implement this interface are expected to clear any dirty flags as they save.
   * If there is no session, a new one is automatically created.
   */
  public void saveData (DynamoHttpServletRequest pRequest, HttpSession pSession);

  /**
   * Restoreable items put their data in the session object so they have
   * to refer to it to restore their data.
   */
  public void restoreData (DynamoHttpServletRequest pRequest, HttpSession pSession);
}
