package atg.service.jdbc;

import java.util.EventListener;

/**
 * Told when a data source it listens to shuts down.
 */
public interface DataSourceShutdownListener extends EventListener {

  /**
   * Called when the data source shuts down, before its connections are closed.
   * @param pEvent the event
   */
  public void dataSourceShutdown(DataSourceShutdownEvent pEvent);
}
