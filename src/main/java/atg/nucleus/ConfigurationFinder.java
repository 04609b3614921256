package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;

/**
 * Finds the Configuration of a component by its name on the configuration path.
 */
public interface ConfigurationFinder {

  /**
   * Finds the configuration of a component.
   * @param pName the absolute name of the component, such as "/atg/Foo"
   * @param pSpecificOnly true to read only the component's own .properties
   *   files, without the GLOBAL.properties of its folders
   * @param pServiceName the name to give the configuration, or null for pName
   * @param pLog where problems are logged, may be null
   * @return the configuration, or null if there is none
   */
  public Configuration findConfiguration(String pName, boolean pSpecificOnly, String pServiceName,
                                         ApplicationLogging pLog);
}
