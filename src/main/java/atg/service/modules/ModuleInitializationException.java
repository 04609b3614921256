package atg.service.modules;

/**
 * Indicates that a module registration failed.
 *
 * @see     ModuleManager
 **/

public class ModuleInitializationException extends Exception {

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/modules/ModuleInitializationException.java#3 $$Change: 1174377 $";

  /** An error could be caused by another exception. 
   *  This member represents this exception
   */
  public Throwable detail;


  /**
   * Create the exception with the specified description
   * @param reason A description of the error condition
   */

  public ModuleInitializationException(String reason) {

    // No cause is attached to this exception.
    super( reason );
  }


  /**
   * Create the exception with the specified descriptions and details
   * @param reason A description of the error condition
   * @param detail The exception that caused this exception.
   */

  public ModuleInitializationException(String reason, Throwable detail) {
    super( reason );
    // The cause is kept only in this field. It is not passed to Exception, so getCause() and the
    // printed stack trace do not show it.
    this.detail = detail;
  }
  
}
