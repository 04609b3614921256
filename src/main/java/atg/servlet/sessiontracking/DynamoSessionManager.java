package atg.servlet.sessiontracking;

import javax.servlet.http.HttpSession;

/**
 * A name context that holds the Nucleus sessions (their SessionNameContexts) by session id.
 */
public interface DynamoSessionManager
{
  /**
   * Returns the container session registered under an id.
   * @param pId the session id
   * @return the session, or null
   */
  public HttpSession getSession(String pId);
}
