package atg.service.modules;

import java.io.Serializable;

/**
 * A Template is the meta information which describes a population
 * template.
 * Properties are:
 *     wizardClass : The class used to create an instance of the
 *                   template
 *     defaultName : The default name of an object instantiated by the
 *                   wizard
 *     defaultDescription : The default description of an object
 *                          instantiated by the wizard
 *
 * @see atg.service.modules.ModuleManager
 **/

public class Template implements Serializable {


  /**
   * Fixed so serialized templates, including those of subclasses that declare no id of their own,
   * stay readable after compatible changes here.
   */
  static final long serialVersionUID = 2384076165528130852L;

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/modules/Template.java#3 $$Change: 1174377 $";

  // ------------------------------------
  // Template Data
  // ------------------------------------


  //-------------------------------------
  // property: WizardClass
  //-------------------------------------
  String mWizardClass;
  /** Set the class to be used to manage this template. **/
  public void setWizardClass(String newWizardClass) {
    // Kept as a class name string. Nothing here loads or checks the class.
    mWizardClass = newWizardClass;
  }
  /** Get the name of the class to be used to manage this template. **/
  public String getWizardClass() { return mWizardClass; }

  //-------------------------------------
  // property: DefaultName
  //-------------------------------------
  String mDefaultName;
  /** Set the default name to be set in new documents of this
   *  template type. **/
  public void setDefaultName(String newDefaultName) {
    mDefaultName = newDefaultName;
  }
  /** Get the default name to be set in new documents of this
   *  template type. **/
  public String getDefaultName() { return mDefaultName; }

  //-------------------------------------
  // property: TemplateName
  //-------------------------------------
  String mTemplateName;
  /** Set the name of this template. **/
  public void setTemplateName(String newTemplateName) {
    // toString() returns this value, so templates display by name.
    mTemplateName = newTemplateName;
  }
  /** Get the name of this template. **/
  public String getTemplateName() { return mTemplateName; }

  //-------------------------------------
  // property: DefaultDescription
  //-------------------------------------
  String mDefaultDescription;
  /** Set the default description to be set in new documents of this
   *  template type. **/
  public void setDefaultDescription(String newDefaultDescription) {
    mDefaultDescription = newDefaultDescription;
  }
  /** Get the default description to be set in new documents of this
   *  template type. **/
  public String getDefaultDescription() { return mDefaultDescription; }

  //-------------------------------------
  // property: Expert
  //-------------------------------------
  boolean mExpert = false;

  /** Set the privileged flag for this template, indicating that the template
   *  should be viewed in expert mode on the admin server. **/
  public void setExpert(boolean newExpert) {
    // The default is false, so templates are not expert-only unless configured.
    this.mExpert = newExpert;
  }
  /** Return true if the privileged flag ( showInExpertMode ) is set for
   *  this template. **/
  public boolean isExpert() { return mExpert; }

  //-------------------------------------
  // property: IconName
  //-------------------------------------
  String mIconName;
  /** Set the icon name for the template when displayed on admin server (w/o path). **/
  public void setIconName(String newIconName) {
    mIconName = newIconName;
  }
  /** Get the icon name for the template when displayed on admin server (w/o path). **/
  public String getIconName() { return mIconName; }

  //-------------------------------------
  // property: HelpID
  //-------------------------------------
  String mHelpID;
  /** Set the help id for the template when displayed on admin server. **/
  public void setHelpID(String newHelpID) { mHelpID = newHelpID; }
  /** Get the help id for the template when displayed on admin server. **/
  public String getHelpID() { return mHelpID; }


  //-------------------------------------
  // property: TitleIncluded
  //-------------------------------------
  boolean mTitleIncluded = true;
  /** Set the titleIncluded flag for the template.
     * If true, then the title is displayed at the top of
     * user's panel on admin server. Default value is true. **/
  public void setTitleIncluded(boolean newTitleIncluded) {
    // The default is true, so the title shows unless it is turned off.
    this.mTitleIncluded = newTitleIncluded;
  }
  /** Returns true if the titleIncluded flag is set.
   *  If true, then the title is displayed at the top of
   *  user's panel on admin server. Default value is true. **/
  public boolean isTitleIncluded() {
    return mTitleIncluded;
  }

  // ------------------------------------

  public String toString() {
    // Returns null until setTemplateName() is called.
    return getTemplateName();
  }
}
