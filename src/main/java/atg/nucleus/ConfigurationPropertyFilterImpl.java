/*
 * Decides filtering from a configured array of views. A property is filtered when some view's
 * class is the bean's class or a supertype of it, and that view lists the property name. The views
 * are set as a bean property and read on each call.
 */
package atg.nucleus;

public class ConfigurationPropertyFilterImpl
  extends GenericService implements ConfigurationPropertyFilter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationPropertyFilterImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Property: ConfigurationPropertiesViews
  //-------------------------------------
  private ConfigurationPropertiesView[] mConfigurationPropertiesViews = null;

  //-------------------------------------
  /**
   * Returns the ConfigurationPropertiesViews
   **/
  public ConfigurationPropertiesView[] getConfigurationPropertiesViews()
  {
    return mConfigurationPropertiesViews;
  }

  //-------------------------------------
  /**
   * Sets ConfigurationPropertiesViews
   * @beaninfo
   *    description: The set of ConfigurationPropertiesViews
   **/
  public void setConfigurationPropertiesViews(ConfigurationPropertiesView[] pConfigurationPropertiesViews)
  {
    mConfigurationPropertiesViews = pConfigurationPropertiesViews;
  }

  //---------------------------------------
  /**
   * Returns true if the property within the bean should be filtered
   */
  public boolean shouldFilterProperty(Object pBean, String pPropertyName)
  {
    // A null bean or property name is never filtered.
    if ((pBean == null) || (pPropertyName == null))
    {
      return false;
    }

    // Cycle through all of the property views to see if we find a match
    for (ConfigurationPropertiesView configurationPropertiesView : mConfigurationPropertiesViews)
    {
      // A view whose class name could not be loaded has a null class and is skipped.
      Class<?> classObject = configurationPropertiesView.getClassObject();
      if (classObject != null)
      {
        // isAssignableFrom also matches subtypes, so a view for an interface or superclass covers
        // every bean that extends or implements it.
        if (classObject.isAssignableFrom(pBean.getClass()))
        {
          if (configurationPropertiesView.containsProperty(pPropertyName))
          {
            if (isLoggingDebug())
            {
              logDebug("Got a match to filter exception for class: " + pBean.getClass().getName() + " and property: " + pPropertyName);
            }
            // The first matching view decides, and later views are not checked.
            return true;
          }
        }
      }
    }

    if (isLoggingDebug())
    {
        logDebug("Got a match to filter exception for class: " + pBean.getClass().getName() + " and property: " + pPropertyName);
    }
    
    // Reached when no view matched, including when no view had a loaded class.
    return false;
  }
}
