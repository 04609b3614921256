<%@ page import="atg.servlet.*" contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %><dsp:droplet name="/test/repository/NavHistoryCollector"><dsp:tagAttribute name="item" value="${param.item}"/><dsp:tagAttribute name="itemName" value="${param.name}"/><dsp:tagAttribute name="navAction" value="${param.action}"/><dsp:tagAttribute name="navCount" value="${param.count}"/></dsp:droplet><%
atg.repository.servlet.NavHistory h =
  (atg.repository.servlet.NavHistory) ServletUtil.getCurrentRequest().resolveName("/test/repository/NavHistory");
%><%= h.getNavHistory() %>
