package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/**
 * Job 7: a sub-type added while the program runs is stored in das_gsa_dynamic_type, takes items
 * at once, and is loaded again when the program next starts; a property added to a type is
 * stored in das_gsa_dynamic_prop, keeps its values in the type's map property, and is loaded again.
 */
public class DynamicTypesTest {

  static final String URL = "jdbc:hsqldb:mem:gsa_dyn";

  static Nucleus start() {
    return start("");
  }

  static Nucleus start(String pLayer) {
    return Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/dyn" + pLayer, "-initialService", "/Initial" });
  }

  static void runSql(Connection pConnection, String pFile) throws Exception {
    try (Statement s = pConnection.createStatement()) {
      String ddl = new String(Files.readAllBytes(Paths.get(pFile)), "UTF-8");
      for (String statement : ddl.split(";"))
        if (!statement.isBlank())
          s.execute(statement);
    }
  }

  @Test
  void dynamicSubTypeIsStoredAndReloaded() throws Exception {
    // the connection keeps the in-memory database alive between the two starts
    try (Connection c = DriverManager.getConnection(URL, "SA", "")) {
      runSql(c, "src/test/resources/gsa/dyn/test/gsa/media.sql");
      String id;
      Nucleus nucleus = start();
      try {
        GSARepository repository = (GSARepository) nucleus.resolveName("/test/gsa/Media");
        GSAItemDescriptor media = (GSAItemDescriptor) repository.getItemDescriptor("media");
        media.addDynamicSubType("podcast", "podcast", null);
        MutableRepositoryItem item = repository.createItem("podcast");
        item.setPropertyValue("title", "Episode 1");
        repository.addItem(item);
        id = item.getRepositoryId();
      }
      finally {
        nucleus.stopService();
      }
      nucleus = start();
      try {
        GSARepository repository = (GSARepository) nucleus.resolveName("/test/gsa/Media");
        assertNotNull(repository.getItemDescriptor("podcast"));
        RepositoryItem item = repository.getItem(id, "media");
        assertEquals("podcast", item.getItemDescriptor().getItemDescriptorName());
        assertEquals("Episode 1", item.getPropertyValue("title"));
      }
      finally {
        nucleus.stopService();
      }
    }
  }

  @Test
  void dynamicPropertyIsStoredAndReloaded() throws Exception {
    String layer = File.pathSeparator + "src/test/resources/gsa/dynprop";
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:gsa_dynprop", "SA", "")) {
      runSql(c, "src/test/resources/gsa/dynprop/test/gsa/mediaprops.sql");
      String id;
      Nucleus nucleus = start(layer);
      try {
        GSARepository repository = (GSARepository) nucleus.resolveName("/test/gsa/Media");
        GSAItemDescriptor media = (GSAItemDescriptor) repository.getItemDescriptor("media");
        media.addDynamicProperty("artist", "string", null, null);
        MutableRepositoryItem item = repository.createItem("media");
        item.setPropertyValue("title", "Episode 1");
        item.setPropertyValue("artist", "Ann");
        repository.addItem(item);
        id = item.getRepositoryId();
      }
      finally {
        nucleus.stopService();
      }
      try (Statement s = c.createStatement();
           ResultSet rs = s.executeQuery("SELECT backing_map FROM das_gsa_dynamic_prop WHERE property_name = 'artist'")) {
        rs.next();
        assertEquals("extras", rs.getString(1));
      }
      nucleus = start(layer);
      try {
        GSARepository repository = (GSARepository) nucleus.resolveName("/test/gsa/Media");
        assertNotNull(repository.getItemDescriptor("media").getPropertyDescriptor("artist"));
        RepositoryItem item = repository.getItem(id, "media");
        assertEquals("Ann", item.getPropertyValue("artist"));
      }
      finally {
        nucleus.stopService();
      }
    }
  }
}
