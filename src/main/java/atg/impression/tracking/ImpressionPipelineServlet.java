package atg.impression.tracking;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServlet;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 *
 * This servlet listens for the "impressionId" 
 * request parameter, which is used to identify 
 * the impression at the other end of a link.
 * 
 * When found, the ImpressionHistory object 
 * associated with this impressionId is retrieved
 * from the component specified by the 
 * <code>impressionHistoryStoreName</code> property.
 * 
 * Depending on the value of the clickCount property 
 * of this impressionHistory object, an ImpressionClicked
 * event may be fired. 
 * 
 * If the impressionId is not found, or if any other
 * error occurs, then this class passes the request
 * on to the next servlet in the pipeline.
 * 
 * When fired, interested consumers may use this event
 * to update these additional attributes associated 
 * with the ImpressionHistory - such as to update the 
 * profile of a user.   
 * 
 * Disabled by default.
 * 
 * 
 */

public class ImpressionPipelineServlet extends InsertableServletImpl implements
  InsertableServlet {

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/ImpressionPipelineServlet.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Constant for Serialization
   **/
  private static final long serialVersionUID = 1L;

  //-------------------------------------
  boolean mEnabled = false;
  
  public boolean isEnabled()  {
    return mEnabled;
  }
  
  public void setEnabled(boolean pEnabled)  {
    mEnabled = pEnabled;
  }

  //-------------------------------------
  /**
   * Property: impressionIdParameterName
   */
  String mImpressionIdParameterName = "impressionId";

  /**
   * get the name of the request parameter used
   * to identify impressions.
   */
  public String getImpressionIdParameterName() {
    return mImpressionIdParameterName;
  }

  /**
   * set the name of the request parameter used 
   * to identify impressions. Defaults to "impressionId"
   */
  public void setImpressionIdParameterName(String pImpressionIdParameterName) {
    mImpressionIdParameterName = pImpressionIdParameterName;
  }

  //-------------------------------------
  /**
   * Property: messageSource
   */
  ImpressionMessageSource mMessageSource;

  /**
   * get the ImpressionMessageSource, used to fire the ImpressionClicked event.
   */
  public ImpressionMessageSource getMessageSource() {
    return mMessageSource;
  }

  /**
   * set the ImpressionMessageSource, used to fire the ImpressionClicked event.
   */
  public void setMessageSource(ImpressionMessageSource pMessageSource) {
    mMessageSource = pMessageSource;
  }

  //-------------------------------------
  /**
   * Property: impressionHistoryStoreName
   */
  public String mImpressionHistoryStoreName;

  /**
   * get the name of the Nucleus component used to store
   * the ImpressionHistory implementation and associated
   * methods.
   */
  public String getImpressionHistoryStoreName() {
    return mImpressionHistoryStoreName;
  }

  /**
   * set the name of the Nucleus component used to store
   * ImpressionHistory items. A component of type 
   * ImpressionHistoryStore is required.
   */
  public void setImpressionHistoryStoreName(String pImpressionHistoryStoreName) {
    mImpressionHistoryStoreName = pImpressionHistoryStoreName;
  }

  
  //-------------------------------------
  /**
   * impl of servlet
   */
  @Override
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse) throws IOException,
    ServletException {

    /*
     * Passing on to next servlet in the pipeline
     */
    if (!isEnabled()) {
      if (isLoggingDebug()) {
        logDebug("Not enabled - passing request to next servlet in pipeline");
      }
      // Every early exit in this method passes the request on, so tracking never stops the page
      // from being served.
      passRequest(pRequest, pResponse);
      return;
    }


    // Resolve impressionId and impressionHistoryStore
    
    String impressionIdStr = pRequest.getParameter(getImpressionIdParameterName());
    
    if (isLoggingDebug()) {
      logDebug("Got <" 
                + impressionIdStr 
                + "> for parameter "
                + getImpressionIdParameterName());
    }
    
    // A missing or empty parameter means the link carried no impression. Nothing is counted.
    if ((impressionIdStr == null) || (impressionIdStr.length() == 0)) {
      if (isLoggingDebug()) {
        logDebug("No value specified for impression id parameter");
      }
      passRequest(pRequest, pResponse);
      return;
    }
      
    long impressionId = 0;
    
    try {
      // Values that are not plain decimal longs, such as "12a" or "9223372036854775808", throw and
      // are passed through uncounted.
      impressionId = Long.parseLong(impressionIdStr);
    }
    catch (NumberFormatException nfe) {
      if (isLoggingDebug()) {
        logDebug("Got non-numeric impression id - passing request");
      }
      passRequest(pRequest, pResponse);
      return;
    }
    

    // Resolving through the request picks the current session's store. A component of another type
    // throws ClassCastException.
    ImpressionHistoryStore historyStore = (ImpressionHistoryStore) pRequest
      .resolveName(getImpressionHistoryStoreName());

    if (historyStore == null) {
      if (isLoggingDebug()) {
        logDebug("Failed to resolve ImpressionHistoryStore component path: " +
                  getImpressionHistoryStoreName());
      }
      passRequest(pRequest, pResponse);
      return;
    }

    // Get impressionHistory object from the store
    ImpressionHistory history = historyStore
      .getImpressionHistory(impressionId);

    // An id unknown to this store, for example one made in another session, is not counted.
    if (history == null) {
      if (isLoggingDebug()) {
        logDebug("Failed to find impression history for impression ID: " +
                  impressionId);
      }
      passRequest(pRequest, pResponse);
      return;
    }

    boolean fireEvent = false;
    int clickCount = history.getClickCount();

    // Only the first click records the click time and fires the event. For example, a third click
    // raises the count from 2 to 3 and fires nothing.
    if (clickCount == 0) {
      fireEvent = true;

      history.setClickTimestamp(System.currentTimeMillis());
    }

    // The count rises on every click, including repeats.
    history.setClickCount(clickCount + 1);
    // In the simple store, history is already the cached object, so this only re-adds it if it is
    // missing.
    historyStore.updateImpressionHistory(history);

    if (fireEvent) {
      // Fire an event
      String sessionId = pRequest.getSession().getId();
      // This is a bit inefficient - ImpressionMessageSource could get
      // info from current request...
      String profileId = null;
      // With no profile, profileId stays null and the event still fires.
      RepositoryItem user = ServletUtil.getCurrentUserProfile();

      if (user != null) {
        profileId = user.getRepositoryId();
      }

      // messageSource must be configured. It is used only on a first click.
      getMessageSource().fireImpressionClicked(profileId, sessionId, history.getImpression());
    }

    // After tracking, the request always continues down the pipeline.
    passRequest(pRequest, pResponse);
  }
}
