<%@ page import="atg.servlet.*,atg.servlet.security.*,atg.security.*" contentType="text/plain; charset=UTF-8" %><%
DynamoHttpServletRequest d = ServletUtil.getCurrentRequest();
UserLoginManager m = (UserLoginManager) d.resolveName("/test/security/UserLoginManager");
String login = request.getParameter("login");
Object ok = login == null ? "-" : m.loginCurrentUser(login, request.getParameter("password"), null, d,
  (LoginUserAuthority) d.resolveName("/test/security/LoginAuthority"));
User user = ThreadSecurityManager.currentUser();
out.print("ok=" + ok + ";bound=" + (user != null && user == m.getCurrentUser(d)) + ";user=" + user
          + ";form=" + System.identityHashCode(m.getCurrentFormLoginSession(d)));
%>
