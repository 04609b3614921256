package atg.service.webhook;

import atg.dms.forward.ForwardMessage;
import org.json.JSONObject;

/**
 * Test sender: writes the forward message's id, source and attributes as JSON
 * (the shipped JSON sender, BeanFilterWebHookMessageSender, needs the bean filter chain).
 */
public class JsonTestMessageSender extends WebHookMessageSenderImpl {
    @Override
    public String serializeMessage(WebHookManager pWebHookManager, ForwardMessage pMessage) {
        JSONObject json = new JSONObject();
        json.put("id", pMessage.getId());
        json.put("source", pMessage.getSource());
        json.put("orderId", (Object) pMessage.getAttribute("orderId"));
        return json.toString();
    }
}
