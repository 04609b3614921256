package atg.nucleus;

/**
 * This interface is used to hook system shutdown processing.
 **/

public interface PostShutdownAction {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/PostShutdownAction.java#3 $$Change: 1174377 $";

  /**
   * Do whatever post shutdown work is desired.
   **/
  void performAction();
}
