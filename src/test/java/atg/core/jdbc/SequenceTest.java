/*
 * Runs a Sequence and a StringSplitter against an in-memory HSQLDB connection with auto-commit
 * off. Create and drop are each committed before the next step relies on them.
 */
package atg.core.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/**
 * Sequence creates, advances and drops a table sequence on HSQLDB; StringSplitter stores a long
 * string over several columns.
 */
public class SequenceTest {

  @Test
  void sequenceAndSplitter() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:coreseq", "SA", "")) {
      c.setAutoCommit(false);
      // Each Sequence draws values in blocks of three.
      Sequence seq = new Sequence("core_seq", 3);
      seq.setIsOracle(true);
      seq.create(c);
      c.commit();
      int[] got = new int[5];
      // Five values use two blocks, 0 to 2 and 3 to 5, so the table's counter ends past 5.
      for (int i = 0; i < got.length; i++) got[i] = seq.next(c);
      assertEquals("[0, 1, 2, 3, 4]", java.util.Arrays.toString(got));
      // a second Sequence on the same table continues after the reserved blocks
      Sequence other = new Sequence("core_seq", 3);
      other.setIsOracle(true);
      // The new Sequence reserves the next free block, which starts at 6.
      assertEquals(6, other.next(c));
      seq.drop(c);
      c.commit();
      Sequence dropped = new Sequence("core_seq", 3);
      dropped.setIsOracle(true);
      // Once the table is dropped, drawing a value fails with an SQLException.
      assertThrows(SQLException.class, () -> dropped.next(c));

      StringSplitter split = new StringSplitter("txt", 600);
      // A width of 600 is spread over three columns of "txt".
      assertEquals(3, split.columnCount());
      try (Statement s = c.createStatement()) {
        s.execute("create table core_long (id int, " + split.createList(null) + ")");
      }
      // At 550 characters the value is too long for one column and spans several.
      String value = "x".repeat(300) + "y".repeat(250);
      try (PreparedStatement ps = c.prepareStatement(
             "insert into core_long (id," + split.selectList() + ") values (?," + split.valuesList() + ")")) {
        ps.setInt(1, 1);
        split.setParameters(ps, 2, value);
        ps.executeUpdate();
      }
      try (Statement s = c.createStatement();
           ResultSet rs = s.executeQuery("select " + split.selectList() + " from core_long")) {
        rs.next();
        // The parts are read back from column 1 on and joined; trim removes any trailing blanks
        // the columns hold.
        assertEquals(value, split.extractString(rs, 1).trim());
      }
    }
  }
}
