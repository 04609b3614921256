package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;

import java.io.IOException;

/**
 * Writes the overlay that shows a page's sensor events into the page: markup for each event
 * at the place it happened, and the code around it at the page's head and body.
 */
public interface SensorEventHtmlInserter {

  /**
   * @param pEvent an event
   * @return the markup that marks the event in the page
   * @exception IOException if it cannot be written
   */
  public String getHtmlForSensorEvent(SensorEvent pEvent) throws IOException;

  /** @return what goes just before the page's &lt;/head&gt; */
  public String getHtmlBeforeEndHead() throws IOException;

  /** @return what goes just after the page's &lt;body&gt; */
  public String getHtmlAfterBeginBody() throws IOException;

  /** @return what goes just before the page's &lt;/body&gt; */
  public String getHtmlBeforeEndBody() throws IOException;
}
