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
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/**
 * Job 7: a sub-type added while the program runs is stored in das_gsa_dynamic_type, takes items
 * at once, and is loaded again when the program next starts.
 */
public class DynamicTypesTest {

  static final String URL = "jdbc:hsqldb:mem:gsa_dyn";

  static Nucleus start() {
    return Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/dyn", "-initialService", "/Initial" });
  }

  @Test
  void dynamicSubTypeIsStoredAndReloaded() throws Exception {
    // the connection keeps the in-memory database alive between the two starts
    try (Connection c = DriverManager.getConnection(URL, "SA", "")) {
      try (Statement s = c.createStatement()) {
        String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/gsa/dyn/test/gsa/media.sql")), "UTF-8");
        for (String statement : ddl.split(";"))
          if (!statement.isBlank())
            s.execute(statement);
      }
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
}
