package atg.service.fluoroscope.listener;

import atg.service.fluoroscope.SensorEvent;
import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;

/**
 * Makes inserters that show a page's sensor events as a dynamic HTML overlay: each event is a
 * marker element carrying its description and time, and a small script at the end of the body
 * lists the markers in a panel.
 */
public class DhtmlSensorEventHtmlInserterFactory {

  /** @return the name shown for this kind of overlay */
  public String getFactoryName() {
    return "Dynamic HTML";
  }

  /**
   * Makes an inserter for one request.
   * @param pRequest the request
   * @return the inserter
   */
  public SensorEventHtmlInserter getSensorHtmlInserter(DynamoHttpServletRequest pRequest) {
    return createSensorHtmlInserter(pRequest);
  }

  /**
   * Makes an inserter for one request.
   * @param pRequest the request
   * @return the inserter
   */
  protected SensorEventHtmlInserter createSensorHtmlInserter(DynamoHttpServletRequest pRequest) {
    return new DhtmlSensorEventHtmlInserter(pRequest);
  }

  /** Escapes text for an HTML attribute. */
  static String escape(String pText) {
    if (pText == null)
      return "";
    StringBuilder out = new StringBuilder(pText.length());
    for (char c : pText.toCharArray()) {
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * The inserter of one request.
   */
  public class DhtmlSensorEventHtmlInserter implements SensorEventHtmlInserter {

    /** The request whose page is written. */
    protected final DynamoHttpServletRequest mRequest;

    /** The marker element name the overlay script looks for. */
    private String mMarkerElementName = "span";

    /** Number of events marked so far. */
    private int mEventCount;

    /**
     * Creates the inserter of a request.
     * @param pRequest the request
     */
    public DhtmlSensorEventHtmlInserter(DynamoHttpServletRequest pRequest) {
      mRequest = pRequest;
    }

    public String getHtmlForSensorEvent(SensorEvent pEvent) throws IOException {
      mEventCount++;
      StringBuilder out = new StringBuilder();
      out.append('<').append(mMarkerElementName).append(" class=\"atgsEvent\" data-atgs-id=\"")
        .append(System.identityHashCode(pEvent)).append("\" data-atgs-time=\"").append(pEvent.getTime())
        .append("\" title=\"").append(escape(pEvent.getShortDescription()));
      if (pEvent.getDuration() >= 0)
        out.append(" (").append(pEvent.getDuration()).append(" ms)");
      out.append("\"></").append(mMarkerElementName).append('>');
      return out.toString();
    }

    public String getHtmlBeforeEndHead() throws IOException {
      return "<style type=\"text/css\">\n"
        + ".atgsEvent{display:inline-block;width:6px;height:6px;background:#f80;border-radius:3px;}\n"
        + "#atgsPanel{position:fixed;right:0;bottom:0;max-height:40%;overflow:auto;background:#fff;"
        + "border:1px solid #888;font:11px sans-serif;padding:4px;z-index:100000;}\n"
        + "</style>\n";
    }

    public String getHtmlAfterBeginBody() throws IOException {
      return "<div id=\"atgsPanel\"></div>\n";
    }

    public String getHtmlBeforeEndBody() throws IOException {
      return "<script type=\"text/javascript\">\n"
        + "var atgs={markerElementName:\"" + mMarkerElementName + "\","
        + "setMarkerElementName:function(n){this.markerElementName=n;},"
        + "show:function(){var p=document.getElementById(\"atgsPanel\");"
        + "var m=document.querySelectorAll(this.markerElementName+\".atgsEvent\");"
        + "for(var i=0;i<m.length;i++){var d=document.createElement(\"div\");d.textContent=m[i].title;p.appendChild(d);}}};\n"
        + "atgs.show();\n"
        + "</script>\n";
    }

    /** @return the number of events marked so far */
    public int getEventCount() {
      return mEventCount;
    }
  }
}
