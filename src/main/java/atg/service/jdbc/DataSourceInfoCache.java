package atg.service.jdbc;

import atg.nucleus.GenericService;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;
import javax.sql.DataSource;

/**
 * Keeps, per data source, a one-line description of the database it connects to (product,
 * version, driver, URL and user), read once from the connection's metadata.
 */
public class DataSourceInfoCache extends GenericService {

  Map<DataSource, String> mInfos = new WeakHashMap<>();

  /**
   * @param pDataSource a data source
   * @return the description of the database behind it, or null if it cannot be read
   */
  public synchronized String getDataSourceConnectionInfo(DataSource pDataSource) {
    if (pDataSource == null)
      return null;
    String info = mInfos.get(pDataSource);
    if (info == null) {
      try (Connection c = pDataSource.getConnection()) {
        DatabaseMetaData md = c.getMetaData();
        info = md.getDatabaseProductName() + " " + md.getDatabaseProductVersion() + ", driver "
          + md.getDriverName() + " " + md.getDriverVersion() + ", URL " + md.getURL() + ", user " + md.getUserName();
        mInfos.put(pDataSource, info);
      }
      catch (SQLException e) {
        if (isLoggingError())
          logError("could not read the metadata of " + pDataSource, e);
        return null;
      }
    }
    return info;
  }
}
