package atg.security;

import atg.core.util.ResourceUtils;
import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.ConfigurationState;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.SimpleConfigurationState;
import atg.service.configuration.UpdateableService;
import atg.ui.component.model.ComponentManager;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;

/**
 * PropertiesPasswordBroker is tightly-coupled with the ComponentManager
 * service. It works like MapPasswordBroker, but additionally persists
 * the current state of the password broker, via the ComponentManager.
 * The Nucleus configuration properties file for the service will be 
 * updated every time a password changes (i.e., via setPassword).
 *
 * @see atg.ui.component.model.ComponentManager
 *
 */
public class PropertiesPasswordBroker
  extends MapPasswordBroker
  implements UpdateableService {
  /** The class version identifier **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PropertiesPasswordBroker.java#3 $$Change: 1174377 $"; 

  //---------------------------------------------------------------------------
  // ATGLOBALS
  //---------------------------------------------------------------------------

  /**
   * The resource bundle name.
   */
  static final String BUNDLE_NAME = "atg.security.PasswordBrokerResources";

  /**
   * The resource bundle.
   */
  static final ResourceBundle BUNDLE;

  /**
   * The default path for the ComponentManager if one is not set with
   * setComponentManager.
   */
  static final String DEFAULT_COMPONENT_MANAGER_PATH = "/atg/devtools/ComponentManager";

  //---------------------------------------------------------------------------
  // STATICS
  //---------------------------------------------------------------------------
  static {
    // Loaded once at class initialisation. A missing bundle throws MissingResourceException and
    // the class fails to load.
    BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  }

  //---------------------------------------------------------------------------
  // MEMBERS
  //---------------------------------------------------------------------------

  /**
   * The ComponentManager we'll use to persist the properties.
   */
  private ComponentManager mComponentManager = null;

  /**
   * A configuration state useful for persisting changes via the ComponentManager.
   */
  private ConfigurationState mConfigurationState = null;

  /**
   * The layer (AKA directory) where the properties will be updated.
   */
  private String mUpdateLayer = null;

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  /**
   * Sets the ComponentManager to use.  Otherwise, if not set, a
   * ComponentManager will be resolved to DEFAULT_COMPONENT_MANAGER_PATH.
   * 
   * @param pCompManager ComponentManager to set.
   */
  public void setComponentManager(ComponentManager pCompManager) {
    mComponentManager = pCompManager;
  }

  /**
   * Returns the ComponentManager being used. Otherwise, if not set, a
   * ComponentManager will be resolved to DEFAULT_COMPONENT_MANAGER_PATH.
   * 
   * @return ComponentManager 
   */
  public ComponentManager getComponentManager() {
    return mComponentManager;
  }

  //---------------------------------------------------------------------------

  /**
   * Does start-up initializing.
   * @exception ServiceException if something goes wrong.
   */
  public void doStartService() throws ServiceException {
    super.doStartService();

    if (getComponentManager() == null) {
      // The default is resolved only at start, after the superclass has started.
      setComponentManager((ComponentManager)resolveName(DEFAULT_COMPONENT_MANAGER_PATH));
    }

    try {
      // Rebuilt at every start. setPassword writes into it, so setPassword requires the service to
      // have started.
      mConfigurationState = new SimpleConfigurationState(getClass());
    } catch (IntrospectionException exc) {
      // Wrapped so an introspection failure stops the service from starting.
      throw new ServiceException(exc);
    }

    ConfigurationFileSystems configFileSystems = getNucleus().getConfigurationFileSystems();

    if (configFileSystems == null) {
      // Without configuration file systems there is nowhere to persist, so start fails.
      throw new ServiceException(ResourceUtils.getMsgResource("propertiesPasswordBroker.noUpdateSystem",BUNDLE_NAME,BUNDLE));
    }

    // The layer name is captured once at start; every later save goes to that layer.
    mUpdateLayer = configFileSystems.getDefaultUpdateSystem().getDescriptor().getName();

  }

  //---------------------------------------------------------------------------
  /**
   * Handle start-update and end-update events.
   * @param pEvent Service event.
   * @exception ServiceException if something goes wrong.
   */
  public void updateService(ServiceEvent pEvent) throws ServiceException {
  }

  /**
   * This override calls super.setPassword, but then it forces the current map
   * to be persisted via the the component manager.
   * @param pAlias -- alias to use as a key in the map.
   * @param pPassword -- clear-text password.
   * @return boolean -- true if successful.
   * @exception PasswordBrokerException if anything goes wrong.
   */
  public boolean setPassword(String pAlias, String pPassword) throws PasswordBrokerException {
    boolean ret = super.setPassword(pAlias,pPassword);
    // The entire passwords table is stored, not just the changed alias.
    mConfigurationState.setProperty("passwordsTable",new ConfigurationConstant(getPasswordsTable()));
    // True only if both the map update and the save succeed. The save is attempted even when
    // super.setPassword returned false.
    return ret &= persistProperties();
  }

  //---------------------------------------------------------------------------
  /**
   * Persist the properties via the ComponentManager.
   * @return boolean true if successful.
   * @exception PasswordBrokerException if anything goes wrong.
   */
  private boolean persistProperties() throws PasswordBrokerException {
    ComponentManager componentManager = getComponentManager();

    if (componentManager == null) {
      // Throws instead of returning false when no ComponentManager is available.
      throw new PasswordBrokerException(ResourceUtils.getMsgResource("propertiesPasswordBroker.noComponentManager",BUNDLE_NAME,BUNDLE));
    }

    // Saved under this component's absolute name, so the configuration written is this component's
    // own.
    return componentManager.setConfigurationState(getAbsoluteName(),mConfigurationState,mUpdateLayer);
  }
}
