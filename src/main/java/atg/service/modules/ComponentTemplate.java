package atg.service.modules;

/**
 * Template that also records the class name of the component it describes. The name is stored as a
 * string, with no check that the class exists.
 */
public class ComponentTemplate extends Template {


  /**
   * Fixed so serialized instances stay readable after compatible class changes.
   */
  static final long serialVersionUID = 5044108226236997834L;

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/modules/ComponentTemplate.java#3 $$Change: 1174377 $";

  // ------------------------------------
  // PROPERTIES
  // ------------------------------------
  
  //-------------------------------------
  // property: ComponentClass
  //-------------------------------------
  String mComponentClass;
  /**
   * Set the component className.
   **/
  public void setComponentClass(String pNewComponentClassString) {
    mComponentClass = pNewComponentClassString;
  }
  /**
   * Get the class name of this component.
   **/
  public String getComponentClass() {
    return mComponentClass;
  }
  
  // ------------------------------------
} // end class ComponentTemplate
