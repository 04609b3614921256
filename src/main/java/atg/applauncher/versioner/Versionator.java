package atg.applauncher.versioner;

import atg.applauncher.AppLauncherException;
import atg.applauncher.AppModuleInterface;
import atg.applauncher.AppModuleManager;

/**
 * Reads the version of an installation from the manifest of its "home"
 * module: ATG-Version-Info and ATG-Platform-Version.
 */
public class Versionator {

  final AppModuleManager mManager;

  /**
   * @param pManager the modules of the installation
   */
  public Versionator(AppModuleManager pManager) {
    mManager = pManager;
  }

  String homeAttribute(String pName) {
    try {
      AppModuleInterface home = mManager.getModule("home");
      return home.getAttribute(pName);
    }
    catch (AppLauncherException exc) {
      return null;
    }
  }

  /** @return the version text of the installation, or null if unknown */
  public String getVersionInfo() {
    return homeAttribute("ATG-Version-Info");
  }

  /** @return the version of the platform, or null if unknown */
  public String getPlatformVersion() {
    return homeAttribute("ATG-Platform-Version");
  }
}
