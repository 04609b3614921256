/*
 * Each test starts Nucleus with the webhook layer. Where posting is involved, a test also starts a
 * JDK HttpServer on its own loopback port that records requests and answers with a chosen status.
 * The filter is driven by calling receiveMessage directly, and a dynamic proxy for
 * MessageSourceContext captures what the filter sends, so resend traffic is replayed by hand
 * instead of through a broker. The tests cover the resend path, the signature header over the JSON
 * body, storing and scheduled requeueing of a failed message, per-server-type admin settings, a
 * cookie sent back to the target, and ids under a server type mapping.
 */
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
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import javax.jms.ObjectMessage;
import org.apache.activemq.command.ActiveMQObjectMessage;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A message posted as signed JSON to a loopback WebHook target, retried after a failed post, stored by
 *  FailedMessageManager once its resends are spent and requeued by its scheduled task. */
public class WebHookSendingTest {
    /**
     * Set by startNucleus in each test and stopped in tearDown; the null checks cover tests that
     * start no server.
     */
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
        // Backlog 0 leaves the queue length to the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 20860), 0);
        mServer.createContext("/hook/orders", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each body is kept with its signature header, so a signature can later be recomputed
            // and compared.
            received.add(new String[] {body, ex.getRequestHeaders().getFirst(WebHookManagerImpl.SIGNATURE_HEADER_NAME)});
            // Only the first call gets 500 and later calls get 200, so the resend succeeds; -1
            // means the response has no body.
            ex.sendResponseHeaders(calls.getAndIncrement() == 0 ? 500 : 200, -1);
            ex.close();
        });
        mServer.start();

        List<Object[]> sent = new CopyOnWriteArrayList<>();
        // startFilter also starts Nucleus, so the manager and sender below come from the same
        // Nucleus.
        WebHookSendingFilter<?> filter = startFilter(20860, sent);
        WebHookManagerImpl manager = (WebHookManagerImpl) mNucleus.resolveName("/test/webhook/WebHookManager");
        BeanFilterWebHookMessageSender sender = (BeanFilterWebHookMessageSender) mNucleus.resolveName("/test/webhook/OrderSender");
        receiveOrder(filter, "m1", "o1001");

        // The post and its failure both happen inside receiveOrder, so the counts hold as soon as
        // it returns.
        assertEquals(1, received.size());
        // The 500 makes the filter send the message once to its Resend port, where the proxy
        // captures it.
        assertEquals(1, sent.size(), "failed post goes to the resend port");
        assertEquals("Resend", sent.get(0)[0]);
        // Replays the captured message on the Resend port, as a broker would deliver it.
        filter.receiveMessage("Resend", (ObjectMessage) sent.get(0)[1]);

        assertEquals(2, received.size());
        // The sender counts one failure and one success for the two posts.
        assertEquals(1, sender.getFailureCount());
        assertEquals(1, sender.getSuccessCount());
        String body = received.get(1)[0];
        assertEquals("o1001", new JSONObject(body).getJSONObject("attributes").getString("orderId"));
        // The JSON carries the forward message id at top level and its attributes under
        // "attributes".
        assertEquals("m1", new JSONObject(body).getString("id"));
        WebHookTarget target = manager.getWebHookTargetByName("orders");
        // The check passes over the exact body and fails with one extra space, so the signature
        // covers every character.
        assertTrue(manager.validateSignatureForWebHookMessage(received.get(1)[1], target, body));
        assertFalse(manager.validateSignatureForWebHookMessage(received.get(1)[1], target, body + " "));
        // the key kept by SecretKeyManagerImpl is the one used for both posts
        assertEquals(received.get(0)[1], manager.getSignatureForWebHookMessage(target, received.get(0)[0]));
    }

    @Test
    void failedMessageIsStoredAndRequeuedOnSchedule() throws Exception {
        // Starts true, so every post fails with 503 until the test flips it.
        AtomicBoolean failing = new AtomicBoolean(true);
        List<String> received = new CopyOnWriteArrayList<>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 20861), 0);
        mServer.createContext("/hook/orders", ex -> {
            received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(failing.get() ? 503 : 200, -1);
            ex.close();
        });
        mServer.start();
        // A blocking queue lets the requeued message be awaited with a timeout later on.
        BlockingQueue<Object[]> sent = new LinkedBlockingQueue<>();
        WebHookSendingFilter<?> filter = startFilter(20861, sent);
        FailedMessageManager failed = (FailedMessageManager) mNucleus.resolveName("/test/webhook/FailedMessageManager");
        BeanFilterWebHookMessageSender sender = (BeanFilterWebHookMessageSender) mNucleus.resolveName("/test/webhook/OrderSender");
        receiveOrder(filter, "m2", "o2002");
        // the two resends allowed by the sender fail as well; then the message is stored
        for (Object[] resend; (resend = sent.poll()) != null; )
            filter.receiveMessage((String) resend[0], (ObjectMessage) resend[1]);
        // One first post plus two failed resends make three requests.
        assertEquals(3, received.size());
        assertEquals(1, failed.getFailedMessagesCount(null, null, FailedMessageManager.SERVER_TYPE_PRODUCTION));
        FailedMessageManager.FailedMessage stored = failed.getFailedMessages(null, null, null, 0, 10, null)[0];
        assertEquals("atg.test.OrderSubmitted", stored.getMessageType());
        assertEquals("o2002", stored.getForwardMessage().getAttribute("orderId"));
        // The stored error text carries the 503 status of the last failed post.
        assertTrue(stored.getLastErrorMessage().contains("503"), stored.getLastErrorMessage());

        // not marked for resend: the scheduled task leaves it alone
        Thread.sleep(300);
        // After 300 ms the scheduled task has sent nothing, because the message is not yet marked
        // for resend.
        assertTrue(sent.isEmpty());
        failing.set(false);
        // Marks the one production message for resend and returns how many were marked; posts now
        // succeed.
        assertEquals(1, failed.setResendOnMessagesAcrossTransactions(null, FailedMessageManager.SERVER_TYPE_PRODUCTION, true));
        // Waits up to 5 s for the scheduled task to send the message through the proxy.
        Object[] requeued = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull(requeued, "the scheduled task requeues the message marked for resend");
        // the task removes the message from the repository once it is queued
        for (int i = 0; i < 50 && failed.getFailedMessagesCount(null, null, null) > 0; i++) Thread.sleep(100);
        // The loop above allowed up to 5 s for removal, and zero means the message is no longer
        // stored.
        assertEquals(0, failed.getFailedMessagesCount(null, null, null));
        filter.receiveMessage((String) requeued[0], (ObjectMessage) requeued[1]);
        // The fourth request is the requeued message, posted while the server answers 200.
        assertEquals(4, received.size());
        assertEquals("o2002", new JSONObject(received.get(3)).getJSONObject("attributes").getString("orderId"));
        // Three failures came first, so this post is the sender's only success.
        assertEquals(1, sender.getSuccessCount());
    }

    @Test
    void adminServiceStoresUrlsAndSecretsPerServerType() throws Exception {
        // Only Nucleus is started here; the admin calls below make no HTTP requests.
        startNucleus();
        WebHookAdminService admin = (WebHookAdminService) mNucleus.resolveName("/test/webhook/WebHookAdmin");
        WebHookAdminService.WebHookInfoWithUpdateFlags update = new WebHookAdminService.WebHookInfoWithUpdateFlags();
        update.setName("orders");
        update.setServerType("production");
        // The comma-separated string yields the two URLs, kept in their order.
        update.setUrlsFromString("http://127.0.0.1:20862/a,http://127.0.0.1:20862/b");
        // Asking for a reset makes the update generate a secret, which is written back into the
        // update object.
        update.setResetSecretKey(true);
        admin.updateWebHookInfo(update);
        assertNotNull(update.getSecretKey());

        WebHookAdminService.WebHookInfo production = admin.getWebHookInfo("orders", "production", Locale.ENGLISH, true);
        assertArrayEquals(new String[] {"http://127.0.0.1:20862/a", "http://127.0.0.1:20862/b"}, production.getUrls());
        assertEquals(update.getSecretKey(), production.getSecretKey());
        // The publishing server type has no settings, so its URLs come back null.
        assertNull(admin.getWebHookInfo("orders", "publishing", Locale.ENGLISH, false).getUrls());

        // a second update changes the stored setting in place
        update.setUrlsFromString("http://127.0.0.1:20862/c");
        update.setResetSecretKey(false);
        // With reset off the secret is left as it was, and only the URLs change.
        admin.updateWebHookInfo(update);
        assertArrayEquals(new String[] {"http://127.0.0.1:20862/c"}, admin.getWebHookInfo("orders", "production", Locale.ENGLISH, false).getUrls());
        assertEquals(1, admin.getComponentConfigurationManager().getComponentConfigurations(null, 0, -1, null).length);
        // staging is not accepted as a server type, so the lookup throws.
        assertThrows(IllegalArgumentException.class, () -> admin.getWebHookInfo("orders", "staging", null, false));
    }

    @Test
    void sessionCookieFromTargetIsSentBack() throws Exception {
        List<String> cookies = new CopyOnWriteArrayList<>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 20863), 0);
        mServer.createContext("/hook/orders", ex -> {
            ex.getRequestBody().readAllBytes();
            // String.valueOf turns a missing header into "null", so the first request records
            // "null".
            cookies.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            // Every response sets the session cookie that the sender is expected to return on its
            // next post.
            ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        mServer.start();
        WebHookSendingFilter<?> filter = startFilter(20863, new CopyOnWriteArrayList<>());
        receiveOrder(filter, "m3", "o3003");
        receiveOrder(filter, "m4", "o3004");
        // The first post carries no cookie and the second sends sid=s1 back, so the cookie
        // persists across posts.
        assertEquals(List.of("null", "sid=s1"), cookies);
    }

    @Test
    void idOfReturnedInfoIsValidUnderServerTypeMapping() throws Exception {
        startNucleus();
        WebHookAdminService admin = (WebHookAdminService) mNucleus.resolveName("/test/webhook/WebHookAdmin");
        // Maps the internal name "production" to the external "storefront" for ids built after
        // this.
        admin.setInternalToExternalServerType(Map.of("production", "storefront"));
        String id = admin.getWebHookInfo("orders", "production", Locale.ENGLISH, false).getId();
        // The id joins the external server type and the target name with a hyphen.
        assertEquals("storefront-orders", id);
        // The id validates even though its prefix is the external name rather than production.
        assertTrue(admin.isValidWebHookId(id));
    }

    private void startNucleus() {
        // Joins the base config and the webhook test layer on one path; /Initial is the first
        // service started.
        mNucleus = Nucleus.startNucleus(new String[] {
            "src/main/config" + File.pathSeparator + "src/test/resources/services/webhook",
            "-initialService", "/Initial"});
    }

    /** Starts the layer with the order sender posting to the port; the test plays the message bus:
     *  what the filter sends (to its resend port) goes to pSent. */
    private WebHookSendingFilter<?> startFilter(int pPort, Collection<Object[]> pSent) throws Exception {
        startNucleus();
        WebHookSendingFilter<?> filter = (WebHookSendingFilter<?>) mNucleus.resolveName("/test/webhook/SendingFilter");
        BeanFilterWebHookMessageSender sender = (BeanFilterWebHookMessageSender) mNucleus.resolveName("/test/webhook/OrderSender");
        // set here: the target of each test listens on a port of its own
        sender.getWebHookTarget().setWebHookTargetUrls(new URL[] {new URL("http://127.0.0.1:" + pPort + "/hook/orders")});
        // The proxy answers createObjectMessage with a fresh message and records the arguments of
        // each sendMessage in pSent. It returns null for every other method.
        filter.setMessageSourceContext((MessageSourceContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MessageSourceContext.class}, (p, m, a) -> {
                if (m.getName().equals("createObjectMessage")) return newObjectMessage();
                if (m.getName().equals("sendMessage")) pSent.add(a);
                return null;
            }));
        // Called after the context is set, so the filter creates and sends messages through the
        // proxy.
        filter.startMessageSource();
        return filter;
    }

    /** Hands the filter an order message on its DEFAULT port. */
    private static void receiveOrder(WebHookSendingFilter<?> pFilter, String pId, String pOrderId) throws Exception {
        ForwardMessageImpl order = new ForwardMessageImpl();
        order.setId(pId);
        order.setAttribute("orderId", pOrderId);
        ObjectMessage om = newObjectMessage();
        om.setObject(order);
        // The JMS type set here is what the stored failed message later reports as its message
        // type.
        om.setJMSType("atg.test.OrderSubmitted");
        pFilter.receiveMessage("DEFAULT", om);
    }

    private static ObjectMessage newObjectMessage() {
        ActiveMQObjectMessage m = new ActiveMQObjectMessage();
        // Trusting all packages lets ActiveMQ deserialize the ForwardMessageImpl when the object
        // is read back.
        m.setTrustAllPackages(true);
        return m;
    }
}
