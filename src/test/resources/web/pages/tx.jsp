<%@ page import="atg.servlet.*" contentType="text/plain; charset=UTF-8" %>status=<%= ServletUtil.getUserTransaction().getStatus() %>
