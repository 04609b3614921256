/*
 * Treats a Map as a bean whose property names are its keys, so reads and writes go straight to get
 * and put, and bean info comes from DynamicBeans.
 */
package atg.beans;

import java.beans.IntrospectionException;
import java.util.Map;

/**
 * <p>DynamicPropertyMapper used to get and set map values.</p>
 */

public class MapPropertyMapper implements DynamicPropertyMapper
{

  /* 
   * Check-in property Revision string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/beans/MapPropertyMapper.java#3 $$Change: 1174377 $";

  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    Object result = ((Map)pBean).get(pPropertyName);
    // A non-null value stored under the key "empty" wins, and only a missing or null entry falls
    // back to reporting isEmpty().
    if (result == null && pPropertyName.equals("empty"))
      return ((Map)pBean).isEmpty() ? Boolean.TRUE : Boolean.FALSE;
    return result;
  }

  public void setPropertyValue(Object pBean, String pPropertyName, 
			       Object pValue)
  {
    ((Map)pBean).put(pPropertyName, pValue);
  }

  public DynamicBeanInfo getBeanInfo(Object pBean)
    throws IntrospectionException
  {
    return DynamicBeans.getBeanInfoFromType(pBean);
  }

}
