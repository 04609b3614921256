/*
 * Runs the DeleteItem sample program and checks that it deletes one author row. One test calls its
 * main in-process against an in-memory HSQLDB database; the other launches it as a separate
 * process through bin/run against a file database in a temporary directory. Both tests create the
 * tables from library.sql, insert rows, pass an id, the type author, a config path and
 * /test/gsa/Library, and count rows afterwards.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.sample.DeleteItem;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * java atg.adapter.gsa.sample.DeleteItem id type [config-path [repository]] starts the
 * program through Harness and removes the item from the repository's tables.
 */
public class DeleteItemTest {

  static final String URL = "jdbc:hsqldb:mem:gsa_sample";

  /**
   * Returns how many lib_author rows have the given id; COUNT(*) always yields one row, which
   * rs.next() moves onto before it is read.
   */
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
        // Split on semicolons; isBlank drops the empty piece after the last one.
        String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/gsa/repo/test/gsa/library.sql")), "UTF-8");
        for (String statement : ddl.split(";"))
          if (!statement.isBlank())
            s.execute(statement);
        // Two rows are inserted, so the check can show that only the named row goes.
        s.execute("INSERT INTO lib_author (id, name) VALUES ('doomed', 'Someone'), ('kept', 'Another')");
      }
      // The config path lists the main config, the repository layer and the sample layer, in that
      // order.
      DeleteItem.main(new String[] {"doomed", "author",
        "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo" + File.pathSeparator + "src/test/resources/gsa/sample",
        "/test/gsa/Library"});
      assertEquals(0, count(c, "doomed"));
      assertEquals(1, count(c, "kept"));
    }
  }

  /** Run as the README runs it (bin/run), the tool's process ends when its work is done, and its removal holds. */
  @Test
  void deleteItemEndsWhenItsWorkEnds(@TempDir Path pLayer) throws Exception {
    // A file database under the temporary directory; with shutdown=true, HSQLDB closes the
    // database when its last connection closes.
    String url = "jdbc:hsqldb:file:" + pLayer.resolve("db/lib") + ";shutdown=true";
    // This connection closes before the launch, so the database is shut down and its files are
    // free for the child process to open.
    try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
      String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/gsa/repo/test/gsa/library.sql")), "UTF-8");
      for (String statement : ddl.split(";"))
        if (!statement.isBlank())
          s.execute(statement);
      s.execute("INSERT INTO lib_author (id, name) VALUES ('doomed', 'Someone')");
    }
    // A fourth layer, listed last on the launch's config path, sets the URL of the
    // FakeXADataSource component to this file database.
    Files.writeString(Files.createDirectories(pLayer.resolve("atg/dynamo/service/jdbc")).resolve("FakeXADataSource.properties"),
                      "URL=" + url + "\n");
    // Output is discarded and stderr is merged into it, so the child cannot block on a full pipe
    // that nobody reads.
    Process p = new ProcessBuilder("bin/run", DeleteItem.class.getName(), "doomed", "author",
      String.join(File.pathSeparator, "src/main/config", "src/test/resources/gsa/repo", "src/test/resources/gsa/sample", pLayer.toString()),
      "/test/gsa/Library").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    try {
      // waitFor returns false if the process is still running after 30 seconds.
      assertTrue(p.waitFor(30, TimeUnit.SECONDS), "DeleteItem still runs after its work");
      assertEquals(0, p.exitValue());
    }
    finally {
      // In finally, so a failed assertion does not leave the child running; it has no effect on a
      // process that has already exited.
      p.destroyForcibly();
    }
    // every connection was closed at the stop, so the database closed with the removal in it
    assertFalse(Files.exists(pLayer.resolve("db/lib.log")), "the database was left open");
    // Reopening reads the database from its files, so the count shows the removal was written to
    // disk.
    try (Connection c = DriverManager.getConnection(url, "SA", "")) {
      assertEquals(0, count(c, "doomed"));
    }
  }
}
