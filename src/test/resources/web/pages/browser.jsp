<%@ page import="atg.servlet.*,atg.beans.DynamicBeans" contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %><dsp:droplet name="/atg/dynamo/servlet/pipeline/BrowserTyper"/>
typer.Firefox=<%= DynamicBeans.getPropertyValue(ServletUtil.getCurrentRequest().resolveName("/atg/dynamo/servlet/BrowserRequestTyper"), "Firefox") %>
