package atg.applauncher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules a program is launched with: the modules named, each followed
 * by the modules its ATG-Required attribute names (each module once, at its
 * first place).  A launcher is registered under a class so that code of the
 * program can find it.
 */
public class AppLauncher {

  /** The launchers, by the class they are registered under */
  static final Map<Class, AppLauncher> sLaunchers = new ConcurrentHashMap<>();

  final AppModuleManager mAppModuleManager;
  final List<AppModuleInterface> mModules;

  /**
   * Reads the modules.
   * @param pAppModuleManager the modules of the installation
   * @param pModuleNames the modules to launch
   * @exception AppLauncherException if a module or one it requires is missing
   */
  public AppLauncher(AppModuleManager pAppModuleManager, List<String> pModuleNames) throws AppLauncherException {
    mAppModuleManager = pAppModuleManager;
    Map<String, AppModuleInterface> modules = new LinkedHashMap<>();
    for (String name : pModuleNames) add(name, modules);
    mModules = Collections.unmodifiableList(new ArrayList<>(modules.values()));
  }

  void add(String pName, Map<String, AppModuleInterface> pModules) throws AppLauncherException {
    if (pModules.containsKey(pName)) return;
    AppModuleInterface module = mAppModuleManager.getModule(pName);
    pModules.put(pName, module);
    List<String> required = module.getListAttribute("ATG-Required");
    if (required != null) for (String r : required) add(r, pModules);
  }

  /**
   * Registers a launcher under a class.
   * @param pClass the class
   * @param pLauncher the launcher, or null to remove it
   */
  public static void setAppLauncher(Class pClass, AppLauncher pLauncher) {
    if (pLauncher == null) sLaunchers.remove(pClass);
    else sLaunchers.put(pClass, pLauncher);
  }

  /**
   * @param pClass a class
   * @return the launcher registered under the class, or null
   */
  public static AppLauncher getAppLauncher(Class pClass) {
    return sLaunchers.get(pClass);
  }

  /** @return the modules of the installation */
  public AppModuleManager getAppModuleManager() {
    return mAppModuleManager;
  }

  /** @return the modules launched, each before the modules it requires */
  public List<AppModuleInterface> getModules() {
    return mModules;
  }

  /**
   * Returns the values of list attributes naming files of the modules, as
   * absolute paths, from the last module to the first, so that a module's
   * files come after those of the modules it requires.
   * @param pAttributeNames the attribute names, such as "ATG-Config-Path"
   * @return the paths
   */
  public List<String> getReversedFileListAttributeValues(List pAttributeNames) {
    List<String> result = new ArrayList<>();
    for (int i = mModules.size() - 1; i >= 0; i--) {
      AppModuleInterface module = mModules.get(i);
      for (Object attribute : pAttributeNames) {
        List<String> values = module.getListAttribute((String) attribute);
        if (values == null) continue;
        for (String value : values)
          result.add(mAppModuleManager.getResourceFile(module.getName(), value).getAbsolutePath());
      }
    }
    return result;
  }

  /** @return the files of the ATG-Class-Path attributes of the modules, as URLs */
  public URL[] getURLs() {
    List<URL> urls = new ArrayList<>();
    for (String path : getReversedFileListAttributeValues(Collections.singletonList("ATG-Class-Path"))) {
      try {
        urls.add(new File(path).toURI().toURL());
      }
      catch (MalformedURLException exc) {
        // a path that makes no URL is left out
      }
    }
    return urls.toArray(new URL[urls.size()]);
  }
}
