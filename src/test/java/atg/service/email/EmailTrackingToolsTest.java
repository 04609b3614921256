package atg.service.email;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.service.email.examiner.AdditionalHeadersEmailExaminer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tracking data stored in a mail session shows up in the Message-ID of a mail sent
 * through SMTP on loopback, and is read back from the bounce fetched over POP3.
 */
public class EmailTrackingToolsTest {

  GreenMail mGreenMail;

  @BeforeEach
  void start() {
    mGreenMail = new GreenMail(new ServerSetup[] {
      new ServerSetup(20825, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
      new ServerSetup(20826, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
    mGreenMail.start();
    mGreenMail.setUser("bounces@localhost", "bounces", "secret");
  }

  @AfterEach
  void stop() {
    mGreenMail.stop();
  }

  @Test
  void trackingDataSurvivesTheBounce() throws Exception {
    Properties props = new Properties();
    props.put("mail.smtp.host", "127.0.0.1");
    props.put("mail.smtp.port", "20825");
    Session session = Session.getInstance(props);
    EmailTrackingTools tools = new EmailTrackingTools();
    Map<String, String> data = new HashMap<String, String>();
    data.put("campaign", "42");
    data.put("user", "u 1");
    tools.storeTrackingData(session, data);

    MimeMessage original = new MimeMessage(session);
    original.setRecipients(Message.RecipientType.TO, "customer@localhost");
    original.setSubject("offer");
    original.setText("hello");
    original.saveChanges();
    Transport.send(original);

    // the bounce quotes the original message as it was delivered (with its Return-Path)
    MimeMessage delivered = mGreenMail.getReceivedMessages()[0];
    Session plain = Session.getInstance(props);
    MimeMessage bounce = new MimeMessage(plain);
    bounce.setFrom(new InternetAddress("mailer-daemon@localhost"));
    bounce.setRecipients(Message.RecipientType.TO, "bounces@localhost");
    bounce.setSubject("Undeliverable");
    MimeMultipart report = new MimeMultipart("report");
    MimeBodyPart text = new MimeBodyPart();
    text.setText("Delivery failed.");
    report.addBodyPart(text);
    MimeBodyPart quoted = new MimeBodyPart();
    quoted.setContent(delivered, "message/rfc822");
    report.addBodyPart(quoted);
    bounce.setContent(report);
    bounce.saveChanges();
    Transport.send(bounce);

    Store store = plain.getStore("pop3");
    store.connect("127.0.0.1", 20826, "bounces", "secret");
    Folder inbox = store.getFolder("INBOX");
    inbox.open(Folder.READ_ONLY);
    assertEquals(1, inbox.getMessageCount());
    Map found = tools.retrieveTrackingDataFromBouncedEmail(inbox.getMessage(1), new AdditionalHeadersEmailExaminer());
    inbox.close(false);
    store.close();
    assertEquals(data, found);
  }
}
