/*
 * Makes every writable, readable bean property that has no explicit configuration value report a
 * constant read from a default instance of the component. Both constructors let the superclass
 * build its state, then fill a table of defaults once. getProperty checks the explicit properties
 * first and falls back to that table only when a name has no explicit entry.
 */
package atg.nucleus;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public class DefaultedConfigurationState extends SimpleConfigurationState {
  
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/DefaultedConfigurationState.java#3 $$Change: 1174377 $";
  
  //-------------------------------------  
  // fields
  //-------------------------------------  
  Hashtable mDefaultedProperties = new Hashtable(10);
  
  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * constructs the DefaultedConfigurationState from the specified configuration
   */
  public DefaultedConfigurationState(Configuration pConfiguration)
    throws IntrospectionException
  {
    super (pConfiguration);
    // Runs after super so the property names and explicit properties held by the superclass can be
    // consulted. The defaults table is filled only here and is never refreshed later.
    computeDefaultedProperties();
  }

  /**
   * constructs the DefaultedConfigurationState from the specified class
   */
  public DefaultedConfigurationState(Class pClass)
    throws IntrospectionException
  {
    super(pClass);
    computeDefaultedProperties();
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * look in the defaulted properties if the specified property does not exist
   */
  public synchronized ConfigurationProperty getProperty (String pName)
  {
    ConfigurationProperty prop = super.getProperty (pName);
    // An explicitly configured property always wins. A defaulted constant is returned only when
    // the superclass has nothing for the name.
    if (prop == null)
      prop = (ConfigurationProperty) mDefaultedProperties.get (pName);
    return prop;
  }
  
  private void computeDefaultedProperties()
  {
    Object instance = null;
    for (Enumeration e = listPropertyNames(); e.hasMoreElements(); ) {
      String propertyName = (String) e.nextElement();
      if (!mConfigurationProperties.containsKey (propertyName)) {
        // The default instance is fetched lazily, at most once, and only if some property lacks an
        // explicit value.
        if (instance == null) {
          instance = mComponentDescriptor.getDefaultInstance();
          // Couldn't get default instance, bail.
          if (instance == null) {
            // No entry has been stored before this point, so bailing leaves the defaults table
            // empty.
            return;
          }
        }
        PropertyDescriptor desc = getPropertyDescriptor(propertyName);
        if (desc == null) continue;
        
        Method readMethod = desc.getReadMethod();
        if (readMethod == null)
          continue;
        
        // Read-only properties are skipped, so only properties a configuration could set get
        // defaults.
        if (desc.getWriteMethod() == null)
          continue;
        
        Object value = null;
        try {
          // If the getter throws or cannot be accessed, value stays null and a constant holding
          // null is still stored for the name.
          value = readMethod.invoke(instance);
        }   catch (InvocationTargetException ite) {
          // Property is not readable via default instance?
        }    
        catch (IllegalAccessException iae) {    
        }
        ConfigurationProperty prop = new ConfigurationConstant (value);
        mDefaultedProperties.put (propertyName, prop);
      }
    }      
  }
}
