package atg.adapter.gsa;

/**
 * An INSERT of one row into a {@link Table}: "INSERT INTO table(cols)
 * VALUES(?,...)", one parameter per column, bound in the order the columns
 * were added.
 */
public class SQLInsert extends SQLColumnValueStatement {

  /** Creates an insert into the given table. */
  public SQLInsert(Table pTable) {
    super(pTable);
  }

  @Override
  public String generateSQL() {
    StringBuilder sql = new StringBuilder("INSERT INTO ");
    sql.append(mTable.getName()).append('(').append(String.join(",", mColumns)).append(") VALUES(");
    for (int i = 0; i < mColumns.size(); i++)
      sql.append(i == 0 ? "?" : ",?");
    return sql.append(')').toString();
  }
}
