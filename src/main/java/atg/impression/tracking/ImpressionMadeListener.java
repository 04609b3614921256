package atg.impression.tracking;

import atg.dms.patchbay.MessageSink;
import atg.impression.tracking.event.ImpressionMadeMessage;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 *
 * When impressions are made, an <code>ImpressionMadeMessage</code>
 * is fired through the DMS defined <code>ImpressionMessageSource</code>
 * component.  
 * 
 * When registered as a DMS patchbay receiver, this class will store
 * the impression carried by an <code>ImpressionMadeMessage</code>
 * in the <code>ImpressionHistoryStore</code> component named by
 * the <code>historyStoreName</code> property.
 * 
 * 
 */


public class ImpressionMadeListener extends GenericService implements
  MessageSink {

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/ImpressionMadeListener.java#3 $$Change: 1174377 $";

  //-------------------------------------
  private boolean mEnabled = true;

  public void setEnabled(boolean pEnabled) {
    mEnabled =  pEnabled;
  }
  
  public boolean isEnabled() {
    return mEnabled;
  }
  
  //-------------------------------------
  private String mHistoryStoreName;
  
  public String getHistoryStoreName() {
    return mHistoryStoreName;
  }

  public void setHistoryStoreName(String pHistoryStoreName) {
    mHistoryStoreName = pHistoryStoreName;
  }
  
  //-------------------------------------
  private String mRecommendationMadeJmsType = "atg.commerce.recommendation.ImpressionMade" ;
  
  public String getRecommendationMadeJmsType() {
    return mRecommendationMadeJmsType;
  }

  public void setRecommendationMadeJmsType(String pRecommendationMadeJmsType) {
    mRecommendationMadeJmsType = pRecommendationMadeJmsType;
  }

  
  //-------------------------------------
  /**
   *  Implementation of the MessageSink receiveMessage method.
   *
   *  @param  pPortName The name of the port message was received on.
   *  @param  pMessage  The received message.
   **/

  @Override
  public void receiveMessage(String pPortName, Message pMessage)
    throws JMSException {
 
    // While disabled, every message is dropped without being read.
    if (!isEnabled()) {
      return;
    }
    
    // Messages with any other JMS type are ignored. This value must equal the
    // impressionMadeJmsType that ImpressionMessageSource fires with, or nothing is stored.
    if (pMessage.getJMSType().equals(getRecommendationMadeJmsType()))
    {
      handleImpressionMadeMessage(pMessage);
      return;
    }

  }


  /**
   * handle incoming <code>ImpressionMadeMessage</code>
   * 
   */
  public void handleImpressionMadeMessage(Message pMessage)
    throws JMSException
    {
      // Assumes an ObjectMessage carrying an ImpressionMadeMessage. Any other payload throws
      // ClassCastException.
      ObjectMessage objMsg = (ObjectMessage) pMessage;
      ImpressionMadeMessage impsMadeMsg = (ImpressionMadeMessage) objMsg.getObject();
  
      // The store is found through the current request, so a message delivered outside a request
      // thread is dropped and nothing is recorded.
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      
      if (request == null) {
        if (isLoggingDebug()) {
          logDebug("Don't have access to http request - ignoring impression");
        }
        return;
      }
      
      // Resolving through the request gives the session-scoped store of the current session, not a
      // global one.
      ImpressionHistoryStore impressionHistoryStore = 
          (ImpressionHistoryStore) request.resolveName(getHistoryStoreName());
      
      if (impressionHistoryStore == null) {
        if (isLoggingDebug()) {
          logDebug("Unable to resolve component " + getHistoryStoreName() + " - ignoring impression");
        }
        return;
      }
        
      // Add the item to the impression history
      ImpressionHistory impressionHistory = impressionHistoryStore.createImpressionHistory();
      // madeCount stays at its initial 1, and clickCount stays at 0.
      impressionHistory.setMadeTimestamp(impsMadeMsg.getTimestamp());
      impressionHistory.setImpression(impsMadeMsg.getImpression());
  
      impressionHistoryStore.addImpressionHistory(impressionHistory);
    }
  }
