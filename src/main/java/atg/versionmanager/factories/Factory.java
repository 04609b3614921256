package atg.versionmanager.factories;

import atg.versionmanager.VersionManager;

/**
 * Implemented by all factories, which do the heavy work of creating and retrieving objects.
 */
public interface Factory {
  /**
   * Implicitly static and final. Each factory is bound to one manager through setVersionManager
   * and returns it from getVersionManager.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/factories/Factory.java#3 $$Change: 1174377 $";

  /**
   * Get the VersionManager of this Factory.
   */
  public VersionManager getVersionManager();

  /**
   * Set the VersionManager of this Factory
   */
  public void setVersionManager(VersionManager vm);
}
