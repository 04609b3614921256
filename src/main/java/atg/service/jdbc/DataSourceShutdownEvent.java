package atg.service.jdbc;

import java.util.EventObject;

/**
 * Sent by a data source to its listeners when it shuts down.
 */
public class DataSourceShutdownEvent extends EventObject {

  /**
   * @param pSource the data source that shuts down
   */
  public DataSourceShutdownEvent(Object pSource) {
    super(pSource);
  }
}
