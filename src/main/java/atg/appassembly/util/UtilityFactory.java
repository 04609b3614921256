package atg.appassembly.util;

import atg.appassembly.EarPreferences;

/**
 * Picks the helpers of an assembly: Tomcat's in Tomcat mode, else those of a J2EE EAR.
 */
public class UtilityFactory {

  /**
   * @param pPrefs the assembly preferences
   * @return the generator of the META-INF content
   */
  public static MetaInfGenerator getMetaInfGenerator(EarPreferences pPrefs) {
    return pPrefs.isTomcatMode() ? TomcatMetaInfGenerator.INSTANCE : MetaInfGeneratorImpl.INSTANCE;
  }

  /**
   * @param pPrefs the assembly preferences
   * @return the handler that inserts the J2EE modules
   */
  public static ModuleHandler getModuleHandler(EarPreferences pPrefs) {
    return pPrefs.isTomcatMode() ? TomcatModuleHandler.INSTANCE : J2EEModuleHandler.INSTANCE;
  }
}
