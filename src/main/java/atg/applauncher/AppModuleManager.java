package atg.applauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Manifest;

/**
 * Finds the modules of an installation folder: module "A.B" is the folder
 * A/B under the root, with its META-INF/MANIFEST.MF.
 */
public class AppModuleManager {

  /** The root folder of the installation */
  final File mRoot;

  /** The modules read so far */
  final Map<String, AppModuleInterface> mModules = new ConcurrentHashMap<>();

  /**
   * @param pRoot the root folder of the installation
   */
  public AppModuleManager(File pRoot) {
    mRoot = pRoot;
  }

  /** @return the root folder of the installation */
  public File getRoot() {
    return mRoot;
  }

  /**
   * @param pModuleName a module name
   * @return the module's folder
   */
  public File getModuleRoot(String pModuleName) {
    return new File(mRoot, pModuleName.replace('.', File.separatorChar));
  }

  /**
   * Returns a module.
   * @param pModuleName its name
   * @return the module
   * @exception AppLauncherException if it has no folder or manifest
   */
  public AppModuleInterface getModule(String pModuleName) throws AppLauncherException {
    AppModuleInterface module = mModules.get(pModuleName);
    if (module != null) return module;
    File root = getModuleRoot(pModuleName);
    File manifestFile = new File(root, "META-INF" + File.separator + "MANIFEST.MF");
    if (!manifestFile.isFile())
      throw new AppLauncherException("Module " + pModuleName + " not found: no " + manifestFile);
    try (InputStream in = new FileInputStream(manifestFile)) {
      module = new AppModule(pModuleName, root, new Manifest(in));
    }
    catch (IOException exc) {
      throw new AppLauncherException("Unable to read " + manifestFile, exc);
    }
    mModules.put(pModuleName, module);
    return module;
  }

  /**
   * Returns a file of a module: a resource name relative to the module's
   * folder, or an absolute path as it is.
   * @param pModuleName the module name
   * @param pResourceName the resource name, such as "config/config.jar"
   * @return the file
   */
  public File getResourceFile(String pModuleName, String pResourceName) {
    File f = new File(pResourceName);
    if (f.isAbsolute()) return f;
    return new File(getModuleRoot(pModuleName), pResourceName.replace('/', File.separatorChar));
  }
}
