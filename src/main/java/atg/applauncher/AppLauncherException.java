package atg.applauncher;

/**
 * Thrown when a module of the installation cannot be found or read.
 */
public class AppLauncherException extends Exception {

  static final long serialVersionUID = 1L;

  /**
   * @param pMessage the message
   */
  public AppLauncherException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message
   * @param pCause the cause
   */
  public AppLauncherException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
