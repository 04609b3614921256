/*
 * Checks a GSA repository's item caches against an in-memory HSQLDB database. Each test changes
 * rows through plain JDBC or through the repository, then asserts what the repository and the
 * table hold. The static setup runs once, so every test shares the same Nucleus, repository and
 * transaction manager. Tests that change a descriptor's cache mode or the lock timeout put it back
 * in a finally block. The helper methods open their own JDBC connections, which sit outside the
 * repository's transactions.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.lockmanager.ClientLockManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.transaction.RollbackException;
import javax.transaction.TransactionManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The item caches of /test/gsa/Library: authors are cached in "simple" mode and books in
 * "locked" mode, so a row changed by SQL behind the repository's back reads stale until the
 * item is invalidated; in "disabled" mode every transaction reads the row. A rolled-back
 * transaction leaves neither the database nor the cache changed, and changes not written by
 * updateItem are written when the transaction commits.
 */
public class CacheModesTest {

  static final String URL = "jdbc:hsqldb:mem:gsa_repo";

  static Nucleus sNucleus;
  static GSARepository sRepository;
  static TransactionManager sTM;

  @BeforeAll
  static void start() throws Exception {
    // the tables of library.sql, in a fresh schema
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
      // Drops every object in the public schema so each run starts from an empty database; the
      // in-memory database lives for the JVM under this URL. The DDL is split on semicolons and
      // each non-blank piece is executed, which skips, for example, the text after the last
      // semicolon.
      s.execute("DROP SCHEMA PUBLIC CASCADE");
      String ddl = new String(Files.readAllBytes(Paths.get("src/test/resources/gsa/repo/test/gsa/library.sql")), "UTF-8");
      for (String statement : ddl.split(";"))
        if (!statement.isBlank())
          s.execute(statement);
    }
    // The test configuration path follows src/main/config, joined with the platform path
    // separator, and /test/gsa/Library is resolved from the started Nucleus.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo", "-initialService", "/Initial" });
    sRepository = (GSARepository) sNucleus.resolveName("/test/gsa/Library");
    sTM = sRepository.getTransactionManager();
  }

  @AfterAll
  static void stop() throws Exception {
    // Null when start failed before the Nucleus came up, leaving nothing to stop.
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /** Changes a row behind the repository's back. */
  static void sql(String pSql, Object... pArgs) throws Exception {
    // Uses a separate connection in JDBC's default auto-commit mode, so the update is committed at
    // once and never passes through the repository. Arguments bind to placeholders starting at
    // index 1.
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); PreparedStatement ps = c.prepareStatement(pSql)) {
      for (int i = 0; i < pArgs.length; i++)
        ps.setObject(i + 1, pArgs[i]);
      ps.executeUpdate();
    }
  }

  static Object value(String pSql, Object pArg) throws Exception {
    try (Connection c = DriverManager.getConnection(URL, "SA", ""); PreparedStatement ps = c.prepareStatement(pSql)) {
      ps.setObject(1, pArg);
      try (ResultSet rs = ps.executeQuery()) {
        // Returns the first column of the first row, or null when no row matches, so tests can
        // read what the table holds rather than the cache.
        return rs.next() ? rs.getObject(1) : null;
      }
    }
  }

  static String addAuthor(String pName) throws Exception {
    MutableRepositoryItem author = sRepository.createItem("author");
    author.setPropertyValue("name", pName);
    sRepository.addItem(author);
    // Returns the id the repository assigned, read after addItem.
    return author.getRepositoryId();
  }

  static String name(String pId) throws Exception {
    RepositoryItem author = sRepository.getItem(pId, "author");
    return author == null ? null : (String) author.getPropertyValue("name");
  }

  static GSAItemDescriptor descriptor(String pName) throws Exception {
    return (GSAItemDescriptor) sRepository.getItemDescriptor(pName);
  }

  @Test
  void simpleAndLockedCachesReadStaleUntilInvalidated() throws Exception {
    // simple: authors
    String id = addAuthor("Ursula");
    assertEquals("Ursula", name(id));
    sql("UPDATE lib_author SET name = ? WHERE id = ?", "Ursula K.", id);
    // Still the cached value: the row now says Ursula K., but the simple-mode entry is served
    // until removeItemFromCache drops it and the next read loads the row.
    assertEquals("Ursula", name(id));
    descriptor("author").removeItemFromCache(id);
    assertEquals("Ursula K.", name(id));
    sql("UPDATE lib_author SET name = ? WHERE id = ?", "U. K. Le Guin", id);
    RepositoryItem held = sRepository.getItem(id, "author");
    assertEquals("Ursula K.", held.getPropertyValue("name"));
    // After invalidateCaches, the item fetched before the call returns U. K. Le Guin too, so
    // invalidation reaches items that callers already hold.
    sRepository.invalidateCaches();
    // an item a caller still holds reads again too
    assertEquals("U. K. Le Guin", held.getPropertyValue("name"));
    assertEquals("U. K. Le Guin", name(id));

    // locked: books, read inside transactions with the lock manager's read locks
    MutableRepositoryItem book = sRepository.createItem("book");
    book.setPropertyValue("title", "Earthsea");
    book.setPropertyValue("pages", 200);
    sRepository.addItem(book);
    String bookId = book.getRepositoryId();
    sTM.begin();
    assertEquals(200, sRepository.getItem(bookId, "book").getPropertyValue("pages"));
    sTM.commit();
    sql("UPDATE lib_book SET pages = 210 WHERE id = ?", bookId);
    sTM.begin();
    // The row says 210, yet the locked-mode cache returns 200 in a new transaction until the entry
    // is removed below.
    assertEquals(200, sRepository.getItem(bookId, "book").getPropertyValue("pages"));
    sTM.commit();
    descriptor("book").removeItemFromCache(bookId);
    assertEquals(210, sRepository.getItem(bookId, "book").getPropertyValue("pages"));

    // an update through the repository takes the write lock and frees it at commit
    ClientLockManager locks = sRepository.getLockManager();
    sTM.begin();
    MutableRepositoryItem forUpdate = sRepository.getItemForUpdate(bookId, "book");
    forUpdate.setPropertyValue("pages", 220);
    sRepository.updateItem(forUpdate);
    sTM.commit();
    // No locks remain after commit, so the write lock taken by getItemForUpdate was released.
    assertEquals(0, locks.getLockCount());
    assertEquals(220, sRepository.getItem(bookId, "book").getPropertyValue("pages"));
    assertEquals(220, ((Number) value("SELECT pages FROM lib_book WHERE id = ?", bookId)).intValue());
  }

  @Test
  void lockedModeWriterWaitsForTheTransactionHoldingTheItem() throws Exception {
    MutableRepositoryItem book = sRepository.createItem("book");
    book.setPropertyValue("title", "Solaris");
    book.setPropertyValue("pages", 100);
    sRepository.addItem(book);
    String bookId = book.getRepositoryId();
    assertEquals(100, sRepository.getItem(bookId, "book").getPropertyValue("pages"));

    sTM.begin();
    MutableRepositoryItem mine = sRepository.getItemForUpdate(bookId, "book");
    mine.setPropertyValue("pages", 300);
    // A one-element array lets the lambda hand back either the value it read or the exception it
    // caught.
    Object[] seen = new Object[1];
    Thread other = new Thread(() -> {
      try {
        sTM.begin();
        seen[0] = sRepository.getItemForUpdate(bookId, "book").getPropertyValue("pages");
        sTM.commit();
      }
      catch (Exception exc) {
        seen[0] = exc;
      }
    });
    other.start();
    // Waits at most 500 ms. The thread being alive afterwards shows its getItemForUpdate is
    // blocked on the write lock this thread holds.
    other.join(500);
    // the other transaction waits for the write lock of the item
    assertTrue(other.isAlive());
    // Committing writes 300 and frees the lock, so the other thread then reads 300; join(10000)
    // bounds the wait in case it never finishes.
    sTM.commit();
    other.join(10000);
    assertEquals(300, seen[0]);
    assertEquals(300, ((Number) value("SELECT pages FROM lib_book WHERE id = ?", bookId)).intValue());
  }

  @Test
  void lockTimeoutEndsTheWaitOfASecondWriter() throws Exception {
    MutableRepositoryItem book = sRepository.createItem("book");
    book.setPropertyValue("title", "Roadside Picnic");
    sRepository.addItem(book);
    String bookId = book.getRepositoryId();
    // The lock timeout belongs to the shared repository, so the finally block puts it back to 0
    // whatever the outcome.
    sRepository.setLockTimeout(300);
    try {
      sTM.begin();
      sRepository.getItemForUpdate(bookId, "book").setPropertyValue("pages", 150);
      Object[] seen = new Object[1];
      Thread other = new Thread(() -> {
        try {
          sTM.begin();
          // Blocks on the write lock held by the test thread until the timeout ends the wait with
          // an exception.
          seen[0] = sRepository.getItemForUpdate(bookId, "book");
        }
        catch (Exception exc) {
          seen[0] = exc;
        }
        finally {
          try {
            // Ends the transaction begun on this thread whether getItemForUpdate returned or
            // threw.
            sTM.rollback();
          }
          catch (Exception exc) {
            // nothing to roll back
          }
        }
      });
      other.start();
      // Joined before committing, because the other writer must give up while the lock is still
      // held, not after commit frees it.
      other.join(5000);
      sTM.commit();
      other.join(5000);
      // the other writer gave up before the first committed
      assertTrue(seen[0] instanceof RepositoryException, String.valueOf(seen[0]));
      // 150 was only set, never passed to updateItem, yet the commit wrote it.
      assertEquals(150, ((Number) value("SELECT pages FROM lib_book WHERE id = ?", bookId)).intValue());
    }
    finally {
      sRepository.setLockTimeout(0);
    }
  }

  @Test
  void disabledCacheReadsTheDatabaseInEveryTransaction() throws Exception {
    GSAItemDescriptor desc = descriptor("author");
    String id = addAuthor("Italo");
    // The descriptor is shared by all tests, so simple mode is restored in the finally block.
    desc.setCacheMode("disabled");
    try {
      assertEquals("Italo", name(id));
      sql("UPDATE lib_author SET name = ? WHERE id = ?", "Italo Calvino", id);
      // With the cache disabled, the SQL change is seen on the very next read, unlike in the
      // simple-mode test.
      assertEquals("Italo Calvino", name(id));
      // within one transaction the value read stays the same
      sTM.begin();
      try {
        RepositoryItem author = sRepository.getItem(id, "author");
        assertEquals("Italo Calvino", author.getPropertyValue("name"));
        sql("UPDATE lib_author SET name = ? WHERE id = ?", "I. Calvino", id);
        // The I. Calvino row change is not seen through this item; the next read after commit
        // returns it.
        assertEquals("Italo Calvino", author.getPropertyValue("name"));
      }
      finally {
        sTM.commit();
      }
      assertEquals("I. Calvino", name(id));
    }
    finally {
      desc.setCacheMode("simple");
    }
  }

  @Test
  void rolledBackTransactionLeavesNoChange() throws Exception {
    String id = addAuthor("Stanislaw");
    assertEquals("Stanislaw", name(id));
    sTM.begin();
    MutableRepositoryItem author = sRepository.getItemForUpdate(id, "author");
    author.setPropertyValue("name", "Lem");
    sRepository.updateItem(author);
    assertEquals("Lem", name(id));
    MutableRepositoryItem created = sRepository.createItem("author");
    created.setPropertyValue("name", "Nobody");
    sRepository.addItem(created);
    String createdId = created.getRepositoryId();
    sTM.rollback();
    assertEquals("Stanislaw", name(id));
    // After rollback, both the repository and the table show the old name, so neither the cache
    // nor the row kept Lem.
    assertEquals("Stanislaw", value("SELECT name FROM lib_author WHERE id = ?", id));
    // the item added in the rolled-back transaction is at most a transient item again
    RepositoryItem again = sRepository.getItem(createdId, "author");
    assertTrue(again == null || again.isTransient());
    // No row was ever committed for the created author.
    assertNull(value("SELECT name FROM lib_author WHERE id = ?", createdId));
  }

  @Test
  void changesAreWrittenAtCommitAndAFailedWriteRollsBack() throws Exception {
    String id = addAuthor("Jorge");
    // set but never passed to updateItem: written when the transaction commits
    sTM.begin();
    // The property is only set on the item for update; the checks on the table and the repository
    // below show the commit wrote it.
    sRepository.getItemForUpdate(id, "author").setPropertyValue("born", 1899);
    sTM.commit();
    assertEquals(1899, ((Number) value("SELECT born FROM lib_author WHERE id = ?", id)).intValue());
    assertEquals(1899, sRepository.getItem(id, "author").getPropertyValue("born"));

    // name is NOT NULL: the write at commit fails and the whole transaction rolls back
    sTM.begin();
    MutableRepositoryItem author = sRepository.getItemForUpdate(id, "author");
    author.setPropertyValue("born", 1900);
    author.setPropertyValue("name", null);
    // Commit must throw RollbackException. The checks after it show that born stayed 1899 in both
    // table and cache and that name stayed Jorge, so no part of the change survived.
    assertThrows(RollbackException.class, () -> sTM.commit());
    assertEquals(1899, ((Number) value("SELECT born FROM lib_author WHERE id = ?", id)).intValue());
    assertEquals("Jorge", name(id));
    assertEquals(1899, sRepository.getItem(id, "author").getPropertyValue("born"));
  }
}
