package atg.dms.forward;

import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * MessageForwardFilter -- This class filters messages from its input sink
 * by sending them to the output sources based upon the message type.
 */

public class MessageForwardFilter<M extends ForwardMessage, E extends Exception>
    extends SourceSinkTemplate {

    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dms/forward/MessageForwardFilter.java#2 $$Change: 1180345 $";

    // The default name to use for the message source on outgoing messages
    public static final String DEFAULT_MESSAGE_SOURCE_NAME = "MessageForwardFilter";

    /////////////////////////////////////////////////////////////////////////////////////
    //                          member variables                                       //
    /////////////////////////////////////////////////////////////////////////////////////

    private Properties mMessageTypes; // mapping from message type to list of ports upon which to send the message
    private Map<String, List<String>> mMessageTypesToPorts; // the version of the above with the port information as a List to be sent to the sendMessage method
    private IdGenerator mMessageIdGenerator; // used for generating message ids for the outgoing messages
    private String mMessageIdSpaceName; // name of the idspace to use for generating message ids
    private Map<String, Long> mPortToLimboDelay;

    /**
     * Rebuilds the lookup table from scratch. Each value is a whitespace-separated port list, so a
     * value of "portA portB" maps that type to [portA, portB]. pMessageTypes must not be null.
     */
    public void setMessageTypes(Properties pMessageTypes) {
        mMessageTypes = pMessageTypes;
        mMessageTypesToPorts = new HashMap<String, List<String>>();
        for (String name : pMessageTypes.stringPropertyNames()) {
            String ports = pMessageTypes.getProperty(name);
            List<String> portList = stringToList(ports);
            mMessageTypesToPorts.put(name, portList);
        }
    }
    public Properties getMessageTypes() {
        return mMessageTypes;
    }
    /**
     * Null until setMessageTypes is called. receiveMessage dereferences it, so message types must
     * be configured before messages arrive.
     */
    public Map<String, List<String>> getMessageTypesToPorts() {
        return mMessageTypesToPorts;
    }

    public void setMessageIdGenerator(IdGenerator pMessageIdGenerator) {
        mMessageIdGenerator = pMessageIdGenerator;
    }
    public IdGenerator getMessageIdGenerator() {
        return mMessageIdGenerator;
    }

    public void setMessageIdSpaceName(String pMessageIdSpaceName) {
        mMessageIdSpaceName = pMessageIdSpaceName;
    }
    public String getMessageIdSpaceName() {
        return mMessageIdSpaceName;
    }


    /**
     * Values are parsed as decimal longs, e.g. "5000" becomes 5000L. A non-numeric value throws
     * NumberFormatException before the field is assigned, so the previous map stays in place.
     */
    public void setPortToLimboDelay(Map<String, String> pPortToLimboDelay) { 
        if (pPortToLimboDelay == null) {
            mPortToLimboDelay = null;
        }
        else {
            Map<String, Long> mapNew = new HashMap<String, Long>();

            for (Map.Entry<String, String> entryCur : pPortToLimboDelay.entrySet()) {
                Long lDelay = Long.valueOf(entryCur.getValue());
                
                mapNew.put(entryCur.getKey(), lDelay);
            }

            mPortToLimboDelay = mapNew;
        }
    }
    
    /**
     * Returns a new map with the values turned back into strings, so changing it does not change
     * this filter.
     */
    public Map<String, String> getPortToLimboDelay() {
        if (mPortToLimboDelay == null)
            return null;
            
        HashMap<String, String> mapResult = new HashMap<String, String>();
        
        for (Map.Entry<String, Long> entryCur : mPortToLimboDelay.entrySet()) {
            mapResult.put(entryCur.getKey(), entryCur.getValue().toString());
        }
        
        return mapResult;
    }
    
    
    public void sendMessage(M pMessage, String pPortName) throws JMSException {
        sendObjectMessage(pMessage, pMessage.getType(), pPortName);
    }


    @Override
    public void receiveMessage(String pPortName, Message pMessage) throws JMSException{
        if (isLoggingDebug()) {
            logDebug("Just got a message in MessageForwardFilter on: " + pPortName);
        }

        try {
            ObjectMessage oMessage = (ObjectMessage) pMessage;
            // now given the message type, where should we send it
            String messageType = pMessage.getJMSType();

            if (isLoggingDebug()) {
                logDebug("Message type = " + messageType);
            }

            // Looked up by the incoming JMS type. A type with no entry, including a null type, is
            // dropped with only a debug log.
            List<String> ports = getMessageTypesToPorts().get(messageType);
            if (ports == null) {
                // no ports are configured for this message type
                if (isLoggingDebug()) {
                    logDebug("Did not find a part for message of type " + messageType);
                }
                
                return;
            }

            // The same updated object, with one new id, is sent to every configured port. An empty
            // port list sends nothing.
            M message = getUpdatedMessage(oMessage);

            for (String port : ports) {
                sendMessage(message, port);
            }
        }
        catch (JMSException e) {
            throw e;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch(Exception c)  {
            // Only checked exceptions other than JMSException reach here, such as E from
            // getUpdatedMessage. They are logged and the message is dropped.
            if (isLoggingError())
                logError(c);
        }
    }

    protected M getUpdatedMessage(ObjectMessage pObjectMessage) throws E, JMSException {
        // The cast erases to ForwardMessage, so a payload of another type throws
        // ClassCastException here, which receiveMessage rethrows.
        M message = (M) pObjectMessage.getObject();

        // Before we fire off this msg. lets add who sent it so that this MessageSink
        // is able to avoid echoing its own messages back.
        message.setSource(getMessageSourceName());

        // assign a message id
        message.setId(getNextMessageId());

        return message;
    }

    public String getNextMessageId() {
        IdGenerator idGen = getMessageIdGenerator();
        String space = getMessageIdSpaceName();

        // Returns null when no generator is configured or generation fails, and the message is
        // then forwarded with a null id.
        if (idGen == null)
            return null;

        try {
            return idGen.generateStringId(space);
        } catch (IdGeneratorException ie) {
            // no id could be generated
        }
        return null;
    }

    /**
     * Given a string that is a space seperated list of elements return a list of those elements
     *
     * @param pStr -- the string
     * @return -- the list
     */
    private List<String> stringToList(String pStr) {
        StringTokenizer st = new StringTokenizer(pStr);
        List<String> l = new ArrayList<String>();
        while (st.hasMoreTokens())  {
            l.add(st.nextToken());
        }
        return l;
    }

    @Override
    protected String getDefaultMessageSourceName() {
        return DEFAULT_MESSAGE_SOURCE_NAME;
    }
}
