/*
 * Forwards each JDBC Connection call to whatever getConnection returns at the moment of the call,
 * so a subclass only supplies that delegate and its own close and isClosed. Those two methods are
 * not implemented here and stay abstract. No delegate is cached: each forwarded method asks
 * getConnection again. If a subclass makes getConnection throw, for example after its own close,
 * every later call fails with that SQLException. The statements, metadata, savepoints and LOBs
 * returned come straight from the delegate and are not wrapped here.
 */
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

  /**
   * Checks this wrapper before the delegate. Because this class is itself a Connection,
   * unwrap(Connection.class) returns this wrapper, not the driver connection. A driver-specific
   * interface falls through to the delegate's unwrap.
   */
  public <T> T unwrap(Class<T> pClass) throws SQLException {
    if (pClass.isInstance(this))
      return pClass.cast(this);
    return getConnection().unwrap(pClass);
  }

  /**
   * Reports true when either this wrapper or the delegate can answer, which keeps it consistent
   * with unwrap above. When this wrapper matches, the delegate is not asked, so getConnection is
   * not called.
   */
  public boolean isWrapperFor(Class<?> pClass) throws SQLException {
    return pClass.isInstance(this) || getConnection().isWrapperFor(pClass);
  }

  /**
   * Because the returned statement is the delegate's own, closing the wrapper does not by itself
   * track or close statements created through it.
   */
  public java.sql.Statement createStatement() throws java.sql.SQLException { return getConnection().createStatement(); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String pSql) throws java.sql.SQLException { return getConnection().prepareStatement(pSql); }
  public java.sql.CallableStatement prepareCall(java.lang.String pSql) throws java.sql.SQLException { return getConnection().prepareCall(pSql); }
  public java.lang.String nativeSQL(java.lang.String pSql) throws java.sql.SQLException { return getConnection().nativeSQL(pSql); }
  /**
   * The wrapper keeps no auto-commit or transaction state of its own. Settings changed here stay
   * on the delegate after the subclass hands it back.
   */
  public void setAutoCommit(boolean pAutoCommit) throws java.sql.SQLException { getConnection().setAutoCommit(pAutoCommit); }
  public boolean getAutoCommit() throws java.sql.SQLException { return getConnection().getAutoCommit(); }
  /**
   * Commit and rollback act on the delegate's current transaction directly. Whether uncommitted
   * work survives a close is up to the subclass.
   */
  public void commit() throws java.sql.SQLException { getConnection().commit(); }
  public void rollback() throws java.sql.SQLException { getConnection().rollback(); }
  public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException { return getConnection().getMetaData(); }
  public void setReadOnly(boolean pReadOnly) throws java.sql.SQLException { getConnection().setReadOnly(pReadOnly); }
  public boolean isReadOnly() throws java.sql.SQLException { return getConnection().isReadOnly(); }
  public void setCatalog(java.lang.String pCatalog) throws java.sql.SQLException { getConnection().setCatalog(pCatalog); }
  public java.lang.String getCatalog() throws java.sql.SQLException { return getConnection().getCatalog(); }
  public void setTransactionIsolation(int pLevel) throws java.sql.SQLException { getConnection().setTransactionIsolation(pLevel); }
  public int getTransactionIsolation() throws java.sql.SQLException { return getConnection().getTransactionIsolation(); }
  public java.sql.SQLWarning getWarnings() throws java.sql.SQLException { return getConnection().getWarnings(); }
  public void clearWarnings() throws java.sql.SQLException { getConnection().clearWarnings(); }
  public java.sql.Statement createStatement(int pResultSetType, int pResultSetConcurrency) throws java.sql.SQLException { return getConnection().createStatement(pResultSetType, pResultSetConcurrency); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String pSql, int pResultSetType, int pResultSetConcurrency) throws java.sql.SQLException { return getConnection().prepareStatement(pSql, pResultSetType, pResultSetConcurrency); }
  public java.sql.CallableStatement prepareCall(java.lang.String pSql, int pResultSetType, int pResultSetConcurrency) throws java.sql.SQLException { return getConnection().prepareCall(pSql, pResultSetType, pResultSetConcurrency); }
  public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException { return getConnection().getTypeMap(); }
  public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> pMap) throws java.sql.SQLException { getConnection().setTypeMap(pMap); }
  public void setHoldability(int pHoldability) throws java.sql.SQLException { getConnection().setHoldability(pHoldability); }
  public int getHoldability() throws java.sql.SQLException { return getConnection().getHoldability(); }
  public java.sql.Savepoint setSavepoint() throws java.sql.SQLException { return getConnection().setSavepoint(); }
  public java.sql.Savepoint setSavepoint(java.lang.String pName) throws java.sql.SQLException { return getConnection().setSavepoint(pName); }
  /**
   * The savepoint must be one the same delegate created through setSavepoint; it is passed through
   * untouched.
   */
  public void rollback(java.sql.Savepoint pSavepoint) throws java.sql.SQLException { getConnection().rollback(pSavepoint); }
  public void releaseSavepoint(java.sql.Savepoint pSavepoint) throws java.sql.SQLException { getConnection().releaseSavepoint(pSavepoint); }
  public java.sql.Statement createStatement(int pResultSetType, int pResultSetConcurrency, int pResultSetHoldability) throws java.sql.SQLException { return getConnection().createStatement(pResultSetType, pResultSetConcurrency, pResultSetHoldability); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String pSql, int pResultSetType, int pResultSetConcurrency, int pResultSetHoldability) throws java.sql.SQLException { return getConnection().prepareStatement(pSql, pResultSetType, pResultSetConcurrency, pResultSetHoldability); }
  public java.sql.CallableStatement prepareCall(java.lang.String pSql, int pResultSetType, int pResultSetConcurrency, int pResultSetHoldability) throws java.sql.SQLException { return getConnection().prepareCall(pSql, pResultSetType, pResultSetConcurrency, pResultSetHoldability); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String pSql, int pAutoGeneratedKeys) throws java.sql.SQLException { return getConnection().prepareStatement(pSql, pAutoGeneratedKeys); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String pSql, int[] pColumnIndexes) throws java.sql.SQLException { return getConnection().prepareStatement(pSql, pColumnIndexes); }
  public java.sql.PreparedStatement prepareStatement(java.lang.String pSql, java.lang.String[] pColumnNames) throws java.sql.SQLException { return getConnection().prepareStatement(pSql, pColumnNames); }
  public java.sql.Clob createClob() throws java.sql.SQLException { return getConnection().createClob(); }
  public java.sql.Blob createBlob() throws java.sql.SQLException { return getConnection().createBlob(); }
  public java.sql.NClob createNClob() throws java.sql.SQLException { return getConnection().createNClob(); }
  public java.sql.SQLXML createSQLXML() throws java.sql.SQLException { return getConnection().createSQLXML(); }
  /**
   * Validity is that of the delegate, so a wrapper that the subclass considers closed fails in
   * getConnection instead of returning false.
   */
  public boolean isValid(int pTimeout) throws java.sql.SQLException { return getConnection().isValid(pTimeout); }
  /**
   * Connection.setClientInfo may throw only SQLClientInfoException, so a plain SQLException from
   * getConnection or the delegate must be converted. A SQLClientInfoException passes through
   * unchanged. Any other SQLException is rewrapped with its message, a null map of failed
   * properties, and the original exception as cause.
   */
  public void setClientInfo(java.lang.String pName, java.lang.String pValue) throws java.sql.SQLClientInfoException { try { getConnection().setClientInfo(pName, pValue); } catch (java.sql.SQLClientInfoException e) { throw e; } catch (java.sql.SQLException e) { throw new java.sql.SQLClientInfoException(e.getMessage(), null, e); } }
  /**
   * Uses the same conversion as the single-property form. For example, a closed-wrapper
   * SQLException from getConnection surfaces as a SQLClientInfoException whose cause is that
   * exception.
   */
  public void setClientInfo(java.util.Properties pProperties) throws java.sql.SQLClientInfoException { try { getConnection().setClientInfo(pProperties); } catch (java.sql.SQLClientInfoException e) { throw e; } catch (java.sql.SQLException e) { throw new java.sql.SQLClientInfoException(e.getMessage(), null, e); } }
  public java.lang.String getClientInfo(java.lang.String pName) throws java.sql.SQLException { return getConnection().getClientInfo(pName); }
  public java.util.Properties getClientInfo() throws java.sql.SQLException { return getConnection().getClientInfo(); }
  public java.sql.Array createArrayOf(java.lang.String pTypeName, java.lang.Object[] pElements) throws java.sql.SQLException { return getConnection().createArrayOf(pTypeName, pElements); }
  public java.sql.Struct createStruct(java.lang.String pTypeName, java.lang.Object[] pAttributes) throws java.sql.SQLException { return getConnection().createStruct(pTypeName, pAttributes); }
  public void setSchema(java.lang.String pSchema) throws java.sql.SQLException { getConnection().setSchema(pSchema); }
  public java.lang.String getSchema() throws java.sql.SQLException { return getConnection().getSchema(); }
  /**
   * Aborts the delegate itself, bypassing whatever the subclass's close does. A pooled subclass's
   * own bookkeeping is not run by this call.
   */
  public void abort(java.util.concurrent.Executor pExecutor) throws java.sql.SQLException { getConnection().abort(pExecutor); }
  public void setNetworkTimeout(java.util.concurrent.Executor pExecutor, int pMilliseconds) throws java.sql.SQLException { getConnection().setNetworkTimeout(pExecutor, pMilliseconds); }
  public int getNetworkTimeout() throws java.sql.SQLException { return getConnection().getNetworkTimeout(); }
  /**
   * Overrides the JDBC interface default, which does nothing, so request boundaries reach the
   * delegate. The same holds for endRequest below.
   */
  public void beginRequest() throws java.sql.SQLException { getConnection().beginRequest(); }
  public void endRequest() throws java.sql.SQLException { getConnection().endRequest(); }
  /**
   * Overriding the interface defaults, which throw SQLFeatureNotSupportedException, means sharding
   * support is whatever the delegate offers. The same holds for the other sharding methods below.
   */
  public boolean setShardingKeyIfValid(java.sql.ShardingKey pShardingKey, java.sql.ShardingKey pSuperShardingKey, int pTimeout) throws java.sql.SQLException { return getConnection().setShardingKeyIfValid(pShardingKey, pSuperShardingKey, pTimeout); }
  public boolean setShardingKeyIfValid(java.sql.ShardingKey pShardingKey, int pTimeout) throws java.sql.SQLException { return getConnection().setShardingKeyIfValid(pShardingKey, pTimeout); }
  public void setShardingKey(java.sql.ShardingKey pShardingKey, java.sql.ShardingKey pSuperShardingKey) throws java.sql.SQLException { getConnection().setShardingKey(pShardingKey, pSuperShardingKey); }
  public void setShardingKey(java.sql.ShardingKey pShardingKey) throws java.sql.SQLException { getConnection().setShardingKey(pShardingKey); }
}
