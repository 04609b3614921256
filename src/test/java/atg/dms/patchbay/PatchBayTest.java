package atg.dms.patchbay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.dms.patchbay.test.TestMessage;
import atg.dms.patchbay.test.TestSource1;
import atg.nucleus.Nucleus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patch bay reads the messaging configuration, connects TestSource1 to a sink
 * through a topic of the embedded ActiveMQ broker found by JNDI, and delivers in transacted
 * sessions.
 */
public class PatchBayTest {

  static Nucleus sNucleus;
  static PatchBayManager sManager;
  static RecordingSink sSink;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/messaging", "-initialService", "/Initial" });
    sManager = (PatchBayManager) sNucleus.resolveName("/atg/dynamo/messaging/MessagingManager");
    sSink = (RecordingSink) sNucleus.resolveName("/services/test/Sink");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void messageFromTestSourceReachesSink() throws Exception {
    sSink.mReceived.clear();
    TestSource1 source = (TestSource1) sNucleus.resolveName("/services/test/TestSource1");
    source.sendTestMessage();
    Message msg = sSink.mReceived.poll(10, TimeUnit.SECONDS);
    assertNotNull(msg, "no message reached the sink");
    assertEquals("atg.TestMessage2", msg.getJMSType());
    assertEquals(10225, ((TestMessage) ((ObjectMessage) msg).getObject()).getAmount());
    assertEquals("atg.dms.patchbay.test.TestMessage", ((MessageTypeImpl) sManager.getMessageType("atg.TestMessage2")).getClassName());
  }

  @Test
  void failedDeliveryIsRolledBackAndRedelivered() throws Exception {
    sSink.mReceived.clear();
    sSink.mAttempts.set(0);
    sSink.mFailuresLeft.set(1);
    TestSource1 source = (TestSource1) sNucleus.resolveName("/services/test/TestSource1");
    source.sendTestMessage();
    Message msg = sSink.mReceived.poll(15, TimeUnit.SECONDS);
    assertNotNull(msg, "the refused message was not redelivered");
    assertTrue(sSink.mAttempts.get() >= 2);
    assertTrue(msg.getJMSRedelivered());
  }
}
