<%@ page import="atg.servlet.*" contentType="text/plain; charset=UTF-8" %><%
DynamoHttpServletRequest d = ServletUtil.getCurrentRequest();
out.print("dynamo=" + (request instanceof DynamoHttpServletRequest && d == request));
out.print(";locale=" + d.getRequestLocale().getLocale());
out.print(";remembered=" + session.getAttribute("locale"));
out.print(";session=" + System.identityHashCode(d.resolveName("/atg/servlet/http/CookieBuffer")));
out.print(";request=" + System.identityHashCode(d.resolveName("/atg/dynamo/servlet/RequestLocale")));
out.print(";sameRequest=" + (d.resolveName("/atg/dynamo/servlet/RequestLocale") == d.getRequestLocale()));
%>
