/*
 * Runs a GSA repository against an in-memory database whose schema start() builds once, from the
 * repository's own generated DDL, before any test runs. The Nucleus, the repository and the DDL
 * text are static and shared by every test, so all tests work on the same tables. The helpers rows
 * and column read rows with plain SQL through the repository's data source. That lets the tests
 * check what was really written, apart from the repository's own read path and cache.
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
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SQL repository /test/gsa/Library stores authors and books (scalar columns, a reference,
 * a set, a list and a map table) in the tables it writes the DDL for itself, and creates,
 * reads, updates and removes them over HSQLDB.
 */
public class SqlRepositoryTest {

  /**
   * Started once for the class in start() and stopped in stop().
   */
  static Nucleus sNucleus;
  static GSARepository sRepository;
  /**
   * Kept so the DDL test can look at the exact text that built the schema, without generating it
   * again.
   */
  static String sDDL;

  @BeforeAll
  static void start() throws Exception {
    // The main and test config layers are joined with the platform path separator into one config
    // path, and /Initial is named as the initial service.
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo", "-initialService", "/Initial" });
    sRepository = (GSARepository) sNucleus.resolveName("/test/gsa/Library");
    // the repository's own DDL replaces whatever schema the in-memory database has
    sDDL = sRepository.generateSQL();
    try (Connection c = sRepository.getDataSource().getConnection(); Statement s = c.createStatement()) {
      // Statements are split on semicolons, and blank pieces such as the one after the last
      // semicolon are skipped. They run in the order the DDL gives, so each table is dropped
      // before it is created.
      for (String statement : sDDL.split(";")) {
        if (statement.isBlank())
          continue;
        // A failing DROP is tolerated, because a fresh database has no tables yet, but any other
        // failing statement ends setup with its exception.
        try {
          s.execute(statement);
        }
        catch (SQLException e) {
          // dropping a table that is not there yet
          if (!statement.trim().startsWith("DROP"))
            throw e;
        }
      }
    }
  }

  @AfterAll
  static void stop() throws Exception {
    // If startNucleus threw, sNucleus is still null and there is nothing to stop.
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /**
   * Returns one list per row, with the values in select order, or an empty list when nothing
   * matches. The result set, the statement and the connection are all closed before it returns.
   */
  static List<List<Object>> rows(String pSql) throws SQLException {
    List<List<Object>> rows = new ArrayList<>();
    try (Connection c = sRepository.getDataSource().getConnection(); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery(pSql)) {
      ResultSetMetaData md = rs.getMetaData();
      while (rs.next()) {
        List<Object> row = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
          Object v = rs.getObject(i);
          // whole numbers compare as Integer, whatever the column's SQL type
          if (v instanceof Number && !(v instanceof Double) && !(v instanceof Float))
            v = ((Number) v).intValue();
          row.add(v);
        }
        rows.add(row);
      }
    }
    return rows;
  }

  /**
   * Keeps only the first column of each row, in row order, so it gets the same integer narrowing
   * as rows.
   */
  static List<Object> column(String pSql) throws SQLException {
    List<Object> values = new ArrayList<>();
    for (List<Object> row : rows(pSql))
      values.add(row.get(0));
    return values;
  }

  @Test
  void ddlCreatesTheTablesTheRepositoryUses() throws Exception {
    // Collapsing whitespace lets the checks match however the generator breaks lines and indents.
    String ddl = sDDL.replaceAll("\\s+", " ");
    // Each of the five tables must be both dropped and created by the DDL.
    for (String table : new String[] {"lib_author", "lib_book", "lib_book_tags", "lib_book_chapters", "lib_book_notes"}) {
      assertTrue(ddl.contains("DROP TABLE " + table), table);
      assertTrue(ddl.contains("CREATE TABLE " + table + " ("), table);
    }
    // the list is keyed by its index, the set by its value, the map by its key
    assertTrue(ddl.contains("PRIMARY KEY(book_id, seq)"), ddl);
    assertTrue(ddl.contains("PRIMARY KEY(book_id, tag)"), ddl);
    assertTrue(ddl.contains("PRIMARY KEY(book_id, note_key)"), ddl);
    // The book's author column carries a foreign key to the author table's id.
    assertTrue(ddl.contains("REFERENCES lib_author(id)"), ddl);
    // a referenced table is dropped after, and created before, the tables that refer to it
    assertTrue(ddl.indexOf("DROP TABLE lib_book;") > ddl.indexOf("DROP TABLE lib_book_notes;"), ddl);
    assertTrue(ddl.indexOf("CREATE TABLE lib_book (") < ddl.indexOf("CREATE TABLE lib_book_tags ("), ddl);
    // the column types are read back from the database
    sRepository.mLastCheckTablesTime = -1;
    sRepository.loadColumnInfos();
    GSAPropertyDescriptor inPrint = (GSAPropertyDescriptor)
      ((GSAItemDescriptor) sRepository.getItemDescriptor("book")).getPropertyDescriptor("inPrint");
    assertTrue(inPrint.isJDBCTypesKnown());
    // The boolean inPrint is stored in a NUMERIC column, which is why in_print is read back below
    // as the number 1.
    assertEquals(Types.NUMERIC, inPrint.getJDBCTypes()[0]);
    try (Connection c = sRepository.getDataSource().getConnection()) {
      // Every table of every item descriptor is checked against the live schema over a single
      // connection.
      for (String name : sRepository.getItemDescriptorNames())
        for (Table t : ((GSAItemDescriptor) sRepository.getItemDescriptor(name)).getTables())
          assertTrue(t.check(c), t.getName());
    }
  }

  @Test
  void itemsAreCreatedReadUpdatedAndRemoved() throws Exception {
    // The author is added before the book, so the author row already exists when the book's
    // author_id refers to it under the foreign key.
    MutableRepositoryItem author = sRepository.createItem("author");
    author.setPropertyValue("name", "Ursula");
    author.setPropertyValue("born", 1929);
    sRepository.addItem(author);
    String authorId = author.getRepositoryId();

    MutableRepositoryItem book = sRepository.createItem("book");
    book.setPropertyValue("title", "The Dispossessed");
    book.setPropertyValue("pages", 387);
    book.setPropertyValue("price", 9.5);
    book.setPropertyValue("published", Timestamp.valueOf("1974-05-01 00:00:00"));
    book.setPropertyValue("author", author);
    book.setPropertyValue("tags", new HashSet<>(Arrays.asList("sf", "utopia")));
    book.setPropertyValue("chapters", new ArrayList<>(Arrays.asList("Anarres", "Urras", "Anarres again")));
    Map<String, String> notes = new HashMap<>();
    notes.put("isbn", "0-06-012563-2");
    notes.put("lang", "en");
    book.setPropertyValue("notes", notes);
    sRepository.addItem(book);
    String bookId = book.getRepositoryId();

    // the rows, as written
    String where = " WHERE book_id='" + bookId + "'";
    assertEquals(Arrays.asList(Arrays.asList("The Dispossessed", 387, authorId)),
                 rows("SELECT title, pages, author_id FROM lib_book WHERE id='" + bookId + "'"));
    // inPrint was never set on the book, yet its row holds 1.
    assertEquals(Arrays.asList(1), column("SELECT in_print FROM lib_book WHERE id='" + bookId + "'"));
    // List positions are written to seq starting at 0, so the three chapters get seq 0, 1 and 2.
    assertEquals(Arrays.asList(Arrays.asList(0, "Anarres"), Arrays.asList(1, "Urras"), Arrays.asList(2, "Anarres again")),
                 rows("SELECT seq, chapter FROM lib_book_chapters" + where + " ORDER BY seq"));
    // ORDER BY makes the order of the set's rows fixed for the comparison.
    assertEquals(Arrays.asList("sf", "utopia"), column("SELECT tag FROM lib_book_tags" + where + " ORDER BY tag"));
    assertEquals(Arrays.asList(Arrays.asList("isbn", "0-06-012563-2"), Arrays.asList("lang", "en")),
                 rows("SELECT note_key, note FROM lib_book_notes" + where + " ORDER BY note_key"));

    // read back from the database, not the cache
    sRepository.invalidateCaches();
    RepositoryItem read = sRepository.getItem(bookId, "book");
    assertEquals("The Dispossessed", read.getPropertyValue("title"));
    assertEquals(387, read.getPropertyValue("pages"));
    // price comes back as Double 9.5; rows would not narrow it, and neither does the repository.
    assertEquals(9.5, read.getPropertyValue("price"));
    assertEquals(Boolean.TRUE, read.getPropertyValue("inPrint"));
    // The dates are compared as milliseconds, so any Date subclass that comes back passes.
    assertEquals(Timestamp.valueOf("1974-05-01 00:00:00").getTime(),
                 ((java.util.Date) read.getPropertyValue("published")).getTime());
    assertEquals(Arrays.asList("Anarres", "Urras", "Anarres again"), read.getPropertyValue("chapters"));
    // Both sides are copied into a HashSet, so neither the collection class nor the order matters.
    assertEquals(new HashSet<>(Arrays.asList("sf", "utopia")), new HashSet<>((Collection<?>) read.getPropertyValue("tags")));
    assertEquals(notes, new HashMap<>((Map<?, ?>) read.getPropertyValue("notes")));
    RepositoryItem readAuthor = (RepositoryItem) read.getPropertyValue("author");
    assertEquals(authorId, readAuthor.getRepositoryId());
    assertEquals("Ursula", readAuthor.getPropertyValue("name"));
    assertEquals(1929, readAuthor.getPropertyValue("born"));

    // update scalar and multi-valued properties
    MutableRepositoryItem update = sRepository.getItemForUpdate(bookId, "book");
    update.setPropertyValue("title", "The Dispossessed: An Ambiguous Utopia");
    // Setting pages to null writes SQL NULL, as the row check below shows.
    update.setPropertyValue("pages", null);
    // The list shrinks from three to two and is reordered: the rows become seq 0 Urras and seq 1
    // Anarres, and seq 2 is gone.
    update.setPropertyValue("chapters", new ArrayList<>(Arrays.asList("Urras", "Anarres")));
    // The new set replaces the old one whole, so the rows for sf and utopia are deleted.
    update.setPropertyValue("tags", new LinkedHashSet<>(Arrays.asList("classic")));
    Map<String, String> newNotes = new HashMap<>(notes);
    newNotes.remove("isbn");
    // Now the notes keep lang, lose isbn and gain year, so the rows expected after the update are
    // lang and year.
    newNotes.put("year", "1974");
    update.setPropertyValue("notes", newNotes);
    sRepository.updateItem(update);
    assertEquals(Arrays.asList(Arrays.asList("The Dispossessed: An Ambiguous Utopia", null)),
                 rows("SELECT title, pages FROM lib_book WHERE id='" + bookId + "'"));
    assertEquals(Arrays.asList("Urras", "Anarres"), column("SELECT chapter FROM lib_book_chapters" + where + " ORDER BY seq"));
    assertEquals(Arrays.asList("classic"), column("SELECT tag FROM lib_book_tags" + where));
    assertEquals(Arrays.asList(Arrays.asList("lang", "en"), Arrays.asList("year", "1974")),
                 rows("SELECT note_key, note FROM lib_book_notes" + where + " ORDER BY note_key"));
    // The caches are dropped again, so this read sees the updated rows and not the cached item.
    sRepository.invalidateCaches();
    read = sRepository.getItem(bookId, "book");
    assertNull(read.getPropertyValue("pages"));
    assertEquals(Arrays.asList("Urras", "Anarres"), read.getPropertyValue("chapters"));
    assertEquals(newNotes, new HashMap<>((Map<?, ?>) read.getPropertyValue("notes")));

    // remove: every row of the book goes, the author stays
    sRepository.removeItem(bookId, "book");
    for (String table : new String[] {"lib_book_tags", "lib_book_chapters", "lib_book_notes"})
      assertEquals(0, rows("SELECT * FROM " + table + where).size(), table);
    assertEquals(0, rows("SELECT * FROM lib_book WHERE id='" + bookId + "'").size());
    // getItem returns null for an id that has been removed.
    assertNull(sRepository.getItem(bookId, "book"));
    assertEquals("Ursula", sRepository.getItem(authorId, "author").getPropertyValue("name"));
    // The author is removed only after the book row that refers to it under the foreign key is
    // gone.
    sRepository.removeItem(authorId, "author");
    assertEquals(0, rows("SELECT * FROM lib_author WHERE id='" + authorId + "'").size());
  }

  @Test
  void aDoubleIdKeepsTheGeneratedValue() throws Exception {
    // A stand-alone descriptor with a Double id type and the id space bigDouble, not one taken
    // from the repository's definition.
    GSAItemDescriptor desc = new GSAItemDescriptor(sRepository);
    desc.mIdTypes = new Class<?>[] { Double.class };
    desc.setIdSpaceNames(new String[] { "bigDouble" });
    // 2^24 + 1, the first whole number that a float cannot hold
    sRepository.getIdGenerator().reserveIdsUpTo("bigDouble", 16777216);
    // A value that passed through float would come back as 16777216.0 and fail this check.
    assertEquals(16777217.0, ((SingleValueGSAId) desc.getNewId()).getValue());
  }

  @Test
  void aFailedInsertOfOneTableWritesNoRowOfTheItem() throws Exception {
    MutableRepositoryItem book = sRepository.createItem("book");
    book.setPropertyValue("title", "Lathe of Heaven");
    // the primary row is written, then the chapter is too long for its column
    book.setPropertyValue("chapters", new ArrayList<>(Arrays.asList("One", "x".repeat(300))));
    // The failed insert surfaces from addItem as a RepositoryException.
    assertThrows(RepositoryException.class, () -> sRepository.addItem(book));
    // The id is still set after the failure, so it can be used to look for leftover rows.
    String id = book.getRepositoryId();
    // Even the primary row that was inserted first is gone, so the whole add was rolled back
    // together.
    assertEquals(0, rows("SELECT * FROM lib_book WHERE id='" + id + "'").size());
    assertEquals(0, rows("SELECT * FROM lib_book_chapters WHERE book_id='" + id + "'").size());
  }
}
