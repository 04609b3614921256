package atg.adapter.gsa;

/**
 * An UPDATE of rows of a {@link Table}: "UPDATE table SET col=?,... WHERE
 * condition"; the column values are bound first, then the parameters of the
 * condition appended by the caller.
 */
public class SQLUpdate extends SQLStatement {

  /** Creates an update of the given table. */
  public SQLUpdate(Table pTable) {
    super(pTable);
  }

  /** Adds a column and its value. */
  public void addColumnValue(String pColumnName, Object pValue) {
    addColumn(pColumnName);
    mParameters.add(pValue);
  }

  /** Adds the columns of a property and its value, converted by the property. */
  public void addColumnValue(GSAPropertyDescriptor pPropertyDescriptor, Object pValue) {
    String[] columns = pPropertyDescriptor.getColumnNames();
    for (int i = 0; i < columns.length; i++) {
      addColumn(columns[i]);
      mParameters.add(columns.length == 1 ? new SQLParameter(pPropertyDescriptor, pValue)
                      : new SQLParameter(pPropertyDescriptor, pValue, i));
    }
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
