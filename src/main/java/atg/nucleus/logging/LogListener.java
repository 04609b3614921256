package atg.nucleus.logging;

import java.util.EventListener;

/**
 * Receives the log events that a component sends.
 */
public interface LogListener extends EventListener {

  /**
   * Called for each event logged.
   * @param pLogEvent the event
   */
  void logEvent(LogEvent pLogEvent);
}
