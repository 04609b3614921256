package atg.servlet.security;

/**
 * The session-scoped component that belongs to a form login: UserLoginManager resolves it
 * for the current request.
 */
public class FormLoginSession implements java.io.Serializable
{
  private static final long serialVersionUID = 1L;
}
