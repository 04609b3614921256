package atg.impression.tracking;

import atg.impression.tracking.event.ImpressionClickedMessage;
import atg.impression.tracking.event.ImpressionMadeMessage;
import atg.nucleus.dms.DASMessageSource;

/************************************************************************************
 * 
 * A MessageSource for firing messages about 
 * Impression events.  
 * 
 * Currently, this includes the firing of 
 * <code>ImpressionMadeMessage</code> and 
 * <code>ImpressionClickedMessage</code> messages.
 * 
 * This allows an ImpressionHistoryStore (such as the simple
 * SessionBasedImpressionHistoryStore) to be updated 
 * when an impression is generated. 
 * 
 * 
 */


public class ImpressionMessageSource extends
  DASMessageSource {

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/ImpressionMessageSource.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Constant for Serialization
   **/
  private static final long serialVersionUID = 1L;

  //-------------------------------------
  /**
   * Property: impressionMadeJmsType
   *
   */
  private String mImpressionMadeJmsType = null;

  /**
   * Null by default. It must be configured and must match the listener's
   * recommendationMadeJmsType, or the listener ignores the message.
   */
  public String getImpressionMadeJmsType() { return mImpressionMadeJmsType; }
  public void setImpressionMadeJmsType(String pImpressionMadeJmsType) {
    mImpressionMadeJmsType = pImpressionMadeJmsType;
  }

  //-------------------------------------
  /**
   * Property: impressionMadePortName
   *
   */
  private String mImpressionMadePortName = null;

  /**
   * Names the patchbay output port. Null by default, so it must be configured for the message to
   * be routed.
   */
  public String getImpressionMadePortName() { return mImpressionMadePortName; }
  public void setImpressionMadePortName(String pImpressionMadePortName) {
    mImpressionMadePortName = pImpressionMadePortName;
  }

  //-------------------------------------
  /**
   * Property: impressionClickedJmsType
   *
   */
  private String mImpressionClickedJmsType = null;

  public String getImpressionClickedJmsType() { return mImpressionClickedJmsType; }
  public void setImpressionClickedJmsType(String pImpressionClickedJmsType) {
    mImpressionClickedJmsType = pImpressionClickedJmsType;
  }

  //-------------------------------------
  /**
   * Property: impressionClickedPortName
   *
   */
  private String mImpressionClickedPortName = null;

  public String getImpressionClickedPortName() { return mImpressionClickedPortName; }
  public void setImpressionClickedPortName(String pImpressionClickedPortName) {
    mImpressionClickedPortName = pImpressionClickedPortName;
  }

  
  /**
   * fire the ImpressionMade event.
   *  
   *  @param pProfileId Id of the profile the impression was made for
   *  @param pSessionId sessionId of the customer's session
   *  @param pImpression an Impression object
   */
  public void fireImpressionMade(String         pProfileId, 
                                 String         pSessionId, 
                                 Impression     pImpression) {

    ImpressionMadeMessage message = new ImpressionMadeMessage();
    message.setProfileId(pProfileId);
    message.setSessionId(pSessionId);
    // pImpression must not be null, because it is dereferenced here.
    message.setImpressionId(pImpression.getId());
    // The impression travels inside an ObjectMessage. It and everything it refers to must be
    // serializable, or firing fails.
    message.setImpression(pImpression);
    // Taken at fire time. ImpressionMadeListener stores it as the history's madeTimestamp.
    message.setTimestamp(System.currentTimeMillis());
    fireObjectMessage(message, getImpressionMadePortName(),
        getImpressionMadeJmsType());
  }
  
  /**
   * fire the impressionClicked event.
   *  
   *  @param pProfileId Id of the profile the impression was clicked by
   *  @param pSessionId sessionId of the customer's session
   *  @param pImpression an Impression object
   */
  public void fireImpressionClicked(String pProfileId, String pSessionId, Impression pImpression) {
    
    // ImpressionPipelineServlet calls this only on the first click of an impression.
    ImpressionClickedMessage message = new ImpressionClickedMessage();
    message.setProfileId(pProfileId);
    message.setSessionId(pSessionId);
    message.setImpressionId(pImpression.getId());
    message.setImpression(pImpression);
    message.setTimestamp(System.currentTimeMillis());
    // The clicked port and JMS type are null unless configured.
    fireObjectMessage(message, getImpressionClickedPortName(), getImpressionClickedJmsType());
  }

}
