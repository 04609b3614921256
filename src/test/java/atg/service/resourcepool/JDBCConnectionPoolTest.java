/*
 * Starts Nucleus with the gsa/jdbc test layer and checks the DirectPool component through one
 * connection's life. While one connection is out, the next checkout fails. Checking the connection
 * in rolls back an uncommitted insert. Checking in the same object a second time is refused. The
 * pool here behaves as a pool of one connection.
 */
package atg.service.resourcepool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.nucleus.Nucleus;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A JDBCConnectionPool component hands out at most maxPoolSize connections, makes a caller wait
 * blockingTimeout ms for one, and rolls back what a caller left uncommitted when it checks in.
 */
public class JDBCConnectionPoolTest {

  static Nucleus sNucleus;
  static JDBCConnectionPool sPool;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/gsa/jdbc", "-initialService", "/Initial" });
    sPool = (JDBCConnectionPool) sNucleus.resolveName("/atg/dynamo/service/jdbc/DirectPool");
  }

  @AfterAll
  static void stop() throws Exception {
    sNucleus.stopService();
  }

  @Test
  void poolLimitsAndRollsBackOnCheckIn() throws Exception {
    ResourceObject ro = sPool.checkOut("first");
    Connection c = (Connection) ro.getResource();
    try (Statement s = c.createStatement()) {
      s.executeUpdate("CREATE TABLE t_pool (id INTEGER)");
      // The commit makes the table creation final, so only the following insert is left pending
      // for check-in to roll back.
      c.commit();
      s.executeUpdate("INSERT INTO t_pool VALUES (1)");
    }
    // A second checkout while the first is still out throws once the pool's limit and wait are
    // reached.
    assertThrows(ResourcePoolException.class, () -> sPool.checkOut("second"));
    sPool.checkIn(ro);
    assertThrows(ResourcePoolException.class, () -> sPool.checkIn(ro));
    // getConnection draws from the same pool, and closing it at the end of the try block returns
    // it, which the active count of 0 then confirms.
    try (Connection c2 = sPool.getConnection(); Statement s = c2.createStatement();
         ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM t_pool")) {
      rs.next();
      // Zero rows means the pending insert was rolled back at check-in rather than committed.
      assertEquals(0, rs.getInt(1));
    }
    assertEquals(0, sPool.getNumActive());
  }
}
