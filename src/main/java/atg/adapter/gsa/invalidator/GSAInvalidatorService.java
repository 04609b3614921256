package atg.adapter.gsa.invalidator;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.nucleus.GenericRMIService;
import atg.service.ServerName;

import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
*<b>GSAInvalidatorService</b>
* <p>
* This class handles propagation of invalidation messages
* across multiple DAS servers. This component should be configured
* to publish to a JMS Topic that is listened to by GSAInvalidationReceiver.
*<p>
*<b>This API is intended for use by GSA and layered products and modules.</b>
*/
public class GSAInvalidatorService
  extends GenericRMIService
  implements atg.adapter.gsa.invalidator.GSAInvalidator, MessageSource
{

	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/invalidator/GSAInvalidatorService.java#4 $$Change: 1179550 $";

	/**
	 * The JMSType that GSAInvalidators use.
	 */
	protected final static String INVALIDATOR_JMSTYPE = "atg.das.GSAInvalidation";

	/**
	 * The port name that GSAInvalidators use.
	 */
	protected final static String INVALIDATOR_PORT = "GSAInvalidate";

	public GSAInvalidatorService() throws RemoteException {
	}

	private MessageSourceContext mContext;
	private boolean mActive;
	private boolean mEnabled;
	ServerName mServerName;

	int mMaxItemsPerEvent = 200;
	public void setMaxItemsPerEvent(int pMaxItemsPerEvent) {
		mMaxItemsPerEvent = pMaxItemsPerEvent;
	}
	public int getMaxItemsPerEvent() {
		return mMaxItemsPerEvent;
	}
	
	//
	// Property:NumEventsSent
	//
	int mNumEventsSent = 0;
	public synchronized void setNumEventsSent(int pNumEventsSent) {
		mNumEventsSent = pNumEventsSent;
	}

	/**
	 * Gets the number of events sent by this sender
	 * @return the number of events sent.
	 */
	public int getNumEventsSent() {
		return(mNumEventsSent);
	}

	/**
	 * Internally used to increment the number of events sent, using the
	 * synchronized semantics.
	 */
	synchronized void incrementNumEventsSent() {
		mNumEventsSent++;
	}

	//
	// Property: NumCompressedEventsSent
	//
	int mNumCompressedEventsSent = 0;
	public synchronized void setNumCompressedEventsSent(int pNumCompressedEventsSent) {
		mNumCompressedEventsSent = pNumCompressedEventsSent;
	}

	/**
	 * Gets the number of compressed events sent by this sender
	 * @return the number of compressed events sent.
	 */
	public int getNumCompressedEventsSent() {
		return(mNumCompressedEventsSent);
	}

	/**
	 * Internally used to increment the number of compressed events sent, using the
	 * synchronized semantics.
	 */
	synchronized void incrementNumCompressedEventsSent() {
		mNumCompressedEventsSent++;
	}

	/**
	 * Sets the {@link atg.dms.patchbay.MessageSourceContext} for this MessageSource.
	 * @param pContext the MessageSourceContext for this source.
	 */
	public void setMessageSourceContext(MessageSourceContext pContext) {
		mContext = pContext;
	}

	/**
	 * Gets the {@link atg.dms.patchbay.MessageSourceContext} for this MessageSource.
	 * @return The MessageSourceContext for this MessageSource.
	 */
	public MessageSourceContext getMessageSourceContext() {
		return(mContext);
	}

	/////////
	// Property: Active
	/////////
	public void setActive(boolean pActive) {
		mActive = pActive;
	}

	public boolean getActive() {
		return(mActive);
	}

	/////////
	// Property: Enabled
	/////////
	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public boolean getEnabled() {
		return(mEnabled);
	}
	
	/////////
	// Property: ServerName
	///////////
	public void setServerName(ServerName pServerName) {
		mServerName = pServerName;
	}

	public ServerName getServerName() {
		return(mServerName);
	}
	
	public String getServerId() {
		if (mServerName == null) return null;
		return mServerName.getServerName();
	}

	/**
	 * This starts the message source by marking this service active.
	 */	
	public void startMessageSource() {
		if(isLoggingDebug()) {
			logDebug("Activating.");
		}
		setActive(true);
	}

	/**
	 * This stops the message source by marking this service inactive.
	 */	
	public void stopMessageSource() {
		if(isLoggingDebug()) {
			logDebug("Deactivating.");
		}
		setActive(false);
	}

	/**
	 * This creates a JMS message and send it on the INVALIDATOR_PORT port.
	 *
	 */
	public void invalidate(String pRepositoryName, String pItemDescriptorName, String pItemId)
	  throws RemoteException {


		if(isLoggingDebug()) {
			logDebug("invalidate("+pRepositoryName+", "+pItemDescriptorName+", "+pItemId+")");
		}

		//check to make sure service is enabled
		if(getEnabled() && getActive()) {

			//Create GSAInvalidationMessage
			GSAInvalidationMessage info =
			  new GSAInvalidationMessage(pRepositoryName, pItemDescriptorName, pItemId);

			try {
				//Get message context
				MessageSourceContext ctx = getMessageSourceContext();

				//Create JMS message
				ObjectMessage message = ctx.createObjectMessage(INVALIDATOR_PORT);
				message.setObject(info);

				//Set JMSType
				message.setJMSType(INVALIDATOR_JMSTYPE);

				if(isLoggingDebug()) {
					logDebug("Sending message: "+info.toString());
					logDebug("Message JMSType: "+message.getJMSType());
				}
				//Send JMS message
				ctx.sendMessage(INVALIDATOR_PORT, message);
				incrementNumEventsSent();
			}
			catch(JMSException jmse) {
				if(isLoggingError())logError(jmse);
			}
		}
		else {
			if(isLoggingDebug()) {
				logDebug("Invalidate message not sent. Enabled: "+getEnabled()+" Active: "+getActive());
			}
		}
	}

	/**
	 * This creates a JMS message and send it on the INVALIDATOR_PORT port.
	 *
	 */
	public void reloadDynamicMetaData(String pRepositoryName, String pItemDescriptorName, 
		boolean pReloadDynamicTypes, boolean pReloadDynamicProperties)
	  throws RemoteException {


		if(isLoggingDebug()) {
			logDebug("reloadDynamicMetaData(" + pRepositoryName + ", " + pItemDescriptorName + ", "
			 + pReloadDynamicTypes + ", " + pReloadDynamicProperties + ")");
		}

		//check to make sure service is enabled
		if(getEnabled() && getActive()) {

			//Create GSAInvalidationMessage
			GSAInvalidationMessage info =
			  new GSAInvalidationMessage(pRepositoryName, pItemDescriptorName, pReloadDynamicTypes, pReloadDynamicProperties);

			try {
				//Get message context
				MessageSourceContext ctx = getMessageSourceContext();

				//Create JMS message
				ObjectMessage message = ctx.createObjectMessage(INVALIDATOR_PORT);
				message.setObject(info);

				//Set JMSType
				message.setJMSType(INVALIDATOR_JMSTYPE);

				if(isLoggingDebug()) {
					logDebug("Sending message: "+info.toString());
					logDebug("Message JMSType: "+message.getJMSType());
				}
				//Send JMS message
				ctx.sendMessage(INVALIDATOR_PORT, message);
				incrementNumEventsSent();
			}
			catch(JMSException jmse) {
				if(isLoggingError())logError(jmse);
			}
		}
		else {
			if(isLoggingDebug()) {
				logDebug("Invalidate message not sent. Enabled: "+getEnabled()+" Active: "+getActive());
			}
		}
	}
	
	public void invalidate(MultiTypeInvalidationMessage pInfoMessage) throws RemoteException {
		if(getEnabled() && getActive()) {
			try {
				//stamp our server name
				pInfoMessage.setServerId(getServerId());
				
				//Get message context
				MessageSourceContext ctx = getMessageSourceContext();

				//Create JMS message
				ObjectMessage message = ctx.createObjectMessage(INVALIDATOR_PORT);
				message.setObject(pInfoMessage);

				//Set JMSType
				message.setJMSType(INVALIDATOR_JMSTYPE);

				if(isLoggingDebug()) {
					logDebug("Sending message: "+pInfoMessage.toString());
					logDebug("Message JMSType: "+message.getJMSType());
				}
				//Send JMS message
				ctx.sendMessage(INVALIDATOR_PORT, message);
				incrementNumEventsSent();
				if (pInfoMessage.isCompressed()) {
					incrementNumCompressedEventsSent();
				}
			} catch(JMSException jmse) {
				if(isLoggingError())logError(jmse);
			}
		} else {
			if(isLoggingDebug()) {
				logDebug("Invalidate message not sent." +
				" Enabled: "+getEnabled()+" Active: "+getActive()+
				" Message: "+pInfoMessage);
			}
		}
	}
}
