/*
 * Reads one named property from a bean through DynamicBeans and returns it as a String, but only
 * when it is a Number; the instance method delegates to the static one, so both paths apply the
 * same checks. A null target yields null, while a missing property, a null value or a non-Number
 * value each raise BeanFilterException.
 */
package atg.service.filter.bean;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;

import java.util.Map;

/**
 * Converts a number value to a String. 
 * 
 * 
 */
public class NumberToStringPropertyCustomizer 
  extends GenericService
  implements PropertyCustomizer {

  //----------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/NumberToStringPropertyCustomizer.java#3 $$Change: 1174377 $";

  /** Serial version UID */
  public static final long serialVersionUID = CLASS_VERSION.hashCode();

  public NumberToStringPropertyCustomizer() {}
 
  /**
   * Returns the numeric property of the target object as a String.
   * @see atg.service.filter.bean.PropertyCustomizer#getPropertyValue(java.lang.Object, java.lang.String, java.util.Map)
   */
  public Object getPropertyValue(Object pTargetObject, String pPropertyName,
      Map<String, String> pAttributes) throws BeanFilterException {
    // The attribute map is never read, so property attributes have no effect on the output.
    return getPropertyValue(pTargetObject, pPropertyName);
  }
  
  public static Object getPropertyValue(Object pTargetObject, String pPropertyName) throws BeanFilterException {
    // A null target returns null without any lookup, unlike a null property value, which throws.
    if(pTargetObject==null){
      return null;
    }
    String value = null;
    try{
      Object propValue = DynamicBeans.getPropertyValue(pTargetObject, pPropertyName);
  
      if(propValue==null){
        throw new BeanFilterException("No property value for property name '" + pPropertyName +"' found in target object");
      }
  
      if(propValue instanceof Number){
        // The Number's own toString decides the text, so Integer 42 gives "42" and Double 42.0
        // gives "42.0".
        value = propValue.toString();
      }else{
        throw new BeanFilterException("Property value for property name '" + pPropertyName +"' found on target object is not of type java.lang.Number. Property Value class was found to be " + propValue.getClass().getName());
      }
    }catch(PropertyNotFoundException e){
      // Wraps the lookup failure so callers only ever handle BeanFilterException.
      throw new BeanFilterException(e);
    }
  
  
    return value;
  }
} // end of class
