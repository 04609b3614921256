package atg.servlet.sessiontracking;

/**
 * The session manager as a configurable service: the component at
 * /atg/dynamo/servlet/sessiontracking/GenericSessionManager.
 */
public class SessionManagerService extends GenericSessionManager
{
  /** Creates a SessionManagerService */
  public SessionManagerService() {
  }
}
