/*
 * Clears a fixed temporary folder, then starts Nucleus with that folder as the last layer of the
 * configuration path. The test stores componentConfig items for three server types through the
 * manager and asks it to write the configuration folder. Only then does it resolve
 * /services/test/Mail, so Nucleus builds the component from the written properties. The assertions
 * show which stored settings reached it and which did not.
 */
package atg.service.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.nucleus.Nucleus;
import atg.service.ServerName;
import atg.service.configuration.db.ComponentConfigurationIdentifier;
import atg.service.configuration.db.ComponentConfigurationManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Database-held configuration: componentConfig items of this server's types, written by
 * VfsCreator into a folder of the configuration path, configure a component Nucleus creates
 * afterwards; items of another server type do not.
 */
public class DbConfigurationTest {

  /**
   * A fixed path reused across runs, so it is emptied before each start.
   */
  static final File FOLDER = new File("/tmp/services-dbconfig-20880");

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    if (FOLDER.exists()) {
      try (Stream<Path> files = Files.walk(FOLDER.toPath())) {
        // Reverse order deletes files before their folders, because File.delete does not remove a
        // directory that still has entries.
        files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    }
    // The folder comes after the other two layers in the path.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/dbconfig" + File.pathSeparator + FOLDER,
      "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void storedSettingsOfTheLocalServerTypesConfigureTheComponent() throws Exception {
    ComponentConfigurationManager manager =
      (ComponentConfigurationManager) sNucleus.resolveName("/services/test/ComponentConfigurationManager");
    manager.create(id("all"), ServerName.class, null, Map.of("hostName", "mail-all", "serverName", "mail"));
    manager.create(id("publishing"), ServerName.class, null, Map.of("hostName", "mail-publishing"));
    manager.create(id("production"), ServerName.class, null, Map.of("port", "20882"));
    // Must run before Mail is first resolved, because the component takes its settings when it is
    // created.
    manager.updateConfigurationFolder();

    ServerName mail = (ServerName) sNucleus.resolveName("/services/test/Mail");
    // the local type's section comes after the all-server one, the other type's is left out
    assertEquals("mail-publishing", mail.getHostName());
    // serverName is set only by the all item and still applies.
    assertEquals("mail", mail.getServerName());
    // The production item's port 20882 is not applied; 20881 comes from none of the stored items,
    // so it comes from the other configuration layers.
    assertEquals(20881, mail.getPort());
  }

  static ComponentConfigurationIdentifier id(String pServerType) {
    ComponentConfigurationIdentifier id = new ComponentConfigurationIdentifier();
    id.setPath("/services/test/Mail");
    id.setServerType(pServerType);
    id.setTemplateName("mail");
    return id;
  }
}
