/*
 * Starts one Nucleus on the rqlsql layer before any test runs. It creates the four tables the
 * SqlPeople repository maps onto and fills the repository through RqlStatementTest.addPeople. One
 * test replays the statement checks of RqlStatementTest as SQL. The other builds two folders
 * holding three documents and queries IN FOLDERS.
 */
package atg.repository.rql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.nucleus.Nucleus;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;
import javax.sql.DataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Through the SQL repository: the RQL statements of RqlStatementTest run against the
 * GSARepository /atg/repository/test/SqlPeople of the config layer repository/rqlsql; and
 * IN FOLDERS over its folders and documents.
 */
public class RqlSqlRepositoryTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/rqlsql";

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    // The tables are created before addPeople, since adding items writes rows into them. Tags live
    // in a table of their own, keyed by person and tag.
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE rql_person (id VARCHAR(40) NOT NULL PRIMARY KEY, name VARCHAR(254), age INTEGER, boss_id VARCHAR(40))");
      s.execute("CREATE TABLE rql_person_tags (person_id VARCHAR(40) NOT NULL, tag VARCHAR(254) NOT NULL, PRIMARY KEY(person_id, tag))");
      s.execute("CREATE TABLE rql_folder (id VARCHAR(40) NOT NULL PRIMARY KEY, name VARCHAR(254), parent_id VARCHAR(40))");
      s.execute("CREATE TABLE rql_document (id VARCHAR(40) NOT NULL PRIMARY KEY, name VARCHAR(254), folder_id VARCHAR(40), body VARCHAR(254))");
    }
    MutableRepository repo = (MutableRepository) sNucleus.resolveName("/atg/repository/test/SqlPeople");
    RqlStatementTest.addPeople(repo);
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  @Test
  void statementsRunAsSql() throws Exception {
    // The people these checks query were added once, in start, so the test relies on that setup
    // having run.
    RqlStatementTest.checkStatements();
  }

  @Test
  void inFoldersSelectsTheDocumentsOfTheFolders() throws Exception {
    MutableRepository repo = (MutableRepository) sNucleus.resolveName("/atg/repository/test/SqlPeople");
    // Each row holds an id, an item type, a name and the id of the containing folder, which is
    // null for a top-level folder.
    String[][] items = { { "f1", "folder", "one", null }, { "f2", "folder", "two", null },
                         { "d1", "document", "a", "f1" }, { "d2", "document", "b", "f1" }, { "d3", "document", "c", "f2" } };
    for (String[] i : items) {
      MutableRepositoryItem item = repo.createItem(i[0], i[1]);
      item.setPropertyValue("name", i[2]);
      // A folder links to its parent and a document to its folder; f1 and f2 get an explicit null.
      item.setPropertyValue(i[1].equals("folder") ? "parent" : "folder", i[3] == null ? null : repo.getItem(i[3], "folder"));
      repo.addItem(item);
    }
    RqlStatement inF1 = RqlStatement.parseRqlStatement("IN FOLDERS {\"f1\"}");
    Set<String> ids = new TreeSet<>();
    // Only documents are searched: d1 and d2 sit in f1 and d3 in f2, so f1 yields d1 and d2.
    for (RepositoryItem item : inF1.executeQuery(repo.getView("document"), null))
      ids.add(item.getRepositoryId());
    // A TreeSet equals Set.of by content, so the order of the results does not matter.
    assertEquals(Set.of("d1", "d2"), ids);
  }
}
