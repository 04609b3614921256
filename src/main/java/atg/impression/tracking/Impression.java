package atg.impression.tracking;

import java.io.Serializable;

/**
 *
 * Base class for Impressions.<p>
 *
 * An Impression object represents one item that was present
 * on a page when it was returned to the browser. An ImpressionHistory
 * object is used to add information about the Impression, such as
 * whether or not it was clicked.
 *
 * 
 */
 
public abstract class Impression implements Serializable
{
	//-------------------------------------
	/** Class version string    **/
	public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/Impression.java#3 $$Change: 1174377 $";
	
	//-------------------------------------
	/**
	 *  Constant for Serialization
	 **/
	private static final long serialVersionUID = 1L;


  //-------------------------------------
  /**
   * Property: id
   */
  Long mId;

	/**
	 * Get the id property.
	 */
	public Long getId() {
		// Returns null only if setId(null) was called, because the constructor always boxes a
		// primitive long.
		return mId;
	}

	/**
	 * Set the id property. An id, as a Long, needs to be
	 * supplied with every impression.
	 */
	public void setId(Long pId) {

	  // This id is the key SimpleImpressionHistoryStore files the history under when it is added.
	  // Changing it afterwards makes later get and remove calls by id miss.
	  mId = pId;
	}

  //-------------------------------------
  /**
   * Property: communicationsChannel
   */
  String mCommunicationsChannel;

	/**
	 * Get the communications channel used to deliver this impression
	 * such as email, web, text, RSS etc.
	 */
	public String getCommunicationsChannel() {
		return mCommunicationsChannel;
	}

	/**
	 * Set the communications channel used to deliver this impression
	 * such as email, web, text, RSS etc.
	 */
	public void setCommsChannel(String pCommunicationsChannel) {
	  // The name does not pair with getCommunicationsChannel; JavaBeans introspection uses
	  // setCommunicationsChannel instead.
	  mCommunicationsChannel = pCommunicationsChannel;
	}

	/**
	 * Set the communications channel used to deliver this impression
	 * such as email, web, text, RSS etc.
	 */
	public void setCommunicationsChannel(String pCommunicationsChannel) {
	  setCommsChannel(pCommunicationsChannel);
	}
	
	//-------------------------------------
	/** Constructor
	 *
	 *  Sets the id of this impression.
	 **/
	public Impression(long pId)
	{
		setId(pId);
	}

  
  //-------------------------------------
	/**
	 *  Retrieve an object  associated with this impression. 
	 *  
	 *  @return the object associated with this impression.
	 */
	public abstract Object getObject() throws Exception;

}
