<%@ page import="atg.servlet.*" contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %>[<dsp:droplet name="/atg/dynamo/droplet/URLArgument"><dsp:tagAttribute name="url" value="/next.jsp"/><dsp:tagAttribute name="argName" value="q"/><dsp:tagAttribute name="argValue" value="a b"/><dsp:oparam name="output">output:${url}</dsp:oparam><dsp:oparam name="empty">empty</dsp:oparam></dsp:droplet>]
url=<%= ((URLArgument) ServletUtil.getCurrentRequest().resolveName("/atg/dynamo/droplet/URLArgument")).getURL() %>
[<dsp:droplet name="/atg/dynamo/droplet/URLArgument"><dsp:oparam name="output">output</dsp:oparam><dsp:oparam name="empty">empty</dsp:oparam></dsp:droplet>]
<%!
  /** An object guarded by a fixed access control list */
  static class Guarded implements atg.security.SecuredObject {
    final atg.security.AccessControlList mAcl;
    Guarded(atg.security.AccessControlList pAcl) { mAcl = pAcl; }
    public atg.security.SecurityContext getSecurityContext() { return null; }
    public atg.security.AccessControlList getAccessControlList() { return mAcl; }
    public void setAccessControlList(atg.security.AccessControlList pAcl) { throw new UnsupportedOperationException(); }
    public atg.security.AccessControlList unsecuredGetAccessControlList() { return mAcl; }
  }
%><%
DynamoHttpServletRequest d = ServletUtil.getCurrentRequest();
atg.droplet.security.UserSearchDroplet search =
  (atg.droplet.security.UserSearchDroplet) d.resolveName("/atg/dynamo/droplet/security/UserSearch");
search.setContains(true);
search.setUserName("o");
atg.security.SecurityConfiguration securityConfig =
  (atg.security.SecurityConfiguration) d.resolveName("/test/security/SecurityConfiguration");
request.setAttribute("secured", new Guarded(atg.security.AccessControlList.parse(
  "Profile$role$editors:read;Profile$login$bob:read,write;!Profile$login$carol:read", securityConfig, false)));
%>[<dsp:droplet name="/atg/dynamo/droplet/security/UserSearch"><dsp:oparam name="output">users:${users}</dsp:oparam><dsp:oparam name="empty">empty:${users}</dsp:oparam></dsp:droplet>]<% search.setUserName("zz"); %>[<dsp:droplet name="/atg/dynamo/droplet/security/UserSearch"><dsp:oparam name="output">users:${users}</dsp:oparam><dsp:oparam name="empty">empty:${users}</dsp:oparam></dsp:droplet>]
[<dsp:droplet name="/atg/dynamo/droplet/security/GetAssignedPrincipals"><dsp:tagAttribute name="securedObject" value="${secured}"/><dsp:oparam name="output">roles:${principalsInfo.allRoles.stream().map(p -> p.name).toList()};users:${principalsInfo.users.stream().map(p -> p.name += '=' += p.rights.get('read') += '/' += p.allowedRights.get('read')).toList()}</dsp:oparam></dsp:droplet>][<dsp:droplet name="/atg/dynamo/droplet/security/GetAssignedPrincipals"><dsp:oparam name="output">none:${principalsInfo == null}</dsp:oparam></dsp:droplet>]
