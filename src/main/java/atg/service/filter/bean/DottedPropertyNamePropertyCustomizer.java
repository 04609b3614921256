package atg.service.filter.bean;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extracts the value of a property name 
 * 
 */
public class DottedPropertyNamePropertyCustomizer 
  extends GenericService
  implements PropertyCustomizer {

  //----------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/DottedPropertyNamePropertyCustomizer.java#4 $$Change: 1179550 $";

  /** Serial version UID */
  public static final long serialVersionUID = CLASS_VERSION.hashCode();

  // ---------------------------------------------------------------------------
  /**
   * Whether resolution stops and returns null when a null value is met.
   */
  private boolean mAllowNulls;

  public DottedPropertyNamePropertyCustomizer() {}
  
  /**
   * Sets mAllowNulls.
   * @param pAllowNulls whether null values end the resolution
   */
  public void setAllowNulls(boolean pAllowNulls) {
    // When true, the first null met along the path ends the walk and null is returned.
    mAllowNulls = pAllowNulls;
  }
  
  /**
   * @return mAllowNulls
   */
  public boolean isAllowNulls() {
    return mAllowNulls;
  }

  // ---------------------------------------------------------------------------
  /**
   * Resolves the dotted property name on the target object using the
   * allowNulls setting of this component.
   * @see atg.service.filter.bean.PropertyCustomizer#getPropertyValue(java.lang.Object, java.lang.String, java.util.Map)
   */
  public Object getPropertyValue(Object pTargetObject, String pPropertyName,
      Map<String, String> pAttributes) throws BeanFilterException {
    // The attributes map is not consulted; only this component's allowNulls setting changes the
    // result.
    return getPropertyValue(pTargetObject, pPropertyName, isAllowNulls());
  }
  
  // ---------------------------------------------------------------------------
  
  /**
   * Resolves the dotted property name on the target object without
   * allowing nulls.
   */
  public static Object getPropertyValue(
      Object pTargetObject, 
      String pPropertyName) throws BeanFilterException {
    // With nulls not allowed, a null mid-path does not stop the walk.
    return getPropertyValue(pTargetObject, pPropertyName, false);
  }
  
  // ---------------------------------------------------------------------------
  
  /**
   * Resolves the dotted property name on the target object. Dots inside
   * single quotes are treated as part of the property name.
   */
  public static Object getPropertyValue(
      Object pTargetObject, 
      String pPropertyName,
      boolean pAllowNulls) throws BeanFilterException {
    // These must be final locals with constant initializers so they can serve as switch case
    // labels.
    final char SINGLE_QUOTE = '\'';
    final char DOT = '.';
    // Lets strip out quotes
    
    List<String> keys = new ArrayList<String>(10);
    
    boolean inQuotes = false;
    StringBuilder str = new StringBuilder(20);
    // The property name must not be null, or length() throws NullPointerException.
    int len = pPropertyName.length();
    for(int i=0; i<len; ++i){
      char ch = pPropertyName.charAt(i);
      switch(ch){
        // Quotes only toggle the mode and are never copied into a key. An unmatched quote makes
        // the rest of the name one key, dots included.
        case SINGLE_QUOTE:
          if(inQuotes){
            inQuotes=false;
          }else{
            inQuotes=true;
          }
        break;
        case DOT:
          if(!inQuotes){
            // Empty segments from a leading dot or from ".." are dropped. For example, "a.'b.c'.d"
            // yields the keys a, b.c and d.
            if(str.length()>0){
              keys.add(str.toString());
            }
            str = new StringBuilder(20);
          }else{
            str.append(ch);
          }
        break;
        default: 
          str.append(ch);
        break;
        
      }
    }
    
    if(str.length()>0){
      keys.add(str.toString());
    }
    
    // A name made only of dots or quotes yields no keys and returns null, not the target.
    if(keys.size()==0){
      return null;
    }
    
    // okay, we now have all the keys, lets just go through them
    // in order as long as they are there and the returned values
    // are not null.
    Object value = pTargetObject;
    // Keys are resolved left to right, each one on the value returned by the one before.
    for(String key: keys){
      try{
        value = DynamicBeans.getPropertyValue(value, key);
        if(value==null && pAllowNulls){
          break;
        }
      }catch(PropertyNotFoundException e){
    	  throw new BeanFilterException(e);
      }
    }
    
    return value;
  }
} // end of class
