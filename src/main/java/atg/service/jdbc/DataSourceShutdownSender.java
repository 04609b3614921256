package atg.service.jdbc;

/**
 * A data source that tells listeners when it shuts down.
 */
public interface DataSourceShutdownSender {

  /** Adds a listener. */
  public void addDataSourceShutdownListener(DataSourceShutdownListener pListener);

  /** Removes a listener. */
  public void removeDataSourceShutdownListener(DataSourceShutdownListener pListener);
}
