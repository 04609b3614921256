package atg.security;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;

/**
 * A property mapper for any object implementing the Account interface.
 * Every property is read from and written to the account attribute of the
 * same name as a string.  Attribute writes that the account rejects are
 * silently ignored.
 **/

public class AccountPropertyMapper  implements DynamicPropertyMapper {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountPropertyMapper.java#3 $$Change: 1174377 $";


  public Object getPropertyValue(Object pBean, 
                                 String pPropertyName) 
       throws PropertyNotFoundException {
    // The property name is used directly as the attribute name. The bean must be an Account.
    return ((Account)pBean).getAttribute(pPropertyName);
  }
  
  public void setPropertyValue(Object pBean, 
                               String pPropertyName, 
                               Object pValue) {
    // The value is cast to String, so a non-string value throws ClassCastException, which is not
    // caught. Only InvalidAttributeException is dropped.
    try {
      ((Account)pBean).setAttribute(pPropertyName, (String) pValue);
    } catch (InvalidAttributeException e) {
    }
  }

  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    return DynamicBeans.getBeanInfoFromType(pBean);
  }
}
