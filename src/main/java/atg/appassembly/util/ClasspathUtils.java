package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.DynModuleInfo;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.applauncher.AppModuleInterface;
import atg.applauncher.AppModuleManager;
import atg.applauncher.core.util.JarUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class path of an application: the installation's home/locallib folder first, then the
 * ATG-Class-Path entries of the modules (less their ATG-Assembler-Class-Path-Ignore entries),
 * each module before those it requires, each file once. Imported into an application, each
 * entry is copied into its lib folder under the flattened name
 * {@link AppAssemblerUtils#getFlattenedResourceName(String, String)} ("atghome_locallib",
 * "DAS_lib_classes.jar" ...).
 */
public class ClasspathUtils {

  /** The folder of an application that holds the imported libraries */
  public static final String LIB_DIR = "lib";

  /** The module name under which the installation's locallib folder is flattened */
  static final String HOME_MODULE_FLAT_NAME = "atghome";

  /**
   * Returns the class path entries of an application, by flattened name, with their files.
   * Entries whose file does not exist are left out.
   */
  static Map<String, File> classPathEntries(EarInfo pEarInfo) {
    Map<String, File> entries = new LinkedHashMap<String, File>();
    AppModuleManager manager = pEarInfo.getAppLauncher().getAppModuleManager();
    File locallib = manager.getResourceFile("home", "locallib");
    if (locallib.exists())
      entries.put(AppAssemblerUtils.getFlattenedResourceName(HOME_MODULE_FLAT_NAME, "locallib"), locallib);
    DynModuleInfo[] modules = pEarInfo.getAllDynModules();
    for (int i = 0; i < modules.length; i++) {
      AppModuleInterface module = modules[i].getAppModule();
      List<String> classPath = module.getListAttribute("ATG-Class-Path");
      if (classPath == null)
        continue;
      List<String> ignore = module.getListAttribute("ATG-Assembler-Class-Path-Ignore");
      if (ignore != null)
        classPath.removeAll(ignore);
      for (String entry : classPath) {
        File file = manager.getResourceFile(module.getName(), entry);
        if (!file.exists() || entries.containsValue(file))
          continue;
        entries.put(AppAssemblerUtils.getFlattenedResourceName(module.getName(), entry), file);
      }
    }
    return entries;
  }

  /**
   * Returns the class path of an application as the installation holds it.
   * @param pEarInfo the application
   * @return the absolute paths, locallib first
   */
  public static String[] getCleanClassPathArrayWithLocallib(EarInfo pEarInfo) {
    List<String> paths = new ArrayList<String>();
    for (File f : classPathEntries(pEarInfo).values())
      paths.add(f.getAbsolutePath());
    return paths.toArray(new String[paths.size()]);
  }

  /**
   * Copies the class path of an application into its lib folder, by flattened names.
   * @param pPrefs the assembly preferences
   * @param pEarInfo the application
   * @param pDestination the folder being assembled
   * @param pVerbose true to print each file copied
   * @exception ApplicationAssemblerException if copying fails
   */
  public static void importClasspathLibs(EarPreferences pPrefs, EarInfo pEarInfo, File pDestination, boolean pVerbose)
    throws ApplicationAssemblerException
  {
    File libDir = new File(pDestination, LIB_DIR);
    libDir.mkdirs();
    for (Map.Entry<String, File> entry : classPathEntries(pEarInfo).entrySet()) {
      File source = entry.getValue();
      File dest = new File(libDir, entry.getKey());
      try {
        if (source.isDirectory())
          JarUtils.copyDirContentsMaybeUnjar(source, dest, pPrefs.isOverwriteExistingEar(), pVerbose);
        else
          JarUtils.copy(source, dest, pPrefs.isOverwriteExistingEar(), pVerbose);
      }
      catch (IOException exc) {
        throw new ApplicationAssemblerException("An error occurred while copying the library " + source, exc);
      }
    }
  }

  /**
   * Returns the entries of a Class-Path manifest attribute that gives a module at the root of
   * the application the application's class path: the installation's files as absolute paths
   * when the installed classes are used, else the imported libraries relative to the root.
   * @param pPrefs the assembly preferences
   * @param pEarInfo the application
   * @return the entries, with '/' separators
   */
  public static List<String> computeManifestClasspathValueList(EarPreferences pPrefs, EarInfo pEarInfo) {
    List<String> result = new ArrayList<String>();
    for (Map.Entry<String, File> entry : classPathEntries(pEarInfo).entrySet()) {
      if (pPrefs.getUseInstallDirsClasses())
        result.add(entry.getValue().getAbsolutePath().replace(File.separatorChar, '/') + (entry.getValue().isDirectory() ? "/" : ""));
      else
        result.add(LIB_DIR + "/" + entry.getKey() + (entry.getValue().isDirectory() ? "/" : ""));
    }
    return result;
  }

  /**
   * Joins strings.
   * @param pList the strings
   * @param pSeparator put between two strings
   * @return the joined string
   */
  public static String joinStringList(List<String> pList, String pSeparator) {
    return String.join(pSeparator, pList);
  }
}
