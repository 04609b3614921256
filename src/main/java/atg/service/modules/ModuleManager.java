package atg.service.modules;

import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationSource;
import atg.nucleus.GenericService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>
 * This component manages a list of Modules. It provides lookup of
 * modules by name or by configuration, the list of module names and
 * the admin document roots of the modules.
 * <p>
 * On startup, the default module, if set, is appended to the list
 * of modules.
 **/

public class ModuleManager extends GenericService {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/modules/ModuleManager.java#3 $$Change: 1174377 $";
  /**
   * Attribute key read from the base configuration source's file system descriptor to find a
   * configuration's module.
   */
  public static final String MODULE_NAME = "module";


  // ------------------------------------
  // PROPERTIES
  // ------------------------------------

  //-------------------------------------
  // property: Modules : ModuleList
  //-------------------------------------
  /**
   * The list of modules to be managed.
   */
  Module[] mModules;

  /** Set the list of modules to be managed. **/
  public void setModules(Module[] pModules) {
    this.mModules = pModules;
  }
  /** Get the list of modules which are managed by this component. **/
  public Module[] getModules() { return mModules; }

  /** Add the passed-in module to the list of module which are
   *  managed by this component. **/
  public void addModule(Module pModule) {
    // The module list must already be set. The array is replaced by a copy one element longer, and
    // there is no duplicate check. Example: 3 modules become 4.
    Module[] newModules = new Module[ mModules.length + 1 ];
    System.arraycopy(mModules, 0, newModules, 0, mModules.length);
    newModules[ mModules.length ] = pModule;
    mModules = newModules;
  }


  /** Return the list of module names.
   **/

  public String[] getModuleNames() {

    String[] names;

    // Extract module names from the ModuleList array
    names = new String[ mModules.length ];
    // Names come back in module order. A module without a name gives a null entry.
    for (int i = 0; i < mModules.length; i++)
      names[i] = mModules[i].getModuleName();

    return names;
  }

  //-------------------------------------
  // property: DefaultModule : Module
  //-------------------------------------
  Module mDefaultModule;

  /**
   * Sets the default module for this admin configuration.
   *
   * @param pDefaultModule The default module
   */
  public void setDefaultModule(Module pDefaultModule) {
    mDefaultModule = pDefaultModule;
  }

  /**
   * Gets the default module for this admin configuration.
   *
   * @return The default module
   */
  public Module getDefaultModule() {
    return mDefaultModule;
  }

  // ------------------------------------
  // ------------------------------------
  // ------------------------------------

  /**
   * Get a module by name, ignoring case
   */

  public Module getModuleByName ( String pName ) {
    for (int i = 0; i < mModules.length; i++) {
      // The first case-insensitive match wins, so an earlier module hides a later one with the
      // same name. A null pName never matches.
      if ( mModules[i].getModuleName().equalsIgnoreCase(pName) )
        return mModules[i];
    }
    return null;
  }



  /**
   * Get a module by Configuration
   */

  public Module getConfigurationModule ( Configuration pConfig ) {
    // get sources of the config
    ConfigurationSource[] sources = pConfig.getSources();

    // get base source: back most one
    ConfigurationSource base = ConfigurationSource.baseSource(sources);

    // Only the backmost source decides the module. With no base source, no module attribute, or an
    // unknown name, the default module is returned, which may be null.
    if ( base != null ) {
      // get the module name
      String moduleName = (String)base.getFileSystemDescriptor().
        getAttribute(MODULE_NAME);
      if ( moduleName != null ) {
        Module module = getModuleByName(moduleName);
        if (module != null) {
          return module;
        }
      }
    }

    // No known module assigned - return the default
    return getDefaultModule();
  }


  /**
   * Gets the Admin Document Roots of all modules that have one,
   * in reverse module order
   */

  public File[] getAdminDocumentRootPath() {
    List paths = new ArrayList();

    // Walks the modules from last to first. Example: modules A, B, C where C has no root give [B
    // root, A root].
    for (int i = mModules.length - 1; i >= 0; i--) {
      // Get the admin root path
      File adminDocRoot = mModules[i].getAdminDocumentRoot();
      if (adminDocRoot != null)
        paths.add(adminDocRoot);
    }

    return (File[]) paths.toArray(new File[paths.size()]);
  }


  //-------------------------------------
  // Lifecycle methods ...
  //-------------------------------------
  /**
   * Performs some startup initialization. This method runs
   * after all the properties are set.
   */
  public void doStartService() {
    //-------------------------------------
    // add default module
    //-------------------------------------
    Module m = getDefaultModule();
    if (m != null) {
      // The default module is appended last. Name lookups find it only after earlier modules, and
      // it comes first in getAdminDocumentRootPath().
      addModule(m);
    }
  }


}
