package atg.service.actor;

import java.util.Map;

/**
 * A Model interface for Map-based models.
 */
public interface ModelMap extends Map<String, Object>, Model {

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/actor/ModelMap.java#4 $$Change: 1179550 $";

  //-------------------------------------------------------------------------
  // Attributes
  //-------------------------------------------------------------------------
  
  /**
   * Sets an attribute on the child object of the model. Attributes contain metadata that
   * describe the child object, but are separate from the child properties.
   * @param pChildKey the key used to refer to the child object under the model
   * @param pAttributeKey the key to the attribute
   * @param pValue the attribute's value
   */
  void setAttribute(String pChildKey, AttributeKey pAttributeKey, Object pValue);
    
  /**
   * Gets an attribute on a child object of the model. Attributes contain metadata that
   * describe the child object, but are separate from the child properties.
   * @param pChildKey the key used to refer to the child object under the model
   * @param pAttributeKey the key to the attribute
   * @return the attribute corresponding to the supplied child key and attribute key
   */
  Object getAttribute(String pChildKey, AttributeKey pAttributeKey);

  //-------------------------------------------------------------------------
  // Set/Put sub-elements
  //-------------------------------------------------------------------------
  
  /**
   * Gets the sub-value referenced by the supplied key relative to the current model.
   *
   * @param pChildKey the child key relative to the current key
   * @return the sub-value if it exists, null if it doesn't
   * @throws NullPointerException if pChildKey is null
   */
  Object getSubValue(String pChildKey);

  /**
   * Puts a sub-value into the model at the location referred to by the supplied key.
   *
   * @param pChildKey the created model may be multiple levels down from the current model
   * @param pValue the value to put
   * @throws NullPointerException if pChildKey is null
   */
  void putSubValue(String pChildKey, Object pValue);

}
