package atg.adapter.gsa.event;

/**
 * Receives the GSAEvents that an event server delivers.
 */
public interface GSAEventListener
{
  /**
   * Handles one event.
   * @param pEvent the event received
   */
  public void receiveEvent(GSAEvent pEvent);
}
