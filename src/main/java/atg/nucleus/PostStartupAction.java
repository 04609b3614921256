package atg.nucleus;

/**
 * This interface is used to hook system startup processing.
 **/

public interface PostStartupAction {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/PostStartupAction.java#3 $$Change: 1174377 $";

  /**
   * Do whatever post startup work is desired.
   **/
  void performAction();
}
