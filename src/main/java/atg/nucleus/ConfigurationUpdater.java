package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;

/**
 *
 * <p>This interface is a means for adding and deleting configurations
 *
 */
public interface ConfigurationUpdater extends ConfigurationFinder
{

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationUpdater.java#3 $$Change: 1174377 $";
  
   /**
   * Updates a configuration and persists the updates.
   * @param pName The fully-qualified name of the configuration, (ie. "/atg/foo/bar.properties")
   * @param pState The configuration state information to save to the file system.
   * @param pLogging The logging object for use in logging messages.
   * @return true if the configuration was successfully updated.
   */
  public boolean updateConfiguration (String pName, ConfigurationState pState, ApplicationLogging pLogging);
  
  /**
   * Deletes the configuration described by pName
   * @param pName The fully-qualified name of the configuration to delete.
   */
  public boolean deleteConfiguration(String pName);
  
  /**
   * Renames a configuration from pOldName to pNewName
   * @param pOldName The old fully-qualified configuration name
   * @param pNewName The new fully-qualified configuration name
   */
  public boolean renameConfiguration (String pOldName, String pNewName);
  
  /**
   * Copies the configuration described by pSourceName into a new configuration
   * described by pTargetName.
   * @param pSourceName The name of the source configuration
   * @param pTargetName The name of the target configuration
   */
  public boolean copyConfiguration (String pSourceName, String pTargetName);
  
  /**
   * Creates a configuration directory
   * @param pName The name of the configuration directory to be created
   */
  public boolean createConfigurationDirectory (String pName);

  /**
   * Adds a ConfigurationListener
   */
  public void addConfigurationListener (ConfigurationListener pListener);
  
  /**
   * Removes a ConfigurationListener
   */
  public void removeConfigurationListener (ConfigurationListener pListener);

}
