package atg.taglib.dspjsp;

import atg.servlet.ServletUtil;
import atg.servlet.SessionNameContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Helpers of the page tag library and PageFilter.
 */
public class Utils
{
  /**
   * Returns the PageContext scope a scope name stands for: "request", "session" or
   * "application" (in any case); anything else, null included, is the page scope.
   */
  public static int getScopeFromString(String pScope) {
    if (pScope == null)
      return PageContext.PAGE_SCOPE;
    String scope = pScope.trim().toLowerCase();
    if ("request".equals(scope))
      return PageContext.REQUEST_SCOPE;
    if ("session".equals(scope))
      return PageContext.SESSION_SCOPE;
    if ("application".equals(scope))
      return PageContext.APPLICATION_SCOPE;
    return PageContext.PAGE_SCOPE;
  }

  /**
   * Checks the session name context of the request's session against the parent (Nucleus)
   * session: a SessionNameContext that is no longer valid for the session (its Nucleus session
   * was stopped, or it was restored from a serialized session) is removed from the session,
   * so the next lookup binds a fresh or restored one.
   * @return true if the session's name context must be restored
   */
  public static boolean checkParentSessionNameContext(HttpServletRequest pRequest,
                                                      HttpServletResponse pResponse,
                                                      ServletContext pContext) {
    HttpSession session = pRequest.getSession(false);
    if (session == null)
      return false;
    Object o;
    try {
      o = session.getAttribute(ServletUtil.SESSION_NAME_CONTEXT_ATTRIBUTE);
    }
    catch (IllegalStateException e) {
      return false;
    }
    if (!(o instanceof SessionNameContext))
      return false;
    SessionNameContext ctx = (SessionNameContext) o;
    if (ctx.isValid())
      return false;
    boolean restored = ctx.isRestored();
    session.removeAttribute(ServletUtil.SESSION_NAME_CONTEXT_ATTRIBUTE);
    return restored;
  }
}
