/*
 * Wraps one configured DataSource and answers questions about it through read-only properties.
 * Each getter rereads the single connectionPool field and branches on its runtime class. A
 * JDBCConnectionPool is queried directly. A MonitoredDataSource is unwrapped to its XADataSource,
 * which is queried for driver and URL only when it is a FakeXADataSource. Nothing is cached, so
 * calling setConnectionPool changes every later answer.
 */
package atg.servlet.jdbcbrowser;

import atg.nucleus.GenericService;
import atg.service.jdbc.FakeXADataSource;
import atg.service.jdbc.MonitoredDataSource;
import atg.service.resourcepool.JDBCConnectionPool;

import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * This is just a pointer to the actual connection pool.
 */
public class
  ConnectionPoolPointer
    extends GenericService
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/ConnectionPoolPointer.java#3 $$Change: 1174377 $";

  //-------------------------------------
  DataSource connectionPool;
  public DataSource getConnectionPool() { return connectionPool; }

  /** 
   * Pointer to DB connection pool.  Can be either a
   * atg.service.jdbc.MonitoredDataSource or a
   * atg.service.resourcepool.JDBCConnectionPool.
   */
  public void setConnectionPool( DataSource connectionPool )
  {
    this.connectionPool = connectionPool;
  }

  //-------------------------------------
  public boolean getIsDataSource()
  {
    // True only for a MonitoredDataSource; a JDBCConnectionPool, any other DataSource or a null
    // pool gives false.
    return getConnectionPool() instanceof MonitoredDataSource;
  }

  public boolean getIsFakeXADataSource()
  {
    // A FakeXADataSource is recognised only when it is wrapped in a MonitoredDataSource; any other
    // pool, including null, yields false.
    if ( getConnectionPool() instanceof MonitoredDataSource ) {
      MonitoredDataSource mds =
        (MonitoredDataSource)getConnectionPool();
      XADataSource xads = mds.getDataSource();
      return xads instanceof FakeXADataSource;
    } else return false;
  }

  //-------------------------------------
  public String getConnectionPoolName()
  {
    // Maps the pool object back to a component name through the Nucleus name unresolver, the
    // reverse of resolving a name to an object.
    String strName = 
      getNucleus().getNameUnresolver()
      .unresolveName( getConnectionPool() );
    return strName;
  }

  //-------------------------------------
  public String getDriver()
  {
    // Checked before MonitoredDataSource, so a pool that is both takes this branch. For a
    // monitored pool whose XA source is not a FakeXADataSource, that XA source's class name is
    // returned instead of a driver name; an unrecognised or null pool gives "unknown".
    if ( getConnectionPool() instanceof JDBCConnectionPool )
    {
      return ((JDBCConnectionPool)getConnectionPool()).getDriver();
    }
    else if ( getConnectionPool() instanceof MonitoredDataSource )
    {
      MonitoredDataSource mds =
        (MonitoredDataSource)getConnectionPool();
      XADataSource xads = mds.getDataSource();

      if ( xads instanceof FakeXADataSource )
      {
        FakeXADataSource fxads = (FakeXADataSource)xads;
        return fxads.getDriver();
      } else {
        return xads.getClass().getName();
      }
    }
    else return "unknown";
  }

  //-------------------------------------
  public String getURL()
  {
    // Only a JDBCConnectionPool, or a FakeXADataSource inside a MonitoredDataSource, yields a URL.
    // Every other case, including null, returns "NA", whereas getDriver returns "unknown" for an
    // unrecognised pool.
    if ( getConnectionPool() instanceof JDBCConnectionPool )
    {
      return ((JDBCConnectionPool)getConnectionPool()).getURL();
    }
    else if ( getConnectionPool() instanceof MonitoredDataSource )
    {
      MonitoredDataSource mds =
        (MonitoredDataSource)getConnectionPool();
      XADataSource xads = mds.getDataSource();
      if ( xads instanceof FakeXADataSource ) {
        FakeXADataSource fxads = (FakeXADataSource)xads;
        return fxads.getURL();
      } else return "NA";
    }
    else return "NA";
  }

  //-------------------------------------
  /**
   * @return the auto-commit setting of a JDBCConnectionPool, otherwise false.
   */
  public boolean getAutoCommit() {
    if ( getConnectionPool() instanceof JDBCConnectionPool ) {
      return ((JDBCConnectionPool)getConnectionPool()).getAutoCommit();
    }

    return false;
  }

  //-------------------------------------
  /** 
   * Returns the name of the XADataSource (if the connectionPool is
   * an instance of MonitoredDataSource).  Returns "NA" if the
   * connectionPool is a JDBCConnectionPool.
   */
  public String getXADataSource()
  {
    if ( getConnectionPool() instanceof JDBCConnectionPool )
    {
      return "NA";
    }
    else
    {
      MonitoredDataSource mds =
        (MonitoredDataSource)getConnectionPool();
      XADataSource xads = mds.getDataSource();
      return xads.getClass().getName();
    }

  }

}
