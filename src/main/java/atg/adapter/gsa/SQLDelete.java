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

  /**
   * Appends "idcol1=? AND idcol2=? ..." for the id columns of the table, with the
   * values of the given id.
   */
  public void setIdValue(GSAId pId) {
    String[] idColumns = mTable.getIdColumnNames();
    Object[] values = pId.getValues();
    for (int i = 0; i < idColumns.length; i++) {
      if (i > 0)
        append(" AND ");
      append(idColumns[i]).append('=');
      addParameter(values[i]);
    }
  }

  @Override
  public String generateSQL() {
    return "DELETE FROM " + mTable.getName() + whereClause();
  }
}
