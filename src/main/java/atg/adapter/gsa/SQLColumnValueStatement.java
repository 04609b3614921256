package atg.adapter.gsa;

/**
 * The base of the statements that set column values (SQLInsert, SQLUpdate):
 * each column is added with its value, the values bound in the order the
 * columns were added.
 */
public abstract class SQLColumnValueStatement extends SQLStatement {

  /** Creates a statement on the given table. */
  protected SQLColumnValueStatement(Table pTable) {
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
}
