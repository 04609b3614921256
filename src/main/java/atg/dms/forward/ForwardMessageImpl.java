package atg.dms.forward;

import atg.multisite.annotation.SiteId;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 *   This is the foundation object that is used to move the essence of a message
 *   from one end to the other.  It contains
 *   the minimum amount of infrastructure to carry the message from one place to
 * another.  The most important of which is the getAttributes()/setAttribute()
 * method pair.  This allows for an arbitrary set of values to be managed.
 *
 * Subclasses may extend this message to carry more structured information.
 */

public class ForwardMessageImpl implements ForwardMessage {

    //-------------------------------------
    // member variables
    //-------------------------------------

    /** Serial Version UID */
    private static final long serialVersionUID = -3441067017731241040L;

    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dms/forward/ForwardMessageImpl.java#2 $$Change: 1180345 $";

    /** Member variable for the source component for the message */
    String mSource;

    /** Member variable for the message identifier for the message */
    String mId;

    /** Member variable for the user id of the message */
    String mUserId;

    /** Member variable for the originator of the message */
    String mOriginalSource;

    /** Member variable for the originator's id of the message */
    String mOriginalId;

    /** Member variable for the originator of the user (quite possibly
     * the same as mUserId) */
    String mOriginalUserId;
    
    /** Parent session id. */
    private String mParentSessionId;
    
    /** Session id. */
    private String mSessionId;
    
    /** A collection of arbitrary attributes names and values */
    private Map<String, Object> mAttributes;
    
    String mSiteId;

    //-------------------------------------
    // property level operations
    //-------------------------------------

    /** Name of the source that originated this message */
    @Override
    public String getSource() {
        return mSource;
    }

    /**
     * @see #getSource
     */
    @Override
    public void setSource (String pSource) {
        mSource = pSource;
    }

    /**
     * @see #setId
     */
    @Override
    public String getId () {
        return mId;
    }

    /**
     * The message source's id for this message.
     */
    @Override
    public void setId (String pId) {
        mId = pId;
    }

    /** 
     * @see #setUserId
     */
    @Override
    public String getUserId () {
        return mUserId;
    }

    /**
     * This method sets the user identification associated with this message.
     * @param pString -- string representing the user id
     */
    @Override
    public void setUserId (String pString) {
        mUserId = pString;
    }

    /** The source that originally sent this message. */
    @Override
    public String getOriginalSource() {
        return mOriginalSource;
    }

    /** @see #getOriginalSource */
    public void setOriginalSource(String pSource) {
        // Not part of ForwardMessage, so code holding only the interface can read the original
        // source, id and user id but not set them.
        mOriginalSource = pSource;
    }


    /** The original source's id for this message. */
    @Override
    public String getOriginalId() {
        return mOriginalId;
    }

    /** @see #getOriginalId */
    public void setOriginalId(String pId) {
        mOriginalId = pId;
    }


    /** The user id of the original message. */
    @Override
    public String getOriginalUserId() {
        return mOriginalUserId;
    }

    /** @see #getOriginalUserId */
    public void setOriginalUserId(String pUserId) {
        mOriginalUserId = pUserId;
    }

    /**
     * The type of the message.
     * This should be set by subclasses that want a type. Otherwise it is null
     *
     * @return -- a string containing the message type.
     */
    @Override
    public String getType () {
        // Always null in this class. MessageForwardFilter.sendMessage uses this value as the JMS
        // type, so subclasses that are forwarded by type override it.
        return null;
    }
    
    /**
     * Returns the parent session id.
     *
     * @return the parent session id
     */
    @Override
    public String getParentSessionId() {
        return mParentSessionId;
    }

    /**
     * Sets the parent session id.
     *
     * @param pParentSessionId the parent session id
     */
    @Override
    public void setParentSessionId(String pParentSessionId) {
        mParentSessionId = pParentSessionId;
    }
    
    /**
     * Returns the session id.
     *
     * @return the session id
     */
    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Sets the session id.
     *
     * @param pSessionId the session id
     */
    @Override
    public void setSessionId(String pSessionId) {
        mSessionId = pSessionId;
    }

    /**
     * A collection of the arbitrary attributes of the message.  The map
     * is null until the first non-null attribute value is set.
     *
     * @return a map consisting of the attributes of the message.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getAttributes() {
        // Returns the live synchronized map, not a copy, or null when no non-null value has ever
        // been set. Callers must check for null, and iterating the map needs a block synchronized
        // on the map itself.
        return mAttributes;
    }


    /**
     * Sets the value for the named attribute. Null values result in the removal of
     * the attribute from this message
     *
     * @param pValue -- the value assigned to this key in the map
     * @param pKey -- the identifier to be associated with this value
     *
     * @see #getAttributes()
     */
    @Override
    public void setAttribute(String pKey, Object pValue) {
        // See if we can create the Map
        if ( ( mAttributes == null ) && ( pValue != null ) ) {
            // Create a Synchronized map in case two processes update the attributes
            mAttributes = Collections.synchronizedMap(new HashMap<String, Object>());
        }

        // Map may still be null if we didn't have a value to set
        if ( mAttributes != null ) {
            // set or remove the value as required
            if (pValue == null)
                mAttributes.remove(pKey);
            else
                mAttributes.put(pKey, pValue);
        }
    }

    /**
     * Convenience method instead of requesting a whole bunch of attributes.
     * @param pName -- name of the attribute needed
     *
     * @return atrribute requested or null if not found.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAttribute(String pName) {
	 // The unchecked cast is not checked here, so a caller asking for the wrong type gets a
	 // ClassCastException where it assigns the result. Both an absent key and an empty message
	 // give null.
	 Map<String, ?> map = mAttributes;
	 if (map == null) return null;
	 return (T) map.get(pName);
    }

    public void setSiteId(String pSiteId) {
        mSiteId = pSiteId;
    }

    @SiteId
    public String getSiteId() {
        return mSiteId;
    }

    //-------------------------------------
    // constructors
    //-------------------------------------

    /**
     * Constructs a new message
     */
    public  ForwardMessageImpl() {

        // Record the session of the current request, if any

         DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();

         // Outside a request both session ids stay null. Deserialization does not run this
         // constructor, so a received copy keeps the ids recorded where it was created.
         if (request != null) {
               setParentSessionId(ServletUtil.getParentSessionId(request));

               // getSession(false) reads an existing session without creating one, so building a
               // message never starts a session.
               HttpSession session = request.getSession(false);
               if (session != null) {
                     setSessionId(session.getId());
               }
         }
    }

    /**
     * This method is intended to be used by inherited classes
     * as a convenience.  It appends the session id and parent session id
     * of this message to the given buffer, or to a new one if it is null.
     */
    protected String appendBaseToString (StringBuffer pBuf) {
       // Both branches append the same two lines, and a null buffer just gets a fresh one. The
       // return value is the whole buffer, including whatever the caller put in first, and an
       // unset id prints as "null".
       if (pBuf != null) {
           pBuf.append("\nSession Id:        " + getSessionId());
           pBuf.append("\nParent Session Id: " + getParentSessionId());

           return pBuf.toString();
       }
       else {
          StringBuffer buf = new StringBuffer();

          buf.append("\nSession Id:        " + getSessionId());
          buf.append("\nParent Session Id: " + getParentSessionId());

          return buf.toString();
       }
    }

}
