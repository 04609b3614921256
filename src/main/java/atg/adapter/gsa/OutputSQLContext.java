package atg.adapter.gsa;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * The state of one pass that writes the DDL of a repository (outputSQL): the writer the SQL
 * goes to, and the tables already written in this pass, so that a table shared by several
 * item descriptors is created or dropped once. clear() starts the next pass.
 */
public class OutputSQLContext
{
  PrintWriter mOut;
  Set<String> mTablesDone = new HashSet<String>();

  /**
   * Creates a context.
   * @param pOut the writer the SQL is printed to; may be null
   */
  public OutputSQLContext(PrintWriter pOut) {
    mOut = pOut;
  }

  /**
   * Returns the writer the SQL is printed to.
   * @return the writer, or null
   */
  public PrintWriter getOut() {
    return mOut;
  }

  /**
   * Records that the SQL of a table is written in this pass.
   * @param pTableName the table name
   * @return true if the table was not written yet in this pass
   */
  public boolean addTable(String pTableName) {
    return mTablesDone.add(pTableName.toLowerCase());
  }

  /**
   * Forgets the tables written, to start another pass.
   */
  public void clear() {
    mTablesDone.clear();
  }
}
