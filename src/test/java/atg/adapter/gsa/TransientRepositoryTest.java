/*
 * Runs a TransientRepository that keeps its items in memory. Each test starts its own Nucleus over
 * three config layers and resolves /test/gsa/Scratch. It stops Nucleus in a finally block, so a
 * failed assertion does not leave it running for the next test. One test adds, reads, changes and
 * removes items inside and outside transactions of the repository's transaction manager. The other
 * queries with RQL the items that the definition files load.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import java.io.File;
import javax.transaction.TransactionManager;
import org.junit.jupiter.api.Test;

/**
 * A TransientRepository over the definitions of library.xml, with no data source, keeps
 * its items in memory: added, read with their references, changed and removed.
 */
public class TransientRepositoryTest {

  /**
   * The three layers are joined into one config path, with the transient layer last.
   */
  static Nucleus start() throws Exception {
    return Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo" + File.pathSeparator
        + "src/test/resources/gsa/transient", "-initialService", "/Initial" });
  }

  @Test
  void itemsLiveInMemory() throws Exception {
    Nucleus nucleus = start();
    try {
      TransientRepository repository = (TransientRepository) nucleus.resolveName("/test/gsa/Scratch");
      // With no data source, every item here lives in memory only.
      assertNull(repository.getDataSource());
      TransactionManager tm = repository.getTransactionManager();
      // Both adds are committed in one transaction, the author before the book that refers to it.
      tm.begin();
      MutableRepositoryItem author = repository.createItem("author");
      author.setPropertyValue("name", "Mary Shelley");
      repository.addItem(author);
      MutableRepositoryItem book = repository.createItem("book");
      book.setPropertyValue("title", "Frankenstein");
      book.setPropertyValue("author", author);
      repository.addItem(book);
      tm.commit();

      RepositoryItem read = repository.getItem(book.getRepositoryId(), "book");
      assertEquals("Frankenstein", read.getPropertyValue("title"));
      // Reading the book's author reference gives back the author item, with its name.
      assertEquals("Mary Shelley", ((RepositoryItem) read.getPropertyValue("author")).getPropertyValue("name"));

      // an added item changed outside a transaction, then inside one, keeps the change
      MutableRepositoryItem change = repository.getItemForUpdate(book.getRepositoryId(), "book");
      change.setPropertyValue("title", "The Modern Prometheus");
      // No transaction is open here, so the update is applied on its own.
      repository.updateItem(change);
      assertEquals("The Modern Prometheus", repository.getItem(book.getRepositoryId(), "book").getPropertyValue("title"));
      tm.begin();
      change = repository.getItemForUpdate(book.getRepositoryId(), "book");
      change.setPropertyValue("title", "Frankenstein; or, The Modern Prometheus");
      repository.updateItem(change);
      tm.commit();
      assertEquals("Frankenstein; or, The Modern Prometheus",
                   repository.getItem(book.getRepositoryId(), "book").getPropertyValue("title"));

      repository.removeItem(book.getRepositoryId(), "book");
      // An item that has been removed reads back as null.
      assertNull(repository.getItem(book.getRepositoryId(), "book"));
    }
    finally {
      nucleus.stopService();
    }
  }

  /** The items of the definition files are added once the repository is ready, and RQL queries are answered from memory. */
  @Test
  void definitionFileItemsAreQueriedInMemory() throws Exception {
    Nucleus nucleus = start();
    try {
      TransientRepository repository = (TransientRepository) nucleus.resolveName("/test/gsa/Scratch");
      // nothing but the repository holds the items of scratch.xml
      System.gc();
      RepositoryView authors = repository.getView("author");
      // born > 1800, ordered by name, matches two authors: s-a3 sorts before s-a1.
      RepositoryItem[] found = RqlStatement.parseRqlStatement("born > ?0 ORDER BY name").executeQuery(authors, new Object[] { 1800 });
      assertEquals(2, found.length);
      assertEquals("s-a3", found[0].getRepositoryId());
      assertEquals("s-a1", found[1].getRepositoryId());
      assertEquals(3, RqlStatement.parseRqlStatement("ALL").executeCountQuery(authors, null));
      // A query with no matches returns null, not an empty array.
      assertNull(RqlStatement.parseRqlStatement("name STARTS WITH \"Mary\"").executeQuery(authors, null));
      // IGNORECASE lets the lower-case literal match the stored name.
      assertEquals(1, RqlStatement.parseRqlStatement("name EQUALS IGNORECASE \"anne rice\"").executeCountQuery(authors, null));
      // s-a9 does not exist, so only two ids come back, again ordered by name.
      found = RqlStatement.parseRqlStatement("ID IN { \"s-a3\", \"s-a1\", \"s-a9\" } ORDER BY name").executeQuery(authors, null);
      assertEquals(2, found.length);
      assertEquals("s-a3", found[0].getRepositoryId());
    }
    finally {
      nucleus.stopService();
    }
  }
}
