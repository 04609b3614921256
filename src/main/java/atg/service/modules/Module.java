package atg.service.modules;

import java.io.File;
import java.io.Serializable;

/**
 * A Module is the meta information which describes a module.
 * Properties are:
 *   moduleName : The name of the module, e.g. 'DVS'
 *   adminDocumentRoot : The directory which holds the Admin UI files for
 *                          this module (icons and graphic files).
 *   adminHomePageFragmentURL : URL to a special admin document for this
 *                          module.
 *   documentTemplates, componentTemplates : the templates which
 *                          belong to this module.
 * <p>
 * USE: Modules are registered with and retrieved from the ModuleManager.
 *
 **/

public class Module implements Serializable {


  /**
   * Fixed so serialized modules stay readable after compatible changes. Changing it makes
   * previously serialized modules unreadable.
   */
  static final long serialVersionUID = -8493283142834312721L;

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/modules/Module.java#3 $$Change: 1174377 $";

  // ------------------------------------
  // PROPERTIES
  // ------------------------------------

  //-------------------------------------
  // property: ModuleName
  //-------------------------------------
  String mModuleName;
  /** Set the name of this module. **/
  public void setModuleName(String newModuleName) {
    // ModuleManager matches this name without regard to case, and toString() returns it. A module
    // with a null name is not supported by getModuleByName().
    mModuleName = newModuleName;
  }
  /** Get the name of this module. **/
  public String getModuleName() { return mModuleName; }

  //-------------------------------------
  // property: ModuleToolsClass
  //-------------------------------------
  String mModuleToolsClass;
  /** Set the class to be used for perform task-specific operations for
   *  the components and documents of this module. **/
  public void setModuleToolsClass(String newModuleToolsClass) {
    mModuleToolsClass = newModuleToolsClass;
  }
  /** Get the class to be used for perform task-specific operations for
   *  the components and documents of this module. **/
  public String getModuleToolsClass() { return mModuleToolsClass; }

  //-------------------------------------
  // property: AdminDocumentRoot
  //-------------------------------------
  File mAdminDocumentRoot;
  /** Set the path to the directory which contains the Admin UI files
   *  for this module (graphic files and icons). **/
  public void setAdminDocumentRoot(File  newAdminDocumentRoot) {
    // A null root means ModuleManager.getAdminDocumentRootPath() skips this module.
    this.mAdminDocumentRoot = newAdminDocumentRoot;
  }
  /** Get the path to the directory which contains the Admin UI files
   *  for this module (graphic files and icons). **/
  public File getAdminDocumentRoot() {
    return mAdminDocumentRoot;
  }

  //-------------------------------------
  // property: AdminHomePageFragmentURL
  //-------------------------------------
  String mAdminHomePageFragmentURL;
  /** Set the path to the special Admin UI document for this module. **/
  public void setAdminHomePageFragmentURL(String newAdminHomePageFragmentURL) {
    this.mAdminHomePageFragmentURL = newAdminHomePageFragmentURL;
  }
  /** Get the path to the module's special Admin UI document. **/
  public String getAdminHomePageFragmentURL() {
    return mAdminHomePageFragmentURL;
  }

  //-------------------------------------
  // property: AdminHomePagePrefixURL
  //-------------------------------------
  String mAdminHomePagePrefixURL;
  /** Set the prefix URL of the Admin UI home page for this module. **/
  public void setAdminHomePagePrefixURL(String newAdminHomePagePrefixURL) {
    this.mAdminHomePagePrefixURL = newAdminHomePagePrefixURL;
  }
  /** Get the prefix URL of the module's Admin UI home page. **/
  public String getAdminHomePagePrefixURL() {
    return mAdminHomePagePrefixURL;
  }

  //-------------------------------------
  // property: DocumentTemplates
  //-------------------------------------
  DocumentTemplate[] mDocumentTemplates;

  /**
   * Sets the list of document templates defined for this module.
   */
  public void setDocumentTemplates(DocumentTemplate[] pDocumentTemplates) {
    // The array is stored by reference, not copied. Later changes to the caller's array show
    // through here.
    this.mDocumentTemplates = pDocumentTemplates;
  }
  /** Get the list of document templates defined for this module. **/
  public DocumentTemplate[] getDocumentTemplates() {
    return mDocumentTemplates;
  }

  //-------------------------------------
  // property: ComponentTemplates
  //-------------------------------------
  ComponentTemplate[] mComponentTemplates;

  /**
   * Sets the list of component templates for this module.
   */
  public void setComponentTemplates(ComponentTemplate[] pComponentTemplates) {
    // The array is stored by reference, not copied. Later changes to the caller's array show
    // through here.
    this.mComponentTemplates = pComponentTemplates;
  }
  /** Get the list of component templates for this module. **/
  public ComponentTemplate[] getComponentTemplates() {
    return mComponentTemplates;
  }

  //-------------------------------------
  // property: Expert
  //-------------------------------------
  boolean mExpert = false;

  /** Set the privileged flag for this module, indicating that the module
   *  should be viewed in expert mode on the admin server. **/
  public void setExpert(boolean newExpert) {
    // The default is false, so modules are not expert-only unless configured.
    this.mExpert = newExpert;
  }
  /** Return true if the privileged flag ( showInExpertMode ) is set for
   *  this module. **/
  public boolean isExpert() { return mExpert; }

  // ------------------------------------
  // ------------------------------------
  // ------------------------------------

  public String toString() {
    // Returns the module name, which is null until setModuleName() is called.
    return getModuleName();
  }
}
