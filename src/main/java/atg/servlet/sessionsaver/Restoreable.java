package atg.servlet.sessionsaver;

/**
 * A container can implement this interface to be notified about a session being restored.
 */
public interface Restoreable {
  /**
   * Revision
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/Restoreable.java#3 $$Change: 1174377 $";
  
  /**
   * Called once the session's data is back, so the container can react.
   */
  void sessionRestored();
}
