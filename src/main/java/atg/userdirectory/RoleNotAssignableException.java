package atg.userdirectory;

/**
 * This <CODE>DirectoryModificationException</CODE> is thrown whenever
 * an attempt is made to assign a non-assignable role.
 */

public class RoleNotAssignableException extends DirectoryModificationException {

  /**
   * Only the implicit no-argument constructor exists, so instances carry no message or cause.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/RoleNotAssignableException.java#3 $$Change: 1174377 $";

}
