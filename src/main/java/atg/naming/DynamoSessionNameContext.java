package atg.naming;

import javax.servlet.http.HttpSession;

/**
 * This interface defines some methods that must be implemented by session scoped
 * NameContexts
 */
public interface DynamoSessionNameContext {
  /**
   * Implementations track whether a sessionStart event is still owed: shouldFireSessionStart
   * reports it and sessionStartFired records that it was sent. isValid follows the backing
   * HttpSession. isRestored separates persisted-and-restored sessions from newly created ones.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/DynamoSessionNameContext.java#3 $$Change: 1174377 $";

  /**
   * Returns true if this session should fire a sessionStart event in the future
   *
   * @return true if sessionStart should be fired in the future
   */
  public boolean shouldFireSessionStart();

  /**
   * Notifies the session that a sessionStart event has been fired for this session.
   */
  public void sessionStartFired();

  /**
   * Returns true if this session is still valid, meaning that the HttpSession
   * that it was associated with is still valid.
   *
   * @return true if the HTTPSession that this session was attached to is still valid
   */
  public boolean isValid();

  /**
   * Returns true if this session was restored from a previous persisted state
   * or was created anew for the current user's state
   *
   * @return true if this is a restored session
   */
  public boolean isRestored();

  /**
   * Returns a valid NameContext for this session.
   *
   * @param pSession the HttpSession of the current user
   * @return a valid NameContext for this session
   */
  public NameContext getValidNameContext(HttpSession pSession);

  /**
   * Invalidates this session
   */
  public void invalidate();
}
