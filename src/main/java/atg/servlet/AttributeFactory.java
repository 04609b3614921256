package atg.servlet;

/**
 * An interface for creating attribute values for a request.<p>
 **/ 
public interface AttributeFactory {
  //---------------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------------

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/AttributeFactory.java#3 $$Change: 1174377 $";
  
  //---------------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------------

  /**
   * Simple interface for creating an attribute value.<p>
   **/
  public Object createAttributeValue();
  
} // AttributeFactory
