package atg.service.filter.bean;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The property customizer for timestamps. This customizer differs from the
 * timestamp bean filter in that it takes attributes on the property.
 * 
 * Allowable attributes:
 * - format : the format to apply to the timestamp.
 * 
 * 
 */
public class DatePropertyCustomizer
  extends GenericService
  implements PropertyCustomizer
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/DatePropertyCustomizer.java#4 $$Change: 1182522 $";

  /** Serial version UID */
  public static final long serialVersionUID = CLASS_VERSION.hashCode();

  //-------------------------------------
  // property: Constants
  //-------------------------------------  
  /** Resource key for a null property value */
  private static final String ERROR_NULL_PROPERTY_VALUE = "atg.service.filter.bean.PropertyCustomizer.errorNullPropertyValue";

  /** Resource key for a property value that is not a Date */
  private static final String ERROR_WRONG_CLASS = "atg.service.filter.bean.DatePropertyCustomizer.errorExpectedDateClass"; 
  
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
    throws BeanFilterException
  {
    String dateFormat=null;
    Date returnDate=null;
    String dateString=null;
    
    // A null attribute map is allowed and behaves like a map with no "format" entry.
    if(pAttributes!=null){
      dateFormat = pAttributes.get("format");
    }

    // The default pattern gives a two-digit month, day and four-digit year, then the time on a
    // 24-hour clock.
    if(dateFormat==null){
      dateFormat = "MM/dd/yyyy HH:mm";
    }

    // Nested property names such as parentOrder.timestamp are supported
    Object propValue=null;
    try{
       // Wrapping keeps the interface contract that every failure surfaces as BeanFilterException.
       propValue = DynamicBeans.getSubPropertyValue(pTargetObject, pPropertyName);
    }catch(PropertyNotFoundException e){
    	throw new BeanFilterException(e);
    }
 
    //lets see if the timestamp is not null
    if(propValue==null){
      // A missing value is not an error here: it is logged at debug level and null is returned, as
      // the interface describes.
      String msg = Messages.getString(ERROR_NULL_PROPERTY_VALUE, new Object[]{pPropertyName});
      vlogDebug(msg);
      return null;
    }
    
    // Subclasses of Date pass this check; other time types such as Calendar or epoch numbers are
    // rejected.
    if(propValue instanceof Date){
        returnDate = (Date)propValue;
    }else{
      String msg = Messages.getString(ERROR_WRONG_CLASS, new Object[]{pPropertyName, propValue.getClass().getName()});
      throw new BeanFilterException(msg);
    }
    
    // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. It uses
    // the JVM default locale and time zone. An invalid pattern throws IllegalArgumentException
    // here, not BeanFilterException.
    SimpleDateFormat formattedDate = new SimpleDateFormat(dateFormat);
    dateString = formattedDate.format(returnDate);
    return dateString;
   }//end of method
}//end of class
