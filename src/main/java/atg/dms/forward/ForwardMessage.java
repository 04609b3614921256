package atg.dms.forward;

import java.io.Serializable;
import java.util.Map;

/**
 * ForwardMessage is the interface of a message to be forwarded.
 * It allows for specifying a collection of arbitrary attributes through the
 * {@link #setAttribute} method, together with a means to access the
 * attributes via {@link #getAttributes()}
 * <p>
 * The {@link #getOriginalSource} attribute is defined to make it
 * possible to remember the source of the original message so that the same
 * Message Source can check to see if it originated a particular message to
 * avoid echoing messages back from whence they came.
 *
 * @see #setAttribute
 * @see #getAttributes()
 * @see #getOriginalSource()
 * @see #getSource()
 */

public interface ForwardMessage extends Serializable {

    /**
     * @return The source of this message at the level of the application
     * or module that originated the message as opposed to the last hop
     * on the delivery network.
     */
    public String getSource ();

    /**
     * Sets the source of this message as supplied by the initiating module
     * or application, not the last hop on the delivery network.
     *
     * @param pSource name of the original source of the message.
     */
    public void setSource (String pSource);

    /**
     * @return The message source's identifier for this message.
     */
    public String getId ();

    /**
     * Sets the message source's identifier for this message.
     *
     * @param pId The message source's identifier for this message.
     */
    public void setId (String pId);

    /** 
     * The getUserId method returns the user id associated with this 
     * message.
     * @return String object representing the user id of the message
     */
    public String getUserId ();
    
    /**
     * The setUserId method allows to set the user id associated with 
     * this message.
     * 
     * @param pUserId
     */
    public void setUserId (String pUserId);
    

    /** 
     * The getOriginalSource method returns the OriginalSource name associated with this 
     * message.  This information can be used by a message source to determine whether or 
     * not to process a particular message. 
     *
     * @return String object representing the originator source of the message.
     */
    public String getOriginalSource ();

    /** 
     * The getOriginalId method returns the OriginalId name/string associated with this 
     * message.  This information "reflects" what the OriginalSource machine thought this
     * message was called.
     * 
     * @return String object representing the originator's id for the message.
     */
    public String getOriginalId ();

    /** 
     * The getOriginalUserId method returns the OriginalUserId name associated with this 
     * message.
     * @return String object representing the OriginalUserId.
     */
    public String getOriginalUserId ();

    /** 
     * The getType method returns the message type associated with this 
     * message.
     * @return String object representing the type of the message
     */
    public String getType ();
    
    /**
     * Returns the session id.
     *
     * @return the session id
     */
    String getSessionId();

    /**
     * Sets the session id.
     *
     * @param pSessionId the session id
     */
    void setSessionId(String pSessionId);

    /**
     * Returns the parent session id.
     *
     * @return the parent session id
     */
    String getParentSessionId();

    /**
     * Sets the parent session id.
     *
     * @param pParentSessionId the parent session id
     */
    void setParentSessionId(String pParentSessionId);
    
    /**
     * The getAttributes method returns a map that represents a collection
     * of the attributes that this message carries. It is completely unspecified
     * in terms of what the attribute names are or their values.
     *
     * @return A map of the arbitrary attributes of the message, each key
     * being the name of an attribute.
     * @see #getAttribute(String)
     * @see #setAttribute(String, Object)
     */
    public Map<String, ?> getAttributes();

    /**
     * Add the name/value pair to the attributes underlying this given message
     * The value can either be another
     * string to represent a basic property but can also just as easily
     * be a dataset as a comma separated string ("a=b,c=d,e=f") etc.
     *
     * @param pKey -- name of the attribute
     * @param pValue -- value of the attribute, can either be a string or an
     * object but needs to be consistent with what the receiver of the message
     * expects.
     * @see #getAttribute(String)
     * @see #getAttributes()
     */
    public void setAttribute(String pKey, Object pValue);
    
    /**
     * Convenience method instead of requesting a whole bunch of attributes.
     *
     * @param pName -- name of the attribute needed
     * @return atrribute requested or null if not found.
     */
    public <T> T getAttribute(String pName);

}
