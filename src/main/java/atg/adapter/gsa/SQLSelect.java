package atg.adapter.gsa;

/**
 * A SELECT of columns of one {@link Table}: "SELECT cols FROM table WHERE
 * condition", the condition appended by the caller.
 */
public class SQLSelect extends SQLStatement {

  /** Creates a select on the given table. */
  public SQLSelect(Table pTable) {
    super(pTable);
  }

  @Override
  public String generateSQL() {
    StringBuilder sql = new StringBuilder("SELECT ");
    sql.append(mColumns.isEmpty() ? "*" : String.join(",", mColumns));
    sql.append(" FROM ").append(mTable.getName());
    sql.append(whereClause());
    return sql.toString();
  }
}
