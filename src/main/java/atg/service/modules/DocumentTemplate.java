package atg.service.modules;

/**
 * A DocumentTemplate is the meta information which describes
 * a document template.
 * Properties are:
 *     templateFile  : The name of a sample document for documents
 *                     of this template, e.g. logo.txml
 *
 * USE: DocumentTemplates are held by a Module.
 *
 * @see atg.service.modules.Module
 **/

public class DocumentTemplate extends Template {


 /**
  * Fixed so serialized instances stay readable after compatible class changes. Keep it unchanged
  * unless the serialized form is meant to break.
  */
 static final long serialVersionUID = 1815495319023466096L;

  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/modules/DocumentTemplate.java#3 $$Change: 1174377 $";

  // ------------------------------------
  // PROPERTIES
  // ------------------------------------

  //-------------------------------------
  // property: TemplateFile
  //-------------------------------------
  String mTemplateFile;
  /** Set the name of the file which is used as the TXML file for
   *  this template. **/
  public void setTemplateFile(String newTemplateFile) {
    // Stored as given. The name is not resolved to a file or checked for existence here.
    mTemplateFile = newTemplateFile;
  }
  /** Get the name of the file which is used as the TXML file for
   *  this template. **/
  public String getTemplateFile() { return mTemplateFile; }

  // ------------------------------------
} // end class DocumentTemplate
