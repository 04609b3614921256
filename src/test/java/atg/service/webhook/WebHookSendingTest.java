package atg.service.webhook;

import static org.junit.jupiter.api.Assertions.*;

import atg.dms.forward.ForwardMessageImpl;
import atg.dms.patchbay.MessageSourceContext;
import atg.nucleus.Nucleus;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.jms.ObjectMessage;
import org.apache.activemq.command.ActiveMQObjectMessage;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 2: a message posted as signed JSON to a loopback WebHook target, retried after a failed post. */
public class WebHookSendingTest {
    private Nucleus mNucleus;
    private HttpServer mServer;

    @AfterEach
    void tearDown() throws Exception {
        if (mNucleus != null) mNucleus.stopService();
        if (mServer != null) mServer.stop(0);
    }

    @Test
    void postsSignedJsonAndRetriesFailedPost() throws Exception {
        List<String[]> received = new CopyOnWriteArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 20860), 0);
        mServer.createContext("/hook/orders", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[] {body, ex.getRequestHeaders().getFirst(WebHookManagerImpl.SIGNATURE_HEADER_NAME)});
            ex.sendResponseHeaders(calls.getAndIncrement() == 0 ? 500 : 200, -1);
            ex.close();
        });
        mServer.start();

        mNucleus = Nucleus.startNucleus(new String[] {
            "src/main/config" + File.pathSeparator + "src/test/resources/services/webhook",
            "-initialService", "/Initial"});
        WebHookSendingFilter<?> filter = (WebHookSendingFilter<?>) mNucleus.resolveName("/test/webhook/SendingFilter");
        WebHookManagerImpl manager = (WebHookManagerImpl) mNucleus.resolveName("/test/webhook/WebHookManager");
        JsonTestMessageSender sender = (JsonTestMessageSender) mNucleus.resolveName("/test/webhook/OrderSender");
        // set here until Nucleus converts URL values (atg.nucleus.PropertyEditors has no URL editor yet)
        sender.getWebHookTarget().setWebHookTargetUrls(new URL[] {new URL("http://127.0.0.1:20860/hook/orders")});

        // the test plays the message bus: what the filter sends to its resend port is handed back to it
        List<Object[]> sent = new CopyOnWriteArrayList<>();
        filter.setMessageSourceContext((MessageSourceContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MessageSourceContext.class}, (p, m, a) -> {
                if (m.getName().equals("createObjectMessage")) return newObjectMessage();
                if (m.getName().equals("sendMessage")) sent.add(a);
                return null;
            }));
        filter.startMessageSource();

        ForwardMessageImpl order = new ForwardMessageImpl();
        order.setId("m1");
        order.setAttribute("orderId", "o1001");
        ObjectMessage om = newObjectMessage();
        om.setObject(order);
        om.setJMSType("atg.test.OrderSubmitted");
        filter.receiveMessage("DEFAULT", om);

        assertEquals(1, received.size());
        assertEquals(1, sent.size(), "failed post goes to the resend port");
        assertEquals("Resend", sent.get(0)[0]);
        filter.receiveMessage("Resend", (ObjectMessage) sent.get(0)[1]);

        assertEquals(2, received.size());
        assertEquals(1, sender.getFailureCount());
        assertEquals(1, sender.getSuccessCount());
        String body = received.get(1)[0];
        assertEquals("o1001", new JSONObject(body).getString("orderId"));
        WebHookTarget target = manager.getWebHookTargetByName("orders");
        assertTrue(manager.validateSignatureForWebHookMessage(received.get(1)[1], target, body));
        assertFalse(manager.validateSignatureForWebHookMessage(received.get(1)[1], target, body + " "));
        // the key kept by SecretKeyManagerImpl is the one used for both posts
        assertEquals(received.get(0)[1], manager.getSignatureForWebHookMessage(target, received.get(0)[0]));
    }

    private static ObjectMessage newObjectMessage() {
        ActiveMQObjectMessage m = new ActiveMQObjectMessage();
        m.setTrustAllPackages(true);
        return m;
    }
}
