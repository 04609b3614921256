package atg.service.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.sql.DataSource;
import javax.sql.XADataSource;
import javax.transaction.TransactionManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped JTDataSource (MonitoredDataSource over FakeXADataSource over HSQLDB) takes part in
 * the program's transactions: work done through any of its connections inside a transaction is
 * committed or rolled back with it.
 */
public class MonitoredDataSourceTest {

  static Nucleus sNucleus;
  static DataSource sDataSource;
  static TransactionManager sTm;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/jdbc", "-initialService", "/Initial" });
    sDataSource = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    sTm = (TransactionManager) sNucleus.resolveName("/atg/dynamo/transaction/TransactionManager");
    try (Connection c = sDataSource.getConnection(); Statement s = c.createStatement()) {
      s.executeUpdate("CREATE TABLE t_row (id INTEGER PRIMARY KEY)");
    }
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  static int count() throws SQLException {
    try (Connection c = sDataSource.getConnection(); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM t_row")) {
      rs.next();
      return rs.getInt(1);
    }
  }

  static void insert(int pId) throws SQLException {
    try (Connection c = sDataSource.getConnection(); Statement s = c.createStatement()) {
      s.executeUpdate("INSERT INTO t_row VALUES (" + pId + ")");
    }
  }

  @Test
  void connectionsFollowTheTransaction() throws Exception {
    int before = count();
    sTm.begin();
    insert(1);
    insert(2);
    // a second connection of the same transaction sees the uncommitted rows
    assertEquals(before + 2, count());
    sTm.rollback();
    assertEquals(before, count());

    sTm.begin();
    insert(3);
    sTm.commit();
    assertEquals(before + 1, count());

    sTm.begin();
    sTm.setRollbackOnly();
    assertThrows(SQLTransactionRollbackException.class, () -> sDataSource.getConnection());
    sTm.rollback();
    // all connections are back in the pool
    assertEquals(0, ((MonitoredDataSource) sDataSource).getNumActive());
  }

  /** Stopping closes the connections still in use too (a database may close only with its last) and opens no more. */
  @Test
  void stopClosesConnectionsInUse() throws Exception {
    MonitoredDataSource ds = new MonitoredDataSource();
    ds.setDataSource((XADataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/FakeXADataSource"));
    Connection inUse = ds.getConnection();
    ds.doStopService();
    assertThrows(SQLException.class, () -> inUse.createStatement());
    assertThrows(SQLException.class, () -> ds.getConnection());
  }
}
