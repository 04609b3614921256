package atg.deployment.messaging;

import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;

import java.io.Serializable;
import java.util.Map;

import javax.jms.JMSException;

//----------------------------------------------------------------------
// CLASS
//----------------------------------------------------------------------

/**
 * A JMS message
 */
public class DeploymentMessage implements Serializable
{
  //----------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/messaging/DeploymentMessage.java#3 $$Change: 1174377 $";


    /** This is the output port name that all messages are sent to. **/
    public static final String PORT_NAME = "Deployment";

    /** For the JMS implementation, this is the message type that is used in
     * the JMSType field.
     */
    public static final String TYPE_NAME = "atg.deployment.Deployment";

  /** The shared DeploymentMessagingSource instance. **/
  private static DeploymentMessagingSource sMessagingSource = null;

  //----------------------------------------
  /**
   * deploymentId property.
   */
  // The deployment that this message is about.
  private String mDeploymentId = null;
  /** Get and set property deploymentId. **/
  public String getDeploymentId() {  return mDeploymentId;  }
  public void setDeploymentId(String pDeploymentId) {
    mDeploymentId = pDeploymentId;
  }

  //----------------------------------------
  /**
   * status property.
   */
  // This is the status of the deployment.
  private String mStatus = null;
  /** Get and set property status. **/
  public String getStatus() {  return mStatus;  }
  public void setStatus(String pStatus) {
    mStatus = pStatus;
  }
  

  // This is a Map of data for a deployment.  It may be null.
  private Map mData = null;
  /** Get and set property data. **/
  public Map getData() {  return mData;  }
  public void setData(Map pData) {
    mData = pData;
  }
  
    /**
     * Send a message to the source on the default port with the default
     * JMS type.
     */
    public static void sendMessage(String pDeploymentId, String pStatus)
	throws JMSException, TransactionDemarcationException
    {
	// Sends no data map and uses the default port and JMS type, so this is the same as passing
	// null data to the three-argument form.
	sendMessage (pDeploymentId, pStatus, null, PORT_NAME, TYPE_NAME);
    }
  
  public static void sendMessage(String pDeploymentId, String pStatus, Map pData)
	throws JMSException, TransactionDemarcationException
    {
	sendMessage (pDeploymentId, pStatus, pData, PORT_NAME, TYPE_NAME);
    }
  
    /**
     * Send a message to the source, resolving the shared
     * DeploymentMessagingSource on first use.
     */
    public static void sendMessage(String pDeploymentId,
				   String pStatus,
				   Map pData,
				   String pPortName,
				   String pJMSType)
	throws JMSException, TransactionDemarcationException
    {
	// The source is looked up only while the field is null, so the first send resolves it and
	// every later message from any caller reuses it. A null lookup result is tried again on the
	// next call.
	if (sMessagingSource == null)
	    sMessagingSource = (DeploymentMessagingSource)
		Nucleus.getGlobalNucleus().resolveName(
		    "/atg/deployment/messaging/DeploymentMessagingSource");
	// Only the id, status and data go inside the message object. The port and JMS type are passed
	// to the source and are not stored in the bean.
	DeploymentMessage mess = new DeploymentMessage(pDeploymentId,
						       pStatus,
						       pData);
	sMessagingSource.sendMessage(mess, pPortName, pJMSType);
    }

  /** Default constructor. **/
  public DeploymentMessage() {}
  /**
   * Goes through the setters, so a subclass that overrides them also sees constructor values.
   */
  public DeploymentMessage(String pDeploymentId,
			   String pStatus,
			   Map pData)
  {
    setDeploymentId(pDeploymentId);
    setStatus(pStatus);
    setData(pData);
  }

  /** Nice representation of the deployment message. **/
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    // The data map is left out, so a large or null map never affects log output.
    b.append(getClass().getName() + ": ");
    b.append("deploymentId: " + getDeploymentId());
    b.append(" status: " + getStatus());
    return b.toString();
  }
}
