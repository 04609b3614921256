package atg.repository.rql;

import atg.repository.MutableRepository;
import atg.nucleus.Nucleus;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import javax.sql.DataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 1 through the SQL repository: the RQL statements of RqlStatementTest run against the
 * GSARepository /atg/repository/test/SqlPeople of the config layer repository/rqlsql.
 */
public class RqlSqlRepositoryTest {

  static final String CONFIG = "src/main/config" + File.pathSeparator + "src/test/resources/repository/rqlsql";

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] { CONFIG, "-initialService", "/Initial" });
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE rql_person (id VARCHAR(40) NOT NULL PRIMARY KEY, name VARCHAR(254), age INTEGER, boss_id VARCHAR(40))");
      s.execute("CREATE TABLE rql_person_tags (person_id VARCHAR(40) NOT NULL, tag VARCHAR(254) NOT NULL, PRIMARY KEY(person_id, tag))");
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
    RqlStatementTest.checkStatements();
  }
}
