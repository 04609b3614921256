/*
 * Takes invalidation messages off a JMS port and applies them to the GSA repository named in each
 * message, which is resolved as a Nucleus component. receiveMessage accepts only ObjectMessages,
 * counts each one, and then dispatches on the payload type. A GSAInvalidationMessage picks its
 * scope from which fields are null: the whole repository, one item descriptor, or one item. A
 * MultiTypeInvalidationMessage carries one entry per descriptor and is skipped when it carries
 * this server's own id. Both paths do nothing but log a warning when the receiver is disabled or
 * the path does not resolve.
 */
package atg.adapter.gsa.invalidator;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.event.GSAEvent;
import atg.dms.patchbay.MessageSink;
import atg.nucleus.GenericService;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.service.ServerName;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
*
*<b>This API is intended for use by GSA and layered products and modules.</b>
*/
public class GSAInvalidationReceiver
  extends GenericService
  implements MessageSink
{

	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/invalidator/GSAInvalidationReceiver.java#4 $$Change: 1179550 $";

	/////////
	// Property: Enabled
	/////////
	private boolean mEnabled;

	/**
	 * Both process methods check this flag; while it is false, messages are still counted in
	 * receiveMessage but only a warning is logged.
	 */
	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public boolean getEnabled() {
		return(mEnabled);
	}
	
	/////////
	// Property: ServerName
	///////////
	ServerName mServerName;

	public void setServerName(ServerName pServerName) {
		mServerName = pServerName;
	}

	public ServerName getServerName() {
		return(mServerName);
	}
	
	/**
	 * Returns null when no ServerName is configured, and processMultiTypeInvalidationMessage then
	 * never skips a message.
	 */
	public String getServerId() {
		if (mServerName == null) return null;
		return mServerName.getServerName();
	}

	//
	// Property:NumEventsReceived
	//
	int mNumEventsReceived = 0;
	public synchronized void setNumEventsReceived(int pNumEventsReceived) {
		mNumEventsReceived = pNumEventsReceived;
	}

	/**
	 * Gets the number of events received by this receiver
	 * @return the number of events received.
	 */
	public int getNumEventsReceived() {
		return(mNumEventsReceived);
	}

	/**
	 * Internally used to increment the number of events received, using the
	 * synchronized semantics.
	 */
	synchronized void incrementNumEventsReceived() {
		// ++ is a read-modify-write, so the synchronized modifier keeps concurrent deliveries from
		// losing counts.
		mNumEventsReceived++;
	}


	/**
	 * This receives a JMS message, and calls the GSA repository to
	 * conduct the invalidation.
	 *
	 * @param pPortName The name of the JMS port the message arrived on.
	 * @param pMessage The JMS message.
	 * @exception javax.jms.JMSException
	 *
	 */
	public void receiveMessage(String pPortName, Message pMessage)
	  throws JMSException {
		if(isLoggingDebug()) {
			logDebug("receiveMessage");
		}

		//Verify the message type
		if ( ! (pMessage instanceof ObjectMessage) )
			throw new MessageFormatException("Not an ObjectMessage");

		ObjectMessage objMessage = (ObjectMessage)pMessage;
		// getObject can throw JMSException, which propagates out of receiveMessage without being
		// caught.
		Object obj = objMessage.getObject();
		if(isLoggingDebug()) {
			logDebug("Received " + obj.toString() + " on port " + pPortName);
		}

		//keep track of events received
		incrementNumEventsReceived();
				
		// The counter was already bumped above, so a payload rejected here still counts; only
		// non-ObjectMessages are rejected uncounted.
		if(obj instanceof GSAInvalidationMessage)
			processGSAInvalidationMessage((GSAInvalidationMessage)obj);
			else if(obj instanceof MultiTypeInvalidationMessage)
				processMultiTypeInvalidationMessage((MultiTypeInvalidationMessage)obj);
				else
					throw new MessageFormatException("Not a GSAInvalidationMessage");
	}

	/**
	 * This calls the GSARepository to conduct the invalidation.
	 *
	 * @param pInfoMessage The GSAInvalidationMessage.
	 */
	void processGSAInvalidationMessage(GSAInvalidationMessage pInfoMessage) {
		// check to make sure given repository name is valid
		GSARepository repository = (GSARepository)resolveName(pInfoMessage.getRepositoryPath());
		// A null repository means the path did not resolve, and that case falls through to the
		// warning at the end of the method.
		if(getEnabled() && (repository!=null)) {
			// A null descriptor name makes the message repository-wide; the four-argument message
			// constructor passes its descriptor name through, so it can also arrive here.
			if(pInfoMessage.getItemDescriptorName() == null) {
				if(isLoggingDebug()) {
					logDebug("No item descriptor name. Invalidating repository.");
				}
				
				// Both flags default to false, so a message built with the three-argument
				// constructor always takes the plain cache flush.
				if (!pInfoMessage.getReloadDynamicTypes() && !pInfoMessage.getReloadDynamicProperties()) {
					repository.invalidateCaches(); 
				} else {
					repository.reloadDynamicTypesAndProperties(
					  pInfoMessage.getReloadDynamicTypes(), 
					  pInfoMessage.getReloadDynamicProperties());
					  // The version wrapper gets the same reload flags when one exists; a null
					  // wrapper is skipped silently here, unlike the descriptor case below.
					  if (repository.getVersionRepositoryWrapper() != null) {
					     repository.getVersionRepositoryWrapper().reloadDynamicTypesAndProperties(pInfoMessage.getReloadDynamicTypes(),
					     										 pInfoMessage.getReloadDynamicProperties());
					  }
				}
			} else if(pInfoMessage.getItemId() == null) {
				// check to make sure given item descriptor name is valid
				if(isLoggingDebug()) {
					logDebug("No item id. Invalidating item descriptor.");
				}
				if(isLoggingDebug()) {
					logDebug("Invalidating item descriptor = "+pInfoMessage.getItemDescriptorName());
				}
				// A descriptor name with no item id limits the work to that descriptor; a
				// RepositoryException from the lookup is caught and logged below.
				try {
					GSAItemDescriptor itemDesc = (GSAItemDescriptor)repository.getItemDescriptor(
												pInfoMessage.getItemDescriptorName());
					if (itemDesc != null) {
						if (!pInfoMessage.getReloadDynamicTypes() && 
							!pInfoMessage.getReloadDynamicProperties()) {
								itemDesc.invalidateCaches();
								}
									else {
										if (isLoggingDebug()) {
											logDebug("Reloading dynamic stuff in item descriptor; reloadTypes=" + 
												pInfoMessage.getReloadDynamicTypes() +
												"; reloadProps=" +
												pInfoMessage.getReloadDynamicProperties());
										}
										itemDesc.reloadDynamicTypesAndProperties(pInfoMessage.getReloadDynamicTypes(),
																				 pInfoMessage.getReloadDynamicProperties());
										// At descriptor scope a missing version wrapper logs a
										// warning, but the descriptor's own reload has already
										// happened.
										if (itemDesc.getVersionDescriptorWrapper() != null) {
											itemDesc.getVersionDescriptorWrapper().reloadDynamicTypesAndProperties(pInfoMessage.getReloadDynamicTypes(),
													 pInfoMessage.getReloadDynamicProperties());
										} else if (isLoggingWarning())
											logWarning("This is unexpected - " + pInfoMessage.getItemDescriptorName() +
												" does not have a version wrapper!");
									}
									
					} else {
						// An unknown descriptor name comes back as null rather than an exception,
						// so it is reported here as a warning.
						if(isLoggingWarning()) {
							logWarning("Invalid item descriptor name "+pInfoMessage.getItemDescriptorName()+
									" in repository "+pInfoMessage.getRepositoryPath());
						}
					}
				} catch (RepositoryException re) {
					if(isLoggingError())logError(re); 
				}
			} else {
				if(isLoggingDebug()) {
					logDebug("Issuing GSAEvent to repository.");
				}
				// All three fields are set, so the single item is invalidated through a
				// GSAEvent.INVALIDATE whose data holds the path, the descriptor name and the id,
				// in that order.
				Object data[] = new Object[3];
				data[0] = pInfoMessage.getRepositoryPath();
				data[1] = pInfoMessage.getItemDescriptorName();
				data[2] = pInfoMessage.getItemId();
				GSAEvent event = new GSAEvent(GSAEvent.INVALIDATE, data);
				repository.receiveEvent(event);
			}
		} else {
			if(isLoggingWarning()) {
				logWarning("Cannot invalidate repository "+pInfoMessage.getRepositoryPath());
			}
		}
	}
	
	void processMultiTypeInvalidationMessage(MultiTypeInvalidationMessage pInfoMessage) {
		// check to make sure given repository name is valid
		GSARepository repository = (GSARepository)resolveName(pInfoMessage.getRepositoryPath());
		if(getEnabled() && (repository!=null)) {
			// The sending GSAInvalidatorService stamps its own server id on these messages. When
			// that id equals this receiver's id, the message is dropped; if either id is null, it
			// is processed.
			String eventSid = pInfoMessage.getServerId();
			if (eventSid != null && getServerName() != null) {
				String mySid = getServerId();
				if (mySid != null && mySid.equals(eventSid)) {
					if(isLoggingDebug()) {
						logDebug("Event's ServerName matches my ServerName - skipping invalidation."+
							"  Event:"+pInfoMessage+" Server: "+mySid);
					}
					return;
				}
			}
			// Keys are descriptor names, and each value is Boolean.TRUE (flush the whole type) or
			// a List of repository ids, as built by MultiTypeInvalidationMessage.
			Iterator it = pInfoMessage.getPerTypeInvalidationMap().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				String idName = (String)e.getKey();
				Object val = e.getValue();
				// The try sits inside the loop, so a failed lookup for one descriptor is logged
				// and the remaining entries are still applied.
				try {
					ItemDescriptorImpl itemDesc = (ItemDescriptorImpl)repository.getItemDescriptor(idName);
					if (itemDesc == null) {
						if(isLoggingWarning()) {
							logWarning("Invalid item descriptor name "+idName+" in repository "+pInfoMessage.getRepositoryPath());
						}
					} else if (val instanceof Boolean && ((Boolean)val).booleanValue()) {
						itemDesc.invalidateCaches();
					} else if (val instanceof List) {
						List ids = (List)val;
						for (int i=0; i < ids.size(); i++) {
							// Each id is removed separately. For example, a List of ["a","b"]
							// makes two removeItemFromCache calls.
							itemDesc.removeItemFromCache((String)ids.get(i));
						}
					} else {
						// Boolean.FALSE lands here too, because it is neither a true Boolean nor a
						// List.
						if (isLoggingError())
							logError("Unrecognized type entry for repository: "+pInfoMessage.getRepositoryPath()+" type="+idName+" obj="+val);
					}
				} catch (RepositoryException exc) {
					if(isLoggingError()) logError(exc); 					
				}
			}
		} else {
			if(isLoggingWarning()) {
				logWarning("Cannot invalidate repository "+pInfoMessage.getRepositoryPath());
			}
		}
	}
}
