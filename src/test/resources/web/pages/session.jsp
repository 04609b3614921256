<%@ page import="atg.servlet.*,atg.servlet.http.CookieBuffer,atg.servlet.sessiontracking.GenericSessionManager,javax.servlet.http.Cookie" contentType="text/plain; charset=UTF-8" %><%
DynamoHttpServletRequest d = ServletUtil.getCurrentRequest();
GenericSessionManager m = (GenericSessionManager) d.resolveName(ServletUtil.GENERIC_SESSION_MANAGER_PATH);
String id = session.getId();
if (request.getParameter("invalidate") != null) {
  session.invalidate();
  out.print("bound=" + m.isElementBound(id));
  return;
}
SessionNameContext ctx = d.getSessionNameContext(true);
CookieBuffer buffer = (CookieBuffer) d.resolveName("/atg/servlet/http/CookieBuffer");
if (request.getParameter("cookie") != null)
  buffer.addCookieToBuffer(new Cookie("buffered", request.getParameter("cookie")));
out.print("bound=" + m.isElementBound(id) + ";conf=" + ctx.getSessionConfirmationNumber(false) +
          ";queued=" + buffer.getCookieQueue().size() + ";running=" + buffer.isRunning());
%>
