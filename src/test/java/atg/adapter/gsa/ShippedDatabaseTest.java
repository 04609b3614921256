/*
 * Checks that two transactions, each holding an item lock and then asking for an item touched by
 * the other, both finish within ten seconds. The test reads the shipped FakeXADataSource
 * properties and swaps the file part of its URL for an in-memory database name. It writes that URL
 * into a temporary layer placed last on the configuration path, then creates the tables and rows
 * and starts Nucleus. Two threads then run against the same transaction manager, ordered by two
 * latches.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import javax.transaction.TransactionManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two locked-cache-mode transactions of /test/gsa/Library on a database opened with the shipped
 * data source's URL settings (in memory): the first writes a book and reads an author that the
 * second has written, while the second waits in the item lock manager for the book. Neither
 * waits for ever.
 */
public class ShippedDatabaseTest {

  @Test
  void lockedTransactionsDoNotWaitForEachOtherForEver(@TempDir Path pLayer) throws Exception {
    Properties shipped = new Properties();
    try (InputStream in = Files.newInputStream(Paths.get("src/main/config/atg/dynamo/service/jdbc/FakeXADataSource.properties"))) {
      shipped.load(in);
    }
    // Only the first "file:" part up to a semicolon is replaced, so the URL's other settings stay;
    // for example "jdbc:hsqldb:file:data/db;opt=1" becomes "jdbc:hsqldb:mem:gsa_shipped;opt=1".
    String url = shipped.getProperty("URL").replaceFirst("file:[^;]*", "mem:gsa_shipped");
    Files.writeString(Files.createDirectories(pLayer.resolve("atg/dynamo/service/jdbc")).resolve("FakeXADataSource.properties"),
                      "URL=" + url + "\n");
    // the connection keeps the in-memory database alive while the program runs
    try (Connection c = DriverManager.getConnection(url, "SA", "")) {
      try (Statement s = c.createStatement()) {
        String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/gsa/repo/test/gsa/library.sql")), "UTF-8");
        for (String statement : ddl.split(";"))
          if (!statement.isBlank())
            s.execute(statement);
        // Seeds two authors and one book, so both threads lock rows that already exist.
        s.execute("INSERT INTO lib_author (id, name) VALUES ('a1', 'One'), ('a2', 'Two')");
        s.execute("INSERT INTO lib_book (id, title) VALUES ('b1', 'Book')");
      }
      Nucleus nucleus = Nucleus.startNucleus(new String[] {
        "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo" + File.pathSeparator + pLayer,
        "-initialService", "/Initial" });
      try {
        GSARepository repository = (GSARepository) nucleus.resolveName("/test/gsa/Library");
        TransactionManager tm = repository.getTransactionManager();
        // Slot 0 takes the first thread's result and slot 1 the second's; a thread that fails
        // stores its exception there instead, which then fails the equality checks below.
        Object[] seen = new Object[2];
        CountDownLatch bookLocked = new CountDownLatch(1);
        CountDownLatch authorWritten = new CountDownLatch(1);
        // Locks b1 for update, signals, waits until the other thread has written a1, and only then
        // reads a2, so the read happens while the other transaction holds its author lock.
        Thread first = new Thread(() -> {
          try {
            tm.begin();
            repository.getItemForUpdate("b1", "book").setPropertyValue("title", "First");
            bookLocked.countDown();
            authorWritten.await();
            seen[0] = repository.getItem("a2", "author").getPropertyValue("name");
            tm.commit();
          }
          catch (Exception exc) {
            seen[0] = exc;
          }
        });
        Thread second = new Thread(() -> {
          try {
            tm.begin();
            MutableRepositoryItem author = repository.getItemForUpdate("a1", "author");
            author.setPropertyValue("name", "Uno");
            repository.updateItem(author);
            authorWritten.countDown();
            // Waits until the first thread holds b1, then asks for b1 for update, which blocks
            // until the first commits; reading "First" proves it saw that commit.
            bookLocked.await();
            seen[1] = repository.getItemForUpdate("b1", "book").getPropertyValue("title");
            tm.commit();
          }
          catch (Exception exc) {
            seen[1] = exc;
          }
        });
        // Daemon threads cannot keep the JVM alive if one is still blocked after the timeout.
        first.setDaemon(true);
        second.setDaemon(true);
        first.start();
        second.start();
        // Each join waits at most 10 seconds, so a deadlock fails the test within about 20 seconds
        // instead of hanging it.
        first.join(10000);
        second.join(10000);
        assertFalse(first.isAlive() || second.isAlive(), "a transaction still waits");
        assertEquals("Two", seen[0]);
        assertEquals("First", seen[1]);
      }
      finally {
        nucleus.stopService();
      }
    }
  }
}
