package atg.servlet;

import java.io.Serializable;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

//--------------------------------------------------------------------------------------
/**
 * A marker object placed inside the HttpSession that holds the parent session id.
 * The id is transient and is cleared when the session is activated, which marks
 * the session as restored.
 */
//--------------------------------------------------------------------------------------- 
public class SessionRestoredMarker implements Serializable, HttpSessionActivationListener
{
  public static String CLASS_VERSION = 
   "$Id: //product/DAS/version/11.2/Java/atg/servlet/SessionRestoredMarker.java#3 $$Change: 1174377 $";

  //-----------------------------------
  // MEMBERS
  //-----------------------------------
  /** The id of the parent session */
  public transient String mParentId = null; // null after de-serialization
 
  //-------------------------------------
  private SessionRestoredMarker() {        
  }
  
  //-------------------------------------
  /**
   * Construct an instance
   * @param pParentId the id of the parent session
   */
  public SessionRestoredMarker(String pParentId) {
    // A null id makes the marker report itself restored from the start.
    mParentId = pParentId;
  }
  
  //-------------------------------------
  /**
   * Construct an instance
   * @param pParentId the id of the parent session
   * @param pRestored not used
   */
  public SessionRestoredMarker(String pParentId, boolean pRestored) {
    mParentId = pParentId;
  }
  
  //------------------------
  /**
   * @return true if the parent id has been cleared, i.e. the session has been restored.
   */
  public boolean isRestored() {
    // mParentId is transient, so a marker read back from a stream also reports restored, even if
    // sessionDidActivate never ran.
    return (mParentId == null);
  }
  
  //------------------------
  /**
   * Sets the parent session id again.
   * @param pId the session id
   */
  public void reset(String pId) {
    // A non-null id makes isRestored false again.
    mParentId = pId;
  }
   
  //------------------------
  /**
   * On being activated, the parent id is cleared.
   * @param pEvent the activation event
   */
  @Override
  public void sessionDidActivate(HttpSessionEvent pEvent) {
    // After activation the id is gone, so a caller has to supply it again through reset.
    mParentId = null;
  }
  
  //------------------------
  /**
   * On being passivated, nothing is done.
   * @param pEvent the passivation event
   */
  public void sessionWillPassivate(HttpSessionEvent pEvent) {
  }  
  
  //------------------------
  /**
   * Get the parent session's id.
   * @return the id.
   */
  public String getParentSessionId() {
    return mParentId;
  }
  
}
