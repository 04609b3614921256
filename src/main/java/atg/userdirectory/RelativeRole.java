package atg.userdirectory;

/**
 * A RelativeRole is an assignable role that is relative
 * to a DirectoryPrincipal. The DirectoryPrincipal that
 * contains this RelativeRole is referred to as the
 * TargetPrincipal.
 *
 *
 */
public interface RelativeRole extends Role {

  /**
   * Looked up from its target principal by function name through
   * DirectoryPrincipal.getRelativeRole, and created there by createRelativeRole.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/RelativeRole.java#3 $$Change: 1174377 $";

  /**
   * @return the Target DirectoryPrincipal.
   */
  DirectoryPrincipal getTargetPrincipal ();

  /**
   * Returns the functionName to which this RelativeRole defines.
   *
   * @return the functionName to which this RelativeRole defines.
   */
  String getFunctionName ();
}
