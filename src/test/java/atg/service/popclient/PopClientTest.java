/*
 * Runs a GreenMail server on loopback with POP3 and SMTP, plus one Nucleus built from the base
 * config and the popclient test layer, both shared by the two tests. Each test registers a
 * listener on the PopClient component, delivers a message through SMTP into the POP mailbox, and
 * waits up to ten seconds for the listener to receive it. A fixed wait is not used because
 * delivery depends on the client's own poll timing. The second test sends a body whose line starts
 * with a period and checks that the period comes through once.
 */
package atg.service.popclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import atg.nucleus.Nucleus;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The POP client polls a POP3 server on loopback on its schedule and hands each mail to
 * its listeners.
 */
public class PopClientTest {

  /**
   * Created once in start and shut down in stop, so both tests read from the same mailbox.
   */
  static GreenMail sGreenMail;
  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    // POP3 serves the mailbox, and SMTP lets the tests deliver mail into it.
    sGreenMail = new GreenMail(new ServerSetup[] {
      new ServerSetup(20827, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
      new ServerSetup(20828, "127.0.0.1", ServerSetup.PROTOCOL_SMTP) });
    sGreenMail.start();
    // Creating the user makes the mailbox that SMTP delivers to and POP3 serves.
    sGreenMail.setUser("pop@localhost", "pop", "secret");
    // The config path joins two layers with the platform path separator, and /Initial is the first
    // service started.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/popclient", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    // Nucleus is stopped first, so the client's polling ends before the mail server goes away.
    sNucleus.stopService();
    sGreenMail.stop();
  }

  @Test
  void polledMailReachesListener() throws Exception {
    // The listener may run on another thread, and the queue hands mail across and lets poll wait
    // with a timeout.
    LinkedBlockingQueue<Email> received = new LinkedBlockingQueue<Email>();
    PopClient client = (PopClient) sNucleus.resolveName("/services/test/PopClient");
    client.addPopListener(pEvent -> {
      for (Email mail : pEvent.getEmails())
        received.add(mail);
    });
    GreenMailUtil.sendTextEmail("pop@localhost", "shop@localhost", "order 7", "shipped",
                                new ServerSetup(20828, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    // A null result means no mail reached the listener within ten seconds.
    Email mail = received.poll(10, TimeUnit.SECONDS);
    assertNotNull(mail, "no mail was handed to the listener");
    assertEquals("order 7", mail.getSubject());
  }

  @Test
  void lineStartingWithAPeriodKeepsOnePeriod() throws Exception {
    LinkedBlockingQueue<Email> received = new LinkedBlockingQueue<Email>();
    PopClient client = (PopClient) sNucleus.resolveName("/services/test/PopClient");
    client.addPopListener(pEvent -> {
      // Filtering by subject keeps out other mail, because the listener from the other test stays
      // registered on the shared client.
      for (Email mail : pEvent.getEmails())
        if ("order 8".equals(mail.getSubject()))
          received.add(mail);
    });
    // In POP3 a body line starting with "." is sent with an extra period, which the reader has to
    // strip, and this body exercises that.
    GreenMailUtil.sendTextEmail("pop@localhost", "shop@localhost", "order 8", ".5 kg shipped",
                                new ServerSetup(20828, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    Email mail = received.poll(10, TimeUnit.SECONDS);
    assertNotNull(mail, "no mail was handed to the listener");
    // trim drops the line ending that the body may carry.
    assertEquals(".5 kg shipped", mail.getBody().trim());
  }
}
