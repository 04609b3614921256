package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import java.io.File;
import javax.transaction.TransactionManager;
import org.junit.jupiter.api.Test;

/**
 * Job 4: a TransientRepository over the definitions of library.xml, with no data source, keeps
 * its items in memory: added, read with their references, changed and removed.
 */
public class TransientRepositoryTest {

  @Test
  void itemsLiveInMemory() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo" + File.pathSeparator
        + "src/test/resources/gsa/transient", "-initialService", "/Initial" });
    try {
      TransientRepository repository = (TransientRepository) nucleus.resolveName("/test/gsa/Scratch");
      assertNull(repository.getDataSource());
      TransactionManager tm = repository.getTransactionManager();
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
      assertEquals("Mary Shelley", ((RepositoryItem) read.getPropertyValue("author")).getPropertyValue("name"));

      // an added item changed outside a transaction, then inside one, keeps the change
      MutableRepositoryItem change = repository.getItemForUpdate(book.getRepositoryId(), "book");
      change.setPropertyValue("title", "The Modern Prometheus");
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
      assertNull(repository.getItem(book.getRepositoryId(), "book"));
    }
    finally {
      nucleus.stopService();
    }
  }
}
