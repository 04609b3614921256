package atg.service.fluoroscope;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.nucleus.Nucleus;
import atg.service.fluoroscope.listener.FloatingDhtmlSensorEventHtmlInserterFactory;
import atg.service.fluoroscope.listener.SensorEventHtmlInserter;
import atg.service.registry.ByteArrayTranslator;
import atg.service.registry.TranslationException;
import atg.servlet.DynamoHttpServletRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fluoroscope sensor overlay, made by the factory of the services/overlay layer for a
 * DynamoHttpServletRequest, inserted into a page; and the registry's byte array translator of the
 * same layer, which stores that page and reads it back.
 */
public class SensorOverlayTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws Exception {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/services/overlay", "-initialService", "/Initial" });
  }

  @AfterAll
  static void stop() throws Exception {
    if (sNucleus != null)
      sNucleus.stopService();
  }

  /** Inserts the overlay into a page: events at their offsets in the body text, the rest around it. */
  static String insert(SensorEventHtmlInserter pInserter, String pBodyText, List<SensorEvent> pEvents)
    throws IOException
  {
    StringBuilder body = new StringBuilder(pBodyText);
    for (int i = pEvents.size() - 1; i >= 0; i--)
      body.insert((int) pEvents.get(i).getOffset(), pInserter.getHtmlForSensorEvent(pEvents.get(i)));
    return "<html><head><title>t</title>" + pInserter.getHtmlBeforeEndHead() + "</head><body>"
      + pInserter.getHtmlAfterBeginBody() + body + pInserter.getHtmlBeforeEndBody() + "</body></html>";
  }

  @Test
  void overlayIsInsertedIntoAPageAndStoredThroughTheTranslator() throws Exception {
    HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> null);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest(http, sNucleus);
    FloatingDhtmlSensorEventHtmlInserterFactory factory =
      (FloatingDhtmlSensorEventHtmlInserterFactory) sNucleus.resolveName("/services/test/SensorOverlayFactory");
    SensorEventHtmlInserter inserter = factory.getSensorHtmlInserter(request);

    SensorEvent begin = new SensorEvent("droplet <ForEach>", 5, SensorEvent.class, false);
    SensorEvent end = new SensorEvent("droplet <ForEach>", 11, null, true);
    end.setBeginEvent(begin);
    String page = insert(inserter, "Hello world!", List.of(begin, end));

    int head = page.indexOf("</head>");
    assertTrue(page.lastIndexOf("<style", head) > 0, page);
    assertTrue(page.indexOf("<div id=\"atgsPanel\"></div>") == page.indexOf("<body>") + 6, page);
    // the description is escaped; the closing event carries its duration
    assertTrue(page.contains("Hello<span class=\"atgsEvent\""), page);
    assertTrue(page.contains("title=\"droplet &lt;ForEach&gt;\">"), page);
    assertTrue(page.contains("title=\"droplet &lt;ForEach&gt; (" + end.getDuration() + " ms)\">"), page);
    // the floating overlay sets the marker element before the panel script runs
    int script = page.indexOf("atgs.setMarkerElementName(\"span\");");
    assertTrue(script > page.indexOf("world") && script < page.indexOf("<script"), page);
    assertTrue(page.indexOf("atgs.show();") < page.indexOf("</body>"), page);

    ByteArrayTranslator translator = (ByteArrayTranslator) sNucleus.resolveName("/services/test/ByteArrayTranslator");
    ByteArrayOutputStream stored = new ByteArrayOutputStream();
    translator.toStream(page.getBytes(StandardCharsets.UTF_8), stored, null);
    byte[] read = (byte[]) translator.fromStream(new ByteArrayInputStream(stored.toByteArray()), null);
    assertArrayEquals(page.getBytes(StandardCharsets.UTF_8), read);
  }

  @Test
  void translatorReportsAFailingStreamAsTranslationException() throws Exception {
    ByteArrayTranslator translator = (ByteArrayTranslator) sNucleus.resolveName("/services/test/ByteArrayTranslator");
    InputStream broken = new InputStream() {
      public int read() throws IOException { throw new IOException("disk gone"); }
    };
    assertThrows(TranslationException.class, () -> translator.fromStream(broken, null));
    assertEquals(0, ((byte[]) translator.fromStream(new ByteArrayInputStream(new byte[0]), null)).length);
  }
}
