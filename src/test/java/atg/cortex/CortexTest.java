/*
 * Starts Nucleus over the shipped config and a JDBC test layer, then uses its JTDataSource to
 * create, inspect and drop tables through TableDeclaration. The CortexIntrospector component is
 * asked for the Cortex of a class that makes its own and of one that does not.
 */
package atg.cortex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import javax.sql.DataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * TableDeclaration creates and drops a table over JDBC with the database's own type
 * names; CortexIntrospectorService finds a class's Cortex.
 */
public class CortexTest {

  static Nucleus sNucleus;

  /** A bean class that makes its own Cortex. */
  public static class Account implements CortexFactory {
    public Cortex createCortex() {
      // A new empty Cortex on each call, so equal results from the introspector mean it kept the
      // first one.
      return new Cortex() { };
    }
  }

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/jdbc", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void tableDeclarationCreatesAndDropsATable() throws Exception {
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    TableDeclaration td = new TableDeclaration("t_decl");
    td.addColumn(new ColumnDeclaration("id", Types.VARCHAR, 40).withPrimaryKey());
    td.addColumn(new ColumnDeclaration("amount", Types.INTEGER).withNotNull());
    try (Connection c = ds.getConnection()) {
      // TypeInfoMap reads the type names the connected database uses, and the create statement is
      // built from them.
      TypeInfoMap types = new TypeInfoMap(c);
      assertEquals("CREATE TABLE t_decl (\n  id VARCHAR(40) PRIMARY KEY,\n  amount INTEGER NOT NULL\n)",
                   td.getCreateTableStatement(c, types));
      td.createTable(c, types);
      // The database may store the name in upper case, so both spellings are tried.
      assertTrue(td.isCreated(c) || new TableDeclaration("T_DECL").isCreated(c));
      // Dropping by the upper-case name keeps the later check independent of how the name was
      // stored.
      new TableDeclaration("T_DECL").dropTable(c);
      assertFalse(new TableDeclaration("T_DECL").isCreated(c));
      TableDeclaration bad = new TableDeclaration("t_bad");
      bad.addColumn(new ColumnDeclaration("x", Types.DATALINK));
      // A DATALINK column is expected to make createTable fail with an SQLException.
      assertThrows(SQLException.class, () -> bad.createTable(c, types));
    }
  }

  @Test
  void isCreatedIgnoresATableWhoseNameOnlyMatchesAsAPattern() throws Exception {
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    TableDeclaration other = new TableDeclaration("T_ITEMXCODE");
    other.addColumn(new ColumnDeclaration("id", Types.INTEGER));
    try (Connection c = ds.getConnection()) {
      other.createTable(c, new TypeInfoMap(c));
      try {
        // In JDBC metadata patterns "_" matches any single character, so "T_ITEM_CODE" as a
        // pattern would match "T_ITEMXCODE"; isCreated must not count that table.
        assertFalse(new TableDeclaration("T_ITEM_CODE").isCreated(c));
      } finally {
        // The table is dropped in finally so a failed assertion does not leave it behind.
        other.dropTable(c);
      }
    }
  }

  @Test
  void introspectorFindsTheCortexOfAClass() {
    CortexIntrospector ci = (CortexIntrospector) sNucleus.resolveName("/atg/dynamo/service/CortexIntrospector");
    Cortex c = ci.getCortex(Account.class);
    // The second lookup returns the same instance.
    assertSame(c, ci.getCortex(Account.class));
    // String does not implement CortexFactory, and the introspector returns null for it.
    assertNull(ci.getCortex(String.class));
  }
}
