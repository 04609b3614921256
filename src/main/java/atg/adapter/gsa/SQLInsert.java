package atg.adapter.gsa;

/**
 * An INSERT of one row into a {@link Table}: "INSERT INTO table(cols)
 * VALUES(?,...)", one parameter per column, bound in the order the columns
 * were added.
 */
public class SQLInsert extends SQLStatement {

  /** Creates an insert into the given table. */
  public SQLInsert(Table pTable) {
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
    StringBuilder sql = new StringBuilder("INSERT INTO ");
    sql.append(mTable.getName()).append('(').append(String.join(",", mColumns)).append(") VALUES(");
    for (int i = 0; i < mColumns.size(); i++)
      sql.append(i == 0 ? "?" : ",?");
    return sql.append(')').toString();
  }
}
