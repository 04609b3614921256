package atg.appassembly;

import atg.applauncher.AppModuleInterface;

/**
 * A module of the installation that goes into the application, with the J2EE modules its
 * manifest declares.
 */
public class DynModuleInfo {

  final AppModuleInterface mAppModule;
  final J2EEModuleInfo[] mJ2EEModules;

  /**
   * @param pAppModule the module
   * @param pJ2EEModules the J2EE modules it declares
   */
  public DynModuleInfo(AppModuleInterface pAppModule, J2EEModuleInfo[] pJ2EEModules) {
    mAppModule = pAppModule;
    mJ2EEModules = pJ2EEModules;
  }

  /** @return the module name, such as "DAS" */
  public String getName() { return mAppModule.getName(); }

  /** @return the module */
  public AppModuleInterface getAppModule() { return mAppModule; }

  /** @return the J2EE modules it declares */
  public J2EEModuleInfo[] getJ2EEModules() { return mJ2EEModules; }
}
