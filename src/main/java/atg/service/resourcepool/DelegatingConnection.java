package atg.service.resourcepool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection that passes every call to the connection that getConnection returns. The pooled
 * connections handed out by JDBCConnectionPool and by atg.service.jdbc.MonitoredDataSource
 * extend it and decide themselves what closing means.
 */
public abstract class DelegatingConnection implements Connection {

  /**
   * @return the connection that calls go to
   * @exception SQLException if this connection may no longer be used
   */
  protected abstract Connection getConnection() throws SQLException;

  public <T> T unwrap(Class<T> pClass) throws SQLException {
    if (pClass.isInstance(this))
      return pClass.cast(this);
    return getConnection().unwrap(pClass);
  }

  public boolean isWrapperFor(Class<?> pClass) throws SQLException {
    return pClass.isInstance(this) || getConnection().isWrapperFor(pClass);
  }

  public java.sql.Statement createStatement() throws java.sql.SQLException { return getConnection().createStatement(); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String p0) throws java.sql.SQLException { return getConnection().prepareStatement(p0); }
  public java.sql.CallableStatement prepareCall(java.lang.String p0) throws java.sql.SQLException { return getConnection().prepareCall(p0); }
  public java.lang.String nativeSQL(java.lang.String p0) throws java.sql.SQLException { return getConnection().nativeSQL(p0); }
  public void setAutoCommit(boolean p0) throws java.sql.SQLException { getConnection().setAutoCommit(p0); }
  public boolean getAutoCommit() throws java.sql.SQLException { return getConnection().getAutoCommit(); }
  public void commit() throws java.sql.SQLException { getConnection().commit(); }
  public void rollback() throws java.sql.SQLException { getConnection().rollback(); }
  public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException { return getConnection().getMetaData(); }
  public void setReadOnly(boolean p0) throws java.sql.SQLException { getConnection().setReadOnly(p0); }
  public boolean isReadOnly() throws java.sql.SQLException { return getConnection().isReadOnly(); }
  public void setCatalog(java.lang.String p0) throws java.sql.SQLException { getConnection().setCatalog(p0); }
  public java.lang.String getCatalog() throws java.sql.SQLException { return getConnection().getCatalog(); }
  public void setTransactionIsolation(int p0) throws java.sql.SQLException { getConnection().setTransactionIsolation(p0); }
  public int getTransactionIsolation() throws java.sql.SQLException { return getConnection().getTransactionIsolation(); }
  public java.sql.SQLWarning getWarnings() throws java.sql.SQLException { return getConnection().getWarnings(); }
  public void clearWarnings() throws java.sql.SQLException { getConnection().clearWarnings(); }
  public java.sql.Statement createStatement(int p0, int p1) throws java.sql.SQLException { return getConnection().createStatement(p0, p1); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2) throws java.sql.SQLException { return getConnection().prepareStatement(p0, p1, p2); }
  public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2) throws java.sql.SQLException { return getConnection().prepareCall(p0, p1, p2); }
  public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException { return getConnection().getTypeMap(); }
  public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> p0) throws java.sql.SQLException { getConnection().setTypeMap(p0); }
  public void setHoldability(int p0) throws java.sql.SQLException { getConnection().setHoldability(p0); }
  public int getHoldability() throws java.sql.SQLException { return getConnection().getHoldability(); }
  public java.sql.Savepoint setSavepoint() throws java.sql.SQLException { return getConnection().setSavepoint(); }
  public java.sql.Savepoint setSavepoint(java.lang.String p0) throws java.sql.SQLException { return getConnection().setSavepoint(p0); }
  public void rollback(java.sql.Savepoint p0) throws java.sql.SQLException { getConnection().rollback(p0); }
  public void releaseSavepoint(java.sql.Savepoint p0) throws java.sql.SQLException { getConnection().releaseSavepoint(p0); }
  public java.sql.Statement createStatement(int p0, int p1, int p2) throws java.sql.SQLException { return getConnection().createStatement(p0, p1, p2); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException { return getConnection().prepareStatement(p0, p1, p2, p3); }
  public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException { return getConnection().prepareCall(p0, p1, p2, p3); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1) throws java.sql.SQLException { return getConnection().prepareStatement(p0, p1); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int[] p1) throws java.sql.SQLException { return getConnection().prepareStatement(p0, p1); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String p0, java.lang.String[] p1) throws java.sql.SQLException { return getConnection().prepareStatement(p0, p1); }
  public java.sql.Clob createClob() throws java.sql.SQLException { return getConnection().createClob(); }
  public java.sql.Blob createBlob() throws java.sql.SQLException { return getConnection().createBlob(); }
  public java.sql.NClob createNClob() throws java.sql.SQLException { return getConnection().createNClob(); }
  public java.sql.SQLXML createSQLXML() throws java.sql.SQLException { return getConnection().createSQLXML(); }
  public boolean isValid(int p0) throws java.sql.SQLException { return getConnection().isValid(p0); }
  public void setClientInfo(java.lang.String p0, java.lang.String p1) throws java.sql.SQLClientInfoException { try { getConnection().setClientInfo(p0, p1); } catch (java.sql.SQLClientInfoException e) { throw e; } catch (java.sql.SQLException e) { throw new java.sql.SQLClientInfoException(e.getMessage(), null, e); } }
  public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException { try { getConnection().setClientInfo(p0); } catch (java.sql.SQLClientInfoException e) { throw e; } catch (java.sql.SQLException e) { throw new java.sql.SQLClientInfoException(e.getMessage(), null, e); } }
  public java.lang.String getClientInfo(java.lang.String p0) throws java.sql.SQLException { return getConnection().getClientInfo(p0); }
  public java.util.Properties getClientInfo() throws java.sql.SQLException { return getConnection().getClientInfo(); }
  public java.sql.Array createArrayOf(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException { return getConnection().createArrayOf(p0, p1); }
  public java.sql.Struct createStruct(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException { return getConnection().createStruct(p0, p1); }
  public void setSchema(java.lang.String p0) throws java.sql.SQLException { getConnection().setSchema(p0); }
  public java.lang.String getSchema() throws java.sql.SQLException { return getConnection().getSchema(); }
  public void abort(java.util.concurrent.Executor p0) throws java.sql.SQLException { getConnection().abort(p0); }
  public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws java.sql.SQLException { getConnection().setNetworkTimeout(p0, p1); }
  public int getNetworkTimeout() throws java.sql.SQLException { return getConnection().getNetworkTimeout(); }
  public void beginRequest() throws java.sql.SQLException { getConnection().beginRequest(); }
  public void endRequest() throws java.sql.SQLException { getConnection().endRequest(); }
  public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, java.sql.ShardingKey p1, int p2) throws java.sql.SQLException { return getConnection().setShardingKeyIfValid(p0, p1, p2); }
  public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, int p1) throws java.sql.SQLException { return getConnection().setShardingKeyIfValid(p0, p1); }
  public void setShardingKey(java.sql.ShardingKey p0, java.sql.ShardingKey p1) throws java.sql.SQLException { getConnection().setShardingKey(p0, p1); }
  public void setShardingKey(java.sql.ShardingKey p0) throws java.sql.SQLException { getConnection().setShardingKey(p0); }
}
