package atg.xml.tools.marshal;

import java.util.HashMap;

/**
 * Used to hold parameters passed to a BeanMarshaller.
 * Provides a set of Name/Value pairs, corresponding to
 * the top/root node/element that the component bean model is to build
 * off of, and potentially other arguments. As with BeanXMLMarshaller,
 * this class is intended to be subclassed and added to if necessary.
 */
public class BeanToXMLArgs
  extends HashMap
{
  /**
   * The map entry under MarshalConstants.ROOT_ELEMENT_NAME is the only storage for the root name,
   * so a plain put under that key has the same effect as the setter.
   */
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/BeanToXMLArgs.java#3 $$Change: 1174377 $";
  
  public BeanToXMLArgs()
  {
    super();
  }

  /**
   * The property in this HashMap that holds the root node name
   * the marshaller should use.
   */
  public String getRootElementName() 
  { 
    // Returns null until a root name is set; a non-String value stored under the key throws
    // ClassCastException here.
    return (String)get(MarshalConstants.ROOT_ELEMENT_NAME); 
  }

  /**
   * Sets the root node name in this HashMap for the marshaller to use.
   */
  public void setRootElementName(String pRootElementName) 
  { 
    put(MarshalConstants.ROOT_ELEMENT_NAME, pRootElementName); 
  }

}
