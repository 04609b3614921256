package atg.reporting.tools;

import atg.nucleus.GenericService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Gives the reporting loggers their database connections: from a data source if one is set,
 * else from a JDBC URL with a user and password.
 */
public class JDBCConnectionSource extends GenericService {

  private DataSource mDataSource;
  private String mURL;
  private String mUser;
  private String mPassword;

  /** @param pDataSource the data source to take connections from */
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
  /** @return the data source to take connections from */
  public DataSource getDataSource() { return mDataSource; }

  /** @param pURL the JDBC URL used without a data source */
  public void setURL(String pURL) { mURL = pURL; }
  /** @return the JDBC URL used without a data source */
  public String getURL() { return mURL; }

  /** @param pUser the database user */
  public void setUser(String pUser) { mUser = pUser; }
  /** @return the database user */
  public String getUser() { return mUser; }

  /** @param pPassword the database password */
  public void setPassword(String pPassword) { mPassword = pPassword; }
  /** @return the database password */
  public String getPassword() { return mPassword; }

  /**
   * Opens a connection; the caller closes it.
   * @return the connection
   * @exception SQLException if none can be had
   */
  public Connection getConnection() throws SQLException {
    if (mDataSource != null)
      return mDataSource.getConnection();
    if (mURL == null)
      throw new SQLException("JDBC connection source " + getAbsoluteName() + " has neither a data source nor a URL");
    return DriverManager.getConnection(mURL, mUser, mPassword);
  }
}
