/*
 * Checks that queries on the book and author types return the right items once turned into SQL.
 * Setup starts Nucleus, drops the whole PUBLIC schema and recreates it from the repository's
 * generated SQL. It adds two authors and five books, each with pages, an optional price, an
 * optional author, tags and an isbn note, then empties the caches. Every test reads that fixed
 * data through the book view sBooks. Tests compare sorted id sets where order does not matter and
 * id lists where it does.
 */
package atg.adapter.gsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queries of the SQL repository /test/gsa/Library, built with its QueryBuilder and with RQL,
 * run as SQL over HSQLDB: comparisons, AND / OR / NOT, pattern matches, INCLUDES ANY on a set
 * table, IS NULL, ID IN, property paths through a reference and a map, COUNT, ORDER BY with
 * RANGE and ?n parameters; referenced-by queries.
 */
public class SqlQueryTest {

  static Nucleus sNucleus;
  static GSARepository sRepository;
  static RepositoryView sBooks;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/repo", "-initialService", "/Initial" });
    sRepository = (GSARepository) sNucleus.resolveName("/test/gsa/Library");
    String ddl = sRepository.generateSQL();
    try (Connection c = sRepository.getDataSource().getConnection(); Statement s = c.createStatement()) {
      // Removes every table first, so the creates below start from an empty schema; the generated
      // DROP statements are skipped for that reason.
      s.execute("DROP SCHEMA PUBLIC CASCADE");
      for (String statement : ddl.split(";")) {
        if (!statement.isBlank() && !statement.trim().startsWith("DROP"))
          s.execute(statement);
      }
    }
    MutableRepositoryItem ann = author("q-a1", "Ann Lee", 1950);
    MutableRepositoryItem bob = author("q-a2", "Bob Stone", 1970);
    book("q-b1", "First Light", 120, 9.5, ann, "sea", "sky");
    book("q-b2", "Second Tide", 80, null, ann, "sea");
    book("q-b3", "Dark Matter", 300, 20.0, bob, "space", "sky");
    book("q-b4", "Light Years", 450, 15.0, bob);
    book("q-b5", "Silent Sea", 200, null, null, "sea", "quiet");
    // Empties the caches, so the queries below build their items from the stored rows.
    sRepository.invalidateCaches();
    sBooks = sRepository.getView("book");
  }

  static MutableRepositoryItem author(String pId, String pName, int pBorn) throws Exception {
    MutableRepositoryItem a = sRepository.createItem(pId, "author");
    a.setPropertyValue("name", pName);
    a.setPropertyValue("born", pBorn);
    sRepository.addItem(a);
    return a;
  }

  static void book(String pId, String pTitle, int pPages, Double pPrice, RepositoryItem pAuthor,
                   String... pTags) throws Exception {
    MutableRepositoryItem b = sRepository.createItem(pId, "book");
    b.setPropertyValue("title", pTitle);
    b.setPropertyValue("pages", pPages);
    b.setPropertyValue("price", pPrice);
    b.setPropertyValue("author", pAuthor);
    b.setPropertyValue("tags", new HashSet<>(Arrays.asList(pTags)));
    Map<String, String> notes = new HashMap<>();
    // Each book gets one note keyed "isbn", for example "isbn-q-b3" for q-b3, which the RQL
    // map-path query looks up.
    notes.put("isbn", "isbn-" + pId);
    b.setPropertyValue("notes", notes);
    sRepository.addItem(b);
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /** The ids of the items, in order. */
  static List<String> ids(RepositoryItem[] pItems) {
    List<String> ids = new ArrayList<>();
    // A null array, which the view returns when nothing matches, gives an empty list.
    if (pItems != null)
      for (RepositoryItem item : pItems)
        ids.add(item.getRepositoryId());
    return ids;
  }

  /** The ids of the items, sorted. */
  static TreeSet<String> idSet(RepositoryItem[] pItems) {
    return new TreeSet<>(ids(pItems));
  }

  static TreeSet<String> set(String... pIds) {
    return new TreeSet<>(Arrays.asList(pIds));
  }

  static RepositoryItem[] rql(String pStatement, Object... pParams) throws RepositoryException {
    return RqlStatement.parseRqlStatement(pStatement).executeQuery(sBooks, pParams);
  }

  @Test
  void queryBuilderQueriesRunAsSql() throws Exception {
    QueryBuilder b = sBooks.getQueryBuilder();
    QueryExpression pages = b.createPropertyQueryExpression("pages");
    QueryExpression title = b.createPropertyQueryExpression("title");
    // Only q-b2 has 100 pages or fewer (80), so the other four books match.
    Query longBooks = b.createComparisonQuery(pages, b.createConstantQueryExpression(100), QueryBuilder.GREATER_THAN);
    // Case is ignored here, so "LIGHT" matches "First Light" and "Light Years".
    Query light = b.createPatternMatchQuery(title, b.createConstantQueryExpression("LIGHT"), QueryBuilder.CONTAINS, true);
    assertEquals(set("q-b1", "q-b3", "q-b4", "q-b5"), idSet(sBooks.executeQuery(longBooks)));
    assertEquals(set("q-b1", "q-b4"), idSet(sBooks.executeQuery(light)));
    // Of the four long books, q-b1 and q-b4 contain "light", leaving q-b3 and q-b5.
    assertEquals(set("q-b3", "q-b5"),
                 idSet(sBooks.executeQuery(b.createAndQuery(new Query[] { longBooks, b.createNotQuery(light) }))));
    // Case-sensitive: only "Second Tide" and "Silent Sea" start with "S"; together with the two
    // "light" titles, the OR gives four books.
    Query startsS = b.createPatternMatchQuery(title, b.createConstantQueryExpression("S"), QueryBuilder.STARTS_WITH, false);
    assertEquals(set("q-b1", "q-b2", "q-b4", "q-b5"),
                 idSet(sBooks.executeQuery(b.createOrQuery(new Query[] { light, startsS }))));
    assertEquals(set("q-b2", "q-b5"),
                 idSet(sBooks.executeQuery(b.createIsNullQuery(b.createPropertyQueryExpression("price")))));
    // "sea" is in the tags of q-b1, q-b2 and q-b5; "nothing" matches no book and adds none.
    assertEquals(set("q-b1", "q-b2", "q-b5"), idSet(sBooks.executeQuery(b.createIncludesAnyQuery(
      b.createPropertyQueryExpression("tags"), b.createConstantQueryExpression(Arrays.asList("sea", "nothing"))))));
    assertEquals(set("q-b1", "q-b3"), idSet(sBooks.executeQuery(b.createIncludesAllQuery(
      b.createPropertyQueryExpression("tags"), b.createConstantQueryExpression(Arrays.asList("sky"))))));
    // The order of the given ids does not matter, and an unknown id such as q-none is ignored.
    assertEquals(set("q-b2", "q-b4"), idSet(sBooks.executeQuery(b.createIdMatchingQuery(new String[] { "q-b4", "q-b2", "q-none" }))));
    // An empty id list matches nothing, and the view answers with null rather than an empty array.
    assertNull(sBooks.executeQuery(b.createIdMatchingQuery(new String[0])));
    // Follows the author reference: only Ann Lee (born 1950) is before 1960, so her two books are
    // counted.
    Query annBooks = b.createComparisonQuery(
      b.createPropertyQueryExpression(b.createPropertyQueryExpression("author"), "born"),
      b.createConstantQueryExpression(1960), QueryBuilder.LESS_THAN);
    assertEquals(2, sBooks.executeCountQuery(annBooks));
    // Two "light" books plus q-b5, which has no author, make three.
    assertEquals(3, sBooks.executeCountQuery(
      b.createOrQuery(new Query[] { light, b.createIsNullQuery(b.createPropertyQueryExpression("author")) })));
  }

  @Test
  void referencedByQueriesSelectTheReferencedItems() throws Exception {
    RepositoryView authors = sRepository.getView("author");
    QueryBuilder b = sBooks.getQueryBuilder();
    RepositoryPropertyDescriptor author = (RepositoryPropertyDescriptor) sBooks.getItemDescriptor().getPropertyDescriptor("author");
    Query shortBooks = b.createComparisonQuery(b.createPropertyQueryExpression("pages"),
                                               b.createConstantQueryExpression(250), QueryBuilder.LESS_THAN);
    // Selects authors named by a book under 250 pages: q-b1 and q-b2 name Ann Lee, q-b5 names no
    // one, and Bob Stone's books have 300 and 450 pages.
    Query byShortBooks = authors.getQueryBuilder().createReferencedByQuery(author, shortBooks);
    assertEquals(set("q-a1"), idSet(authors.executeQuery(byShortBooks)));
    // a short book without an author (q-b5) leaves the negation intact
    assertEquals(set("q-a2"), idSet(authors.executeQuery(authors.getQueryBuilder().createNotQuery(byShortBooks))));
  }

  @Test
  void rqlStatementsRunAsSql() throws Exception {
    // pages >= 200 gives q-b3, q-b4 and q-b5; the title rule drops "Silent Sea"; the prices 20.0
    // and 15.0 both differ from 9.5.
    assertEquals(set("q-b3", "q-b4"), idSet(rql("pages >= ?0 AND NOT title STARTS WITH \"S\" AND price != 9.5", 200)));
    assertEquals(set("q-b1", "q-b2", "q-b5"), idSet(rql("tags INCLUDES ANY {\"sea\", \"none\"}")));
    assertEquals(set("q-b1", "q-b2"), idSet(rql("author.name = ?0", "Ann Lee")));
    assertEquals(set("q-b3"), idSet(rql("author.born > 1960 AND tags INCLUDES \"sky\"")));
    assertEquals(set("q-b5"), idSet(rql("author IS NULL")));
    assertEquals(set("q-b2", "q-b5"), idSet(rql("price IS NULL OR pages < 90")));
    assertEquals(set("q-b1", "q-b3"), idSet(rql("ID IN {\"q-b1\", \"q-b3\"}")));
    // q-b1, q-b3 and q-b5 each have two tags; q-b2 has one and q-b4 none.
    assertEquals(set("q-b1", "q-b3", "q-b5"), idSet(rql("COUNT(tags) > 1")));
    // Only q-b4 has no tags, so it is the only book with none of the three.
    assertEquals(set("q-b4"), idSet(rql("NOT tags INCLUDES ANY {\"sea\", \"sky\", \"space\"}")));
    assertEquals(set("q-b3"), idSet(rql("notes.isbn = \"isbn-q-b3\"")));
    // "First Light" and "Light Years" contain the word in any case, and "Silent Sea" ends with
    // "Sea".
    assertEquals(set("q-b1", "q-b4", "q-b5"), idSet(rql("title CONTAINS IGNORECASE \"LIGHT\" OR title ENDS WITH \"Sea\"")));
    assertEquals(4, RqlStatement.parseRqlStatement("pages > ?0").executeCountQuery(sBooks, new Object[] { 100 }));
    // With no matches the count is 0, while executeQuery on the same statement returns null.
    assertEquals(0, RqlStatement.parseRqlStatement("title = \"none\"").executeCountQuery(sBooks, null));
    assertNull(rql("title = \"none\""));
  }

  @Test
  void orderByAndRangeAreApplied() throws Exception {
    // Pages descending: 450, 300, 200, 120, 80.
    assertEquals(Arrays.asList("q-b4", "q-b3", "q-b5", "q-b1", "q-b2"), ids(rql("ALL ORDER BY pages SORT DESC")));
    // RANGE 1+2 skips the first row of that order and keeps the next two.
    assertEquals(Arrays.asList("q-b3", "q-b5"), ids(rql("ALL ORDER BY pages SORT DESC RANGE 1+2")));
    // The four books over 100 pages sorted by title descending start with "Silent Sea" and "Light
    // Years"; +2 keeps those two.
    assertEquals(Arrays.asList("q-b5", "q-b4"), ids(rql("pages > ?0 ORDER BY title SORT DESC RANGE +2", 100)));
    // Ann's books ascending by pages are q-b2 (80) and q-b1 (120); the range of five from
    // parameters keeps both.
    assertEquals(Arrays.asList("q-b2", "q-b1"), ids(rql("author.name = \"Ann Lee\" ORDER BY pages RANGE ?0+?1", 0, 5)));
    // a case-insensitive order is sorted in memory, then cut to the range
    assertEquals(Arrays.asList("q-b1", "q-b4", "q-b2"), ids(rql("ALL ORDER BY title CASE IGNORECASE RANGE 1+3")));
    // the book without an author sorts first
    assertEquals(Arrays.asList("q-b5", "q-b1", "q-b2", "q-b3", "q-b4"), ids(rql("ALL ORDER BY author.name, title")));
    // unsorted, from a start index to the end: the rows after the start, whether queried or given as SQL
    assertEquals(3, sBooks.executeQuery(sBooks.getQueryBuilder().createUnconstrainedQuery(), 2).length);
    // The SQL orders by id, so the rows after index 2 are q-b3, q-b4 and q-b5.
    DirectSqlQuery sql = new DirectSqlQuery((Builder) sBooks.getQueryBuilder(), "SELECT id FROM lib_book ORDER BY id",
                                            null, false, false, false, 0);
    assertEquals(Arrays.asList("q-b3", "q-b4", "q-b5"), ids(sBooks.executeQuery(sql, 2)));
    // With locale-sensitive sorting switched on, the range from 2 to 4 still gives the third and
    // fourth rows; the finally block switches it off again for the other tests.
    sRepository.setLocaleSensitiveSorting(true);
    try {
      assertEquals(Arrays.asList("q-b3", "q-b4"), ids(sBooks.executeQuery(sql, 2, 4)));
    }
    finally {
      sRepository.setLocaleSensitiveSorting(false);
    }
  }

  @Test
  void queriesOnUnknownPropertiesAreRefused() throws Exception {
    // Refused in turn: a property the book type lacks, a path through a plain string property, and
    // COUNT of a single-valued property.
    assertThrows(RepositoryException.class, () -> rql("colour = \"red\""));
    assertThrows(RepositoryException.class, () -> rql("title.name = \"x\""));
    assertThrows(RepositoryException.class, () -> rql("COUNT(title) > 1"));
  }

  @Test
  void emptyValueListClosesItsParenthesis() throws Exception {
    QueryBuilder b = sBooks.getQueryBuilder();
    Query q = b.createComparisonQuery(b.createPropertyQueryExpression("title"),
                                      b.createConstantQueryExpression(new ArrayList<>()), QueryBuilder.EQUALS);
    // Builds the SQL straight from the query, cast to its clause, and checks that opening and
    // closing parentheses match in number; the SQL is shown as the failure message.
    String sql = new SQLQuery((GSAItemDescriptor) sBooks.getItemDescriptor(), (atg.adapter.gsa.query.Clause) q).getSQL();
    assertEquals(sql.chars().filter(c -> c == '(').count(), sql.chars().filter(c -> c == ')').count(), sql);
  }
}
