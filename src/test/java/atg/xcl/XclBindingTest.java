/*
 * Binds an inline XCL document to beans. template() parses the text, createContext() builds the
 * named elements and resolves references, and runActions() then performs the invoke elements. The
 * second test feeds documents that cannot be bound and expects each to fail at createContext().
 */
package atg.xcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * An XML file binds to objects through the xcl builders and their driver.
 */
public class XclBindingTest {

  /** A bean the document configures. */
  public static class Clock {
    String mZone;
    int mHour;
    Clock mNext;
    /**
     * -1 marks a clock on which start() has not yet been called, so the test can tell when the
     * invoke element has run.
     */
    long mStarted = -1;
    public void setZone(String pZone) { mZone = pZone; }
    public String getZone() { return mZone; }
    public void setHour(int pHour) { mHour = pHour; }
    public int getHour() { return mHour; }
    public void setNext(Clock pNext) { mNext = pNext; }
    public Clock getNext() { return mNext; }
    public void start(long pAt) { mStarted = pAt; }
  }

  /**
   * Object a refers to b before b is declared, v holds an int value and a reference to a, and the
   * invoke element calls a.start(42L) only when actions are run.
   */
  static final String DOC =
    "<xcl>" +
    " <object name='a' class='atg.xcl.XclBindingTest$Clock'>" +
    "  <property name='zone'>UTC</property>" +
    "  <property name='hour'>7</property>" +
    "  <property name='next' ref='b'/>" +
    " </object>" +
    " <object name='b' class='atg.xcl.XclBindingTest$Clock'/>" +
    " <vector name='v'><value type='int'>3</value><ref name='a'/></vector>" +
    " <invoke name='go' method='start' target='a'><value type='long'>42</value></invoke>" +
    "</xcl>";

  static XclTemplate template(String pXml) {
    return Xcl.createTemplate(new ByteArrayInputStream(pXml.getBytes(StandardCharsets.UTF_8)), null);
  }

  @Test
  void documentBindsObjects() {
    XclContext ctx = template(DOC).createContext();
    Clock a = (Clock) ctx.getElement("a");
    assertEquals("UTC", a.getZone());
    assertEquals(7, a.getHour());
    // the reference to b, bound later in the document, is assigned once b exists
    assertSame(ctx.getElement("b"), a.getNext());
    Vector v = (Vector) ctx.getElement("v");
    // The value must be boxed as an Integer equal to 3 for this to pass, so the type attribute
    // decides the element's class.
    assertEquals(3, v.get(0));
    assertSame(a, v.get(1));
    // Creating the context alone does not run the invoke element.
    assertEquals(-1, a.mStarted);
    ctx.runActions();
    assertEquals(42, a.mStarted);
  }

  @Test
  void errorsAreReported() {
    // The text "seven" cannot be converted for the int hour property.
    assertThrows(XclException.class, () -> template(
      "<xcl><object name='a' class='atg.xcl.XclBindingTest$Clock'><property name='hour'>seven</property></object></xcl>")
      .createContext());
    // The reference names an element the document never declares.
    assertThrows(XclException.class, () -> template(
      "<xcl><object name='a' class='atg.xcl.XclBindingTest$Clock'><property name='next' ref='nobody'/></object></xcl>")
      .createContext());
    // An object element without a class attribute cannot be built.
    assertThrows(XclException.class, () -> template("<xcl><object name='a'/></xcl>").createContext());
  }
}
