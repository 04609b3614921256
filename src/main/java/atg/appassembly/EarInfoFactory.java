package atg.appassembly;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppLauncherException;
import atg.applauncher.AppModuleInterface;
import atg.applauncher.AppModuleManager;
import atg.applauncher.AppUtils;
import atg.applauncher.MultiInstallLocalAppModuleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;

/**
 * Reads what goes into an application from the modules of an installation. A module is a
 * folder with a META-INF/MANIFEST.MF; besides ATG-Required, ATG-Class-Path and ATG-Config-Path,
 * its main attributes ATG-Web-Module and ATG-EJB-Module list the J2EE modules it brings
 * (files or folders relative to the module). The manifest section named by a J2EE module's path
 * may set ATG-Context-Root, and "true" for ATG-Enterprise-Nucleus-War (the web application that
 * starts Nucleus), ATG-Bootstrap-Module and ATG-Use-Dynamo-Class-Path (an EJB jar that gets
 * the application's libraries on its Class-Path).
 */
public class EarInfoFactory {

  /** Main attribute listing a module's web applications */
  public static final String WEB_MODULE_ATTRIBUTE = "ATG-Web-Module";
  /** Main attribute listing a module's EJB jars */
  public static final String EJB_MODULE_ATTRIBUTE = "ATG-EJB-Module";
  /** Section attribute: the context root of a web application */
  public static final String CONTEXT_ROOT_ATTRIBUTE = "ATG-Context-Root";
  /** Section attribute: "true" for the web application that starts Nucleus */
  public static final String ENTERPRISE_NUCLEUS_WAR_ATTRIBUTE = "ATG-Enterprise-Nucleus-War";
  /** Section attribute: "true" for a module that is always copied */
  public static final String BOOTSTRAP_MODULE_ATTRIBUTE = "ATG-Bootstrap-Module";
  /** Section attribute: "true" for an EJB jar that gets the libraries on its Class-Path */
  public static final String USE_DYNAMO_CLASS_PATH_ATTRIBUTE = "ATG-Use-Dynamo-Class-Path";

  /**
   * Reads the modules of an application.
   * @param pDynamoModules the module names, separated by commas or white space
   * @param pModuleSearchPath the installation root folder (the first of a path-separated list)
   * @return the application
   * @exception ApplicationAssemblerException if a module or one it requires is missing
   */
  public static EarInfo createEarInfo(String pDynamoModules, String pModuleSearchPath)
    throws ApplicationAssemblerException
  {
    if (pModuleSearchPath == null || pModuleSearchPath.trim().length() == 0)
      throw new ApplicationAssemblerException("No module search path given.");
    StringTokenizer roots = new StringTokenizer(pModuleSearchPath, File.pathSeparator);
    File root = new File(roots.nextToken().trim());

    List<String> names = AppUtils.parseStringList(pDynamoModules, ", \t");
    if (names.isEmpty())
      throw new ApplicationAssemblerException("No modules given.");

    AppModuleManager manager = new MultiInstallLocalAppModuleManager(root);
    try {
      AppLauncher launcher = new AppLauncher(manager, names);
      List<DynModuleInfo> all = new ArrayList<DynModuleInfo>();
      for (AppModuleInterface module : launcher.getModules())
        all.add(new DynModuleInfo(module, readJ2EEModules(manager, module)));
      DynModuleInfo[] top = new DynModuleInfo[names.size()];
      for (int i = 0; i < top.length; i++) {
        for (DynModuleInfo info : all) {
          if (info.getName().equals(names.get(i)))
            top[i] = info;
        }
      }
      return new EarInfo(launcher, top, all.toArray(new DynModuleInfo[all.size()]), null);
    }
    catch (AppLauncherException exc) {
      throw new ApplicationAssemblerException(exc.getMessage(), exc);
    }
  }

  static J2EEModuleInfo[] readJ2EEModules(AppModuleManager pManager, AppModuleInterface pModule)
    throws ApplicationAssemblerException
  {
    List<J2EEModuleInfo> result = new ArrayList<J2EEModuleInfo>();
    addJ2EEModules(pManager, pModule, WEB_MODULE_ATTRIBUTE, J2EEModuleInfo.WEB_MODULE, result);
    addJ2EEModules(pManager, pModule, EJB_MODULE_ATTRIBUTE, J2EEModuleInfo.EJB_MODULE, result);
    return result.toArray(new J2EEModuleInfo[result.size()]);
  }

  static void addJ2EEModules(AppModuleManager pManager, AppModuleInterface pModule, String pAttribute,
                             int pType, List<J2EEModuleInfo> pResult)
    throws ApplicationAssemblerException
  {
    List<String> paths = pModule.getListAttribute(pAttribute);
    if (paths == null)
      return;
    for (String path : paths) {
      File source = pManager.getResourceFile(pModule.getName(), path);
      if (!source.exists())
        throw new ApplicationAssemblerException("J2EE module " + path + " declared in module "
                                                + pModule.getName() + " does not exist: " + source);
      Attributes section = pModule.getManifest().getAttributes(path);
      String contextRoot = section == null ? null : section.getValue(CONTEXT_ROOT_ATTRIBUTE);
      pResult.add(new J2EEModuleInfoImpl(path, source, pType, contextRoot,
                                         isTrue(section, ENTERPRISE_NUCLEUS_WAR_ATTRIBUTE),
                                         isTrue(section, BOOTSTRAP_MODULE_ATTRIBUTE),
                                         isTrue(section, USE_DYNAMO_CLASS_PATH_ATTRIBUTE),
                                         false));
    }
  }

  static boolean isTrue(Attributes pSection, String pName) {
    return pSection != null && Boolean.valueOf(pSection.getValue(pName)).booleanValue();
  }
}
