package atg.common.json;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import org.json.JSONException;
import org.json.JSONObject;

import java.beans.IntrospectionException;

public class JsonPropertyMapper
  implements DynamicPropertyMapper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/json/JsonPropertyMapper.java#2 $$Change: 1180345 $";

  static {
    DynamicBeans.registerPropertyMapper(JSONObject.class, new JsonPropertyMapper());
  }

  public JsonPropertyMapper(){}

  /**
   * Reads a key from the JSONObject and turns JSONObject.NULL into null. A JSONException from the
   * read becomes a PropertyNotFoundException carrying the property name.
   */
  public Object getPropertyValue(Object pBean, String pPropertyName) throws PropertyNotFoundException{
    try {
      Object value = pPropertyName.equals("empty") ? ((JSONObject)pBean).opt(pPropertyName) : ((JSONObject)pBean).get(pPropertyName);
      // change JSONObject.NULL back to null
      if ( JSONObject.NULL.equals(value) ) {
        value = null;
      }
      // create a virtual property "empty" that reflects when JSONObject is empty
      else if( value == null && pPropertyName.equals("empty") ) {
        // Applies only when the key is missing. A real "empty" key with a non-null value is
        // returned as is.
        value = ((JSONObject)pBean).length() == 0;
      }

      return value;
    }
    catch (JSONException e) {
      throw new PropertyNotFoundException(pPropertyName, e);
    }
  }

  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue) throws PropertyNotFoundException{
    try {
      ((JSONObject)pBean).put(pPropertyName, pValue);
    }
    catch (JSONException e) {
      // Unlike reads, this exception is built without the property name.
      throw new PropertyNotFoundException(e);
    }
  }

  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    return DynamicBeans.getBeanInfoFromType(pBean);
  }

}
