/*
 * One Nucleus with the services/small layer and /Initial serves all tests, and each test resolves
 * one service by path, exercises it and checks its counters or output. The CSV tests write and
 * read files in a JUnit temporary directory. The SQL test builds its own table in an in-memory
 * HSQLDB database. The performance monitor is reached through static methods, so its shared
 * statistics are reset first. The last test builds two SecureRandomService instances by hand,
 * outside Nucleus.
 */
package atg.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.beans.DynamicBeans;
import atg.nucleus.Nucleus;
import atg.service.bytecache.LRUByteCache;
import atg.service.bytecache.LRUByteCacheEntry;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.random.SecureRandomConfiguration;
import atg.service.random.SecureRandomService;
import atg.service.transfer.FileExportOperation;
import atg.service.transfer.FileImportOperation;
import atg.service.transfer.FileRow;
import atg.service.transfer.TransferException;
import atg.service.transfer.csv.CSVFileHandler;
import atg.service.util.SQLQueryResults;
import atg.service.virusscan.NoOpVirusScanner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The smaller services, each resolved from the services/small test layer: the LRU byte
 * cache, the CSV export and import, the SQL query results, the no-op virus scanner, the
 * performance monitor and the secure random service.
 */
public class SmallServicesTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/small", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void byteCacheEvictsLeastRecentlyUsedAndRefusesOversizeEntries() {
    // The asserts fix the capacity between 90 and 100 bytes. Three 30-byte entries fit, but a
    // fourth does not, so it is under 120. A 50-byte entry counts as half or more, so it is at
    // most 100.
    LRUByteCache cache = (LRUByteCache) sNucleus.resolveName("/services/test/ByteCache");
    cache.putEntry("a", new LRUByteCacheEntry("a", new byte[30]));
    cache.putEntry("b", new LRUByteCacheEntry("b", new byte[30]));
    cache.putEntry("c", new LRUByteCacheEntry("c", new byte[30]));
    // Reading a makes it the most recently used, which leaves b as the oldest; this is also the
    // first hit.
    assertNotNull(cache.getEntry("a"));
    // no room for d: b, now the least recently used, makes way
    assertTrue(cache.putEntry("d", new LRUByteCacheEntry("d", new byte[30])));
    assertNull(cache.getEntry("b"));
    assertNotNull(cache.getEntry("a"));
    assertNotNull(cache.getEntry("c"));
    // Three 30-byte entries remain after b's eviction: 3 × 30 = 90.
    assertEquals(90, cache.getUsedSize());
    // half the cache or more is refused, and evicts nothing
    assertFalse(cache.putEntry("e", new LRUByteCacheEntry("e", new byte[50])));
    // Only the refused e counts; d was accepted once b made room.
    assertEquals(1, cache.getOversizeRequestCount());
    assertEquals(3, cache.getEntriesCount());
    // Hits are a on two reads and c on one, giving 3; the single miss is b after its eviction.
    assertEquals(3, cache.getCacheHitCount());
    assertEquals(1, cache.getCacheMissCount());
  }

  @Test
  void csvRowsExportAndImportWithQuotedValues(@TempDir Path pDir) throws Exception {
    CSVFileHandler handler = (CSVFileHandler) sNucleus.resolveName("/services/test/CSVHandler");
    File file = pDir.resolve("people.csv").toFile();
    FileExportOperation export = handler.createExportOperation(file, new String[] {"name", "note"}, false);
    export.startOperation();
    FileRow row = new FileRow();
    // The comma in the value forces quoting on export.
    row.addRowValue("name", "Smith, Jo");
    // Embedded quotes are doubled and the newline stays inside the quoted field, as the expected
    // file text shows.
    row.addRowValue("note", "says \"hi\"\non two lines");
    FileRow plain = new FileRow();
    plain.addRowValue("name", "Lee");
    plain.addRowValue("note", "");
    export.writeRows(new FileRow[] {row, plain});
    export.endOperation();
    // Only the start is compared because the Lee row follows, with its empty note written as
    // nothing.
    assertTrue(Files.readString(file.toPath()).startsWith("name,note\n\"Smith, Jo\",\"says \"\"hi\"\"\non two lines\"\n"));

    FileImportOperation in = handler.createImportOperation(file, 0);
    in.startOperation();
    assertArrayEquals(new String[] {"name", "note"}, in.getHeaders());
    // Asks for up to 10 rows and gets 2. The two-line quoted value reads back as a single row.
    FileRow[] rows = in.getNextRows(10);
    in.endOperation();
    assertEquals(2, rows.length);
    assertEquals("Smith, Jo", rows[0].getRowValues().get("name"));
    assertEquals("says \"hi\"\non two lines", rows[0].getRowValues().get("note"));
    assertEquals("Lee", rows[1].getRowValues().get("name"));

    // a row with another number of columns than the header is refused
    Files.writeString(file.toPath(), "name,note\nonly one\n");
    FileImportOperation bad = handler.createImportOperation(file, 0);
    bad.startOperation();
    // The mismatch is only found when rows are read, not at startOperation; endOperation still
    // runs afterwards to close the file.
    assertThrows(TransferException.class, () -> bad.getNextRows(10));
    bad.endOperation();
  }

  @Test
  void csvExportWritesEmptyValuesForARowWithNoValues(@TempDir Path pDir) throws Exception {
    CSVFileHandler handler = (CSVFileHandler) sNucleus.resolveName("/services/test/CSVHandler");
    File file = pDir.resolve("empty.csv").toFile();
    FileExportOperation export = handler.createExportOperation(file, new String[] {"name", "note"}, false);
    export.startOperation();
    FileRow lee = new FileRow();
    lee.addRowValue("name", "Lee");
    export.writeRows(new FileRow[] {new FileRow(), lee});
    export.endOperation();
    // Missing values are written as empty strings. The empty row becomes "," and the row with only
    // a name becomes "Lee,".
    assertEquals("name,note\n,\nLee,\n", Files.readString(file.toPath()));
  }

  @Test
  void csvImportEndingInsideQuotesKeepsTheLastValue(@TempDir Path pDir) throws Exception {
    CSVFileHandler handler = (CSVFileHandler) sNucleus.resolveName("/services/test/CSVHandler");
    File file = pDir.resolve("open.csv").toFile();
    // The file ends while a quoted value is still open.
    Files.writeString(file.toPath(), "name,note\nLee,\"open\n");
    FileImportOperation in = handler.createImportOperation(file, 0);
    in.startOperation();
    FileRow[] rows = in.getNextRows(10);
    in.endOperation();
    assertEquals(1, rows.length);
    // The value read so far is kept, and the trailing newline inside the open quote is dropped.
    assertEquals("open", rows[0].getRowValues().get("note"));
  }

  @Test
  void sqlQueryResultsEnumerateRowsInBatches() throws Exception {
    Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:services_small", "SA", "");
    try (Statement s = c.createStatement()) {
      s.execute("CREATE TABLE city (name VARCHAR(40), population INT)");
      s.execute("INSERT INTO city VALUES ('Lyon', 520000), ('Nantes', 320000), ('Metz', NULL)");
    }
    Statement st = c.createStatement();
    // Batches of 2 over three rows: one full batch, then a short batch of 1, which is the one that
    // closes the connection.
    SQLQueryResults results = new SQLQueryResults(false, c, st,
      st.executeQuery("SELECT name, population FROM city ORDER BY name"), sNucleus, 2);
    List<Object> names = new ArrayList<>();
    List<Object> populations = new ArrayList<>();
    while (results.hasMoreElements()) {
      Object r = results.nextElement();
      names.add(DynamicBeans.getPropertyValue(r, "name"));
      // "name" and "POPULATION" both resolve, so property lookup on a result row does not depend
      // on case.
      populations.add(DynamicBeans.getPropertyValue(r, "POPULATION"));
    }
    assertEquals(List.of("Lyon", "Metz", "Nantes"), names);
    assertEquals(520000, populations.get(0));
    // Ordered by name, Metz sits at index 1, and its NULL population comes back as null.
    assertNull(populations.get(1));
    // the last short batch closed the connection
    assertTrue(c.isClosed());
  }

  @Test
  void noOpVirusScannerReportsItsConfiguredAnswer(@TempDir Path pDir) throws Exception {
    NoOpVirusScanner scanner = (NoOpVirusScanner) sNucleus.resolveName("/services/test/VirusScanner");
    Path f = Files.writeString(pDir.resolve("upload.txt"), "content");
    // The count is read first because the shared component may already have been called elsewhere.
    int before = scanner.getNumInvocations();
    // hasVirus returns the configured answer as a string, whatever the file holds.
    assertEquals("EICAR-Test", scanner.hasVirus(f.toFile()));
    assertEquals(before + 1, scanner.getNumInvocations());
  }

  @Test
  void performanceMonitorTimesNestedOperationsInTheConfiguredMode() {
    // Resolved only for its effect on the static monitor, whose mode is checked next.
    sNucleus.resolveName("/services/test/PerformanceMonitor");
    assertEquals(PerformanceMonitor.TIME, PerformanceMonitor.getMonitorMode());
    // Statistics live in static state shared by the whole JVM, so earlier counts are cleared.
    PerformanceMonitor.resetStatistics();
    PerformanceMonitor.startOperation("render", "/home");
    // The stack is now render /home, then query; ending this query records the first query count.
    PerformanceMonitor.startOperation("query");
    PerformanceMonitor.endOperation("query");
    PerformanceMonitor.startOperation("query");
    // only the innermost open operation may end
    assertThrows(PerfStackMismatchException.class, () -> PerformanceMonitor.endOperation("render", "/home"));
    // Cancelling removes the open query without recording it, so query still counts 1 and render
    // can end.
    PerformanceMonitor.cancelOperation("query");
    PerformanceMonitor.endOperation("render", "/home");
    assertEquals(1, PerformanceMonitor.getStatistics("query", null).getCount());
    assertEquals(1, PerformanceMonitor.getStatistics("render", "/home").getCount());
    // Both operations are closed or cancelled, so nothing is left open.
    assertEquals(0, PerformanceMonitor.getOpenOperationCount());
  }

  @Test
  void secureRandomServiceUsesTheConfiguredAlgorithm() {
    SecureRandomService random = (SecureRandomService) sNucleus.resolveName("/services/test/SecureRandom");
    assertEquals("SHA1PRNG", random.getSecureRandom().getAlgorithm());
    byte[] a = new byte[16], b = new byte[16];
    random.nextBytes(a);
    random.nextBytes(b);
    // Two 16-byte draws from the same generator differ.
    assertFalse(java.util.Arrays.equals(a, b));
  }

  @Test
  void fastSeedsAddToTheGeneratorsOwnSeed() throws Exception {
    SecureRandomConfiguration config = new SecureRandomConfiguration();
    config.setAlgorithm("SHA1PRNG");
    config.setAllowFastSeed(true);
    SecureRandomService a = new SecureRandomService(), b = new SecureRandomService();
    a.setConfiguration(config);
    b.setConfiguration(config);
    // Started directly with a null event, so no Nucleus takes part.
    a.startService(null);
    b.startService(null);
    // Eight values go into the static pool both generators share. Their outputs still differ
    // afterwards, so each keeps a seed of its own beyond the shared input.
    for (int i = 0; i < 8; i++) SecureRandomService.accumulateRandomness(i);
    byte[] x = new byte[16], y = new byte[16];
    a.nextBytes(x);
    b.nextBytes(y);
    assertFalse(java.util.Arrays.equals(x, y));
  }
}
