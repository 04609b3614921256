package atg.service.pipeline;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the configuration of a transition within a pipeline link. This class loads the values found
 * in the XML element and stores them in local variables.
 */
public class TransitionConfiguration
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/TransitionConfiguration.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /** From Link */
  //---------------------------------------
  private String mFromLink = null;

  public String getFromLink() {
    return mFromLink;
  }

  public void setFromLink(String pFromLink) {
    mFromLink=pFromLink;
  }

  //---------------------------------------
  /** Return Value */
  //---------------------------------------
  private String mReturnValue = null;

  public String getReturnValue() {
    return mReturnValue;
  }

  //---------------------------------------
  /** To Link */
  //---------------------------------------
  private String mToLink = null;
  /**
   * This flag is package-visible, so code in this package can set it directly as well as through
   * setOldHeadTransition.
   */
  boolean mOldHeadTransition;

  public String getToLink() {
    return mToLink;
  }

  /**
   * This setter is package-private. Outside this package the target link can only come from the
   * "link" attribute via buildFromXML.
   */
  void setToLink(String pToLink) {
    mToLink = pToLink;
  }

  //-------------------------------------
  // Old Headlink Transition property
  //-------------------------------------
  /**
   * Sets if a transition is an old headlink transition
   * */
  public void setOldHeadTransition(boolean pOldHeadTransition){
      mOldHeadTransition=pOldHeadTransition;

  }
  /**
   * Returns if a transition is an old headlink transition
   */
  public boolean isOldHeadTransition(){
      return mOldHeadTransition;
  }

  //---------------------------------------
  /**
   * Initalize the TransitionConfiguration from XML element.
   * @param pNode XML Node that contains the various XML attributes
  */
  public void buildFromXML(Node pNode) throws InvalidTagException
  {
    // The node must be an Element. Any other node type fails the cast with ClassCastException, not
    // InvalidTagException.
    parseAttributes((Element) pNode);
  }

  //---------------------------------------
  /**
   * Parse the transition DOM element.
   * @param pElement XML element
  */
  private void parseAttributes(Element pElement)
  {
    // Only returnvalue and link are read from the element. fromLink and the old-headlink flag are
    // left for the caller to set through their setters.
    mReturnValue = pElement.getAttribute(XMLConstants.RETURNVALUE);
    mToLink = pElement.getAttribute(XMLConstants.LINK);
  }
}

// EOF
