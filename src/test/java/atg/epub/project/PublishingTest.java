/*
 * Starts a Nucleus on the shipped config plus the versioning/epub test layer. It then expects
 * Publishing.verifyPublishingModule to throw PublishingUnavailableException with a message naming
 * /atg/epub/Configuration. The after-each hook stops the Nucleus.
 */
package atg.epub.project;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Without the publishing module, a project import is refused as publishing unavailable.
 */
public class PublishingTest {

  Nucleus mNucleus;

  @AfterEach
  void stop() throws Exception {
    if (mNucleus != null) mNucleus.stopService();
  }

  @Test
  void reportsPublishingUnavailableWithoutTheModule() throws Exception {
    // Set before startup, so any remote stubs exported while Nucleus starts carry the loopback
    // address.
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/versioning/epub",
      "-initialService", "/Initial"});
    PublishingUnavailableException e =
      assertThrows(PublishingUnavailableException.class, Publishing::verifyPublishingModule);
    // The message is also the failure text, so a mismatch shows what was actually reported.
    assertTrue(e.getMessage().contains("/atg/epub/Configuration"), e.getMessage());
  }
}
