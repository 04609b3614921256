package atg.adapter.gsa;

/**
 * An UPDATE of rows of a {@link Table}: "UPDATE table SET col=?,... WHERE
 * condition"; the column values are bound first, then the parameters of the
 * condition appended by the caller.
 */
public class SQLUpdate extends SQLColumnValueStatement {

  /** Creates an update of the given table. */
  public SQLUpdate(Table pTable) {
    super(pTable);
  }

  @Override
  public String generateSQL() {
    StringBuilder sql = new StringBuilder("UPDATE ");
    sql.append(mTable.getName()).append(" SET ");
    for (int i = 0; i < mColumns.size(); i++)
      sql.append(i == 0 ? "" : ",").append(mColumns.get(i)).append("=?");
    return sql.append(whereClause()).toString();
  }
}
