package atg.service.jdbc;

import java.util.EventListener;

/**
 * Told when a SwitchingDataSource prepares a switch, switches or starts.
 */
public interface SwitchingDataSourceEventListener extends EventListener {

  /**
   * @param pEvent the event
   */
  public void sendEvent(SwitchingDataSourceEvent pEvent);
}
