package atg.service.modules;

/**
 * Template that names a template file. No serialVersionUID is declared, so the runtime derives one
 * from the class shape, and editing the class changes it.
 */
public class ReportTemplateTemplate extends Template {


  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/modules/ReportTemplateTemplate.java#3 $$Change: 1174377 $";

  // ------------------------------------
  // PROPERTIES
  // ------------------------------------

  //-------------------------------------
  // property: TemplateFile
  //-------------------------------------
  String mTemplateFile;
  /** Set the name of the file which is used as the template file for
   *  this template. **/
  public void setTemplateFile(String newTemplateFile) {
    // Stored as given, with no check that the file exists.
    mTemplateFile = newTemplateFile;
  }
  /** Get the name of the file which is used as the template file for
   *  this template. **/
  public String getTemplateFile() { return mTemplateFile; }

  // ------------------------------------
} // end class ReportTemplateTemplate
