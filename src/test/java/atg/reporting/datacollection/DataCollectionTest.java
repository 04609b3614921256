/*
 * Starts one Nucleus for all tests of the class, on a config layer holding a test queue, a
 * recording listener, a data source and an id source. The first test feeds five items through the
 * queue and waits for the listener to hold them in order. The second reserves two blocks of ids,
 * then turns logging off and expects a reservation to be refused.
 */
package atg.reporting.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import atg.service.datacollection.DataCollectorQueue;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A data collector queue passes its items through a listener service to the listeners
 * in order; the reporting id source reserves blocks of ids from a table.
 */
public class DataCollectionTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/datacollection", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    // The Nucleus is shared by both tests, so it is stopped only once, after the last one.
    sNucleus.stopService();
  }

  @Test
  void queuePassesItemsInOrder() throws Exception {
    DataCollectorQueue queue = (DataCollectorQueue) sNucleus.resolveName("/services/test/Queue");
    RecordingListener recorder = (RecordingListener) sNucleus.resolveName("/services/test/Recorder");
    for (int i = 0; i < 5; i++)
      queue.addDataItem("item" + i);
    // flush hands the queued items on, but delivery may finish later. The loop below therefore
    // polls every 20 ms, for at most 5 s, before the order is checked.
    queue.flush();
    long end = System.currentTimeMillis() + 5000;
    while (recorder.mItems.size() < 5 && System.currentTimeMillis() < end)
      Thread.sleep(20);
    assertEquals(Arrays.asList("item0", "item1", "item2", "item3", "item4"), recorder.mItems);
  }

  @Test
  void idSourceReservesConsecutiveBlocksAndRefusesWhenDisabled() throws Exception {
    DataSource ds = (DataSource) sNucleus.resolveName("/services/test/DataSource");
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      // The id source keeps its seeds in this table, so the table must exist before the first
      // reservation.
      s.execute("CREATE TABLE dcs_id_source (id_space_name VARCHAR(100) PRIMARY KEY, seed BIGINT NOT NULL)");
    }
    ReportingSqlIdSource ids = (ReportingSqlIdSource) sNucleus.resolveName("/services/test/IdSource");
    assertEquals(new Vector<Long>(Arrays.asList(100L, 101L, 102L)), ids.reserveIds(3));
    // Blocks follow each other: 100 to 102, then 103 and 104.
    assertEquals(new Vector<Long>(Arrays.asList(103L, 104L)), ids.reserveIds(2));
    ids.setEnableLogging(false);
    // With logging disabled, a reservation throws LoggingException instead of handing out ids.
    assertThrows(LoggingException.class, () -> ids.reserveIds(1));
  }
}
