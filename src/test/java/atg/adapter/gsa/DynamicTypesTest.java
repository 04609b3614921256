package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * A sub-type added while the program runs is stored in das_gsa_dynamic_type, takes items
 * at once, and is loaded again when the program next starts; a property added to a type is
 * stored in das_gsa_dynamic_prop, keeps its values in the type's map property, and is loaded again;
 * a changed value of a stored item is written.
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

  /** Runs the test's tables and the shipped ones of the subscriber and dynamic metadata repositories. */
  static void runSql(Connection pConnection, String pFile) throws Exception {
    try (Statement s = pConnection.createStatement()) {
      for (String file : new String[] { pFile, "src/main/resources/atg/adapter/gsa/sqlRepository.sql",
                                        "src/main/resources/atg/adapter/gsa/dynamicMetadata.sql" })
        for (String statement : new String(Files.readAllBytes(Paths.get(file)), "UTF-8").split(";"))
          if (!statement.replaceAll("--.*", "").isBlank())
            s.execute(statement.replaceAll("--.*", ""));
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
        // the shipped repositories keep the type definitions and the subscribers
        assertEquals("/atg/dynamo/service/jdbc/SQLRepository", repository.getSubscriberRepository().getAbsoluteName());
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
      List<LogEvent> errors = new ArrayList<>();
      nucleus.addLogListener(e -> { if (e instanceof ErrorLogEvent) errors.add(e); });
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
      // the repositories stop cleanly, though no event server ran for the distributed type items
      assertEquals(List.of(), errors);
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
        // a readable flag no longer false makes the property readable again
        media.addDynamicProperty("rating", "string", null, Map.of("readable", "false"));
        media.updateDynamicPropertyMetadata("rating", Map.of("readable", "true"));
        assertTrue(media.getPropertyDescriptor("rating").isReadable());
        // a default of "__NULL__", as read from a file or a form, stands for no default
        assertNull(((RepositoryPropertyDescriptor) media.addDynamicProperty(
          "nick", "string", null, Map.of("default", new String("__NULL__")))).getDefaultValue());
        // an enumeration that drops its default value is refused, and its codes are put back
        repository.setDynamicPropertyAllocator((d, n, counts) -> "extras");
        media.addDynamicProperty("mood", "enumerated", List.of("calm", "wild"), Map.of("default", "calm"));
        GSAItemDescriptor defs = repository.getDynamicPropertyItemDescriptor();
        MutableRepositoryItem def = defs.getGSARepository().createItem(defs.getItemDescriptorName());
        def.setPropertyValue("property_name", "mood");
        def.setPropertyValue("enumeration_value_num", Map.of("wild", 1));
        def.setPropertyValue("attribute_value", new HashMap<>(Map.of("default", "calm")));
        assertThrows(RepositoryException.class, () -> media.handleRemoveDynamicPropertyEnumerationValue(def));
        assertEquals(Map.of("calm", 0, "wild", 1), def.getPropertyValue("enumeration_value_num"));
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
        // a changed value of a stored item is written to its row of the map table
        MutableRepositoryItem m = repository.getItemForUpdate(id, "media");
        m.setPropertyValue("artist", "Bob");
        repository.updateItem(m);
      }
      finally {
        nucleus.stopService();
      }
      try (Statement s = c.createStatement();
           ResultSet rs = s.executeQuery("SELECT extra_value FROM dyn_media_extra")) {
        rs.next();
        assertEquals("Bob", rs.getString(1));
      }
    }
  }
}
