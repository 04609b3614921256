package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.adapter.gsa.sample.DeleteItem;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/**
 * Job 6: java atg.adapter.gsa.sample.DeleteItem id type [config-path [repository]] starts the
 * program through Harness and removes the item from the repository's tables.
 */
public class DeleteItemTest {

  static final String URL = "jdbc:hsqldb:mem:gsa_sample";

  static int count(Connection pConnection, String pId) throws Exception {
    try (PreparedStatement ps = pConnection.prepareStatement("SELECT COUNT(*) FROM lib_author WHERE id = ?")) {
      ps.setString(1, pId);
      try (ResultSet rs = ps.executeQuery()) {
        rs.next();
        return rs.getInt(1);
      }
    }
  }

  @Test
  void deleteItemRemovesTheRow() throws Exception {
    // the connection keeps the in-memory database alive between the program's start and stop
    try (Connection c = DriverManager.getConnection(URL, "SA", "")) {
      try (Statement s = c.createStatement()) {
        String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/gsa/repo/test/gsa/library.sql")), "UTF-8");
        for (String statement : ddl.split(";"))
          if (!statement.isBlank())
            s.execute(statement);
        s.execute("INSERT INTO lib_author (id, name) VALUES ('doomed', 'Someone'), ('kept', 'Another')");
      }
      DeleteItem.main(new String[] {"doomed", "author",
        "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo" + File.pathSeparator + "src/test/resources/gsa/sample",
        "/test/gsa/Library"});
      assertEquals(0, count(c, "doomed"));
      assertEquals(1, count(c, "kept"));
    }
  }
}
