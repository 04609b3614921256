package atg.nucleus;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs a class with a set of its property names; the property filter uses these views to match
 * beans and properties.
 */
public class ConfigurationPropertiesView
  extends GenericService
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationPropertiesView.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Property: ClassName
  //-------------------------------------

  // ClassName is the class associated with this view
  private String mClassName = null;

  //-------------------------------------
  /**
   * Returns the class name.
   * @beaninfo
   *    description: The class name to apply this view to
   **/
  public String getClassName() {
    return mClassName;
  }

  //-------------------------------------
  /**
   * Sets the class name.
   **/
  public void setClassName(String pClassName) {
    // A null name or a failed class lookup leaves mClassObject as it was.
    mClassName = pClassName;
    
    // Get object class
    if (mClassName != null)
    {
      try
      {
        // The class must be visible to this class's loader, since Class.forName uses it.
        mClassObject = Class.forName(mClassName);
      }
      catch (ClassNotFoundException ex)
      {
        if (isLoggingError())
        {
          logError("Failed to get class for class name: " + mClassName);
        }
      }
    }
  }

  //-------------------------------------
  
  // This is the actual class that the mClassName property represents
  private Class mClassObject = null;
  
  /**
   * Returns the Class that the property ClassName represents
   */
  public Class<?> getClassObject() {
    return mClassObject;
  }

  //-------------------------------------
  // Property: PropertyNames
  //-------------------------------------

  // PropertyNames represents a list of properties that are valid to filter
  // for the class specified by property ClassName
  private String[] mPropertyNames = null;

  //-------------------------------------
  /**
   * Returns the property names.
   **/
  public String[] getPropertyNames() {
    return mPropertyNames;
  }

  //-------------------------------------
  /**
   * Sets the property names.
   * @beaninfo
   *    description: The set of properties to apply this view to
   **/
  public void setPropertyNames(String[] pPropertyNames) {
    // The array must not be null, because the loop below walks it. The lookup map is rebuilt on
    // every call.
    mPropertyNames = pPropertyNames;
    
    mProperties = new HashMap<String, Object>();
    for (String propertyName : mPropertyNames)
    {
      // Only the keys are used, for membership checks; the values stay null.
      mProperties.put(propertyName, null);
    }
  }

  //-------------------------------------
  
  // Convenience method, for quickly checking valid properties
  private Map<String, Object> mProperties = null;

  public boolean containsProperty(String pPropertyName) {
    // Returns false until property names have been set.
    if (mProperties != null)
    {
      return mProperties.containsKey(pPropertyName);
    }
    return false;
  }
}
