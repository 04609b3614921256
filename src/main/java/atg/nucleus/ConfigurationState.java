package atg.nucleus;

import atg.naming.NameResolver;

/**
 * This interface defines the methods needed for a component configuration info object.
 * This object permits access from the Nucleus to the component's configuration properties,
 */
public interface ConfigurationState extends ComponentState
{

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationState.java#3 $$Change: 1174377 $";

  /**
   * Defines the property name under which a component's description is stored.
   */
  public static final String DESCRIPTION_PROPERTY = "$description";

  /**
   * Defines the property name under which a component's scope is stored.
   */
  public static final String SCOPE_PROPERTY = "$scope";

  /**
   * Defines the suffix for listener property names
   */
  public static final String LISTENER_PROPERTY_SUFFIX = "Listener";

  /**
   * The get State Property for Event Listeners.  We use an index so that If a component has
   * multiple event types, we can specify which one this represents...
   * need to type this better.
   *  :TODO:
   * @see #setEventListeners
   */
  public ConfigurationProperty getEventListeners(String pIndex);

  /**
   * Sets the event Listeners for this ConfigurationState.  We use an index so that If a
   * component has multiple event types, we can specify which one this represents...
   * need to type this better.
   *  :TODO:
   * @see #getEventListeners
   */
  public void setEventListeners(String pIndex, ConfigurationProperty pProp);

  /**
   * Returns the component's description.
   */
  public String getDescription();

  /**
   * Sets the component description.
   */
  public void setDescription(String pDescription);

  /**
   * Gets the component's scope.
   */
  public String getScope();

  /**
   * Sets the component's scope.
   */
  public void setScope(String pScope);

  /**
   * Configures a nucleus bean instance based on the properties in this
   * component entry object.
   */
  public void configureBean (Object pObject, NameResolver pResolver) throws ConfigurationException;
  
}
