<%@ page import="atg.servlet.*,atg.impression.tracking.*,atg.impression.tracking.event.*" contentType="text/plain; charset=UTF-8" %><%
DynamoHttpServletRequest d = ServletUtil.getCurrentRequest();
ImpressionMessageSource source = (ImpressionMessageSource) d.resolveName("/atg/impression/ImpressionMessageSource");
if (!source.isMessageSourceStarted()) {
  source.setMessageSourceContext(new RecordingMessageSourceContext());
  source.startMessageSource();
}
RecordingMessageSourceContext sent = (RecordingMessageSourceContext) source.getMessageSourceContext();
ImpressionHistoryStore store = (ImpressionHistoryStore) d.resolveName("/atg/impression/ImpressionHistoryStore");
if (request.getParameter("invalidate") != null) {
  session.invalidate();
  out.print("invalidated");
  return;
}
if (request.getParameter("show") != null) {
  ImpressionHistory h = new ImpressionHistory();
  h.setImpression(new Impression(Long.parseLong(request.getParameter("show"))) {
    public Object getObject() { return "banner"; }
  });
  store.addImpressionHistory(h);
}
ImpressionHistory h = store.getImpressionHistory(42L);
out.print("clicks=" + (h == null ? "none" : h.getClickCount()) + ";sent=" + sent.mSent.size());
if (!sent.mSent.isEmpty()) {
  javax.jms.ObjectMessage m = (javax.jms.ObjectMessage) sent.mSent.get(sent.mSent.size() - 1);
  ImpressionClickedMessage c = (ImpressionClickedMessage) m.getObject();
  out.print(";type=" + m.getJMSType() + ";impression=" + c.getImpressionId() + ";session=" + session.getId().equals(c.getSessionId()));
}
%>
