/*
 * Supplies per-request HTML inserters that behave like the parent DHTML inserters with two
 * changes: each inserter remembers the offset of the latest event it renders, and at the end of
 * the body it emits a call that sets the marker element name to span, ahead of the parent's own
 * end-of-body output. The factory builds one inserter per request through
 * createSensorHtmlInserter.
 */
package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;

/**
 * A variation of {@link DhtmlSensorEventHtmlInserterFactory} whose inserter
 * uses span elements as markers.
 * 
 * @see DhtmlSensorEventHtmlInserterFactory
 */
public class FloatingDhtmlSensorEventHtmlInserterFactory extends DhtmlSensorEventHtmlInserterFactory
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/fluoroscope/listener/FloatingDhtmlSensorEventHtmlInserterFactory.java#3 $$Change: 1174377 $";

  /**
   * Constructor.
   */
  public FloatingDhtmlSensorEventHtmlInserterFactory() {
    super();
  }

  /**
   * @see atg.service.fluoroscope.listener.SensorEventHtmlInserterFactory#getFactoryName()
   */
  public String getFactoryName() {
    return "Dynamic HTML";
  }

  /**
   * @see atg.service.fluoroscope.listener.SensorEventHtmlInserterFactory#createSensorHtmlInserter(atg.servlet.DynamoHttpServletRequest)
   */
  protected SensorEventHtmlInserter createSensorHtmlInserter(DynamoHttpServletRequest pRequest) {
    // A new inserter is built on each call, so the offset it records belongs to one request and is
    // not shared across requests.
    return new FloatingDhtmlSensorEventHtmlInserter(pRequest);
  }

  
  /**
   * Inserter that records the offset of the last event rendered and sets
   * span as the marker element name.
   */
  public class FloatingDhtmlSensorEventHtmlInserter extends DhtmlSensorEventHtmlInserter {

    /**
     * @param pRequest the request being rendered
     */
    public FloatingDhtmlSensorEventHtmlInserter(DynamoHttpServletRequest pRequest) {
      super(pRequest);
    }

    /**
     * Starts at -1, which means this inserter has not rendered an event yet; each later event
     * overwrites it, so it holds only the most recent offset.
     */
    long mLastOffset = -1;

    /**
     * @see atg.service.fluoroscope.listener.DhtmlSensorEventHtmlInserterFactory.DhtmlSensorEventHtmlInserter#getHtmlForSensorEvent(atg.service.fluoroscope.SensorEvent)
     */
    public String getHtmlForSensorEvent(SensorEvent pEvent) throws IOException {
      // The offset is recorded before delegating, so it is kept even if the parent's rendering
      // throws IOException.
      mLastOffset = pEvent.getOffset();
      return super.getHtmlForSensorEvent(pEvent);
    }

    /**
     * @see atg.service.fluoroscope.listener.DhtmlSensorEventHtmlInserterFactory.DhtmlSensorEventHtmlInserter#getHtmlBeforeEndHead()
     */
    public String getHtmlBeforeEndHead() throws IOException {
      return super.getHtmlBeforeEndHead();
    }

    /**
     * @see atg.service.fluoroscope.listener.DhtmlSensorEventHtmlInserterFactory.DhtmlSensorEventHtmlInserter#getHtmlAfterBeginBody()
     */
    public String getHtmlAfterBeginBody() throws IOException {
      return super.getHtmlAfterBeginBody();
    }

    /**
     * @see atg.service.fluoroscope.listener.DhtmlSensorEventHtmlInserterFactory.DhtmlSensorEventHtmlInserter#getHtmlBeforeEndBody()
     */
    public String getHtmlBeforeEndBody() throws IOException {
      // This text is joined in front of the parent's string, so the span setting appears before
      // anything the parent emits at the end of the body; the newline keeps it on its own line.
      String strResult = "atgs.setMarkerElementName(\"span\");\n";

      return strResult + super.getHtmlBeforeEndBody();
    }



    
  }

}
