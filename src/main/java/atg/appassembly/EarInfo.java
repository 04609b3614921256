package atg.appassembly;

import atg.applauncher.AppLauncher;

/**
 * What goes into an application: the modules named for it, all modules with those they
 * require (each module before the modules it requires), and the launcher that read them.
 */
public class EarInfo {

  final AppLauncher mAppLauncher;
  final DynModuleInfo[] mTopLevelDynModules;
  final DynModuleInfo[] mAllDynModules;
  final J2EEModuleInfo[] mExtraJ2eeModules;

  /**
   * @param pAppLauncher the launcher of the modules
   * @param pTopLevelDynModules the modules named
   * @param pAllDynModules all modules
   * @param pExtraJ2eeModules J2EE modules added beside those of the modules, or null
   */
  public EarInfo(AppLauncher pAppLauncher, DynModuleInfo[] pTopLevelDynModules,
                 DynModuleInfo[] pAllDynModules, J2EEModuleInfo[] pExtraJ2eeModules) {
    mAppLauncher = pAppLauncher;
    mTopLevelDynModules = pTopLevelDynModules;
    mAllDynModules = pAllDynModules;
    mExtraJ2eeModules = pExtraJ2eeModules;
  }

  /** @return the launcher of the modules */
  public AppLauncher getAppLauncher() { return mAppLauncher; }

  /** @return the modules named for the application */
  public DynModuleInfo[] getTopLevelDynModules() { return mTopLevelDynModules; }

  /** @return all modules, each before the modules it requires */
  public DynModuleInfo[] getAllDynModules() { return mAllDynModules; }

  /** @return J2EE modules added beside those of the modules, or null */
  public J2EEModuleInfo[] getExtraJ2eeModules() { return mExtraJ2eeModules; }
}
