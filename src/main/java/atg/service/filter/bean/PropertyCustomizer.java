package atg.service.filter.bean;

import java.util.Map;

/**
 * This interface identifies PropertyCustomizers.
 * A PropertyCustomizer customizes the output of a property for a given 
 * BeanFilter.
 * 
 * 
 */
public interface PropertyCustomizer {

  //----------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/PropertyCustomizer.java#4 $$Change: 1179550 $";

  //-------------------------------------
  /**
   * Applies a property customization to the property in the target object.
   * This method may return a wrapped application specific value, or a value
   * derived from the existing property.
   * 
   * If no data for the NucleusProperty value is found in the target object the method returns null.
   * 
   * @param pTargetObject The object the whose property will be processed by this customizer.
   * @param pPropertyName The name of the property
   * @param pAttributes   The set of attributes for the property.
   * @return The property value. This may be a wrapped value or a value derived from the existing property.
   * @throws BeanFilterException If the application of the customizer on the 
   *   object causes an exception for any reason.
   */
  public Object getPropertyValue(Object pTargetObject, 
                                 String pPropertyName, 
                                 Map<String, String> pAttributes)
    throws BeanFilterException;
  

} // end of interface
