package atg.adapter.gsa;

/**
 * A DELETE of rows of a {@link Table}: "DELETE FROM table WHERE condition",
 * the condition usually starting with the id columns ({@link #setIdValue}).
 */
public class SQLDelete extends SQLStatement {

  /** Creates a delete from the given table. */
  public SQLDelete(Table pTable) {
    super(pTable);
  }

  @Override
  public String generateSQL() {
    return "DELETE FROM " + mTable.getName() + whereClause();
  }
}
