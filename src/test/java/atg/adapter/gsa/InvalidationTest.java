/*
 * Checks that an invalidation sent from outside the running program empties the item cache of
 * /test/gsa/Library. The class-wide setup creates the library tables in an in-memory HSQLDB
 * database and then starts Nucleus with the repo and invalidate layers. The test adds an author
 * through the repository and changes its row behind the repository's back with plain JDBC. It
 * confirms the old name is still served, then runs the client's main with an RMI address and polls
 * until the new name appears.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.adapter.gsa.invalidator.GSAInvalidatorClient;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GSAInvalidatorClient calls GSAInvalidatorService over RMI; the service sends the
 * invalidation through the patch bay to GSAInvalidationReceiver, which empties the named cache
 * of /test/gsa/Library in the running program.
 */
public class InvalidationTest {

  /**
   * The direct JDBC update in the test only shows through the repository if this names the
   * database the repository reads.
   */
  static final String URL = "jdbc:hsqldb:mem:gsa_invalidate";

  static Nucleus sNucleus;
  static GSARepository sRepository;

  @BeforeAll
  static void start() throws Exception {
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
      String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/gsa/repo/test/gsa/library.sql")), "UTF-8");
      // Splits the script on every semicolon, so no statement may contain one; blank pieces, such
      // as the text after the last semicolon, are skipped.
      for (String statement : ddl.split(";"))
        if (!statement.isBlank())
          s.execute(statement);
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo" + File.pathSeparator
        + "src/test/resources/gsa/invalidate", "-initialService", "/Initial" });
    sRepository = (GSARepository) sNucleus.resolveName("/test/gsa/Library");
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  static String name(String pId) throws Exception {
    // Reads through the repository, so the name comes from the item cache whenever the item is
    // cached.
    return (String) sRepository.getItem(pId, "author").getPropertyValue("name");
  }

  @Test
  void invalidatorClientEmptiesTheCachedItem() throws Exception {
    MutableRepositoryItem author = sRepository.createItem("author");
    author.setPropertyValue("name", "Stanislaw");
    sRepository.addItem(author);
    String id = author.getRepositoryId();
    assertEquals("Stanislaw", name(id));
    try (Connection c = DriverManager.getConnection(URL, "SA", "");
         PreparedStatement ps = c.prepareStatement("UPDATE lib_author SET name = ? WHERE id = ?")) {
      ps.setString(1, "Stanislaw Lem");
      ps.setString(2, id);
      ps.executeUpdate();
    }
    // The JDBC update bypassed the repository, so the cached item still holds the old name; a
    // changed name later on can only come from the invalidation.
    assertEquals("Stanislaw", name(id));

    // The property is set just for the client's main call and cleared in the finally block, so it
    // is removed even when the call throws.
    System.setProperty(GSAInvalidatorClient.INVALIDATOR_SERVICE_URI,
      "rmi://127.0.0.1:20452/atg/dynamo/service/GSAInvalidatorService");
    try {
      GSAInvalidatorClient.main(new String[] {"/test/gsa/Library", "author", id});
    }
    finally {
      System.clearProperty(GSAInvalidatorClient.INVALIDATOR_SERVICE_URI);
    }
    // the message reaches the receiver asynchronously
    String seen = name(id);
    // Reads the name again every 100 ms for up to 10 seconds; if it never changes, the assertion
    // below fails with the last name read.
    for (long end = System.currentTimeMillis() + 10000; !"Stanislaw Lem".equals(seen) && System.currentTimeMillis() < end; seen = name(id))
      Thread.sleep(100);
    assertEquals("Stanislaw Lem", seen);
  }
}
