/*
 * Sends test messages through the patch bay to a recording sink, using one Nucleus, manager and
 * sink that all tests share. Because the sink keeps its queue and counters between tests, each
 * test resets what it relies on first. The tests cover plain delivery, redelivery after a refused
 * delivery, and a separate consumer that runs user transactions until too many errors in a row end
 * it. The last test checks that a rolled-back transaction with a queue session and a topic send
 * delivers nothing.
 */
package atg.dms.patchbay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.dms.patchbay.test.TestMessage;
import atg.dms.patchbay.test.TestSource1;
import atg.nucleus.Nucleus;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.TransactionManager;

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
  /**
   * Shared by all tests; its queue and counters keep their values from one test to the next.
   */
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
    // Messages left by an earlier test would otherwise be read as this test's.
    sSink.mReceived.clear();
    TestSource1 source = (TestSource1) sNucleus.resolveName("/services/test/TestSource1");
    source.sendTestMessage();
    Message msg = sSink.mReceived.poll(10, TimeUnit.SECONDS);
    assertNotNull(msg, "no message reached the sink");
    assertEquals("atg.TestMessage2", msg.getJMSType());
    // The payload must arrive as a TestMessage object with its amount intact.
    assertEquals(10225, ((TestMessage) ((ObjectMessage) msg).getObject()).getAmount());
    // The message type name used on the wire maps back to the payload's class.
    assertEquals("atg.dms.patchbay.test.TestMessage", ((MessageTypeImpl) sManager.getMessageType("atg.TestMessage2")).getClassName());
  }

  @Test
  void failedDeliveryIsRolledBackAndRedelivered() throws Exception {
    sSink.mReceived.clear();
    // Only this test's attempts are counted; a value of 1 in mFailuresLeft makes the first
    // receiveMessage throw.
    sSink.mAttempts.set(0);
    sSink.mFailuresLeft.set(1);
    TestSource1 source = (TestSource1) sNucleus.resolveName("/services/test/TestSource1");
    source.sendTestMessage();
    Message msg = sSink.mReceived.poll(15, TimeUnit.SECONDS);
    assertNotNull(msg, "the refused message was not redelivered");
    // At least two attempts: the refused one, which is rolled back, and the redelivery, which the
    // broker marks as redelivered.
    assertTrue(sSink.mAttempts.get() >= 2);
    assertTrue(msg.getJMSRedelivered());
  }

  @Test
  void failingDeliveriesInUserTransactionsReinitializeTheListener() throws Exception {
    InputPort port = sManager.getElementManager("/services/test/Sink").getInputPort("DEFAULT");
    // A second consumer on the sink's first input destination, separate from the patch bay's own
    // listener.
    InputDestination dest = (InputDestination) port.mDestinations.firstElement();
    ConsumerInitializer init = new ConsumerInitializer(dest);
    InputDestinationConsumer consumer = new InputDestinationConsumer(sManager, dest, port, init, dest.mProvider);
    // The manager is shared, so the old limit is saved and restored in finally.
    int max = sManager.getMaxConsecutiveListenerErrors();
    // Two failures in a row pass a limit of 1; the patch bay's own listener of the sink takes two of the four.
    sManager.setMaxConsecutiveListenerErrors(1);
    sSink.mFailuresLeft.set(4);
    CompletableFuture<Throwable> ended = new CompletableFuture<Throwable>();
    new Thread(() -> {
      // runUserTransactions blocks, so it runs on its own thread; the future holds null on a
      // normal end or whatever was thrown.
      try { consumer.runUserTransactions(); ended.complete(null); } catch (Throwable t) { ended.complete(t); }
    }).start();
    try {
      while (consumer.getConsumer() == null) Thread.sleep(50);
      ((TestSource1) sNucleus.resolveName("/services/test/TestSource1")).sendTestMessage();
      // A normal end leaves null, which fails the instanceof check, as does any other exception;
      // the wait is limited to 20 s.
      assertTrue(ended.get(20, TimeUnit.SECONDS) instanceof InputDestinationConsumer.MaxErrorsReachedException);
    } finally {
      // Stops the consumer loop and closes its initializer so they do not outlive the test.
      consumer.setReceiveMessages(false);
      init.close();
      sManager.setMaxConsecutiveListenerErrors(max);
    }
  }

  @Test
  void queueAndTopicSendsOfOneTransactionRollBackTogether() throws Exception {
    sSink.mReceived.clear();
    // The provider of the source's output destination, where its sends go.
    Provider provider = sManager.getElementManager("/services/test/TestSource1").getOutputPort("DEFAULT")
      .mDestinations.firstElement().mProvider;
    provider.initializeQueueConnection();
    TransactionManager tm = sManager.getTransactionManager();
    tm.begin();
    // The queue session is opened while the transaction is active, so the transaction covers both
    // a queue session and the topic send below.
    provider.getQueueSession();
    ((TestSource1) sNucleus.resolveName("/services/test/TestSource1")).sendTestMessage();
    tm.rollback();
    // Waits 2 s; any message here means the rollback did not cover the topic send.
    assertNull(sSink.mReceived.poll(2, TimeUnit.SECONDS), "a rolled back topic message was delivered");
  }
}
