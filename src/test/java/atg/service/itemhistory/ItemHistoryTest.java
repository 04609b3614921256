package atg.service.itemhistory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ItemHistoryChangeListener, configured from a .properties file on a SQL repository,
 * records a changed price in a history item; a removal is not recorded.
 */
public class ItemHistoryTest {

  static Nucleus sNucleus;
  static MutableRepository sPrices;

  @BeforeAll
  static void start() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:services_itemhistory", "SA", "");
         Statement s = c.createStatement()) {
      for (String sql : Files.readString(Path.of("src/test/resources/services/itemhistory/services/test/prices.sql")).split(";"))
        if (sql.trim().length() > 0)
          s.execute(sql);
    }
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/itemhistory", "-initialService", "/Initial" });
    sPrices = (MutableRepository) sNucleus.resolveName("/services/test/Prices");
    sNucleus.resolveName("/services/test/PriceHistory");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void changedItemLeavesHistoryEntry() {
    // a guard: the listener copies in a transaction of its own, and a read there of a row that
    // the suspended change holds locked would wait for ever
    assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
      MutableRepositoryItem item = sPrices.createItem("price");
      item.setPropertyValue("sku", "sku1");
      item.setPropertyValue("amount", 100);
      String id = sPrices.addItem(item).getRepositoryId();
      // an insert is not recorded unless recordOnInsert is set
      assertNull(sPrices.getItem(id, "priceHistory"));

      MutableRepositoryItem update = sPrices.getItemForUpdate(id, "price");
      update.setPropertyValue("amount", 120);
      sPrices.updateItem(update);
      // the entry holds the values the item had before the change, which is not yet committed
      // when the listener copies them
      RepositoryItem history = sPrices.getItem(id, "priceHistory");
      assertEquals(100, history.getPropertyValue("oldAmount"));
      assertEquals("sku1", history.getPropertyValue("sku"));

      // a removal is no update and leaves no entry
      item = sPrices.createItem("price");
      item.setPropertyValue("sku", "sku2");
      String removed = sPrices.addItem(item).getRepositoryId();
      sPrices.removeItem(removed, "price");
      assertNull(sPrices.getItem(removed, "priceHistory"));
    });
  }
}
