package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the SQL statements that the SQL repository builds against one
 * {@link Table} (SQLSelect, SQLInsert, SQLUpdate, SQLDelete) or a whole query
 * ({@link SQLQuery}). A statement collects its column names, a condition text
 * (appended by the callers, with '?' for each parameter added by
 * {@link #addParameter}) and its parameters ({@link SQLParameter}, bound in the
 * order they were added); {@link #generateSQL} writes the SQL text,
 * {@link #prepare} prepares it on a connection and binds the parameters.
 */
public abstract class SQLStatement {

  /** The table the statement works on, or null. */
  protected Table mTable;

  /** The item descriptor the statement works for, or null. */
  protected GSAItemDescriptor mItemDescriptor;

  /** The column names. */
  protected List<String> mColumns = new ArrayList<>();

  /** The parameters, SQLParameter or plain values, in order. */
  protected List<Object> mParameters = new ArrayList<>();

  /** The condition text appended by the callers (the WHERE clause without "WHERE"). */
  protected StringBuilder mCondition = new StringBuilder();

  /** True when the SQL text must be generated again. */
  protected boolean mDirty = true;

  /** The generated SQL text. */
  protected String mSQL;

  /** The prepared statement, while open. */
  protected PreparedStatement mStatement;

  /** Creates a statement with no table. */
  protected SQLStatement() {
  }

  /** Creates a statement on the given table. */
  protected SQLStatement(Table pTable) {
    mTable = pTable;
    if (pTable != null)
      mItemDescriptor = pTable.getItemDescriptor();
  }

  /** Returns the table. */
  public Table getTable() {
    return mTable;
  }

  /** Sets the item descriptor. */
  public void setItemDescriptor(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns the item descriptor. */
  public GSAItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /** Returns the repository of the item descriptor. */
  public GSARepository getRepository() {
    return mItemDescriptor == null ? null : mItemDescriptor.getGSARepository();
  }

  /** Returns the list of column names. */
  public List<String> getColumns() {
    return mColumns;
  }

  /** Returns the list of parameters. */
  public List getParameters() {
    return mParameters;
  }

  /** Sets whether the SQL text must be generated again. */
  public void setDirty(boolean pDirty) {
    mDirty = pDirty;
  }

  /** Returns whether the SQL text must be generated again. */
  public boolean isDirty() {
    return mDirty;
  }

  /** Appends text to the condition. */
  public SQLStatement append(String pText) {
    mDirty = true;
    mCondition.append(pText);
    return this;
  }

  /** Appends a character to the condition. */
  public SQLStatement append(char pChar) {
    mDirty = true;
    mCondition.append(pChar);
    return this;
  }

  /** Appends a '?' to the condition and adds the parameter it stands for. */
  public SQLStatement addParameter(Object pValue) {
    mDirty = true;
    mCondition.append('?');
    mParameters.add(pValue);
    return this;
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

  /** Adds a column name. */
  public void addColumn(String pColumnName) {
    mDirty = true;
    mColumns.add(pColumnName);
  }

  /**
   * Returns the SQL text of this statement.
   */
  public abstract String generateSQL();

  /**
   * Returns the SQL text, generating it if needed.
   */
  public String getSQL() {
    if (mDirty || mSQL == null) {
      mSQL = generateSQL();
      mDirty = false;
    }
    return mSQL;
  }

  /**
   * Prepares the statement on the connection and binds the parameters.
   */
  public PreparedStatement prepare(Connection pConnection) throws SQLException {
    close();
    mStatement = pConnection.prepareStatement(getSQL());
    for (int i = 0; i < mParameters.size(); i++)
      setParameter(i, mParameters.get(i));
    return mStatement;
  }

  /**
   * Binds the parameter at the given index (0-based) of the prepared statement.
   */
  public void setParameter(int pIndex, Object pValue) throws SQLException {
    if (pValue instanceof SQLParameter)
      ((SQLParameter) pValue).setParameter(mStatement, pIndex + 1);
    else
      mStatement.setObject(pIndex + 1, pValue);
  }

  /** Executes the prepared statement as an update. */
  public int executeUpdate() throws SQLException {
    return mStatement.executeUpdate();
  }

  /** Prepares and executes the statement as an update. */
  public int executeUpdate(Connection pConnection) throws SQLException {
    prepare(pConnection);
    return executeUpdate();
  }

  /** Prepares and executes the statement as a query. */
  public ResultSet executeQuery(Connection pConnection) throws SQLException {
    prepare(pConnection);
    return mStatement.executeQuery();
  }

  /** Closes the prepared statement, if open. */
  public void close() throws SQLException {
    if (mStatement != null) {
      try {
        mStatement.close();
      }
      finally {
        mStatement = null;
      }
    }
  }

  /** Returns the condition with " WHERE " before it, or "" if it is empty. */
  protected String whereClause() {
    return mCondition.length() == 0 ? "" : " WHERE " + mCondition;
  }

  @Override
  public String toString() {
    return getSQL();
  }
}
